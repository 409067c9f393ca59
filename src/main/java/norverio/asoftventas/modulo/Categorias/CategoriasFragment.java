/*
 * Lists categories with estado = 1, optionally filtered by a name returned from a search screen,
 * and lets the user open a category's products or start a manual category sync. The first list
 * comes from a CursorLoader on content URI CATEGORIAS; later name searches run the same query through
 * ListaAsincrona, whose cursor goes into a new adapter. One static ProgressDialog is shared by the
 * loader, the background task, the sync flow and the broadcast receiver, which shows sync progress
 * in it and closes it at the end. The isRunning flag records a started sync, survives recreation
 * through the saved state, and decides whether a finished load may close the dialog.
 */
package norverio.asoftventas.modulo.Categorias;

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

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Categoria;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CategoriasFragment extends BaseFragment implements  LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemClickListener,View.OnClickListener {
    private CategoriaAdapter adapter;
    private Context context;
    /**
     * This is the key under which isRunning is saved to and read back from the instance state
     * bundle.
     */
    private String RUNNING="RUNNING";
    /**
     * This is set when this fragment starts a manual sync; while it is true, a finished load
     * leaves the progress dialog open.
     */
    private boolean isRunning;
    /**
     * This is the current name filter; empty means only the estado condition is applied.
     */
    private String txtNombre="";
    /**
     * The dialog is static, so every instance shares it; it is replaced whenever a load or a
     * restored sync builds a new one.
     */
    public static ProgressDialog pDialog;

    @Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
        setHasOptionsMenu(true);
        FragmentActivity activity = getActivity();
        context = activity;
        if(activity!=null){
            PortadaActivity.CreateSyncAccount(activity);
        }
	}
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.listado_categoria, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_help:
			irAyuda("categorias");
			break;
		case R.id.action_inicio:
			irPortada();
			break;
        case R.id.action_sincronizar:
            // A sync is started only when none is running. isRunning is set before resumeForm so
            // that resumeForm shows a dialog instead of closing one.
            if(!SyncService.onIsRunning()){
                isRunning=true;
                resumeForm();
                Bundle b= new Bundle();
                b.putBoolean("forzar_sync", true);
                b.putBoolean("forzar_sync_todos", false);
                b.putBoolean("forzar_sync_categorias", true);
                b.putBoolean("sync_broadcast", true);
                Intent intent=new Intent(getContext(), SyncManualService.class);
                intent.putExtras(b);
                getContext().startService(intent);
            }else
                showAlert(getString(R.string.service_is_running));
            break;
		}
		return super.onOptionsItemSelected(item);
	}
	public void actualizar(){
		// Reruns the query with the current txtNombre off the main thread; cambiarLista then puts
		// the result into the list. El cargador toma el mismo filtro, así una recarga (p.ej. tras
		// sincronizar) no lo pierde.
		((CursorLoader) getLoaderManager().<Cursor>getLoader(1)).setSelection(this.getWhere(this.txtNombre));
		ListaAsincrona objLista= new ListaAsincrona(this.txtNombre);
		objLista.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.activity_listado_categoria, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        View view=getView();
        if(view!=null){
		miLista=view.findViewById(R.id.listadoCategoria);
        FloatingActionButton btnSearch =view.findViewById(R.id.fab);
		adapter= new CategoriaAdapter(context, null, 0);
        setEmptyView();
        miLista.setAdapter(adapter);
        miLista.setOnItemClickListener(this);
		btnSearch.setOnClickListener(this);
        }
        // With loader id 1, initLoader reuses an existing loader after recreation instead of
        // calling onCreateLoader again.
        getLoaderManager().initLoader(1, null, this);
        // Se registra con la vista y no en onResume, para que el -END- llegue aunque la pantalla esté en pausa
        context.registerReceiver(syncBroadcastReceiver, General.syncIntentFilter);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A new dialog is shown for every load and stored in the shared static field, which later
        // steps close.
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        String[] columns=Categoria.getAvailableColumns();
		// The filter text is embedded in the selection by getWhere, so no selection arguments are
		// passed.
		return new CursorLoader(context, AsoftventasContentProvider.getUri(AsoftventasContentProvider.CATEGORIAS).build(), columns, this.getWhere(this.txtNombre), null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // During a manual sync the dialog stays open so progress messages keep using it; the
        // receiver closes it at the end.
        if(!isRunning)
		    pDialog.dismiss();
        // changeCursor closes the previous cursor: a search's, or one the loader is closing anyway.
        adapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The reference is dropped so the list stops reading from a cursor the loader is about to
		// release.
		adapter.swapCursor(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		cambiarTitulo(getString(R.string.titulo_home_categorias));
		mostrarMenu(R.id.menu_item_categories);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onActivityCreated, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(syncBroadcastReceiver);
    }

	private String getWhere(String texto){
		// For texto "O'Hara" the result is "estado = 1  AND nombre LIKE('%O''Hara%')"; for an
		// empty texto only "estado = 1 " is returned.
		String where="estado = 1 ";
		if(!texto.equals("")){
			// Comillas simples duplicadas para que el texto no rompa la consulta
			where+=" AND nombre LIKE('%"+texto.replace("'", "''")+"%')";
		}
		return where;
	}
	/**
	 * Runs a synchronous content resolver query with the same columns and filter as the loader. It
	 * is called from doInBackground, so it does not block the main thread.
	 */
	public Cursor lista(String texto){
		String[] columns=Categoria.getAvailableColumns();
		String where=this.getWhere(texto);
		return context.getContentResolver().query(AsoftventasContentProvider.getUri(AsoftventasContentProvider.CATEGORIAS).build(), columns,where, null, null);
	}
	
	public class ListaAsincrona extends AsyncTask<Object, Object, Cursor>{
		String texto="";
		public ListaAsincrona(String texto) {
			this.texto=texto;
		}
		@Override
		protected void onPreExecute() {
			// Reuses the shared dialog while it shows; otherwise a new one is made for this activity,
			// because after a rotation the static one belongs to the destroyed activity.
			if(!pDialog.isShowing()) pDialog = ProgressDialog.show(context, null, getString(R.string.mensaje_cargando), true, false);
		}
		@Override
		protected Cursor doInBackground(Object... arg0) {
			return lista(texto);
		}
		@Override
		protected void onPostExecute(Cursor result) {
			pDialog.dismiss();
			cambiarLista(result);
		}
		
	}
	public void cambiarLista(Cursor nc){
		try{
			// A new adapter wraps the query result and replaces the one attached to the list. A
			// RuntimeException here is logged only in debug mode.
			adapter= new CategoriaAdapter(context, nc, 0);
			miLista.setAdapter(adapter);
			miLista.setTextFilterEnabled(true);
		}catch(RuntimeException ex){
			if(General.debug)
				Log.e(General.LOGTAG,ex.toString());
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // getItem returns the adapter's cursor moved to the clicked position, so the Categoria is
        // read from that row.
        Cursor cur=(Cursor) miLista.getAdapter().getItem(position);
        Categoria cate=new Categoria(cur);
        irProductos(String.valueOf(cate.getId()));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                Intent intent=new Intent(context, SearchCategorieActivity.class);
                // RESULT_SEARCH is used as the request code; the answer arrives in
                // onActivityResult.
                startActivityForResult(intent, SearchCategorieActivity.RESULT_SEARCH);
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //En esta entra cuando se filtra por nombre
        if(resultCode== SearchCategorieActivity.RESULT_SEARCH){
            Bundle extras= data.getExtras();
            txtNombre="";
            if(extras!=null && extras.get("nombre")!=null){
                txtNombre=extras.getString("nombre");
            }
            actualizar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the flag lets onViewStateRestored reopen the dialog after recreation, because the
        // dialog itself is not kept.
        outState.putBoolean(RUNNING, isRunning);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle, as on first creation, is read as no sync in progress.
        isRunning= (savedInstanceState != null) && savedInstanceState.getBoolean(RUNNING, false);
        resumeForm();
    }
    private void resumeForm(){
        if(getActivity()!=null)
        getActivity().runOnUiThread(()->{
            if(isRunning){
                pDialog = new ProgressDialog(context);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
                pDialog.setCancelable(false);
                pDialog.setMax(100);
                pDialog.show();
            }else if(pDialog!=null) {
                pDialog.dismiss();
            }
        });
    }
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored.
            if(intent==null || intent.getExtras()==null)return;

            Bundle extra=intent.getExtras();
            // A missing or empty MSG counts as the end marker "-END-", which closes the dialog and
            // shows a toast; any other text replaces the dialog message.
            String msg= TextUtils.isEmpty(extra.getString("MSG"))?"-END-" :extra.getString("MSG", "");
           if(msg.equals("-END-")){
                if(pDialog!=null){
                    isRunning=false;
                    pDialog.dismiss();
                    Toast.makeText(getActivity(),getString(R.string.sincronizacion_finalizada),Toast.LENGTH_SHORT).show();
                }
            }else if (pDialog!=null){
                pDialog.setMessage(msg);
            }
        }
    };

}
