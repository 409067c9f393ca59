/*
 * Lists payable documents from the content provider through a CursorLoader, optionally limited to
 * one client from the "cliente" argument and to a name typed in SearchDebtsToPayActivity. The
 * floating button opens that search, and its result updates the loader's selection and runs
 * ListaAsincrona, which queries directly and swaps a new adapter into the list. The sync menu item
 * starts SyncManualService, and a receiver registered for the fragment's whole life shows progress
 * messages in the shared dialog until "-END-". The isRunning flag ties these together: it keeps
 * the dialog open over loader results and is saved so the dialog is shown again after recreation.
 */
package norverio.asoftventas.modulo.CuentasXPagar;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CuentasXPagarFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    public ListaAsincrona tarea;
    /**
     * Replaced by cambiarLista, so onLoadFinished swaps later loader cursors into the newest
     * adapter.
     */
    private DocumentoListAdapter adapter;
    Context context;
    public static ProgressDialog pDialog;
    /**
     * Name search term; an empty string means no name filter.
     */
    private String txtNombre = "";
    /**
     * Client id from the arguments; null or empty means documents of all clients.
     */
    private String id_cliente;
    Account mAccount;
    /**
     * True from starting a manual sync until the "-END-" broadcast arrives; while true the loader
     * does not close the dialog.
     */
    boolean isRunning;
    private String RUNNING = "RUNNING";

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
        inflater.inflate(R.menu.listado_documento, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_inicio:
                irPortada();
                break;
            case R.id.action_help:
                irAyuda("cxc");
                break;
            case R.id.action_sincronizar:
                // A sync is started only when SyncService reports none in progress; otherwise the
                // user gets an alert.
                if (!SyncService.onIsRunning()) {
                    // Set before resumeForm so it shows the non-cancelable sync dialog.
                    isRunning = true;
                    resumeForm();

                    Bundle extras = new Bundle();
                    extras.putBoolean("forzar_sync", true);
                    extras.putBoolean("forzar_sync_todos", false);
                    extras.putBoolean("forzar_sync_documentos", true);
                    extras.putBoolean("sync_broadcast", true);

                    // The flags travel as intent extras to SyncManualService, which runs outside
                    // this fragment.
                    Intent intent = new Intent(getContext(), SyncManualService.class);
                    intent.putExtras(extras);
                    getContext().startService(intent);
                } else {
                    showAlert(getString(R.string.service_is_running));
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Changes both the loader's selection, for later reloads, and the visible list, through a
     * one-off query on a worker thread.
     */
    public void actualizar() {
        // El loader recarga con el mismo filtro cuando cambia la tabla, asi no reemplaza la busqueda
        ((CursorLoader) getLoaderManager().<Cursor>getLoader(0)).setSelection(getWhere(txtNombre));
        tarea = new ListaAsincrona(txtNombre);
        tarea.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_listado_documentos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();

        // Reset first so a fragment without a "cliente" argument lists every client's documents.
        id_cliente = null;

        if (bundle != null && bundle.getString("cliente") != null) {
            id_cliente = bundle.getString("cliente");
        }

        View view = getView();

        if (view != null) {
            final FloatingActionButton button = view.findViewById(R.id.fab);

            miLista = view.findViewById(R.id.listadoDocumentos);
            // Starts without a cursor; the loader supplies one through onLoadFinished.
            adapter = new DocumentoListAdapter(context, null, 0);

            setEmptyView();

            miLista.setAdapter(adapter);

            button.setOnClickListener(this);

            // Loader id 0 is the one actualizar fetches to change the selection.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A non-cancelable dialog is shown here and closed in onLoadFinished, unless a manual sync
        // has set isRunning.
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        String[] columnas = Documento.getAvailableColumns();

        // No selection arguments and no sort order; the filter values are written into the
        // selection by getWhere.
        return new CursorLoader(context, AsoftventasContentProvider.getUri(AsoftventasContentProvider.DOCUMENTOS).build(), columnas, getWhere(txtNombre), null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!isRunning) pDialog.dismiss();
        // swapCursor leaves the old cursor open, as the loader owns and closes its cursors.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        cambiarTitulo(getString(R.string.titulo_home_documentos));
        mostrarMenu(R.id.menu_item_cxc);

        // Shows the sync dialog again if a sync is still running, or closes a leftover dialog.
        resumeForm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        context.unregisterReceiver(syncBroadcastReceiver);
    }

    /**
     * Single quotes are doubled so the values stay inside their SQL literals. For example, client
     * "12" and name "O'Neil" give cliente = '12' AND nombre LIKE('%O''Neil%'); with neither, the
     * result is empty and every row matches.
     */
    private String getWhere(String nombre) {
        String where = "";

        if (!TextUtils.isEmpty(id_cliente)) {
            where += (TextUtils.isEmpty(where) ? "" : " AND ") + "cliente" + " = '" + id_cliente.replace("'", "''") + "'";
        }

        if (!TextUtils.isEmpty(nombre)) {
            where += (TextUtils.isEmpty(where) ? "" : " AND ") + "nombre" + " LIKE('%" + nombre.replace("'", "''") + "%')";
        }

        return where;
    }

    /**
     * Synchronous query on the content resolver; called from ListaAsincrona's worker thread.
     */
    public Cursor lista(String filtro) {
        String[] columnas = Documento.getAvailableColumns();
        ContentResolver contentResolver = context.getContentResolver();

        String where = getWhere(filtro);

        return contentResolver.query(AsoftventasContentProvider.getUri(AsoftventasContentProvider.DOCUMENTOS).build(), columnas, where, null, null);
    }

    public void cambiarLista(Cursor cursor) {
        try {
            // A new adapter wraps the task's cursor in place of the loader's adapter.
            adapter = new DocumentoListAdapter(context, cursor, 0);
            miLista.setAdapter(adapter);
            miLista.setTextFilterEnabled(true);
        } catch (RuntimeException ex) {
            if (General.debug) Log.e(General.LOGTAG, ex.toString());
        }
    }

    public class ListaAsincrona extends AsyncTask<Object, Object, Cursor> {
        String texto = "";

        public ListaAsincrona(String filtro) {
            texto = filtro;
        }

        @Override
        protected void onPreExecute() {
            // Uses the dialog created in onCreateLoader, shared with the loader and the sync.
            pDialog.show();
        }

        @Override
        protected Cursor doInBackground(Object... params) {
            return lista(texto);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            pDialog.dismiss();
            cambiarLista(result);
        }
    }

    //Boton para buscar
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            Intent intent = new Intent(context, SearchDebtsToPayActivity.class);
            // Passes the current term so the search box opens filled in.
            intent.putExtra("cliente", txtNombre);
            // RESULT_SEARCH serves as the request code, and onActivityResult checks the result
            // code against the same constant.
            startActivityForResult(intent, SearchDebtsToPayActivity.RESULT_SEARCH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as leaving the search with back, keeps the current filter and
        // list.
        if (resultCode == SearchDebtsToPayActivity.RESULT_SEARCH) {
            Bundle b = data.getExtras();
            // A result without "cliente" clears the name filter.
            txtNombre = "";

            if (b != null && b.get("cliente") != null) {
                txtNombre = b.getString("cliente");
            }

            actualizar();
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

        // Defaults to false when there is no saved state.
        isRunning = savedInstanceState != null && savedInstanceState.getBoolean(RUNNING, false);

        resumeForm();
    }

    private void resumeForm() {
        // Posted to the UI thread, because the dialog must only be touched there.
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
                } else if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Receives the sync progress broadcasts matched by General.syncIntentFilter.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // A missing or empty MSG counts as "-END-", so such a broadcast also closes the
                // dialog.
                String msg = TextUtils.isEmpty(bundle.getString("MSG")) ? "-END-" : bundle.getString("MSG", "");

                if (msg.equals("-END-")) {
                    // isRunning is only cleared when a dialog exists, which it does once the
                    // loader or a sync has created one.
                    if (pDialog != null) {
                        isRunning = false;
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.sincronizacion_finalizada), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other message replaces the dialog text as sync progress.
                    if (pDialog != null)
                        pDialog.setMessage(msg);
                }
            }
        }
    };
}
