/*
 * Lists addresses through a CursorLoader on the addresses URI, filtered by the client id from the
 * "id" argument. With a "tipo" argument the rows become clickable: the chosen address becomes the
 * cart's shipping ("envio") or billing ("facturacion") address, and the order screen opens.
 * Without tipo no click listener is set. A spinner dialog shown when the loader is created is
 * dismissed when its data arrives.
 */
package norverio.asoftventas.modulo.Clientes;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.R;

public class DireccionesFragment extends BaseFragment  implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

    /**
     * Static dialog for this screen, created in onCreateLoader and dismissed in onLoadFinished.
     */
    public static ProgressDialog pDialog;
    private DireccionAdapter adapter;
    Context context;
    public String tipo = "";
    /**
     * Client id from the "id" argument, used as the address filter; empty when the argument is
     * absent.
     */
    public String cliente = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here rather than in onCreate; onActivityCreated and the loader callbacks read it
        // afterwards.
        context = getActivity();

        final Bundle args = getArguments();
        cliente = "";
        tipo = "";
        if(args != null) {
            if(args.getString("id") != null) {
                cliente = args.getString("id");
            }
            if(args.getString("tipo") != null) {
                this.tipo = args.getString("tipo");
            }
        }
        return inflater.inflate(R.layout.activity_listado_direcciones, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if(view != null) {
            miLista = view.findViewById(R.id.listadoClienteDirecciones);
            adapter = new DireccionAdapter(context, null, 0);
            setEmptyView();
            miLista.setAdapter(adapter);

            // Rows react to taps only in selection mode.
            if (!TextUtils.isEmpty(tipo)) {
                miLista.setOnItemClickListener(this);
            }
        }
        // Loader id 0; on recreation initLoader reuses the existing loader and does not call
        // onCreateLoader again.
        getLoaderManager().initLoader(0, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        String [] projection =  Direccion.getAvailableColumns();
        String where = getWhere(cliente);
        return  new CursorLoader(context,
                AsoftventasContentProvider.CONTENT_URI_DIRECCIONES, projection, where,null, null);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        pDialog.dismiss();
        adapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Este metodo es la inversa del onLoadFinished
        // borra todas las referencias a los datos.
        // Es llamada cuando los datos se estan a punto de ser borrados.
        // Para evitar posibles fugas de memoria y de otros errores.
        adapter.swapCursor(null);
    }
    /**
     * Example: "12" gives "cliente = '12'", and "O'Brien" gives "cliente = 'O''Brien'". An empty
     * id gives an empty selection. param must be non-null.
     */
    private String getWhere(String param){
        String where = "";
        if(!param.equals("")) {
            // Single quotes are doubled so the id stays inside the SQL literal
            where ="cliente = '" +param.replace("'", "''")+"'";
        }
        return where;
    }
    public void menu(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_inicio) {
            irPortada();
        }
    }

    /**
     * Runs the same filtered query synchronously on the calling thread.
     */
    public Cursor lista(String param){
        String [] projection =  Direccion.getAvailableColumns();
        String where = getWhere(param);
        return context.getContentResolver().query(AsoftventasContentProvider.CONTENT_URI_DIRECCIONES, projection,
                where,null, null);
    }


    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor cursor = (Cursor) miLista.getAdapter().getItem(position);
        Direccion direccion = new Direccion(cursor);

        CarritoModel carritoModel = new CarritoModel();
        // Any other tipo still opens the order screen without changing an address.
        if(tipo.equals("envio")) {
            carritoModel.cambiarDirecionEnvio(context, String.valueOf(direccion.getId()));
        } else if(tipo.equals("facturacion")) {
            carritoModel.cambiarDirecionFacturacion(context, String.valueOf(direccion.getId()));
        }
        irPedido();
    }

    @Override
    public void onResume() {
        super.onResume();
        ocultarMenu(R.id.menu_item_clientes);
        cambiarTitulo(getString(R.string.title_activity_direcciones));
    }
}
