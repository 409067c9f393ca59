package norverio.asoftventas.Modelos;

/**
 * Opciones de inventario recibidas con la configuración.
 */
public class Inventario {

    boolean existencia;

    public boolean isExistencia() {
        return existencia;
    }

    public void setExistencia(boolean existencia) {
        this.existencia = existencia;
    }
}
