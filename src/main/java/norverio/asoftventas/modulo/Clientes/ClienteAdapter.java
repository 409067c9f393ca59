/*
 * Binds client rows from a cursor to list rows that show the client's name and two action areas.
 * Taps on those areas are forwarded to an ActionsListClient together with the Cliente built from
 * that row.
 */
package norverio.asoftventas.modulo.Clientes;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.ActionsListClient;

public class ClienteAdapter extends CursorAdapter {
    private LayoutInflater cursorInflater;
    ActionsListClient listener;
    public ClienteAdapter(Context context, Cursor c, int flags, ActionsListClient listener) {
            super(context, c, flags);
            cursorInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listener=listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.adaptador_cliente, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView nombre = view.findViewById(R.id.listadoClienteNombre);
        View actionView = view.findViewById(R.id.action_view);
        View actionMenu = view.findViewById(R.id.action_menu);
        Cliente cliente= new Cliente(cursor);

        // Listeners are set again on every bind, so a recycled row always reports the client it
        // currently shows. The listener must be non-null by the time a tap occurs.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onView(cliente);
            }
        });
        actionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenu(cliente, v);
            }
        });

        nombre.setText(cliente.getNombre());
        // The tag lets code holding the row view get its Cliente without reading the cursor.
        view.setTag(cliente);


    }
}
