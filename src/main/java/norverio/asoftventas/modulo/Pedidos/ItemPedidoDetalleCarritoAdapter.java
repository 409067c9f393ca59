/*
 * List adapter for the cart's products in the draft order view. It uses the same row layout as the
 * stored-order adapter but reads a Producto's quantity, price, name and model.
 */
package norverio.asoftventas.modulo.Pedidos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;

import java.util.ArrayList;

public class ItemPedidoDetalleCarritoAdapter extends BaseAdapter {
    Context _c;
    /**
     * The list passed in is held as given; getCount and getView read it directly.
     */
    private ArrayList<Producto> _data;

    ItemPedidoDetalleCarritoAdapter(ArrayList<Producto> data, Context c) {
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
        // A new row is inflated only when no recycled view is supplied; bound fields are always
        // overwritten.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adaptador_item_pedido_detalle, parent, false);
        }

        TextView itemName = v.findViewById(R.id.item_producto);
        TextView itemCantidad = v.findViewById(R.id.item_cantidad);
        TextView itemPrecio = v.findViewById(R.id.item_precio);
        TextView itemModelo = v.findViewById(R.id.item_modelo);

        Producto detalle = _data.get(position);

        // Quantity is shown as a plain number, price through General.formatAmount.
        itemCantidad.setText(String.valueOf(detalle.getCantidad()));
        itemPrecio.setText(General.formatAmount(_c, detalle.getPrecio()));
        itemName.setText(detalle.getNombre());
        itemModelo.setText(detalle.getModelo());


        return v;
    }
}
