/*
 * Plain holder for the order header: the fields are only read and written through their getters
 * and setters, with no validation and no derived values, so subtotal, impuesto and total are
 * stored exactly as given.
 */
package norverio.asoftventas.Modelos;

/**
 * Encabezado del carrito (tabla encabezado_orden): cliente, direcciones y totales del pedido en
 * curso. Lo llena CarritoModel.buscarEncabezado.
 */
public class Encabezado {

    /**
     * cliente and both direcciones hold integer ids; nothing here resolves or checks them.
     */
    int cliente;
    int direccionEnvio;
    int direccionFacturacion;
    double subtotal;
    double impuesto;
    double total;

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public int getDireccionEnvio() {
        return direccionEnvio;
    }

    public void setDireccionEnvio(int direccionEnvio) {
        this.direccionEnvio = direccionEnvio;
    }

    public int getDireccionFacturacion() {
        return direccionFacturacion;
    }

    public void setDireccionFacturacion(int direccionFacturacion) {
        this.direccionFacturacion = direccionFacturacion;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(double impuesto) {
        this.impuesto = impuesto;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
