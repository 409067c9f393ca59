/*
 * Lists products from the content provider in a ListView and lets the user search, filter by
 * category, sort, open a product's detail or add it to the cart. The first load goes through a
 * CursorLoader; later re-queries (search result, sort change) run a ListaAsincrona task that calls
 * lista() and swaps in a fresh adapter. Both paths build their WHERE with getWhere and their ORDER
 * BY with getOrderBy, so campoOrder and order must be set before either runs. A manual sync
 * started from the menu shows the shared static pDialog, which syncBroadcastReceiver updates and
 * closes when it gets the end marker. The isRunning flag survives recreation through the saved
 * state.
 */
package norverio.asoftventas.modulo.Productos;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.ActionListProduct;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Receives loader callbacks, list taps, the search button click, and the per-row view/add actions
 * that ProductoAdapter reports through ActionListProduct.
 */
public class ProductosFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        ActionListProduct {

    private ProductoAdapter adapter;
    /**
     * Static and shared: onCreateLoader and resumeForm create it, and ListaAsincrona when it is not
     * showing; ListaAsincrona, onLoadFinished and the sync receiver show, update or dismiss it.
     */
    public static ProgressDialog pDialog;
    private AlertDialog myDialog;
    private View alertView;
    public ListaAsincrona tarea;
    /**
     * Category filter taken from the "id" argument and passed to getWhere as categoria; an empty
     * string means no category condition.
     */
    String id = "";
    /**
     * Index used in both parallel arrays orderProductosValues and orderProductos, so both must
     * have an entry at this position.
     */
    public int DEFAULT_SELECTION = 0;

    public static String ORDER_ASC = "ASC";
    public static String ORDER_DESC = "DESC";
    private String order;
    private String[] orderProductosValues;
    private String campoOrder;
    ArrayList<Producto> lista;
    Context context;

    Account mAccount;

