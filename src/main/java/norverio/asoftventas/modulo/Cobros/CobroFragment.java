/*
 * Lists charge records from the content provider in a ListView, with menu actions for home, new
 * charge, manual sync and help. On activity creation a CursorLoader fills the CobroAdapter; a name
 * search launched from the floating button returns through onActivityResult and runs
 * ListaAsincrona, which queries on a background thread and installs a new adapter. The static
 * pDialog is shared by the loader, the search task, the sync flow and the broadcast receiver.
 * isRunning, saved across recreation, decides whether the sync spinner stays up, and the receiver
 * is registered from onCreate to onDestroy.
 */
package norverio.asoftventas.modulo.Cobros;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CobroFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener
{

    /**
     * Filled from the "cliente" argument in onActivityCreated; an empty string when that argument
     * is missing or empty.
     */
    public String cliente;
    Context context;
    Account mAccount;
    private CobroAdapter adapter;
    public ListaAsincrona tarea;
    /**
     * Static, so one dialog reference is shared across instances; each flow builds a new dialog
     * and overwrites it, and later dismiss calls act on whichever was assigned last.
     */
    public static ProgressDialog pDialog;
    /**
     * Set true when the menu starts a sync and restored from saved state; while true,
     * onLoadFinished leaves the dialog up.
     */
    boolean isRunning;
    private String RUNNING = "RUNNING";
    /**
     * Last name filter returned by the search screen; an empty value means no filter.
     */
    private String txtNombre = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
        mAccount = PortadaActivity.CreateSyncAccount(context);
        // Registrado hasta onDestroy, asi el "-END-" enviado mientras la pantalla esta en pausa
        // tambien cierra el dialogo.
        context.registerReceiver(syncBroadcastReceiver, General.syncIntentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.listado_cobro, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Bundle args;
        switch (item.getItemId())
        {
            case R.id.action_inicio:
                irPortada();
                break;
            case R.id.action_crear_cobro:
                irCrearCobro(null);
                break;
            case R.id.action_sincronizar:
                // A sync is started only when SyncService reports none running; otherwise an alert
                // is shown and no state changes.
                if(!SyncService.onIsRunning())
                {
                    // isRunning is set before resumeForm so it shows the non-cancelable spinner,
                    // which the broadcast receiver later dismisses on an end message.
                    isRunning = true;
                    resumeForm();
                    args = new Bundle();
                    // The extras ask for a forced sync limited to charges (forzar_sync_todos
                    // false, forzar_sync_cobros true) with sync_broadcast on.
                    args.putBoolean("forzar_sync", true);
                    args.putBoolean("forzar_sync_todos", false);
                    args.putBoolean("forzar_sync_cobros", true);
                    args.putBoolean("sync_broadcast", true);

                    Intent intent = new Intent(getContext(), SyncManualService.class);
                    intent.putExtras(args);
                    getContext().startService(intent);
                }
                else
                {
                    showAlert(getString(R.string.service_is_running));
                }
                break;
            case R.id.action_help:
                irAyuda("cobros");
                break;
        }
        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_listado_cobro, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Reset to "" before reading args, so a missing bundle or empty value leaves an empty
        // string rather than null.
        cliente = "";
        if (args != null)
            if (!TextUtils.isEmpty(args.getString("cliente")))
                cliente = args.getString("cliente");
        View v = getView();

        // All list wiring is skipped when getView returns null.
        if(v != null)
        {
            FloatingActionButton fab = v.findViewById(R.id.fab);
            miLista = getView().findViewById(R.id.listadoCobro);
            // The adapter starts with a null cursor; rows appear once onLoadFinished swaps in the
            // loader result.
            adapter = new CobroAdapter(context, null, 0);
            setEmptyView();

            miLista.setAdapter(adapter);
            miLista.setOnItemClickListener(this);
            fab.setOnClickListener(this);
            // initLoader reuses an existing loader with id 1 instead of creating one, so
            // onCreateLoader and its dialog only run when no such loader exists yet.
            getLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A non-cancelable spinner is shown for every new loader; onLoadFinished dismisses it
        // unless a sync is running.
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        String[] projection = Cobro.getAvailableColumns();
        // Without a client the selection is empty, so the loader returns every row at this URI with
        // Cobro's columns.
        return new CursorLoader(context, AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBROS).build(), projection, getWhere(""), cliente.equals("") ? null : new String[]{cliente}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // While a sync runs the dialog stays up for the sync broadcast to close.
        if(!isRunning)
            pDialog.dismiss();

        // swapCursor does not close the previous cursor; the loader manages the cursors it
        // delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the cursor here keeps the adapter from reading a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        cambiarTitulo(getString(R.string.titulo_home_cobro));
        mostrarMenu(R.id.menu_item_cobros);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(syncBroadcastReceiver);
    }

    /**
     * Builds a new adapter over mCursor instead of swapping the cursor; the field now points at
     * it, so later loader results go into this adapter. RuntimeExceptions are logged only when
     * General.debug is set.
     */
    public void cambiarLista(Cursor mCursor)
    {
        try {
            adapter = new CobroAdapter(context, mCursor, 0);
            miLista.setAdapter(adapter);
        } catch (RuntimeException e) {
            if (General.debug) Log.e(General.LOGTAG, e.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        /*Obtenemos item seleccionado, utilizando el position que es pasado al evento
         por el adaptador y usamos como array de nuestro objeto de tipo Cursor*/
        Cursor item = (Cursor) miLista.getAdapter().getItem(position);
        // getItem returns the adapter's cursor already moved to this row, so buscar reads that
        // row; only the id goes on to the detail screen.
        Cobro cobro = new Cobro();
        cobro.setContext(context);
        cobro.buscar(item, false);
        irDetalleCobro(String.valueOf(cobro.getId()));
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.fab)
        {
            Intent intent = new Intent(context, SearchChargeActivity.class);
            // RESULT_SEARCH serves as the request code here and as the result code checked in
            // onActivityResult.
            startActivityForResult(intent, SearchChargeActivity.RESULT_SEARCH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code the search screen returns; an absent cliente extra leaves
        // txtNombre empty, so the full list is reloaded.
        if(resultCode == SearchChargeActivity.RESULT_SEARCH)
        {
            Bundle args = data.getExtras();
            txtNombre = "";
            if(args != null && args.get(Cobro.COLUMN_CLIENTE) != null) {
                txtNombre = args.getString(Cobro.COLUMN_CLIENTE);
            }
            actualizar();
        }
    }

    public void actualizar()
    {
        // Unlike the loader and sync dialogs this one is cancelable; ListaAsincrona shows it in
        // onPreExecute and dismisses it in onPostExecute.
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

    /**
     * Example: "Ana" gives nombre LIKE('%Ana%'), and "D'Leon" gives nombre LIKE('%D''Leon%'); an
     * empty name and no client yield an empty selection string.
     */
    private String getWhere(String nombre) {
        String where = "";
        if (!nombre.equals(""))
            // Single quotes are doubled so the name stays inside the SQL literal
            where = "nombre LIKE('%" + nombre.replace("'", "''") + "%')";
        if (!cliente.equals("")) where += (where.equals("") ? "" : " AND ") + Cobro.COLUMN_CLIENTE + " = ?";
        return where;
    }

    public Cursor lista(String nombre) {
        String[] projection = Cobro.getAvailableColumns();
        String where = getWhere(nombre);
        // Runs on the calling thread, which is why ListaAsincrona calls it from doInBackground;
        // the name is embedded in the selection text, the client goes as a selection arg.
        return context.getContentResolver().query(AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBROS).build(), projection, where, cliente.equals("") ? null : new String[]{cliente}, null);
    }

    /**
     * Captures the filter text at construction, so changes to txtNombre after execute do not
     * affect a running search; the cursor reaches the list only through onPostExecute on the UI
     * thread.
     */
    public class ListaAsincrona extends AsyncTask<Object, Object, Cursor> {
        String texto = "";

        public ListaAsincrona(String query) {
            texto = query;
        }

        @Override
        protected void onPreExecute() {
            // Reads pDialog at this moment, so it shows the dialog most recently assigned,
            // normally the one actualizar just built.
            pDialog.show();
        }
        protected Cursor doInBackground(Object... params)
        {
            return lista(texto);
        }
        protected void onPostExecute(Cursor result) {
            pDialog.dismiss();
            cambiarLista(result);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Persisting isRunning lets onViewStateRestored redraw the sync spinner after recreation.
        outState.putBoolean(RUNNING, isRunning);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle, as on first creation, counts as no sync running, so resumeForm dismisses
        // any existing dialog.
        isRunning = savedInstanceState != null && savedInstanceState.getBoolean(RUNNING, false);
        resumeForm();
    }
    private void resumeForm() {
        // Dialogs are created and shown on the UI thread; getActivity() is dereferenced, so this
        // needs the fragment to be attached.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isRunning) {
                    // El dialogo de la sincronizacion que ya esta a la vista no se dibuja otra vez
                    if (pDialog != null && pDialog.isShowing()) return;
                    pDialog = new ProgressDialog(context);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
                    pDialog.setCancelable(false);
                    pDialog.setMax(100);
                    pDialog.show();
                }else{
                    if(pDialog != null)
                        pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each broadcast either carries progress text under "MSG", which replaces the dialog message,
     * or lacks it; a missing or empty MSG is treated as "-END-", which dismisses the dialog and
     * shows a finished toast.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null && intent.getExtras()!=null){
                Bundle bundle = intent.getExtras();
                String msg;
                if(!TextUtils.isEmpty(bundle.getString("MSG")))
                    msg = bundle.getString("MSG", "");
                else
                    msg = "-END-";

                // The toast is shown only when a dialog exists, so an end broadcast arriving
                // before any dialog was created has no visible effect.
                if (msg.equals("-END-")) {
                    if(pDialog != null) {
                        isRunning = false;
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.sincronizacion_finalizada), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(pDialog != null)
                        pDialog.setMessage(msg);
                }
            }
        }
    };
}
