/*
 * Renders one list row per cursor record: newView inflates the row layout, and bindView reads the
 * current row into a Cobro, then looks up the Cliente whose id that Cobro holds. Each row shows
 * the client's name, the charge type and the formatted amount, plus an icon when the record's
 * enviado flag equals 1.
 */
package norverio.asoftventas.modulo.Cobros;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.R;

class CobroAdapter extends CursorAdapter {

    private LayoutInflater cursorInflater;

    CobroAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // The inflater is fetched once here and reused by every newView call.
        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView attaches the row itself; passing parent still
        // lets the row's layout params apply.
        return cursorInflater.inflate(R.layout.adaptador_cobro, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView cliente = view.findViewById(R.id.cobro_cliente);
        TextView tipo = view.findViewById(R.id.cobro_tipo);
        TextView total = view.findViewById(R.id.cobro_monto);
        ImageView imagen = view.findViewById(R.id.enviado);
        Cobro cobro = new Cobro();
        cobro.setContext(context);
        cobro.buscar(cursor, false);
        Cliente c = new Cliente();
        // The cursor parameter is replaced by a fresh query keyed on the client id as a string, so
        // buscar on the next line reads that new cursor, not the list's row.
        cursor = c.query(context, String.valueOf(cobro.getCliente()));
        c.buscar(cursor, true);
        cliente.setText(c.getNombre());
        tipo.setText(cobro.getTipo());
        total.setText(General.formatAmount(context, cobro.getMonto()));
        if (cobro.getEnviado()==1){
            imagen.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.enviado));

        }else imagen.setImageDrawable(null);


    }

}
