/*
 * Shows one payment record, chosen by the "id" string in the fragment arguments, on two tabs: a
 * form with its client, type, date, bank, reference and amount, and a list of its items. When an
 * id is present, onActivityCreated builds the tabs and a spinner dialog, then starts
 * ListaAsincrona. Its background step calls lista to load the Cobro from the database, and its
 * UI-thread step closes the dialog and passes the result to cambiarLista, which fills the views.
 * Without an id the no-content layout is shown and nothing is loaded.
 */
package norverio.asoftventas.modulo.Cobros;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.R;

public class DetalleCobroFragment extends BaseFragment {
    public ListaAsincrona tarea;
    /**
     * Replaced by a new Cobro on every call to lista, so it holds the most recently loaded
     * payment.
     */
    public Cobro lista;
    /**
     * Static, so every instance of this fragment shares one dialog; each load in onActivityCreated
     * creates a new one.
     */
    public static ProgressDialog pDialog;
    String id;
    Context context;
    TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detalle_cobro, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menu(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        Bundle bundle = this.getArguments();

        // A missing argument bundle makes bundle.get throw; the exception is caught and id stays
        // null, which selects the no-content layout below.
        try {
            id = (String) bundle.get("id");
        } catch (Exception ex) {
            if (General.debug) Log.e(General.LOGTAG, ex.toString());
        }

        // onActivityCreated checks the same null id, so the tabs and the load are only set up when
        // the detail layout was inflated.
        if (id == null) return inflater.inflate(R.layout.no_contenido, container, false);
        return inflater.inflate(R.layout.activity_detalle_cobro, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (id != null) {
            Resources resources = context.getResources();

            View view = getView();

            if (view != null) {
                TabHost.TabSpec spec;
                tabHost = view.findViewById(android.R.id.tabhost);
                // setup must run before addTab when the TabHost is found with findViewById rather
                // than hosted by a TabActivity.
                tabHost.setup();

                spec = tabHost.newTabSpec("tab1");
                spec.setContent(R.id.tab1Layout);
                spec.setIndicator(resources.getString(R.string.tab_formulario), resources.getDrawable(R.drawable.collectionsviewaslist));
                tabHost.addTab(spec);

                spec = tabHost.newTabSpec("tab2");
                spec.setContent(R.id.tab2Layout);
                spec.setIndicator(resources.getString(R.string.tab_detalle), resources.getDrawable(R.drawable.collectionsviewasgrid));
                tabHost.addTab(spec);

                // Opens on the form tab; the items list is on the second tab.
                tabHost.setCurrentTab(0);

                pDialog = new ProgressDialog(context);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
                pDialog.setCancelable(true);
                pDialog.setMax(100);

                // The task keeps its own copy of the id and runs lista off the UI thread.
                tarea = new ListaAsincrona(id);
                tarea.execute();
            }
        }
    }

    public void menu(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_inicio:
                irPortada();
                break;
            case R.id.action_listado:
                // An empty filter opens the payments list without a search term.
                irCobros("");
                break;
            default:
        }
    }

    /**
     * Runs on the worker thread of ListaAsincrona; the filter is the payment id. On an
     * SQLiteException the exception is logged and the new, unfilled Cobro is still returned, so
     * cambiarLista always receives a non-null object.
     */
    public Cobro lista(String filtro) {
        lista = new Cobro();

        try {
            lista.setContext(context);
            Cursor cursor = lista.query(context, filtro);
            lista.buscar(cursor, true);
        } catch (SQLiteException ex) {
            if (General.debug) Log.e(General.LOGTAG, ex.toString());
        }

        return lista;
    }

    public void cambiarLista(Cobro cobro) {
        View view = getView();

        if (view != null) {

            try {
                EditText origen = view.findViewById(R.id.registroIdCliente);
                EditText tipo = view.findViewById(R.id.tipoPago);
                EditText fecha = view.findViewById(R.id.fecha);
                EditText banco = view.findViewById(R.id.banco);
                EditText referencia = view.findViewById(R.id.referencia);
                EditText monto = view.findViewById(R.id.monto);
                Cliente cliente = new Cliente();
                // The payment stores only the client id, so the client is looked up separately to
                // show its name.
                Cursor cursor = cliente.query(context, String.valueOf(cobro.getCliente()));
                cliente.buscar(cursor, true);

                origen.setText(cliente.getNombre());
                tipo.setText(cobro.getTipo());
                // The stored date is converted from the long format to the short one for display.
                fecha.setText(General.getFecha(cobro.getFecha(), General.formatoFechaLarga, General.formatoFechaCorta));
                banco.setText(cobro.getBanco());
                referencia.setText(cobro.getReferencia());
                monto.setText(String.valueOf(cobro.getMonto()));

                ListView listView = view.findViewById(R.id.listadoItemsCobro);

                CobroItemAdapter adapter = new CobroItemAdapter(cobro.getItems(), context);

                listView.setAdapter(adapter);

            } catch (RuntimeException ex) {
                if (General.debug) Log.e(General.LOGTAG, ex.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cambiarTitulo(getString(R.string.title_activity_detalle_cobro));
        ocultarMenu(R.id.menu_item_cobros);
    }

    /**
     * Both the dialog and the views are touched only in onPreExecute and onPostExecute, which run
     * on the UI thread; only the database read happens in doInBackground.
     */
    public class ListaAsincrona extends AsyncTask<Object, Object, Cobro> {
        String id;

        public ListaAsincrona(String pId) {
            id = pId;
        }

        @Override
        protected void onPreExecute() {
            pDialog.show();
        }

        @Override
        protected Cobro doInBackground(Object... params) {
            return lista(id);
        }

        @Override
        protected void onPostExecute(Cobro result) {
            pDialog.dismiss();
            cambiarLista(result);
        }
    }
}
