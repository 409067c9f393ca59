/*
 * List adapter for the product lines of a stored order. Each row shows quantity, formatted price,
 * name and model, and rows are inflated only when no recycled view is given.
 */
package norverio.asoftventas.modulo.Pedidos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.PedidoProducto;
import norverio.asoftventas.R;

import java.util.ArrayList;

public class ItemPedidoDetalleAdapter extends BaseAdapter {
    Context _c;
    /**
     * The list passed in is held as given, so getCount and getView reflect whatever it contains.
     */
    private ArrayList<PedidoProducto> _data;

    ItemPedidoDetalleAdapter(ArrayList<PedidoProducto> data, Context c) {
        _data = data;
        _c = c;
    }

    public int getCount() {
        return _data.size();
    }

    public Object getItem(int position) {
        return _data.get(position);
    }

    public long getItemId(int position) {
        // Row ids are simply list positions.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused as they are; every field is overwritten below, so no old values
        // remain.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adaptador_item_pedido_detalle, parent, false);
        }

        TextView itemName = v.findViewById(R.id.item_producto);
        TextView itemCantidad = v.findViewById(R.id.item_cantidad);
        TextView itemPrecio = v.findViewById(R.id.item_precio);
        TextView itemModelo = v.findViewById(R.id.item_modelo);

        PedidoProducto detalle = _data.get(position);

        // Quantity is shown as a plain number, price through General.formatAmount.
        itemCantidad.setText(String.valueOf(detalle.getProducts_quantity()));
        itemPrecio.setText(General.formatAmount(_c, detalle.getProducts_price()));
        itemName.setText(detalle.getProducts_name());
        itemModelo.setText(detalle.getProducts_model());


        return v;
    }
}
