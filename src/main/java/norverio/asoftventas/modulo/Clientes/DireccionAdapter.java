/*
 * Binds each address row of a cursor to the adaptador_direccion layout: every row is read into a
 * Direccion, whose client id, own id and text form fill three TextViews.
 */
package norverio.asoftventas.modulo.Clientes;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.R;

public class DireccionAdapter extends CursorAdapter {
    private LayoutInflater cursorInflater;

    public DireccionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // Fetched once and reused for each row view that newView inflates.
        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.adaptador_direccion, parent, false);
    }

    /**
     * Recycled row views are rebound here, so all three fields are set each time to overwrite the
     * previous row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView listadoDireccion = view.findViewById(R.id.listadoDireccion);
        TextView listadoClienteId = view.findViewById(R.id.listadoClienteId);
        TextView listadoClienteIdDireccion = view.findViewById(R.id.listadoClienteIdDireccion);

        Direccion direccion = new Direccion(cursor);
        listadoClienteId.setText(String.valueOf(direccion.getCliente()));
        listadoClienteIdDireccion.setText(String.valueOf(direccion.getId()));
        listadoDireccion.setText(direccion.toString());
    }

}
