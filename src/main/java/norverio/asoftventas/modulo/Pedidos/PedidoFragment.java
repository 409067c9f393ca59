/*
 * Shows the order being built and fills its client, shipping-address and billing-address fields
 * from the cart header that CarritoModel keeps. onActivityCreated wires the three selection
 * buttons, builds the shared progress dialog and starts ListaAsincrona. That task runs lista off
 * the UI thread to assemble a Pedido from the header, the client, the addresses and the cart
 * items. mostrarResultado then writes the result into the fields on the UI thread. The
 * create-order menu action checks the same fields through validar before updating cart prices and
 * opening the order detail.
 */
package norverio.asoftventas.modulo.Pedidos;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.Modelos.Encabezado;
import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;

import java.util.ArrayList;

/**
 * Fragmento del pedido, donde se seleccionan el cliente y las direcciones de envío y facturación.
 */
public class PedidoFragment extends BaseFragment {

    /**
     * Set to the host activity in onCreateView, before onActivityCreated, the click listeners or
     * the background lista use it.
     */
    Context context;
    /**
     * Replaced by a new Pedido on every lista call, so no data from an earlier load is carried
     * over.
     */
    Pedido pedido;
    TextView campoSeleccionCliente;
    TextView campoSeleccionEnvio;
    TextView campoSeleccionFacturacion;
    /**
     * Overwritten with the configured vendor code on each validar call.
     */
    String prefCodVendedor = "";
    public ListaAsincrona tarea;
    /**
     * Every ListaAsincrona of this fragment shows and dismisses this dialog; it belongs to the
     * fragment, so it does not keep an earlier activity alive.
     */
    public ProgressDialog pDialog;

    /**
     * Método ejecutado al crear el fragmento
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment receives neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pedido, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menu(item);
        // Reports every item as handled, including ids that menu ignores.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this.getActivity();
        cambiarTitulo(getString(R.string.title_activity_pedido));
        ocultarMenu(R.id.menu_item_pedidos);
        return inflater.inflate(R.layout.activity_pedido, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        // With no view, no field or button is wired and no task starts, so the fields stay null.
        if(v != null) {
            campoSeleccionCliente = v.findViewById(R.id.campoSeleccionCliente);
            campoSeleccionEnvio = v.findViewById(R.id.campoSeleccionEnvio);
            campoSeleccionFacturacion = v.findViewById(R.id.campoSeleccionFacturacion);

            Button botonCliente = v.findViewById(R.id.botonSeleccionCliente);
            Button botonDirEnvio = v.findViewById(R.id.botonSeleccionDireccionEnvio);
            Button botonDirFacturacion = v.findViewById(R.id.botonSeleccionDireccionFacturacion);

            botonCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    irClientes("cliente");
                }
            });

            botonDirEnvio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The client id is read from the cart header when the button is tapped, not
                    // when the view was built.
                    irDirecciones(new CarritoModel().buscarEncabezado(context, "id_cliente"), "envio");
                }
            });

            botonDirFacturacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    irDirecciones(new CarritoModel().buscarEncabezado(context, "id_cliente"), "facturacion");
                }
            });

            // Built before the task starts because onPreExecute shows it and onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(context);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
            // Back dismisses the spinner but does not stop the task; the fields are still filled
            // when it ends.
            pDialog.setCancelable(true);
            pDialog.setMax(100);
            tarea = new ListaAsincrona();
            tarea.execute();
        }
    }

    /**
     * La vista se va (rotacion o cambio de pantalla): la tarea ya no la llena y su dialogo se cierra.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt a running lista, but a cancelled AsyncTask skips
        // onPostExecute, so mostrarResultado never writes into the destroyed view.
        if (tarea != null) tarea.cancel(false);
        if (pDialog != null) pDialog.dismiss();
    }

    /**
     * Manejador del menu
     * @param item opción seleccionada
     */
    private void menu(MenuItem item){
        int id = item.getItemId();
        // Ids other than these two fall through and do nothing.
        switch (id){
            case R.id.action_inicio:
                irPortada();
                break;
            case R.id.action_crear_pedido:
                emitirPedido();
                break;
        }
    }

    /**
     * Método que valida los campos y muestra el detalle del pedido para enviarlo.
     */
    public void emitirPedido(){
        // si pasa la validacion de campos, se actualiza el precio del carrito y se va al detalle.
        if (!validar()) {
            // This is reached only when validar returns false, that is when all three fields have
            // text.
            new CarritoModel().updatePrecio(context);
            irDetallePedido(null, "Enviar");
        }
    }

