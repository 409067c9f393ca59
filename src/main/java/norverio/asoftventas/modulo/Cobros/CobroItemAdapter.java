/*
 * Shows an in-memory list of ItemCobro in a ListView, each row with its document and amount, and
 * lets callers add, remove and look up entries by document. The list given to the constructor is
 * held directly, so insert and remove change the caller's list, and each then notifies the view to
 * redraw.
 */
package norverio.asoftventas.modulo.Cobros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norverio.asoftventas.Modelos.ItemCobro;
import norverio.asoftventas.R;

import java.util.ArrayList;

public class CobroItemAdapter extends BaseAdapter{

    private ArrayList<ItemCobro> _data;
    Context _c;

    public CobroItemAdapter(ArrayList<ItemCobro> data, Context c){
        _data = data;
        _c = c;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        // A row is inflated only when no recycled view is supplied; with a null parent the row
        // root's layout params are not applied.
        if (row == null) {
            LayoutInflater inflater=(LayoutInflater)_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.adaptador_cobro_item, null);
        }
        //Capturar valor de nuestro objeto en la posicion "position"
        //y asociarlo a cada control de nuestra interfaz
        TextView documento = row.findViewById(R.id.item_cobro_documento);
        TextView monto = row.findViewById(R.id.item_cobro_monto);
        ItemCobro data = _data.get(position);
        documento.setText(data.getDocumento());
        // The amount is shown through String.valueOf, without the formatting CobroAdapter applies.
        monto.setText(String.valueOf(data.getMonto()));
        return row;
    }

    public void insert(ItemCobro data) {
        _data.add(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        _data.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Linear scan comparing each documento with equals; returns true at the first match and false
     * for an empty list.
     */
    public boolean buscar(String dato)
    {
        boolean encontrado = false;
        for(int posicion = 0; posicion < _data.size(); posicion++)
        {
            if(_data.get(posicion).getDocumento().equals(dato))
            {
                encontrado = true;
                break;
            }
        }
        return encontrado;
    }
}
