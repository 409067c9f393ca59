/*
 * Stores the dashboard figures, already formatted as strings, with one Item per module. Each
 * setter replaces that module's Item with a new one and passes empty strings for the fields the
 * module does not use, so those Item getters return "" rather than null. A module getter returns
 * null until its setter has run.
 */
package norverio.asoftventas.Modelos;

/**
 * Resumen de la portada: cantidades y fecha de la última sincronización de cada módulo, ya como
 * texto. Lo arma General.getDashBoard.
 */
public class DashBoard {

    Item pedidos;
    Item cobros;
    Item clientes;
    Item productos;
    Item categorias;

    public Item getPedidos() {
        return pedidos;
    }

    /**
     * Replaces any earlier Item for pedidos, with registrados left as an empty string.
     */
    public void setPedidos(String enviados, String porEnviar, String sincronizado) {
        this.pedidos = new Item(enviados, porEnviar, "", sincronizado);
    }

    public Item getCobros() {
        return cobros;
    }

    public void setCobros(String enviados, String porEnviar, String sincronizado) {
        this.cobros = new Item(enviados, porEnviar, "", sincronizado);
    }

    public Item getClientes() {
        return clientes;
    }

    /**
     * Only the count and the sync text are kept; enviados and porEnviar become empty strings.
     */
    public void setClientes(String registrados, String sincronizado) {
        this.clientes = new Item("", "", registrados, sincronizado);
    }

    public Item getProductos() {
        return productos;
    }

    public void setProductos(String registrados, String sincronizado) {
        this.productos = new Item("", "", registrados, sincronizado);
    }

    public Item getCategorias() {
        return categorias;
    }

    public void setCategorias(String registrados, String sincronizado) {
        this.categorias = new Item("", "", registrados, sincronizado);
    }

    /**
     * Datos de un módulo. Pedidos y cobros usan enviados y porEnviar; clientes, productos y
     * categorías usan registrados.
     */
    public static class Item {
        String enviados;
        String porEnviar;
        String registrados;
        String sincronizado;

        /**
         * Argument order is enviados, porEnviar, registrados, sincronizado, and every setter above
         * relies on that order to place its empty strings.
         */
        public Item(String enviados, String porEnviar, String registrados, String sincronizado) {
            this.enviados = enviados;
            this.porEnviar = porEnviar;
            this.registrados = registrados;
            this.sincronizado = sincronizado;
        }

        public String getEnviados() {
            return enviados;
        }

        public String getPorEnviar() {
            return porEnviar;
        }

        public String getRegistrados() {
            return registrados;
        }

        public String getSincronizado() {
            return sincronizado;
        }
    }
}
