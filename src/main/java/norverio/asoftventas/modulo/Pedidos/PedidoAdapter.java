/*
 * Cursor adapter for the order list. Each bound row copies the current cursor row into a Pedido
 * and runs a separate query for that order's totals to find its ot_total amount. It then shows
 * client name, date, id, total and a sent or pending icon.
 */
package norverio.asoftventas.modulo.Pedidos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.Modelos.PedidoTotal;
import norverio.asoftventas.R;

import java.util.ArrayList;

public class PedidoAdapter extends CursorAdapter {

    private LayoutInflater cursorInflater;

    // Constructor
    public PedidoAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // The inflater is fetched once here and reused by every newView call.
        cursorInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.adaptador_pedido, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView cliente = view.findViewById(R.id.clientePedido);
        TextView fecha = view.findViewById(R.id.fechaPedido);
        TextView total = view.findViewById(R.id.totalPedido);
        TextView idPedido = view.findViewById(R.id.idPedido);
        ImageView enviado = view.findViewById(R.id.enviado);
        Pedido pedido = new Pedido();
        // buscar reads the row at the cursor's current position, which CursorAdapter has already
        // moved to the row being bound.
        pedido.buscar(cursor, false);


        PedidoTotal pedidoTotal = new PedidoTotal();
        // This is one extra query for every row bound, including when a row is scrolled back into
        // view.
        ArrayList<PedidoTotal> pedidoTotalArrayList = pedidoTotal.getAll(
                context,
                String.valueOf(pedido.getId())
        );

        // Stays 0 when the order has no ot_total row; if there are several, the last one found
        // wins.
        double monto = 0;

        for (int i = 0; i < pedidoTotalArrayList.size(); i++) {
            pedidoTotal = pedidoTotalArrayList.get(i);

            if (pedidoTotal.getClase().equals("ot_total")) {
                monto = pedidoTotal.getValue();
            }
        }

        total.setText(General.formatAmount(context, monto));
        // The client name comes from the Cliente that buscar put on the order.
        cliente.setText(pedido.getCliente().getNombre());
        fecha.setText(General.getFecha(pedido.getFecha(), General.formatoFechaLarga, General.formatoFechaCorta));
        idPedido.setText(String.valueOf(pedido.getId()));

        // Only the value 1 shows the sent icon; any other value shows the pending one.
        if (pedido.getEnviado() == 1) {
            enviado.setImageDrawable(context.getResources().getDrawable(R.drawable.enviado));
        } else {
            enviado.setImageDrawable(context.getResources().getDrawable(R.drawable.por_enviar));
        }
    }
}
