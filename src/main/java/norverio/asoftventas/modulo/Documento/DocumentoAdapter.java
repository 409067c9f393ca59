/*
 * Shows a list of Documento objects in a selection widget, labelling each entry with its numero in
 * black text in both the closed view and the drop-down list. Count, item and id lookups read the
 * list given to the constructor, and every row is built as a new TextView.
 */
package norverio.asoftventas.modulo.Documento;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norverio.asoftventas.Modelos.Documento;

import java.util.List;

public class DocumentoAdapter extends ArrayAdapter<Documento> {
    private Context context;
    private List<Documento> values;

    public DocumentoAdapter(Context context, int textViewResourceId,List<Documento> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount(){
        return values.size();
    }

    public Documento getItem(int position){
        return values.get(position);
    }

    /**
     * The id is the row position itself, so position 3 gives id 3 whatever document sits there.
     */
    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call builds a fresh label.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        // Muestra el número del documento en la posición actual
        label.setText(values.get(position).getNumero());

        return label;
    }

    // Vista usada en la lista desplegable; igual a la vista normal
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).getNumero());

        return label;
    }

}
