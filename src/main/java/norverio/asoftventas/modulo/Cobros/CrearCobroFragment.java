/*
 * Records a customer payment (cobro) against that customer's outstanding documents, with optional
 * photo attachments. Setup starts a background load of all clients into the autocomplete. Choosing
 * a client, or arriving with a client id in the arguments, starts a second background load of that
 * client's documents into the spinner. The add button validates amounts and appends an ItemCobro
 * to the detail list. Saving asks for confirmation, validates again, then inserts the payment, its
 * items and its photo references through the content provider, keyed by the new payment's row id.
 */
package norverio.asoftventas.modulo.Cobros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Bancos;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.Modelos.ItemCobro;
import norverio.asoftventas.Modelos.References;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Clientes.AutoCompleClientes;
import norverio.asoftventas.modulo.Documento.DocumentoAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CrearCobroFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1; 
    private TextView                fecha;
    private Spinner                 documento;
    private LinearLayout            containerPictures;
    private ListView                items;
    private TabHost                 tabHost;
    private AutoCompleteTextView    cliente;
    /**
     * Id of the chosen client, with 0 meaning none; both validators reject a save or an item while
     * it is 0.
     */
    private int                     registroIdCliente;
    private DocumentosAsync         taskDocumento;
    private CobroItemAdapter        adaptadorItem;
    private AlertDialog             myDialog;
    /**
     * Client looked up from the "id" argument. When it is set, the name and id are prefilled and
     * its documents load once the client list arrives.
     */
    private Cliente extraInfo;

    /**
     * Set by createImageFile just before the camera starts and read in onActivityResult, then
     * cleared, so only one capture is tracked at a time.
     */
    private File photoFile = null;
    private String currentPhotoPath;

    /**
     * Empty so that the autocomplete has an adapter until ListaAsincrona installs the real client
     * list.
     */
    private static final String[] CLIENTES = new String[] {};
    /**
     * Only used for the first display of today's date; the picker writes straight to fecha, and
     * the saved date is read from fecha's text.
     */
    private int mYear, mMonth, mDay;
    /**
     * Shared by both async tasks, which show and dismiss it. It is created in onActivityCreated
     * before the first task starts.
     */
    public static ProgressDialog pDialog;
    public Context context;

    public CrearCobroFragment() {
        registroIdCliente = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the save and navigation
        // actions would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cobro, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action is handled by menu(), but the result reported is always the superclass's.
        menu(item);  
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list of added items was registered for a context menu, so other views get none.
        if (v.getId() == R.id.listadoItemsCobro) {
            super.onCreateContextMenu(menu, v, menuInfo);
            MenuInflater inflater = getActivity().getMenuInflater();
            menu.setHeaderTitle(R.string.titulo_menu_opciones);            
            inflater.inflate(R.menu.menu_contextual_item_cobro, menu);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo inf = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CobroItemAdapter adapter               = (CobroItemAdapter) items.getAdapter();
        int id                                 = item.getItemId();
        if (id == R.id.action_eliminar) {            
            // inf.position is the long-pressed row. Removing it lowers the total from monto() that
            // both validators compare against the payment.
            adapter.remove(inf.position);            
            return true;
        } else {            
            return false;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context    = getActivity();

        // With no "id" argument extraInfo stays null. Any exception from the lookup, including one
        // from a missing bundle, is only logged and leaves the form empty.
        Bundle args = getArguments();
        extraInfo = null;
        try{
            if(args.getString("id") != null) {
                extraInfo = new Cliente();
                extraInfo.buscar(extraInfo.query(context, args.getString("id")), true);
            }
        }catch (Exception ex){
            if (General.debug) Log.e(General.LOGTAG, ex.toString());
        }

        return inflater.inflate(R.layout.activity_cobro, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
        // context was set in onCreateView, which runs before this method, so it is available here.
        Resources res = context.getResources();
        View v        = getView();
        if(v!= null) {
            // setup() is required before adding tabs outside a TabActivity. Tab 0 holds the form
            // and tab 1 the item detail; onClick switches to tab 1 after adding an item.
            tabHost = v.findViewById(android.R.id.tabhost);
            tabHost.setup();
            TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
            spec.setContent(R.id.tab1Layout);
            spec.setIndicator(res.getString(R.string.tab_formulario), res.getDrawable(R.drawable.collectionsviewaslist));
            tabHost.addTab(spec);
            spec = tabHost.newTabSpec("tab2");
            spec.setContent(R.id.tab2Layout);
            spec.setIndicator(res.getString(R.string.tab_detalle), res.getDrawable(R.drawable.collectionsviewasgrid));
            tabHost.addTab(spec);
            tabHost.setCurrentTab(0);
            
            // The adapters start empty; the real clients and documents arrive later through the
            // two async tasks.
            List<Documento> listaDocumento           = new ArrayList<>();
            ArrayList<ItemCobro> lista               = new ArrayList<>();
            
            adaptadorItem                            = new CobroItemAdapter(lista, context);
            ArrayAdapter<Documento> adaptadorPedidos = new DocumentoAdapter(context, android.R.layout.simple_spinner_item, listaDocumento);
            ArrayAdapter<String> adaptadorClientes   = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, CLIENTES);
            cliente                                  = v.findViewById(R.id.registroNombreCliente);
            documento                                = v.findViewById(R.id.comboDocumentos);
            items                                    = v.findViewById(R.id.listadoItemsCobro);
                        
            documento.setAdapter(adaptadorPedidos);
            ImageButton agregarItem = v.findViewById(R.id.agregarItem);
            agregarItem.setOnClickListener(this);
            fecha = v.findViewById(R.id.fecha);

            ImageButton datePicker = v.findViewById(R.id.pickDate);
            datePicker.setOnClickListener(this);

            cliente.setAdapter(adaptadorClientes);
            
            items.setAdapter(adaptadorItem);
            // Enables the long-press menu whose delete action is handled in onContextItemSelected.
            registerForContextMenu(items);
            
            // preparar el cuadro de dialogo
            pDialog = new ProgressDialog(context);
            // establecer el estilo de progreso
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // establecer el mensaje
            pDialog.setMessage(this.getResources().getString(R.string.mensaje_cargando));
            // establecer un valor entero como maximo
            // en este caso 100
            pDialog.setCancelable(true);
            pDialog.setMax(100);
                        
            // When the client load finishes, it swaps in the real autocomplete adapter and, for a
            // prefilled client, starts the document load.
            ListaAsincrona tarea = new ListaAsincrona();
            tarea.execute();

            // Today is the default date. For example, day 5 with month index 2 displays as
            // "05-03-" followed by the year.
            final Calendar c = Calendar.getInstance();
            mYear  = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay   = c.get(Calendar.DAY_OF_MONTH);
            updateDisplay();

            // Setting registroIdCliente here lets the validators pass without the user picking the
            // client from the dropdown.
            if(extraInfo != null){
                AutoCompleteTextView textView = v.findViewById(R.id.registroNombreCliente);
                textView.setText(extraInfo.getNombre());

                registroIdCliente = extraInfo.getId();
            }

            // Bank names fill the spinner in configuration order. With no banks the spinner is
            // empty, which is why guardar checks for a null selection. Inside this block the local
            // array named items hides the ListView field.
            ArrayList<Bancos> bancos = getCFG().getBancos();
            Spinner banco = v.findViewById(R.id.banco);
            final String[] items = new String[bancos.size()];

            for(int i = 0; i < bancos.size(); i ++){
                items[i] = bancos.get(i).getNombre();
            }

            ArrayAdapter<String> bancosAdapter  = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
            banco.setAdapter(bancosAdapter);

            containerPictures = v.findViewById(R.id.containerPictures);
            FloatingActionButton addPicture = v.findViewById(R.id.addPicture);
            // The floating button opens the camera; the captured photo becomes a thumbnail in
            // containerPictures.
            addPicture.setOnClickListener(
                    view -> dispatchTakePictureIntent()
            );
        }
    }

    /**
     * Routes the options menu: save opens the confirmation dialog, and the other two actions leave
     * this screen.
     */
    public void menu(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.action_guardar) {
            guardar();
        } else if(id == R.id.action_inicio){
            irPortada();
        } else if (id == R.id.action_listado_cobros){
            irCobros(null);
        }
    }
    
    // updates the date in the TextView
    private void updateDisplay() {

        // Calendar months count from 0, so 1 is added and single digits are zero-padded: mMonth 8
        // gives "09" and mMonth 9 gives "10". The result is dd-MM-yyyy, the pattern guardar
        // parses.
        String mmsg = (mMonth + 1) > 9 ? "" + (mMonth + 1) : "" + 0 + (mMonth + 1);
        String ddsg = mDay > 9 ? "" + mDay : "0" + mDay;
        
        this.fecha.setText(new StringBuilder()                        
                .append(ddsg).append("-")
                .append(mmsg).append("-")
                .append(mYear));        
    }
    
    /**
     * Adds the amounts of all items in the detail list, giving 0 when it is empty. Both validators
     * compare this total with the payment amount.
     */
    private double monto(){
        CobroItemAdapter adapter = (CobroItemAdapter) items.getAdapter();
        int cantidad             = adapter.getCount();
        double monto             = 0;
        for(int i = 0; i < cantidad; i++){
            monto += ((ItemCobro) adapter.getItem(i)).getMonto();
        }
        return monto;
    }
    
    /**
     * Un campo de monto vacio, o con un punto solo, no trae monto.
     */
    private static boolean sinMonto(EditText campo){
        // Strips dots before the empty test, so "" and "." both count as no amount, while "1.5"
        // becomes "15" and passes.
        return campo.getText().toString().replace(".", "").equals("");
    }

    /**
     * Checks run in order and stop at the first failure, marking the field concerned or showing a
     * toast. The method returns true when there is no view.
     */
    private boolean validarAddItem(){
        View v = getView();    
        if(v!= null) {
            try {                    
                // The selection is null when the spinner is empty. The count check below runs
                // before pedido is used, and any NullPointerException is caught and shown as a
                // toast.
                Documento pedido         = (Documento) documento.getSelectedItem();
                CobroItemAdapter adapter = (CobroItemAdapter) items.getAdapter();

                if(registroIdCliente == 0){
                    cliente.setError(this.getResources().getString(R.string.no_cliente_seleccionado));
                    return false;
                }

                if(documento.getCount() <= 0){
                    Toast.makeText(context, this.getResources().getString(R.string.no_documentos_adeudados), Toast.LENGTH_SHORT).show();
                    return false;
                }

                // The same document cannot be added twice; existing items are matched by document
                // number.
                if(adapter.buscar(pedido.getNumero())){
                    Toast.makeText(context, this.getResources().getString(R.string.documento_ya_agregado), Toast.LENGTH_SHORT).show();
                    return false;
                }
                
                cliente.setError(null);
                
                EditText registro = v.findViewById(R.id.monto);
                double pendiente  = pedido.getSaldo();
                if(sinMonto(registro)){
                    registro.setError(this.getResources().getString(R.string.monto_cobro_no_ingresado));
                    return false;
                }
                registro.setError(null);
                
                // The payment total is taken from the monto field, and each item's share must fit
                // inside it.
                double cobro = Double.parseDouble(registro.getText().toString());
                
                registro = v.findViewById(R.id.montoDocumento);                
                if(sinMonto(registro)){
                    registro.setError(this.getResources().getString(R.string.monto_documento_no_ingresado));
                    return false;
                }
                registro.setError(null);
                
                double montoDocumento = Double.parseDouble(registro.getText().toString());                                
                // For example, with a payment of 100 and items already totalling 60, a new 50
                // gives 110 and is rejected, while a new 40 reaches exactly 100 and is accepted.
                if( ( monto() + montoDocumento) > cobro  ){
                    registro.setError(this.getResources().getString(R.string.monto_cobro_excedido));
                    return false;
                }
                
                // A document cannot receive more than its outstanding balance.
                if( pendiente < montoDocumento ){
                    registro.setError(this.getResources().getString(R.string.monto_documento_excedido));
                    return false;
                }                
            } catch (NullPointerException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
    
    /**
     * Unlike validarAddItem, every rule is checked and flag records the failures, so all invalid
     * fields show their errors at once.
     */
    private boolean validarGuardar(){        
        View v = getView();    
        if(v!= null) {
            EditText referencia    = v.findViewById(R.id.referencia);
            EditText montocobro    = v.findViewById(R.id.monto);
            boolean flag           = true;

            if(registroIdCliente == 0){
                cliente.setError(this.getResources().getString(R.string.no_cliente_seleccionado));
                flag = false;
            }
            
            if(referencia.getText().toString().equals("")){
                referencia.setError(this.getResources().getString(R.string.no_referencia_cobro));
                flag = false;                
            }
            
            if(sinMonto(montocobro)){
                montocobro.setError(this.getResources().getString(R.string.monto_cobro_no_ingresado));
                flag = false;
            }else if(Double.parseDouble(montocobro.getText().toString()) <= 0 ){
                montocobro.setError(this.getResources().getString(R.string.monto_cobro_menor_0));
                flag = false;
            }
            
            if(items.getCount() <= 0){
                Toast.makeText(context, this.getResources().getString(R.string.no_documentos_agregados), Toast.LENGTH_SHORT).show();
                flag = false;
            }else if(!sinMonto(montocobro) && monto() < Double.parseDouble(montocobro.getText().toString())){
                Toast.makeText(context, this.getResources().getString(R.string.no_monto_cobro_referenciado), Toast.LENGTH_SHORT).show();
                flag = false;
            }
            return flag;            
        }
        return true;
    }
    
    /**
     * Validation runs only after the user confirms, inside the positive button, not before the
     * dialog opens.
     */
    private void guardar(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.confirmacion_creacion_cobro);
        builder.setTitle(R.string.title_dialog_confirmacion_creacion_pedido);
        builder.setNegativeButton(R.string.boton_cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // myDialog is assigned further down, before the dialog is shown, so it is set by
                // the time this button can be pressed.
                myDialog.dismiss();
            }
        });
        
        builder.setPositiveButton(R.string.boton_agregar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On failure the field errors from validarGuardar stay on the form and nothing is
                // written.
                if(!validarGuardar()){
                    return;
                }

                View v = getView();
                if(v!= null) {
                    EditText referencia = v.findViewById(R.id.referencia);
                    EditText montocobro = v.findViewById(R.id.monto);
                    Spinner banco       = v.findViewById(R.id.banco);
                    Spinner tipoPago    = v.findViewById(R.id.tipoPago);
                    
                    Cobro cobro = new Cobro();

                    // The bank is optional because the spinner is empty when no banks are
                    // configured.
                    if(banco.getSelectedItem() != null){
                        cobro.setBanco(banco.getSelectedItem().toString());
                    }

                    cobro.setTipo(tipoPago.getSelectedItem().toString());
                    cobro.setReferencia(referencia.getText().toString());
                    cobro.setMonto(Double.parseDouble(montocobro.getText().toString()));
                    // The displayed dd-MM-yyyy text is passed to General.getFecha together with
                    // the storage pattern yyyy-MM-dd HH:mm:ss.
                    cobro.setFecha(General.getFecha(fecha.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd HH:mm:ss"));
                    try {
                        // The seller code from preferences must parse as an integer; otherwise
                        // nothing is inserted.
                        cobro.setVendedor(Integer.parseInt(getCFG().getPrefCodVendedor()));
                    } catch (NumberFormatException e) {
                        // Sin codigo de vendedor el cobro no se guarda: se piden los datos del usuario
                        Toast.makeText(context, getResources().getString(R.string.sincronizar_usuario), Toast.LENGTH_LONG).show();
                        return;
                    }
                    cobro.setCliente(registroIdCliente);
                    
                    adaptadorItem = (CobroItemAdapter) items.getAdapter();
                    try {
                        String cobroId = "";
                        ContentResolver cr = context.getContentResolver();
                        // The payment row is inserted first, because its id, the last segment of
                        // the returned uri, is the key the items and photo references are stored
                        // under.
                        Uri uri = cr.insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBROS).build(), cobro.Insert());
                        if(uri != null){
                            cobroId = uri.getLastPathSegment();
                        }
                        
                        ItemCobro item;
                        // Each item in the detail list is tagged with the new payment id and
                        // inserted in list order.
                        for(int i = 0; i < adaptadorItem.getCount(); i++){
                            item = (ItemCobro) adaptadorItem.getItem(i);
                            item.setCobro(Integer.parseInt(cobroId));                            
                            cr.insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.ITEM_COBROS).build(), item.Insert());
                        }

                        // Each thumbnail's tag holds its photo path, set in onActivityResult, so
                        // the remaining thumbnails are the attachments that get saved.
                        for(int i = 0; i < containerPictures.getChildCount(); i++){
                            String path = (String) containerPictures.getChildAt(i).getTag();

                            References r = new References();
                            r.setCobro_id(Integer.parseInt(cobroId));
                            r.setPath(path);

                            cr.insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.REFERENCES_COBRO).build(), r.Insert());
                        }
                        
                        Toast.makeText(context, getResources().getString(R.string.cobro_creado), Toast.LENGTH_LONG).show();
                        // After a successful save the app moves to the payment list.
                        irCobros(null);
                        
                    } catch (SQLiteException e) {
                        // Database errors are only logged, and the screen stays open.
                        if (General.debug) Log.e(General.LOGTAG, e.toString());
                    }                    
                }
            }
        });        
        builder.setCancelable(true);
        myDialog = builder.create();
        myDialog.show();
    }
    
    /**
     * Runs on ListaAsincrona's background thread. If the database fails, an empty list is
     * returned, leaving the autocomplete without suggestions.
     */
    public List<Cliente> lista(){
        List<Cliente> lista = new ArrayList<>();
        try {
            Cliente c = new Cliente();
            lista = c.getAll(context);        
        } catch (SQLiteException e) {
            if (General.debug) Log.e(General.LOGTAG, e.toString());
        }
            
        return lista;
    }
    
    /**
     * The query string is the client id passed in by DocumentosAsync, and an empty list is
     * returned on database errors.
     */
    private List<Documento> listaDocumento(String query){
        List<Documento> lista = new ArrayList<>();
        Documento p = new Documento();
        try {
            lista = p.getAll(context, query);
        } catch (SQLiteException e) {
            if (General.debug) Log.e(General.LOGTAG, e.toString());
        }
        return lista;
    }
    
    /**
     * Loads all clients off the main thread, then hands them to cambiarLista on the main thread.
     */
    public class ListaAsincrona extends AsyncTask<Object,Object,List<Cliente>> {
        
        //************preparando el cuadro de dialogo********
        @Override
        protected void onPreExecute() {
            //mostrar el progreso
            pDialog.show();
        }
        //******llamando al metodo doInBackground**********
        @Override
        protected List<Cliente> doInBackground(Object... params) {    
            return lista();
        }
        //*************luego de haber ejecutado************
        @Override
        protected void onPostExecute(List<Cliente> result) {
            // ocultar el dialogo
            pDialog.dismiss();
            //ejecutar el metodo para actualizar la lista
            cambiarLista(result);
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Loads one client's documents in the background; the client id is held as a string for
     * listaDocumento.
     */
    public class DocumentosAsync extends AsyncTask<Object,Object,List<Documento>> {
        String query;
        public DocumentosAsync(String query){
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            //mostrar el progreso
            pDialog.show();
        }

        @Override
        protected List<Documento> doInBackground(Object... params) {
            return listaDocumento(query);
        }

        @Override
        protected void onPostExecute(List<Documento> result) {
            // ocultar el dialogo
            pDialog.dismiss();
            //ejecutar el metodo para actualizar la lista
            cambiarListaDocumento(result);
        }
    }    

    /**
     * Installs the client adapter and the pick listener. The view is captured once here, and the
     * listener does nothing if it was null.
     */
    private void cambiarLista(List<Cliente> lista){
        try {            
            View v = getView();    
            AutoCompleClientes adaptador = new AutoCompleClientes(context, R.layout.adaptador_cliente, lista);                                                        
            cliente.setAdapter(adaptador);
            // Picking a client records its id and loads its outstanding documents; picking another
            // client clears the items already added, which are documents of the previous one.
            cliente.setOnItemClickListener((adapterView, view, position, id) -> {
                if(v!= null) {
                    Cliente cliente2 = (Cliente) adapterView.getAdapter().getItem(position);
                    while (registroIdCliente != cliente2.getId() && adaptadorItem.getCount() > 0) adaptadorItem.remove(0);
                    // Recorded after the removal loop, which compares against the previous id, so
                    // picking the same client again keeps the items already added.
                    registroIdCliente = cliente2.getId();
                    cliente.setError(null);
                    // Each pick starts a new task, and the document spinner is replaced when that
                    // task finishes.
                    taskDocumento = new DocumentosAsync(String.valueOf(cliente2.getId()));
                    taskDocumento.execute();
                }
            });

            // A client passed in through the arguments needs no pick, so its documents are loaded
            // right away.
            if(extraInfo != null){
                taskDocumento = new DocumentosAsync(String.valueOf(extraInfo.getId()));
                taskDocumento.execute();
            }

        } catch (RuntimeException e) {
            if (General.debug) Log.e(General.LOGTAG, e.toString());
        }
    }
    
    /**
     * A new adapter replaces the old one, so the spinner's selection returns to the first
     * document.
     */
    private void cambiarListaDocumento(List<Documento> lista){
        try {                  
            ArrayAdapter<Documento> adaptadorPedidos = new DocumentoAdapter(context, android.R.layout.simple_spinner_item, lista);                        
            documento.setAdapter(adaptadorPedidos);
        } catch (RuntimeException e) {
            if (General.debug) Log.e(General.LOGTAG, e.toString());
        }
    }    
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view without an id that uses this listener goes back instead of adding an item.
        if(id == View.NO_ID){
            regresar();
        } else if (id == R.id.agregarItem){
            if(!validarAddItem()){
                return;
            }
            View vista = getView();
            if(vista!= null) {
                // Switches to the detail tab so the user sees the row just added.
                tabHost.setCurrentTab(1);
                EditText registro = vista.findViewById(R.id.montoDocumento);
                Documento documento = (Documento) this.documento.getSelectedItem();
                ItemCobro item = new ItemCobro();
                item.setDocumento(documento.getNumero());
                item.setMonto(Double.parseDouble(registro.getText().toString()));
                adaptadorItem.insert(item);
                items.requestLayout();
                // Only the document amount is cleared; the payment amount stays for the next item.
                registro.setText("");
            }
        } else if (id == R.id.pickDate){
            final Calendar c = Calendar.getInstance();
            // The picker opens on the current date rather than the date shown. It formats its
            // choice the same way as updateDisplay, writing only fecha.
            DatePickerDialog dpd = new DatePickerDialog(this.getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        String mmsg = (monthOfYear + 1) > 9 ? "" + (monthOfYear + 1) : "" + 0 + (monthOfYear + 1);
                        String ddsg = dayOfMonth > 9 ? "" + dayOfMonth : "0" + dayOfMonth;

                        fecha.setText(new StringBuilder()
                                .append(ddsg).append("-")
                                .append(mmsg).append("-")
                                .append(year));
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Hides the payments menu entry while this screen is showing and sets the screen title.
        ocultarMenu(R.id.menu_item_cobros);
        cambiarTitulo(getString(R.string.action_crear_cobro));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes the photo to the file passed as EXTRA_OUTPUT, so the returned intent
        // is not used and the path comes from currentPhotoPath.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            View item = getActivity().getLayoutInflater().inflate(R.layout.item_picture, containerPictures, false);
            item.setTag(currentPhotoPath);
            ImageView imagen = item.findViewById(R.id.image);
            // Measuring with unspecified sizes gives the image view dimensions before layout,
            // which setPic needs to pick a scale.
            imagen.measure(0, 0);
            setPic(imagen);

            ImageButton delete = item.findViewById(R.id.btnClose);
            // The close button's parent is the thumbnail itself, so removing it also drops its
            // path from the references saved by guardar.
            delete.setOnClickListener(
                    view -> containerPictures.removeView((View) view.getParent())
            );
            containerPictures.addView(item);
            // Cleared so that a later capture starts from a fresh file and path.
            photoFile = null;
            currentPhotoPath = null;

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take pictures, resolveActivity returns null and nothing happens.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            photoFile = null;
            currentPhotoPath = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                showAlert(ex.getMessage());
            }

            if (photoFile != null) {
                try {
                    // FileProvider hands the camera a content uri for the private file; the
                    // authority must match the provider declared for the app.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "norverio.asoftventas.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } catch (Exception ex){
                    showAlert(ex.getMessage());
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go to the app's own pictures directory on external storage.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the new file
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Loads the photo at currentPhotoPath, scaled down to roughly the view's measured size to
     * limit memory use.
     */
    private void setPic(ImageView mImageView) {
        // Get the dimensions of the View
        int targetW = mImageView.getMeasuredWidth();
        int targetH = mImageView.getMeasuredHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and does not
        // allocate pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // This second decode, with bounds-only off, produces the reduced bitmap that is shown.
        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        mImageView.setImageBitmap(bitmap);
    }
}
