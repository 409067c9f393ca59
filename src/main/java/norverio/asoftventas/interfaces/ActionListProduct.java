package norverio.asoftventas.interfaces;

import norverio.asoftventas.Modelos.Producto;

/**
 * Acciones en la lista de productos
 */

public interface ActionListProduct {
    /**
     * Called by product rows to add the item or to open it.
     */
    void onAdd(Producto item);
    void onView(Producto item);
}
