/*
 * Supplies client suggestions to an autocomplete field. The filter keeps clients whose name starts
 * with the typed text, ignoring case, and the shown list is replaced with those matches. The shown
 * list and a cloned full copy are kept apart, so each filter pass searches all clients rather than
 * only the previous matches.
 */
package norverio.asoftventas.modulo.Clientes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleClientes extends ArrayAdapter<Cliente> {
private ArrayList<Cliente> items;
private ArrayList<Cliente> itemsAll;
private ArrayList<Cliente> suggestions;
private int viewResourceId;
@SuppressWarnings("unchecked")
public AutoCompleClientes(Context context, int viewResourceId, List<Cliente> items) {
super(context, viewResourceId, items);
// The casts need an ArrayList; any other List type throws ClassCastException. items is the same
// list given to super, so clear and add change it, while the clone keeps the full set.
this.items = (ArrayList<Cliente>) items;
this.itemsAll = (ArrayList<Cliente>) this.items.clone();
this.suggestions= new ArrayList<Cliente>();
this.viewResourceId = viewResourceId;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
View v= convertView;
if(v==null){
	LayoutInflater layoutInflater= (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	v= layoutInflater.inflate(viewResourceId, null);
}
Cliente item= items.get(position);
	if(item!=null){
		TextView nombre= v.findViewById(R.id.listadoClienteNombre);
		TextView id= v.findViewById(R.id.listadoClienteId);
		if(nombre!=null)
			nombre.setText(item.getNombre());
		if(id!=null)
			id.setText(String.valueOf(item.getId()));
	}
	return v;   
  
}

@Override
public Filter getFilter() {
	return nameFilter;
}
Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// The chosen client's name is the text the field receives.
			return ((Cliente)(resultValue)).getNombre();
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		// A null constraint returns zero results, so publishResults leaves the list unchanged.
		if(constraint != null) {
			// Lista nueva en cada pasada: publishResults puede estar recorriendo la anterior en el hilo de la UI
			suggestions = new ArrayList<Cliente>();
			for (Cliente prov : itemsAll) {
				// For "ma", both "Maria" and "MARTA" match, but "Ana Maria" does not.
				if(prov.getNombre().toLowerCase().startsWith(constraint.toString().toLowerCase())){
					suggestions.add(prov);
				}
			}
		filterResults.values = suggestions;
		filterResults.count = suggestions.size();
		}
		return filterResults;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<Cliente> filteredList = (ArrayList<Cliente>) results.values;
			// With no matches, the previous list stays shown instead of being emptied.
			if(results.count > 0) {
			clear();
			for (Cliente p : filteredList) {
			add(p);
			}
			notifyDataSetChanged();
			}
		}
	};
}
