/*
 * Lists saved orders from the content provider's PEDIDOS URI through CursorLoader 1 and
 * PedidoAdapter, optionally filtered by a client id from the arguments and a client name from
 * SearchOrderActivity. A search result sets the loader's selection and runs ListaAsincrona, which
 * queries once and installs a new adapter. The sync menu action starts SyncManualService and
 * raises isRunning. A broadcast receiver, registered from onCreate to onDestroy, shows progress
 * text in the static pDialog and closes it on "-END-". isRunning is kept in saved state, so
 * resumeForm shows the sync dialog again after the fragment is recreated.
 */
package norverio.asoftventas.modulo.Pedidos;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Clase para la vista del listado de pedidos, muestra una tabla desde la BD de los pedidos que
 * se han creado.
 */
public class PedidosFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                AdapterView.OnItemClickListener, View.OnClickListener{

    Context context;
    private PedidoAdapter adapter;
    public ListaAsincrona tarea;
    /**
     * Static, so it is shared by every instance of this fragment. actualizarLista, onCreateLoader
     * and resumeForm each replace it, and the task, the loader and the receiver act on whichever
     * dialog is current.
     */
    public static ProgressDialog pDialog;
    /**
     * Client id from the "id" argument. When it is non-empty, it is the single selection argument
     * bound to the "= ?" that getWhere appends.
     */
    String cliente = "";
    Account mAccount;

    /**
     * True from the sync request until the receiver gets "-END-"; it keeps onLoadFinished from
     * closing the sync dialog.
     */
    boolean  isRunning;
    /**
     * Key under which isRunning is saved and restored.
     */
    private String RUNNING = "RUNNING";
    /**
     * Variable que contiene lo ingresado en el cuadro de texto.
     */
    private String txtNombre = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        context = this.getActivity();
        mAccount = PortadaActivity.CreateSyncAccount(context);
        // Registrado hasta onDestroy, asi el "-END-" enviado mientras la pantalla esta en pausa
        // tambien cierra el dialogo.
        context.registerReceiver(syncBroadcastReceiver, General.syncIntentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater infalter){
        infalter.inflate(R.menu.listado_pedido, menu);
        super.onCreateOptionsMenu(menu, infalter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_sincronizar:
                // A sync is started only when SyncService reports none running; otherwise an alert
                // is shown.
                if (!SyncService.onIsRunning()){
                    // isRunning is raised before resumeForm so that it shows a non-cancelable
                    // dialog for the sync.
                    isRunning = true;
                    resumeForm();
                    // These flags are sent to SyncManualService as intent extras.
                    Bundle b = new Bundle();
                    b.putBoolean("forzar_sync", true);
                    b.putBoolean("forzar_sync_todos", false);
                    b.putBoolean("forzar_sync_pedidos", true);
                    b.putBoolean("sync_broadcast", true);

                    Intent m = new Intent(getContext(), SyncManualService.class);
                    m.putExtras(b);
                    getContext().startService(m);

                } else {
                    showAlert(getString(R.string.service_is_running));
                }
                break;
            case R.id.action_help:
                irAyuda("pedidos");
                break;
            case R.id.action_inicio:
                irPortada();
                break;
        }

        // Returning false lets normal menu processing go on even for items handled here.
        return false;
    }

    public void actualizarLista(){
        // Builds a cancelable dialog that replaces the static one; ListaAsincrona shows it and
        // closes it.
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(true);
        pDialog.setMax(100);
        // El loader recarga con el mismo filtro cuando cambia la tabla, asi no reemplaza la busqueda
        ((CursorLoader) getLoaderManager().<Cursor>getLoader(1)).setSelection(getWhere(txtNombre));
        tarea = new ListaAsincrona(txtNombre);
        tarea.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_listado_pedido, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The "id" argument is cast to String, so it must be stored as one.
        if(bundle != null && bundle.get("id") != null){
            cliente = (String) bundle.get("id");
        }
        View v = getView();
        if(v != null) {
            miLista = v.findViewById(R.id.listadoPedido);
            FloatingActionButton fab = v.findViewById(R.id.fab);

            // Starts with no cursor until the loader or a search supplies one.
            adapter = new PedidoAdapter(context, null, 0);

            setEmptyView();
            miLista.setAdapter(adapter);
            miLista.setOnItemClickListener(this);
            fab.setOnClickListener(this);

            // On first creation this calls onCreateLoader, which shows a dialog until
            // onLoadFinished.
            getLoaderManager().initLoader(1, null, this);

        }
    }

