/*
 * Binds each row of the payable-documents list from a cursor row: document number, due date and
 * balance, plus the client's name in both the row and its section header. The name comes from a
 * separate client query per bound row, and overdue documents get a highlighted background.
 */
package norverio.asoftventas.modulo.CuentasXPagar;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.R;

class DocumentoListAdapter extends CursorAdapter {
    private LayoutInflater cursorInflater;

    DocumentoListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.documento_adapter, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Builds the document from the cursor's current row, which CursorAdapter has already
        // positioned.
        Documento documento = new Documento(cursor);

        TextView nombre = view.findViewById(R.id.listadoDocumentoName);
        TextView fecha = view.findViewById(R.id.listadoDocumentoFecha);
        TextView saldo = view.findViewById(R.id.listadoDocumentoSaldo);
        TextView nombreCliente = view.findViewById(R.id.listadoDocumentoCliente);
        TextView separatorTitle = view.findViewById(R.id.separatorTitle);

        int id = documento.getCliente();

        // Set section headers
        Cliente _cliente = new Cliente();
        // The client lookup runs for every row bound; its cursor is closed right after reading.
        // With no cursor, the Cliente stays empty and the name fields show its default value.
        Cursor cl = _cliente.query(context, String.valueOf(id));
        if (cl != null) {
            _cliente.buscar(cl, true);
            cl.close();
        }

        separatorTitle.setText(_cliente.getNombre());

        // A null or empty due date shows the no-date text; otherwise the date is converted to the
        // short format.
        if (documento.getFechaVencimiento() == null || documento.getFechaVencimiento().equals(""))
            fecha.setText(context.getString(R.string.sin_fecha));
        else
            fecha.setText(General.getFecha(documento.getFechaVencimiento(), General.formatoFecha, General.formatoFechaCorta));

        saldo.setText(General.formatAmount(context, documento.getSaldo()));
        nombreCliente.setText(_cliente.getNombre());
        nombre.setText(documento.getNumero());

        // The background is reset to none for other rows, because recycled views would otherwise
        // keep the highlight from an overdue row.
        if (documento.getVencida() == 1) {
            view.setBackgroundResource(R.drawable.bg_pending);
        }else view.setBackgroundResource(0);
    }
}
