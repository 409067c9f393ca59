/*
 * Binds each cart row from a cursor into the adaptador_producto layout. Every row hides its button
 * container and shows quantity, name, model and a price formatted by General.formatAmount.
 */
package norverio.asoftventas.modulo.Carrito;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;

/**
 * Muestra  la lista de productos del carrito.
 */

public class CarritoAdapter  extends CursorAdapter {

    /**
     * Obtained once in the constructor and reused by newView for every row.
     */
    private LayoutInflater cursorInflater;

    /**
     * The cursor may be null until one is swapped in; flags go to CursorAdapter unchanged.
     */
    public CarritoAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        cursorInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate( R.layout.adaptador_producto, parent, false );
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView cantidad = view.findViewById(R.id.listadoProductoCantidad);
        TextView nombre = view.findViewById(R.id.listadoProductoNombre);
        TextView modelo = view.findViewById(R.id.listadoProductoModelo);
        TextView precio = view.findViewById(R.id.listadoProductoPrecio);

        View layout_button = view.findViewById(R.id.container_buttons);
        // Hidden on every bind, so no row shows the layout's buttons.
        layout_button.setVisibility(View.GONE);

        // Filled from the cursor's current row, which CursorAdapter has already moved to this
        // item's position.
        Producto producto = new Producto();
        producto.buscarProducto(cursor,false);

        cantidad.setText(String.valueOf(producto.getCantidad()));
        nombre.setText(producto.getNombre());
        modelo.setText(producto.getModelo());
        precio.setText(General.formatAmount(context,producto.getPrecio()));
    }

}
