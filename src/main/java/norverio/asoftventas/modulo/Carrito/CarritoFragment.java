package norverio.asoftventas.modulo.Carrito;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;

/**
 * Fragmento del carrito
 * Gestiona la lista de productos del carritos
 */
public class CarritoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Static so it outlives this instance; onLoadFinished dismisses whichever dialog was created
     * last.
     */
    public static ProgressDialog pDialog;

    private CarritoAdapter adapter;
    CarritoModel cart;
    Context context;

    //---------------------------------------Menu---------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the system to call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.carrito, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menu(item);
        // Every item is reported as handled, even ids that menu() ignores.
        return true;
    }

    //-----------------------------------------------------------------------------------------------


    /* Cuando se crea el fragmento
     *
     * @param inflater ..
     * @param container ..
     * @param savedInstanceState ..
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The context is captured here; the loader and adapter created later depend on it being
        // set.
        cart = new CarritoModel();
        return inflater.inflate(R.layout.activity_carrito, container, false);
    }//onCreateView

    /**
     * Despues de que el estado se propago a  la ventana
     *
     * @param savedInstanceState ..
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        if (view != null) {

            miLista = view.findViewById(R.id.listadoCarrito);

            // Starts with no cursor; the loader supplies it in onLoadFinished.
            adapter = new CarritoAdapter(context, null, 0);

            // Called before and after loading so the empty view reflects the current data.
            setEmptyView();

            miLista.setAdapter(adapter);
            // Long-pressing a row opens the menu built in onCreateContextMenu.
            registerForContextMenu(miLista);

            CarritoModel carrito = new CarritoModel();
            // Prices in the cart are refreshed before the cart list is loaded.
            carrito.updatePrecio(getContext());

        }

        // Loader id 0 is reused, so on recreation the existing loader and its data are reattached
        // instead of a new query.
        getLoaderManager().initLoader(0, null, this);
    }//onActivityCreated

    /**
     * Opciones de un elemento en la lista
     *
     * @param menu ..
     * @param v ..
     * @param menuInfo  ..
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the cart list gets this menu; other views fall through with no entries.
        if (v.getId() == R.id.listadoCarrito) {
            super.onCreateContextMenu(menu, v, menuInfo);
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menu.setHeaderTitle(R.string.titulo_menu_opciones);
            menuInflater.inflate(R.menu.menu_contextual_lista_carrito, menu);
        }
    }//onCreateContextMenu

    /**
     * Cuando se presiona se realiza una accion
     *
     * @param item ..
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The adapter item is the cursor moved to the long-pressed row, so the product is read
        // from that position.
        Cursor cursor = (Cursor) miLista.getAdapter().getItem(info.position);
        Producto producto = new Producto();
        producto.buscarProducto(cursor,false);

        switch (item.getItemId()) {

            case R.id.action_eliminar_item_carrito:
                CarritoModel cartCurrent = new CarritoModel();
                // Removal goes by product id; the list refreshes only if the provider notifies the
                // loader's URI.
                cartCurrent.eliminar(context, producto.getId());
                return true;
            default:
                return false;
        }
    }//onContextItemSelected


    /**
     * Inicializador de carga de productos en carrito
     *
     * @param id ..
     * @param args ..
     * @return
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A non-cancelable spinner blocks input until onLoadFinished dismisses it.
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        // The projection must contain the columns Producto.buscarProducto reads in the adapter.
        String[] projection = CarritoModel.getAvailableColumnsProductos();

        Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTOS).build();

        return new CursorLoader(
                // Contexto padre
                context,
                // Consulta de la URL para la tabla
                uri,
                // Proyección: columnas que devuelve la consulta
                projection,
                // Selección: no se indican criterios y se devuelven todos los datos
                null,
                // Argumentos de selección: no se indican al no indicar criterios
                null,
                // Orden por defecto de los datos obtenidos
                null
        );

    }//onCreateLoader

    /**
     * Cuando se cargan los productos del carrito
     *
     * @param loader ..
     * @param data ..
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        pDialog.dismiss();
        // swapCursor leaves closing the old cursor to the loader, which owns it.
        adapter.swapCursor(data);
        setEmptyView();
    }//onLoadFinished

    /**
     *  Cuando se resetea el cargador
     *
     * @param loader ..
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor( null );
    }//onLoaderReset


    /**
     * Select del menú o action
     *
     * @param item ..
     */
    public void menu(MenuItem item) {

        switch (item.getItemId()) {

            //Vaciar Carrito
            case R.id.action_vaciar_carrito:
                vaciarCarrito();
                return ;

            //Realizar Pedido
            case R.id.action_realizar_pedido:
                enviarOrden();
                return ;


            case R.id.action_listado_producto:
                irProductos(null);
                return ;

            //Home
            case R.id.action_inicio:
                irPortada();
                return ;

        }//select
    }//menu

    public void vaciarCarrito(){
        CarritoModel carrito = new CarritoModel();
        // Both flags are passed as false; their meaning is defined in CarritoModel.vaciar.
        carrito.vaciar(context,false,false);
    }//vaciarCarrito

    public void enviarOrden(){

        CarritoModel carrito = new CarritoModel();
        // Goes to the order only when the cart check passes; otherwise the cart screen is shown
        // again.
        if(carrito.cantidad(context)){
            irPedido();
        }else {
            irCarrito();
        }
    }//enviarOrden

    /**
     * Cuando se presiona alguno de los controles del fragment
     *
     * @param v View
     */
    public void onClick(View v ) {
        // Every control in this fragment simply navigates back.
        regresar();
    } //onClick

    /**
     *  Cuando se presenta a la ventana
     */
    @Override
    public void onResume() {
        super.onResume();
        // The products item is hidden and the title reset each time the fragment becomes visible,
        // since the shared activity menu and title may have been changed by other screens.
        ocultarMenu(R.id.menu_item_productos);
        cambiarTitulo(getString(R.string.titulo_home_carrito));
    }//onResume

}//CarritoFragment