    /**
     * Busqueda de pedidos filtrando por nombre.
     * @return cursor con los pedidos encontrados
     */
    public Cursor lista(String nombre){
        // Called from ListaAsincrona off the UI thread, with the same projection and filter as the
        // loader but the given name.
        String[] projeccion = Pedido.getAvailableColumns();
        String where = getWhere(nombre);
        // The same provider URI code, PEDIDOS, is used in onCreateLoader. Both must change together.
        Uri uriForm = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS).build();
        return context.getContentResolver().query(uriForm, projeccion, where, cliente.equals("") ? null : new String[]{cliente}, null);
    }

    /**
     * A new adapter is installed instead of swapping the cursor. The adapter field now points to
     * it, so later loader results from onLoadFinished go into this adapter.
     */
    public void cambiarLista(Cursor data){
        try{
            adapter = new PedidoAdapter(context, data, 0);
            miLista.setAdapter(adapter);
        }catch(RuntimeException e){
            if(General.debug){
                Log.e(General.LOGTAG, e.toString());
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Not cancelable; onLoadFinished closes it unless a sync is running.
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        String[] projection = Pedido.getAvailableColumns();

        // Uses the search text at the time the loader is created.
        String where = getWhere(txtNombre);

        Uri uriForm = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS).build();
        return new CursorLoader(context, uriForm, projection, where, cliente.equals("") ? null : new String[]{cliente}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // During a sync the dialog is left open for the receiver to close on "-END-".
        if (!isRunning) {
            pDialog.dismiss();
        }
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        adapter.swapCursor(null);
    }

    private String getWhere(String nombre){
        String where = "";
        // An empty name and no client give an empty where clause, which lists all orders. For
        // example, O'Brien becomes LIKE('%O''Brien%').
        if(nombre.equals("") == false) {
            // se escapan las comillas simples para no romper la consulta
            where = Pedido.COLUMN_CLIENTE_NAME + " LIKE('%"+nombre.replace("'", "''")+"%')";
        }
        // The client test is joined with AND only when a name filter exists. For example, name
        // "Ana" and client "7" give the column LIKE('%Ana%') AND the client column = ?, with "7"
        // bound to the placeholder.
        if (!cliente.equals("")) where += (where.equals("") ? "" : " AND ") + Pedido.COLUMN_CLIENTE + " = ?";
        return where;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The CursorAdapter returns its cursor moved to the tapped row, and buscar reads that row.
        Cursor data = (Cursor) miLista.getAdapter().getItem(position);

        Pedido p = new Pedido();
        p.buscar(data, false);
        irDetallePedido(String.valueOf(p.getId()), null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            Intent intent = new Intent(context, SearchOrderActivity.class);

            // onActivityResult compares the result code, not this request code, with the same
            // RESULT_SEARCH constant.
            startActivityForResult(intent, SearchOrderActivity.RESULT_SEARCH);
        }
    }

    public class ListaAsincrona extends AsyncTask<Object, Object, Cursor> {
        /**
         * Captured when the task is built, so later changes to txtNombre do not affect a running
         * search.
         */
        String texto = "";

        public ListaAsincrona(String texto){
            this.texto = texto;
        }

        @Override
        protected void onPreExecute(){
            pDialog.show();
        }

        @Override
        protected Cursor doInBackground(Object... objects) {
            return lista(texto);
        }

        @Override
        protected void onPostExecute(Cursor lista){
            // Closes whatever dialog the static field holds at this moment.
            pDialog.dismiss();
            cambiarLista(lista);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and the pedidos menu item are set again on each resume.
        cambiarTitulo(getString(R.string.titulo_home_pedidos));
        mostrarMenu(R.id.menu_item_pedidos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(syncBroadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SearchOrderActivity.RESULT_SEARCH) {
            // With a matching result code, data is assumed non-null.
            Bundle bundle = data.getExtras();
            // Reset first, so a result without the client extra clears the name filter.
            txtNombre = "";

            if(bundle != null && (bundle.get(Pedido.COLUMN_CLIENTE)) != null){
                txtNombre = bundle.getString(Pedido.COLUMN_CLIENTE);
            }

            actualizarLista();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(RUNNING, isRunning);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // No saved state, as on first creation, means no sync is running.
        isRunning = (savedInstanceState != null) ? savedInstanceState.getBoolean(RUNNING, false) : false;

        resumeForm();
    }

    private void resumeForm() {
        // Needs an attached activity, since getActivity is dereferenced.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    // El dialogo de la sincronizacion que ya esta a la vista no se dibuja otra vez
                    if (pDialog != null && pDialog.isShowing()) return;
                    pDialog = new ProgressDialog(context);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
                    pDialog.setCancelable(false);
                    pDialog.setMax(100);
                    pDialog.show();
                } else {
                    // Closes any leftover dialog once no sync is running.
                    if (pDialog != null) pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Receptor de mensajes del servicio de sincronizacion
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no extras are ignored.
            if (intent == null || intent.getExtras() == null) return;

            Bundle bundle = intent.getExtras();
            // A missing or empty MSG counts as "-END-", so extras without MSG end the sync
            // display.
            String message = !TextUtils.isEmpty(bundle.getString("MSG")) ? bundle.getString("MSG", "") : "-END-";

            if (message.equals("-END-")) {
                // isRunning is cleared only if a dialog exists; with none, the finished sync is
                // not recorded.
                if (pDialog != null) {
                    isRunning = false;
                    pDialog.dismiss();

                    Toast.makeText(getActivity(), getString(R.string.sincronizacion_finalizada), Toast.LENGTH_SHORT).show();

                }

            } else {
                // Any other message replaces the dialog's text with the service's progress.
                if (pDialog != null) pDialog.setMessage(message);

            }

        }
    };
}