    private String RUNNING = "RUNNING";
    /**
     * True while a manual sync started here is in progress; it keeps onLoadFinished from closing
     * the dialog and is saved under the RUNNING key.
     */
    boolean isRunning;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so it also closes the
     * dialog when the sync ends while the fragment is paused.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                String mensaje;
                // A missing or empty MSG extra is treated the same as "-END-", so any broadcast
                // without text closes the dialog.
                if (!TextUtils.isEmpty(extras.getString("MSG"))) {
                    mensaje = extras.getString("MSG", "");
                } else {
                    mensaje = "-END-";
                }
                // "-END-" marks the end of the synchronization
                if (mensaje.equals("-END-")) {
                    if (pDialog != null) {
                        isRunning = false;
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.sincronizacion_finalizada), Toast.LENGTH_SHORT).show();
                    }
                } else if (pDialog != null) {
                    pDialog.setMessage(mensaje);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        setHasOptionsMenu(true);
        // Must be set before the loader or a task builds the ORDER BY, since getOrderBy
        // concatenates this value directly.
        setOrder(ORDER_ASC);
        mAccount  = PortadaActivity.CreateSyncAccount(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.listado_producto, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                irAyuda("productos");
                break;
            case R.id.action_inicio:
                irPortada();
                break;
            case R.id.action_mostrar_carrito:
                irCarrito();
                break;
            case R.id.action_sincronizar:
                // Only one sync at a time: if the service reports it is running, an alert is shown
                // and nothing is started.
                if (!SyncService.onIsRunning()) {
                    isRunning = true;
                    // With isRunning now true, resumeForm shows a fresh progress dialog that stays
                    // up until the receiver gets the end marker.
                    resumeForm();
                    Bundle settingsBundle = new Bundle();
                    // Flags read by SyncManualService: force a sync of products only and send
                    // progress broadcasts that this fragment's receiver shows.
                    settingsBundle.putBoolean("forzar_sync", true);
                    settingsBundle.putBoolean("forzar_sync_todos", false);
                    settingsBundle.putBoolean("forzar_sync_productos", true);
                    settingsBundle.putBoolean("sync_broadcast", true);
                    Intent iSync = new Intent(getContext(), SyncManualService.class);
                    iSync.putExtras(settingsBundle);
                    getContext().startService(iSync);
                } else {
                    showAlert(getString(R.string.service_is_running));
                }
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo info_menu) {
        // Only the product list gets this context menu; long presses on other registered views get
        // no menu.
        if (view.getId() == R.id.listadoProducto) {
            super.onCreateContextMenu(menu, view, info_menu);
            MenuInflater inflater = getActivity().getMenuInflater();
            menu.setHeaderTitle(R.string.titulo_menu_opciones);
            inflater.inflate(R.menu.menu_contextual_listado_producto, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Cursor p = null;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Adapter adapter = miLista.getAdapter();
        // The adapter item at the long-pressed position is a Cursor already moved to that row, and
        // buscarProducto fills the model from it.
        p = (Cursor) adapter.getItem(info.position);
        Producto producto = new Producto();
        producto.buscarProducto(p, false);
        switch (item.getItemId()) {
            case R.id.menu_ver_detalle:
                irDetalleProducto(String.valueOf(producto.getId()));
                return true;

            case R.id.menu_agregar_orden:
                addProductOrden(producto);
                return true;
            default:
                return false;
        }
    }

    public void actualizar() {
        // Reruns the query with the current search text and category, reading sort field and
        // direction when getWhere and getOrderBy run. El cargador toma el mismo filtro y orden, así
        // una recarga (p.ej. tras sincronizar) no los pierde.
        CursorLoader cargador = (CursorLoader) getLoaderManager().<Cursor>getLoader(0);
        cargador.setSelection(getWhere(txtNombre, id));
        cargador.setSortOrder(getOrderBy());
        tarea = new ListaAsincrona(txtNombre, id);
        tarea.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle b = getArguments();
        // A missing bundle or empty "id" leaves the category filter empty, so all categories are
        // listed.
        if (b != null && !TextUtils.isEmpty(b.getString("id"))) id = b.getString("id");

        return inflater.inflate(R.layout.activity_listado_producto, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        if (v != null) {
            miLista = v.findViewById(R.id.listadoProducto);
            FloatingActionButton fab = 
						v.findViewById(R.id.fab);

            // Starts with no cursor; onLoadFinished fills it through swapCursor when the loader
            // delivers.
            adapter = new ProductoAdapter(context, null, 0, this);
            setEmptyView();
            miLista.setAdapter(adapter);
            miLista.setOnItemClickListener(this);
            fab.setOnClickListener(this);

            Spinner spinner = v.findViewById(R.id.orderTitulo);
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    // The spinner position indexes orderProductosValues, which holds the column
                    // used in ORDER BY, while the visible labels come from orderProductos.
                    setCampoOrder(orderProductosValues[position]);
                    actualizar();
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            registerForContextMenu(miLista);
        }
        // Has to run before initLoader because it sets campoOrder; without it onCreateLoader would
        // build the ORDER BY from a null field.
        OrdernarLista();
        // Loader id 0; onCreateLoader also creates and shows the progress dialog that
        // ListaAsincrona later reuses while it belongs to this activity.
        getLoaderManager().initLoader(0, null, this);
        // Se registra con la vista y no en onResume, para que el -END- llegue aunque la pantalla esté en pausa
        this.context.registerReceiver(syncBroadcastReceiver, General.syncIntentFilter);
    }

    public void OrdernarLista() {
        View v = getView();
        if (v != null) {
            final ImageView orderDesc = v.findViewById(R.id.orderDesc);
            final ImageView orderAsc = v.findViewById(R.id.orderAsc);
            Spinner spinnerOrder = v.findViewById(R.id.orderTitulo);
            orderProductosValues = getResources().getStringArray(R.array.orderProductosValues);
            ArrayAdapter<String> spinnerAux = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.orderProductos));
            spinnerOrder.setAdapter(spinnerAux);
            spinnerOrder.setSelection(DEFAULT_SELECTION);
            setCampoOrder(orderProductosValues[DEFAULT_SELECTION]);
            orderDesc.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Acts only when the direction actually changes, so tapping the already active
                    // arrow does not re-query.
                    if (getOrder().equals(ORDER_ASC)) {
                        setOrder(ORDER_DESC);
                        actualizar();
                        cambiarAlpha(orderDesc, orderAsc);
                    }
                }
            });

            orderAsc.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (getOrder().equals(ORDER_DESC)) {
                        setOrder(ORDER_ASC);
                        actualizar();
                        cambiarAlpha(orderDesc, orderAsc);
                    }
                }
            });
            // Sets the initial dimming to match the current order.
            cambiarAlpha(orderDesc, orderAsc);
        }
    }

    private void cambiarAlpha(ImageView desc, ImageView asc) {
        // The arrow for the active direction is dimmed to 0.2 and the other is shown at full
        // opacity: with ASC, asc is at 0.2 and desc at 1.
        Float gris = Float.valueOf("0.2");
        Float alpha = Float.valueOf("1");
        if (getOrder().equals(ORDER_DESC)) {
            desc.setAlpha(gris);
            asc.setAlpha(alpha);
        } else if (getOrder().equals(ORDER_ASC)) {
            desc.setAlpha(alpha);
            asc.setAlpha(gris);
        }
    }

    /**
     * Called from ListaAsincrona.doInBackground, so it runs off the UI thread; the returned cursor
     * goes to cambiarLista, which gives it to a new adapter.
     */
    public Cursor lista(String nombre, String categoria) {
        lista = new ArrayList<>();
        String[] projection = Producto.getAvailableColumns();;
        String selection = getWhere(nombre, categoria);
        String order = getOrderBy();
        String[] selectionArgs  = null;
        // Selection arguments are always null; every filter value is written directly into the
        // selection string by getWhere.
        return context.getContentResolver().query(AsoftventasContentProvider.CONTENT_URI_PRODUCTOS, projection, selection, selectionArgs, order);
    }

    private String getWhere(String nombre, String categoria){
        Configuracion cfg = this.getCFG();
        // Every query keeps only ES descriptions and products with estado = 1; later conditions
        // are appended with AND.
        String where_default = Producto.TABLA_DESCRIPCION +  ".lenguaje = 'ES' AND " + Producto.TABLA + ".estado = 1 ";
        String where = where_default;
        // For example, nombre "cafe" adds " AND ( modelo LIKE('%cafe%') OR <description
        // table>.nombre LIKE('%cafe%') )".
        if (!nombre.equals("")) {
            // Escape quotes so the search text stays inside the LIKE literal
            String nombreSeguro = nombre.replace("'", "''");
            where += " AND ( modelo LIKE('%" + nombreSeguro + "%') OR " +
                            Producto.TABLA_DESCRIPCION + ".nombre LIKE('%" + nombreSeguro + "%') )";
        }
        // categoria is appended unquoted, so with id "7" the condition becomes " AND categoria = 7".
        if (!categoria.equals("")) {
            where += " AND categoria = "+categoria;
        }

        // When the configuration flag is off, only rows with cantidad above zero are listed.
        if (!cfg.isMostrar_sin_existencia()) {
            where += " AND cantidad > 0";
        }
        return where;
    }

    /**
     * Builds a new adapter around the cursor instead of swapping, so later loader deliveries go to
     * this new adapter through the adapter field.
     */
    public void cambiarLista(Cursor c) {
        try {
            adapter = new ProductoAdapter(context, c, 0, this);
            miLista.setAdapter(adapter);
            miLista.setTextFilterEnabled(true);

        } catch (RuntimeException r) {
            // A runtime failure while setting the adapter is only logged, and only when
            // General.debug is on; the list keeps its previous adapter.
            if (General.debug) Log.e(General.LOGTAG, r.toString());
        }

    }

    public void setCampoOrder(String campoOrder) {
        this.campoOrder = campoOrder;
    }

    public String getCampoOrder() {
        return campoOrder;
    }


    /**
     * Re-query path used after the first load: shows pDialog, runs lista() in the background and
     * installs the result on the UI thread.
     */
    public class ListaAsincrona extends AsyncTask< Object, Object, Cursor> {
        String texto = "";
        String categoria = "";

        /**
         * texto is the search text and categoria the category id, both forwarded to lista and then to
         * getWhere.
         */
        public ListaAsincrona(String texto, String categoria) {
            this.texto = texto;
            this.categoria = categoria;
        }

        @Override
        protected void onPreExecute() {
            // Muestra el dialog; si no está a la vista se crea uno para esta actividad, porque tras
            // un giro el estático es de la actividad destruida
            if (!pDialog.isShowing()) pDialog = ProgressDialog.show(context, null, getString(R.string.mensaje_cargando), true, false);
        }

        @Override
        protected Cursor doInBackground(Object... arg0) {
            return lista(texto, categoria);
        }

        @Override
        protected void onPostExecute(Cursor resultado) {
            // Esconde el dialog
            pDialog.dismiss();
            // Replaces the list adapter with one built on the new cursor.
            cambiarLista(resultado);

        }

    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The dialog is created here, so later ListaAsincrona runs show and hide this same
        // instance until it is no longer showing.
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();
        String[] projection = Producto.getAvailableColumns();;
        // Uses the same filter as the task path, with the current search text and category id.
        String selction = getWhere(txtNombre, id);
        String[] selectionArgs = null;
        String sortOrder = getOrderBy();
        return new CursorLoader(context, AsoftventasContentProvider.CONTENT_URI_PRODUCTOS, projection, selction, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        // During a manual sync the dialog stays open; the broadcast receiver closes it when the
        // sync ends.
        if (!isRunning) {
            pDialog.dismiss();
        }
        // changeCursor closes the previous cursor: a search's, or one the loader is closing anyway.
        adapter.changeCursor(arg1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Obtenemos el cursor posicionado en el registro correspondiente
        Cursor c = (Cursor) miLista.getAdapter().getItem(pos);
        // Opens the detail screen using the _ID column of the tapped row.
        irDetalleProducto(String.valueOf(c.getInt(c.getColumnIndex(BaseColumns._ID))));
    }
    @Override
    public void onResume(){
        super.onResume();
        this.cambiarTitulo(getString(R.string.titulo_home_productos));
        mostrarMenu(R.id.menu_item_productos);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Paired with the registration in onActivityCreated, so the receiver is registered only
        // once per view.
        this.context.unregisterReceiver(syncBroadcastReceiver);
    }

    public String getOrderBy() {
        // Field and direction are joined with two spaces: field f with DESC gives "f  DESC".
        return getCampoOrder() + "  " + getOrder();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            Intent intent;
            intent = new Intent(context, SearchProductActivity.class);
            // RESULT_SEARCH is used as the request code, and onActivityResult checks for the same
            // value as the result code.
            startActivityForResult(intent, SearchProductActivity.RESULT_SEARCH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == SearchProductActivity.RESULT_SEARCH) {
            Bundle extra = data.getExtras();
            // Cleared first, so a result without a "nombre" extra removes any previous search text
            // before the re-query.
            txtNombre = "";
            if (extra != null) {
                if (extra.get("nombre") != null) 
                    txtNombre = extra.getString("nombre");
            }
            actualizar();
        }
    }

    /**
     * Current search text, shared by actualizar and onCreateLoader; it is empty until a search
     * returns.
     */
    private String txtNombre = "";
    @Override
    public void onView(Producto producto) {
        irDetalleProducto(String.valueOf(producto.getId()));
    }

    @Override
    public void onAdd(Producto producto) {
        addProductOrden(producto);
    }

    private void addProductOrden(final Producto Producto){
        CarritoModel carrito = new CarritoModel();
        String mensaje = "";
        try{
            // A non-empty message means the order cannot be placed and is shown instead of the
            // dialog; a JSON error leaves it empty, so the dialog opens anyway.
            mensaje = carrito.sePuedeHacerPedido(context);
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(!mensaje.equals(""))
            Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Kept in a field so the positive button listener can read the quantity field from
            // this view.
            alertView = LayoutInflater.from(context).inflate(R.layout.dialogo_agregar_producto, null);
            builder.setView(alertView);
            builder.setTitle(R.string.title_dialog_agregar_producto);
            builder.setNegativeButton(R.string.boton_cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    myDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.boton_agregar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EditText cantidadPedida = alertView.findViewById(R.id.campoCantidadPedida);
                    if (!cantidadPedida.getText().toString().equals("")){
                        CarritoModel carrito = new CarritoModel();
                        // The typed text is parsed as an int and passed to agregar with the
                        // product id; its boolean result decides which toast is shown.
                        Boolean agrego = carrito.agregar(context, String.valueOf(Producto.getId()), Integer.parseInt(cantidadPedida.getText().toString()));
                        if(!agrego) {
                            Toast.makeText(context, getString(R.string.producto_no_agregado), Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(context, getString(R.string.producto_agregado), Toast.LENGTH_LONG).show();
                            myDialog.dismiss();
                        }
                    }else{
                        Toast.makeText(context, getString(R.string.producto_agregar_cantidad), Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setCancelable(true);
            myDialog = builder.create();
            myDialog.show();
        }

    }
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onViewStateRestored can show the progress dialog again after recreation
        // while a sync started here is running.
        outState.putBoolean(RUNNING, isRunning);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Without saved state the flag resets to false, and resumeForm then only closes an
            // existing dialog.
            isRunning = savedInstanceState.getBoolean(RUNNING, false);
        } else {
            isRunning = false;
        }
        resumeForm();
    }

    private void resumeForm() {
        // Runs on the UI thread because it creates or dismisses a dialog.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (isRunning) {
                    // Replaces the static pDialog, so later dismiss calls from the receiver,
                    // loader or task act on this new instance.
                    pDialog = new ProgressDialog(getActivity());
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
                    pDialog.setCancelable(false);
                    pDialog.setMax(100);
                    pDialog.show();
                } else {
                    if (pDialog != null)
                        pDialog.dismiss();
                }
            }
        });
    }
}
