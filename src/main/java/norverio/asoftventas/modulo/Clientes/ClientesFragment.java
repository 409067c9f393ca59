/*
 * Shows active clients (estado = 1) in a list fed by a CursorLoader on the clients URI, optionally
 * narrowed by a name returned from SearchClientActivity. A search result sets txtNombre, then
 * actualizarLista puts that filter on the loader and runs ListaAsincrona, which queries off the UI
 * thread and installs a new ClienteAdapter. Tapping a client, its long-press menu or its popup
 * menu goes through onView or contextActionMenu, which select the client in the cart and navigate.
 * A manual sync starts SyncManualService; syncBroadcastReceiver, registered while the view exists,
 * feeds its messages to the shared static progress dialog and dismisses it on "-END-". isRunning
 * is saved across recreation so resumeForm can show the dialog again.
 */
package norverio.asoftventas.modulo.Clientes;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.ActionsListClient;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ClientesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener, ActionsListClient {

    /**
     * Set in onCreate from the activity and used for adapters, queries, dialogs and receiver
     * registration, so those calls need onCreate to have run first.
     */
    Context context;
    /**
     * Static so the loader, the list task and the sync receiver all show and dismiss the same
     * dialog; each onCreateLoader or resumeForm replaces it with a new instance, and the list task
     * too when it is not showing.
     */
    public static ProgressDialog pDialog;
    private ClienteAdapter adapter;

    /**
     * Most recent search task; each actualizarLista call creates and starts a new one.
     */
    public ListaAsincrona tarea;
    /**
     * Non-empty when the fragment was opened with a "seleccion" argument: choosing a client then
     * pops back to the caller instead of opening its profile, and the value is passed on to the
     * addresses screen.
     */
    String tipo = "";
    /**
     * True while a manual sync is in progress; it stops onLoadFinished from dismissing the sync's
     * dialog, and it is saved under RUNNING so a recreated fragment shows the dialog again.
     */
    boolean isRunning = false;
    private String RUNNING = "RUNNING";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.listado_cliente, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_inicio:
                irPortada();
                break;
            case R.id.action_help:
                irAyuda("clientes");
                break;
            case R.id.action_sincronizar: {
                // Only one sync at a time: if SyncService reports it is running, an alert is shown
                // instead.
                if(!SyncService.onIsRunning()){
                    // isRunning is set before resumeForm so that resumeForm shows a new progress
                    // dialog, which the receiver later updates and dismisses.
                    isRunning = true;
                    resumeForm();
                    // The extras request a forced sync of clients only, with progress broadcast
                    // back so syncBroadcastReceiver can follow it.
                    Bundle extras = new Bundle();
                    extras.putBoolean("forzar_sync", true);
                    extras.putBoolean("forzar_sync_todos", false);
                    extras.putBoolean("forzar_sync_clientes", true);
                    extras.putBoolean("sync_broadcast", true);
                    Intent intent = new Intent(getContext(), SyncManualService.class);
                    intent.putExtras(extras);
                    getContext().startService(intent);
                }else{
                    showAlert(getString(R.string.service_is_running));
                }
            } break;
        }
        // Returns true for every item, handled or not.
        return true;
    }

    /**
     * Does nothing without a view. Otherwise applies the current name filter to loader 1 and runs
     * a background query whose cursor replaces the adapter.
     */
    public void actualizarLista(){
        if(getView() != null) {
            // El cargador toma el filtro de la búsqueda, así una recarga (p.ej. tras sincronizar)
            // no lo pierde.
            ((CursorLoader) getLoaderManager().<Cursor>getLoader(1)).setSelection(getWhere(txtNombre));
            tarea = new ListaAsincrona(txtNombre);
            tarea.execute();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When there are no arguments the call below throws, and the catch leaves tipo empty.
        final Bundle extras = getArguments();
        tipo = "";
        try {
            if (extras.getString("seleccion") != null) {
                this.tipo = extras.getString("seleccion");
            }
        }catch (Exception e){if(General.debug) Log.e(General.LOGTAG, e.toString());}
        return inflater.inflate(R.layout.activity_listado_cliente, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if(view != null){
            FloatingActionButton fab = view.findViewById(R.id.fab);
            miLista = view.findViewById(R.id.listadoCliente);
            registerForContextMenu(miLista);
            // The adapter starts without a cursor until onLoadFinished fills it; this fragment is
            // passed as the ActionsListClient whose onView and onMenu the rows can call.
            adapter = new ClienteAdapter(context, null, 0, this);
            setEmptyView();
            miLista.setAdapter(adapter);
            miLista.setOnItemClickListener(this);
            registerForContextMenu(miLista);
            fab.setOnClickListener(this);
        }
        // Loader id 1 is the same id actualizarLista looks up; after recreation initLoader reuses
        // the existing loader instead of calling onCreateLoader again.
        getLoaderManager().initLoader(1, null, this);
        // Se registra con la vista y no en onResume, para que el -END- llegue aunque la pantalla esté en pausa
        context.registerReceiver(syncBroadcastReceiver, General.syncIntentFilter);
    }

    public void onCreateContextMenu(ContextMenu menu, View menuActual,
                                    ContextMenu.ContextMenuInfo info) {
        switch (menuActual.getId()) {
            case R.id.listadoCliente:
                super.onCreateContextMenu(menu, menuActual, info);
                MenuInflater infl = getActivity().getMenuInflater();
                menu.setHeaderTitle(R.string.titulo_menu_opciones);
                infl.inflate(R.menu.menu_contextual_listado_cliente, menu);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a Cliente from the cursor row at the pressed position and shares contextActionMenu
     * with the popup menu; returning false lets normal menu processing continue.
     */
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        final Cursor cursor = (Cursor) miLista.getAdapter().getItem(info.position);
        final Cliente cliente = new Cliente(cursor);

        contextActionMenu(menuItem.getItemId(), cliente);

        return false;
    }

    /**
     * Maps a menu id to a navigation for the client, passing its id as a string; unknown ids do
     * nothing. Creating an order first selects the client in the cart, then opens products with an
     * empty filter.
     */
    public void contextActionMenu(int id, Cliente cliente){
        switch (id) {

            case R.id.action_direcciones: {
                irDirecciones(String.valueOf(cliente.getId()), tipo);
                break;
            }
            case R.id.action_crear_pedido: {
                new CarritoModel().seleccionarCliente(context, String.valueOf(cliente.getId()));
                irProductos("");
                break;
            }

            case R.id.listado_pedidos:{
                irPedidos(String.valueOf(cliente.getId()));
                break;
            }

            case R.id.listado_documentos:{
                irDocumentos(String.valueOf(cliente.getId()));
                break;
            }
            case R.id.crear_cobro:{
                irCrearCobro(String.valueOf(cliente.getId()));
                break;
            }
            case R.id.listado_cobro:{
                irCobros(String.valueOf(cliente.getId()));
                break;
            }
        }
    }

    /**
     * Runs synchronously on the calling thread, so ListaAsincrona calls it from doInBackground. An
     * empty nombre returns all active clients.
     */
    public Cursor lista(String nombre){
        String [] projection =  Cliente.getAvailableColumns();
        String where = getWhere(nombre);
        return context.getContentResolver().query(AsoftventasContentProvider.CONTENT_URI_CLIENTES,
                projection, where,null, null);
    }

    /**
     * Installs a new adapter for the search cursor; because the field is replaced too, later
     * onLoadFinished calls feed this adapter. A RuntimeException here is only logged.
     */
    public void cambiarLista(Cursor cursor){
        try {
            adapter = new ClienteAdapter(context, cursor, 0, this);
            miLista.setAdapter(adapter);
            miLista.setTextFilterEnabled(true);
        }catch (RuntimeException e){
            if(General.debug) Log.e(General.LOGTAG, e.toString());
        }
    }

    /**
     * Runs when the loader is first created: it shows the spinner that onLoadFinished dismisses
     * and builds the query with the current txtNombre filter.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        String [] projection =  Cliente.getAvailableColumns();
        String where = getWhere(txtNombre);
        return  new CursorLoader(context,
                AsoftventasContentProvider.CONTENT_URI_CLIENTES, projection, where,null, null);
    }
    /**
     * param must be non-null. Example: "O'Neil" gives "estado = 1  AND nombre LIKE('%O''Neil%')",
     * and an empty param gives only the active filter.
     */
    private String getWhere(String param){
        String where = "estado = 1 ";
        if(!param.equals("")) {
            // Single quotes are doubled so the search text stays inside the SQL literal
            where += " AND nombre LIKE('%" + param.replace("'", "''") + "%')";
        }
        return where;
    }
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // During a sync the dialog belongs to the sync and the receiver dismisses it, so a reload
        // must not close it early.
        if(!isRunning) pDialog.dismiss();
        // changeCursor closes the previous cursor: a search's, or one the loader is closing anyway.
        adapter.changeCursor(cursor);
    }
    public void onLoaderReset(Loader<Cursor> loader) {
        // Este metodo es la inversa del onLoadFinished
        // borra todas las referencias a los datos.
        // Es llamada cuando los datos se estan a punto de ser borrados.
        // Para evitar posibles fugas de memoria y de otros errores.
        adapter.swapCursor(null);
    }
    /**
     * Tapping a row does the same as the row's own onView callback.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        final Cursor cursor = (Cursor) miLista.getAdapter().getItem(position);
        final Cliente cliente = new Cliente(cursor);

        onView(cliente);
    }

    /**
     * Runs lista for one query off the UI thread; the pre and post steps run on the UI thread,
     * manage pDialog and pass the cursor to cambiarLista.
     */
    public class ListaAsincrona extends AsyncTask<Object, Object,Cursor> {
        String query;
        public ListaAsincrona(String query){
            this.query = query;
        }
        protected void onPreExecute() {
            // Si no está a la vista se crea uno para esta actividad: tras un giro el estático es de
            // la actividad destruida
            if(!pDialog.isShowing()) pDialog = ProgressDialog.show(context, null, getString(R.string.mensaje_cargando), true, false);
        }
        protected Cursor doInBackground(Object... params) {
            return lista(query);
        }
        protected void onPostExecute(Cursor cursor) {
            pDialog.dismiss();
            cambiarLista(cursor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cambiarTitulo(getString(R.string.titulo_home_clientes));
        mostrarMenu(R.id.menu_item_clientes);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onActivityCreated, so sync messages that arrive while paused still reach it.
        context.unregisterReceiver(syncBroadcastReceiver);
    }
    /**
     * The fab opens SearchClientActivity, and its result comes back to onActivityResult under the
     * same RESULT_SEARCH code.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab: {
                Intent intent = new Intent(context, SearchClientActivity.class);
                startActivityForResult(intent, SearchClientActivity.RESULT_SEARCH);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Stores the client as the cart's selection first, so both outcomes see it. In selection mode
     * (tipo set) this returns to the screen that asked; otherwise it opens the profile.
     */
    @Override
    public void onView(Cliente cliente) {
        new CarritoModel().seleccionarCliente(context, String.valueOf(cliente.getId()));

        if(!TextUtils.isEmpty(tipo)) {
            getFragmentManager().popBackStack();
        } else {
            goProfile(String.valueOf(cliente.getId()));
        }
    }

    /**
     * Shows the same menu as the long press, anchored to the row's view, and routes choices
     * through contextActionMenu.
     */
    @Override
    public void onMenu(final Cliente cliente, View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                contextActionMenu(item.getItemId(), cliente);
                return false;
            }
        });
        popup.inflate(R.menu.menu_contextual_listado_cliente);
        popup.show();
    }

    /**
     * A broadcast carries either progress text in "MSG" or nothing, which counts as "-END-".
     * Progress text sets isRunning and becomes the dialog message; the end clears isRunning,
     * dismisses the dialog and posts a toast on the UI thread. Broadcasts without extras are
     * ignored.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getExtras() != null) {
                String mensaje = "";
                Bundle extras = intent.getExtras();
                if(!TextUtils.isEmpty(extras.getString("MSG")) ) {
                    mensaje = extras.getString("MSG", "");
                } else {
                    mensaje = "-END-";
                }
                if(mensaje.equals("-END-") ) {
                    // The end is acted on only when a dialog exists; with a null pDialog,
                    // isRunning keeps its value.
                    if(pDialog != null) {
                        isRunning = false;
                        pDialog.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getString(R.string.sincronizacion_finalizada),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    isRunning = true;
                    if (pDialog != null) pDialog.setMessage(mensaje);
                }
            }
        }
    };

    /**
     * Current name filter, where empty means no filter. It is set only by a search result and read
     * by getWhere through onCreateLoader and actualizarLista.
     */
    private String txtNombre = "";
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code, not the request code, is compared with RESULT_SEARCH; a result without
        // "nombre" clears the filter and reloads every active client.
        if (resultCode == SearchClientActivity.RESULT_SEARCH) {
            Bundle extras = data.getExtras();
            txtNombre = "";
            if (extras != null) {
                if(extras.get("nombre") != null ) {
                    txtNombre = extras.getString("nombre");
                }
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
        // With no saved bundle the fragment is new and no sync is assumed; resumeForm then shows
        // or dismisses the dialog to match.
        isRunning = (savedInstanceState != null && savedInstanceState.getBoolean(RUNNING, false));
        resumeForm();
    }

    /**
     * Posted to the UI thread: while a sync runs it creates a new dialog and replaces the static
     * reference, otherwise it dismisses any existing one.
     */
    private void resumeForm() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isRunning) {
                    pDialog = new ProgressDialog(getActivity());
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
                    pDialog.setCancelable(false);
                    pDialog.setMax(100);
                    pDialog.show();
                } else if(pDialog != null ) {
                    pDialog.dismiss();
                }
            }
        });
    }
}
