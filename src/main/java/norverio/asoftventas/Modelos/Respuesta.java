/*
 * Pairs a message, empty by default, with an untyped result object, null by default; callers must
 * cast getLista to the type they stored.
 */
package norverio.asoftventas.Modelos;

public class Respuesta {
    private String mensaje = "";
    private Object lista = null;

    public Respuesta() {

    }

    public Respuesta(String mensaje, Object lista) {
        setMensaje(mensaje);
        setLista(lista);
    }

    public void setMensaje(String m) {
        mensaje = m;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setLista(Object l) {
        lista = l;
    }

    public Object getLista() {
        return lista;
    }
}
