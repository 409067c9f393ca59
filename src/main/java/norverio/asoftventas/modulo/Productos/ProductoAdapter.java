package norverio.asoftventas.modulo.Productos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.ActionListProduct;

/**
 * Producto Adapter clase que muestra los productos en el listview
 */
public class ProductoAdapter extends CursorAdapter {
    private LayoutInflater cursorInflater;
    ActionListProduct listener;

    public ProductoAdapter(Context context, Cursor cursor, int flags, ActionListProduct listener) {
        super(context, cursor, flags);
        cursorInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /* The newView method is used to inflate a new view and return it,
       you don't bind any data to the view at this point. */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.adaptador_producto, parent, false);
    }

        /* The bindView method is used to bind all data to a given view
           such as setting the text on a TextView. */

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Find fields to populate in inflated template
        TextView listadoProductoCantidad = view.findViewById(R.id.listadoProductoCantidad);
        TextView listadoProductoModelo = view.findViewById(R.id.listadoProductoModelo);
        TextView listadoProductoNombre = view.findViewById(R.id.listadoProductoNombre);
        TextView listadoProductoPrecio = view.findViewById(R.id.listadoProductoPrecio);

        View action_add = view.findViewById(R.id.action_add);
        View action_view = view.findViewById(R.id.action_view);

        LinearLayout itemProductoContenedor = view.findViewById(R.id.itemProductoContenedor);

        // A new Producto is built for each bind, so each row's listeners hold their own instance
        // rather than a cursor position that later moves.
        final Producto producto = new Producto();
        // Reads the product from the cursor at its current row; the cursor must already be
        // positioned by CursorAdapter.
        producto.buscarProducto(cursor, false);

        int cantidad = producto.getCantidad();

        // Populate fields with extracted properties
        listadoProductoModelo.setText(producto.getModelo());
        listadoProductoNombre.setText(producto.getNombre());
        listadoProductoCantidad.setText(String.valueOf(cantidad));
        // Price goes through the context overload and General.formatAmount, unlike the detail
        // screen, which uses a client-specific price.
        listadoProductoPrecio.setText(General.formatAmount(context,producto.getPrecio(context)));

        // Rows with zero or negative stock get the pending background so they stand out.
        if(cantidad <=0){
            itemProductoContenedor.setBackgroundResource(R.drawable.bg_pending);
        }else{
            itemProductoContenedor.setBackgroundResource(R.drawable.bg_normal);
        }

        action_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is the one given to the constructor; if it was null, these taps throw.
                listener.onAdd(producto);
            }
        });

        action_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onView(producto);
            }
        });

        // The product is stored as the row tag so outside code can read it back from the clicked
        // view.
        itemProductoContenedor.setTag(producto);
    }


}