    /**
     * Busca el pedido y devuelve el listado.
     * @return pedido - Pedido
     */
    public Pedido lista(){
        // If the header has no client, the returned Pedido has no client and mostrarResultado
        // leaves every field unchanged.
        pedido = new Pedido();
        try {
            Cliente clTmp = new Cliente();
            Direccion dirTmp = new Direccion();
            Direccion dirFacTmp = new Direccion();

            CarritoModel cm = new CarritoModel();
            Encabezado enc = cm.buscarEncabezado(context);

            // A client id of 0 means no client is chosen, so the addresses, totals and vendor are
            // skipped while the cart items are still read.
            if (enc.getCliente() != 0) {
                // Each query is filled into its model by buscar and closed at once; a null cursor
                // leaves that part of the order unset.
                Cursor dataCliente = clTmp.query(context, String.valueOf(enc.getCliente()));
                if(dataCliente != null) {
                    clTmp.buscar(dataCliente, true);
                    pedido.setCliente(clTmp);
                    dataCliente.close();
                }

                Cursor dirEnv = dirTmp.query(context, String.valueOf(enc.getDireccionEnvio()));
                if(dirEnv != null) {
                    dirTmp.buscar(dirEnv, true);
                    pedido.setEnvio(dirTmp);
                    dirEnv.close();
                }

                Cursor dirFac = dirFacTmp.query(context, String.valueOf(enc.getDireccionFacturacion()));
                if(dirFac != null) {
                    dirFacTmp.buscar(dirFac, true);
                    pedido.setFacturacion(dirFacTmp);
                    dirFac.close();
                }

                pedido.setTotal(enc.getTotal());
                pedido.setSubTotal(enc.getSubtotal());
                pedido.setImpuesto(enc.getImpuesto());

                Configuracion cfg = getCFG();
                // Integer.parseInt throws NumberFormatException on an empty or non-numeric vendor
                // code; the catch below takes it, and the fields still show the client chosen.
                pedido.setVendedor(Integer.parseInt(cfg.getPrefCodVendedor()));
            }

            // Cart items are read whether or not a client is chosen.
            ArrayList<Producto> listado = cm.getItems(context);

            // An empty cart leaves the order's item list unset rather than setting it to an empty
            // list.
            if(listado.size() > 0){
                pedido.setItems(listado);
            }

        }catch(SQLiteException | NumberFormatException e){
            if(General.debug){
                Log.e(General.LOGTAG, e.toString());
            }
        }

        return pedido;
    }

    /**
     * Validación de campos
     * @return true si hay campos vacíos
     */
    public boolean validar(){
        // All three checks run without stopping early, so every empty field gets its own error
        // mark. For example, with a client chosen but no addresses, two errors are set and the
        // method returns true.
        boolean campoVacio = false;
        Configuracion cfg = getCFG();
        if (campoSeleccionCliente.getText().toString().equals("")){
            campoSeleccionCliente.setError(getResources().getString(R.string.seleccionar_cliente));
            campoVacio = true;
        }
        if (campoSeleccionEnvio.getText().toString().equals("")){
            campoSeleccionEnvio.setError(getResources().getString(R.string.seleccionar_direccion_envio_cliente));
            campoVacio = true;
        }
        if (campoSeleccionFacturacion.getText().toString().equals("")){
            campoSeleccionFacturacion.setError(getResources().getString(R.string.seleccionar_direccion_facturacion_cliente));
            campoVacio = true;
        }

        // The vendor code is read even when every field is filled. An empty code with all fields
        // filled still returns false.
        prefCodVendedor = cfg.getPrefCodVendedor();
        // When fields are empty and no vendor code is configured, the user is told to sync.
        if (campoVacio && prefCodVendedor.equals("")) {
            Toast.makeText(context, getResources().getString(R.string.sincronizar_usuario), Toast.LENGTH_LONG).show();
            return true;
        }

        return campoVacio;
    }

    /**
     * The address fields are written only when a client is present, and each one only when it is
     * non-null; a missing part keeps the text already in its field.
     */
    public void mostrarResultado(Pedido pedido){
        if (pedido.getCliente() != null ) {
            campoSeleccionCliente.setText(pedido.getCliente().getNombre());
            if(pedido.getEnvio() != null) {
                campoSeleccionEnvio.setText(pedido.getEnvio().toString());
            }
            if(pedido.getFacturacion() != null) {
                campoSeleccionFacturacion.setText(pedido.getFacturacion().toString());
            }
        }
    }

    /**
     * Inner non-static class, so it calls this fragment's lista and mostrarResultado and uses its
     * pDialog.
     */
    public class ListaAsincrona extends AsyncTask<Object, Object, Pedido> {

        @Override
        protected void onPreExecute(){
            pDialog.show();
        }

        @Override
        protected Pedido doInBackground(Object... objects) {
            // Runs on a background thread; the UI is touched only after the result returns in
            // onPostExecute.
            return lista();
        }

        @Override
        protected void onPostExecute(Pedido lista){
            // The dialog is closed before the fields are filled, on the UI thread.
            pDialog.dismiss();
            mostrarResultado(lista);
        }
    }
}
