/*
 * Shows one order's details in two tabs: either a stored order looked up by the "id" argument, or
 * a draft built from the cart. On confirmation it also turns the cart into a stored order.
 * onCreateView reads the arguments and inflates an empty layout when there is no id and the cart
 * check fails. onActivityCreated then fills the form fields, totals and item list, from the
 * database after a 100 ms delay or from the cart right away. The create-order menu action runs
 * validar, which checks the cart and stores the current location in the shared location field. It
 * then asks for confirmation before inserting the order, its products and its totals through the
 * content provider and emptying the cart.
 */
package norverio.asoftventas.modulo.Pedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.Modelos.Encabezado;
import norverio.asoftventas.Modelos.Inventario;
import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.Modelos.PedidoProducto;
import norverio.asoftventas.Modelos.PedidoTotal;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class DetallePedidoFragment extends BaseFragment {

    Context context;
    /**
     * Order id read from the fragment arguments; while null, the screen works from the cart
     * instead of a stored order.
     */
    String id;
    CarritoModel carrito;
    /**
     * Menu mode read by onCreateOptionsMenu: "Enviar" selects the send menu and any other value
     * the normal one; it becomes "Enviar" when the cart is shown.
     */
    String tipo = "normal";
    /**
     * Filled by validar from getLocationCurrent and read when the order is stored; it may stay
     * null, and then the order gets no coordinates.
     */
    Location location;
    /**
     * Kept as a field so the cancel button's listener can dismiss the dialog; it is assigned
     * before show, so it is set by the time a button is pressed.
     */
    private AlertDialog myDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       // The match is exact and case-sensitive, so "enviar" falls through to the normal menu.
       if(tipo.equals("Enviar")){
        inflater.inflate(R.menu.detalle_pedido_enviar, menu);
    }
    else{
        inflater.inflate(R.menu.detalle_pedido, menu);
    }
        super.onCreateOptionsMenu(menu,inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ids that menu ignores, so the event never
        // goes on to other handlers.
        menu(item);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup contenedor, Bundle savedInstanceState) {
        context = getActivity();
        final Bundle arguments = getArguments();
        carrito = new CarritoModel();
        // If getArguments returned null, or a value is not a String, the exception is caught
        // below, leaving id null and tipo at its default.
        try {
            id = (String) arguments.get("id");
            tipo = (String) arguments.get("tipo");

            // A missing "tipo" argument sets tipo to null, so it is reset here before
            // onCreateOptionsMenu compares it with equals.
            if (tipo == null)
                tipo = "normal";

        } catch (Exception e) {
            if (General.debug)
                Log.e(General.LOGTAG, e.toString());
        }

        cambiarTitulo(getString(R.string.title_activity_detalle_pedido));

         // With neither an order id nor cart content there is nothing to show, so the no_contenido
         // layout is used; onActivityCreated then takes neither branch and touches no fields.
         if (id == null && !carrito.cantidad(context))
            return inflater.inflate(R.layout.no_contenido, contenedor, false);
        else
            return inflater.inflate(R.layout.activity_detalle_pedido, contenedor, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        // Hides the orders menu entry while this screen is shown.
        ocultarMenu(R.id.menu_item_pedidos);

        if (id != null) {
            // The tabs must be set up before the posted task fills the fields inside their
            // layouts.
            tab();
            Handler handler = new Handler();

            // The fields are filled 100 ms later on this thread's looper; view was captured when
            // the task was posted, so the task still holds that View when it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (view != null) {

                        Pedido pedido = new Pedido();
                        Cursor cursor = pedido.query(context, id);
                        pedido.buscar(cursor, true);
                        // buscar has already copied the row into pedido, so the cursor can be
                        // closed before the fields are filled.
                        if (cursor != null) cursor.close();

                        Spinner inputTipo = view.findViewById(R.id.inputPedidoTipo);
                        EditText inputPedidoOrden = view.findViewById(R.id.inputPedidoOrden);
                        EditText inputPedidoEstado = view.findViewById(R.id.inputPedidoEstado);
                        EditText inputPedidoFecha = view.findViewById(R.id.inputPedidoFecha);
                        EditText inputPedidoDireccionEnvio = view.findViewById(R.id.inputPedidoDireccionEnvio);
                        EditText inputPedidoDireccionFacturacion = view.findViewById(R.id.inputPedidoDireccionFacturacion);
                        TextView inputPedidoSubTotal = view.findViewById(R.id.inputPedidoSubTotal);
                        TextView inputPedidoImpuesto = view.findViewById(R.id.inputPedidoImpuesto);
                        TextView inputPedidoTotal = view.findViewById(R.id.inputPedidoTotal);
                        ListView lista = view.findViewById(R.id.listadoItemsPedido);

                        // getValueSpinner turns the stored type into a position in the spinner's
                        // adapter, so the saved type appears selected.
                        inputTipo.setSelection(
                                General.getValueSpinner(inputTipo.getAdapter(),pedido.getTipo()
                                ));

                        inputPedidoOrden.setText(String.valueOf(pedido.getId()));
                        inputPedidoEstado.setText(String.valueOf(pedido.getEstado()));
                        inputPedidoFecha.setText(
                                General.getFecha(pedido.getFecha(), General.formatoFechaLarga, General.formatoFechaCorta)
                        );
                        inputPedidoDireccionEnvio.setText(pedido.getEnvio().toString());
                        inputPedidoDireccionFacturacion.setText(pedido.getFacturacion().toString());

                        PedidoTotal pedidoT = new PedidoTotal();
                        ArrayList<PedidoTotal> totales = pedidoT.getAll(context, id);

                        for (int i = 0; i < totales.size(); i++) {
                            PedidoTotal pedidoTotal = totales.get(i);

                            // ot_subtotal and ot_tax go to their own fields and every other class
                            // goes to the total field; with rows ot_subtotal, ot_tax and ot_total
                            // each field is set once, but two unknown classes would leave only the
                            // last one shown.
                            switch (pedidoTotal.getClase()) {
                                case "ot_subtotal":

                                    inputPedidoSubTotal.setText(General.formatAmount(context, pedidoTotal.getValue()));

                                    break;

                                case "ot_tax":
                                    inputPedidoImpuesto.setText(General.formatAmount(context, pedidoTotal.getValue()));
                                    break;

                                default:
                                    inputPedidoTotal.setText(General.formatAmount(context, pedidoTotal.getValue()));
                                    break;
                            }
                        }

                        PedidoProducto pedidoProducto = new PedidoProducto();
                        ArrayList<PedidoProducto> opc = pedidoProducto.getAll(context, id);

                        // Product lines of this order are read through PedidoProducto.getAll and
                        // shown with the stored-order adapter.
                        ItemPedidoDetalleAdapter adapter = new ItemPedidoDetalleAdapter(opc, context);

                        lista.setAdapter(adapter);
                        lista.setTextFilterEnabled(true);

                    }
                }
            }, 100);



        } else if (carrito.cantidad(context)) {
            tab();
            // Switches to the send menu, so the draft can be submitted as a new order.
            tipo = "Enviar";

            if (view != null) {
                EditText inputPedidoOrden = view.findViewById(R.id.inputPedidoOrden);
                EditText inputPedidoEstado = view.findViewById(R.id.inputPedidoEstado);
                EditText inputPedidoFecha = view.findViewById(R.id.inputPedidoFecha);
                EditText inputPedidoDireccionEnvio = view.findViewById(R.id.inputPedidoDireccionEnvio);
                EditText inputPedidoDireccionFacturacion = view.findViewById(R.id.inputPedidoDireccionFacturacion);

                TextView inputPedidoSubTotal = view.findViewById(R.id.inputPedidoSubTotal);
                TextView inputPedidoImpuesto = view.findViewById(R.id.inputPedidoImpuesto);
                TextView inputPedidoTotal = view.findViewById(R.id.inputPedidoTotal);
                ListView lista = view.findViewById(R.id.listadoItemsPedido);

                // A draft has no stored id yet, so it shows 0, pending status and today's date in
                // the short format.
                inputPedidoOrden.setText("0");
                inputPedidoEstado.setText(Pedido.ESTADO_PENDIENTE);
                inputPedidoFecha.setText(General.getFecha(new Date().getTime(), General.formatoFechaCorta));
                // The cart resolves its saved address ids, stored under these two keys, into
                // display text.
                inputPedidoDireccionEnvio.setText(carrito.getDireccion(context, "id_direccion_envio"));
                inputPedidoDireccionFacturacion.setText(carrito.getDireccion(context, "id_direccion_facturacion"));

                // Amounts come from the cart's own calculations and are formatted the same way as
                // the stored-order totals.
                inputPedidoSubTotal.setText(General.formatAmount(context, carrito.getSubTotal(context)));
                inputPedidoImpuesto.setText(General.formatAmount(context, carrito.getImpuesto(context)));
                inputPedidoTotal.setText(General.formatAmount(context, carrito.getTotal(context)));


                ArrayList<Producto> opc = carrito.getItems(context);

                // Cart items are Producto objects, so a separate adapter reads their getters
                // instead of PedidoProducto's.
                ItemPedidoDetalleCarritoAdapter adapter = new ItemPedidoDetalleCarritoAdapter(opc, context);

                lista.setAdapter(adapter);
                lista.setTextFilterEnabled(true);

            }
        }
    }

    /**
     * Builds the form and detail tabs on the layout's TabHost; nothing happens if the view is
     * gone, as with no_contenido, which has no view to find it in.
     */
    private void tab() {
        View view = getView();

        if (view != null) {
            TabHost host = view.findViewById(android.R.id.tabhost);
            // setup must run before addTab when the TabHost is not hosted in a TabActivity.
            host.setup();
            TabHost.TabSpec spec = host.newTabSpec("tab1");
            spec.setContent(R.id.tab1Layout);
            spec.setIndicator(getString(R.string.tab_formulario), context.getResources().getDrawable(R.drawable.collectionsviewaslist));

            host.addTab(spec);

            TabHost.TabSpec spec2 = host.newTabSpec("tab2");
            spec2.setContent(R.id.tab2Layout);
            spec2.setIndicator(getString(R.string.tab_detalle), context.getResources().getDrawable(R.drawable.collectionsviewasgrid));

            host.addTab(spec2);

            host.setCurrentTab(0);
        }
    }


    /**
     * Dispatches menu actions; creating an order takes two steps, validation and then a
     * confirmation dialog.
     */
    public void menu(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_mostrar_carrito:
                irCarrito();
                break;

            case R.id.action_crear_pedido:
                try {
                    // When validar returns false it has already shown the reason in a toast, so no
                    // dialog is built.
                    if (validar()){

                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setMessage(R.string.confirmacion_creacion_pedido);
                        dialog.setTitle(R.string.title_dialog_confirmacion_creacion_pedido);
                        dialog.setNegativeButton(R.string.boton_cancelar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton(R.string.boton_agregar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the fragment's view is gone by the time the button is
                                // pressed, nothing is read or stored.
                                if (getView() != null) {
                                    try {

                                        Configuracion cfg = getCFG();

                                        Pedido pedido = new Pedido();
                                        Cliente cliente = new Cliente();
                                        Direccion direccionEnvio = new Direccion();
                                        Direccion direccionFacturacion = new Direccion();
                                        // A fresh local cart model shadows the field; it is used
                                        // for the header, the items and the final emptying.
                                        CarritoModel carrito = new CarritoModel();

                                        pedido.setTipo(((Spinner) getView().findViewById(R.id.inputPedidoTipo)).getSelectedItem().toString());

                                        // The cart header supplies the client id, both address ids
                                        // and the totals stored on the order.
                                        Encabezado encabezado = carrito.buscarEncabezado(context);

                                        Cursor clienteCursor = cliente.query(context, String.valueOf(encabezado.getCliente()));
                                        // Each lookup only sets its part of the order when a
                                        // cursor comes back; otherwise pedido keeps its default
                                        // client or address.
                                        if (clienteCursor != null) {

                                            cliente.buscar(clienteCursor, true);
                                            pedido.setCliente(cliente);

                                            clienteCursor.close();
                                        }

                                        Cursor direccionEnvioCursor = direccionEnvio.query(context, String.valueOf(encabezado.getDireccionEnvio()));
                                        if (direccionEnvioCursor != null) {

                                            direccionEnvio.buscar(direccionEnvioCursor, true);
                                            pedido.setEnvio(direccionEnvio);

                                            direccionEnvioCursor.close();
                                        }

                                        Cursor direccionFacturacionCursor = direccionFacturacion.query(context, String.valueOf(encabezado.getDireccionFacturacion()));
                                        if (direccionFacturacionCursor != null) {

                                            direccionFacturacion.buscar(direccionFacturacionCursor, true);
                                            pedido.setFacturacion(direccionFacturacion);

                                            direccionFacturacionCursor.close();
                                        }



                                        // The totals are copied from the cart header as stored,
                                        // not recomputed from the items.
                                        pedido.setTotal(encabezado.getTotal());
                                        pedido.setSubTotal(encabezado.getSubtotal());
                                        pedido.setImpuesto(encabezado.getImpuesto());
                                        // Throws NumberFormatException when the seller code
                                        // preference is empty or not numeric; the catch below
                                        // shows it and nothing is stored.
                                        pedido.setVendedor(Integer.parseInt(cfg.getPrefCodVendedor()));
                                        pedido.setItems(carrito.getItems(context));

                                        // Coordinates are set only when validar found a location;
                                        // the order is created without them otherwise.
                                        if(location != null)
                                        {
                                            pedido.setLat(location.getLatitude());
                                            pedido.setLng(location.getLongitude());
                                        }

                                        // The provider returns the new row's Uri, whose last path
                                        // segment is the new order id.
                                        Uri uri = context.getContentResolver().insert(
                                                AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS).build(),
                                                pedido.Insert()
                                        );

                                        // A null Uri makes this Integer.valueOf(""), which throws
                                        // NumberFormatException; the catch below shows it, and no
                                        // product rows or total rows are inserted.
                                        pedido.setId(Integer.valueOf((
                                                uri != null ? uri.getLastPathSegment() : ""
                                        )));

                                        ArrayList<PedidoProducto> productos = pedido.getPedidoProducto();
                                        // Product rows are inserted one by one with no enclosing
                                        // transaction here, so an exception partway leaves the
                                        // earlier rows in place.
                                        for (int i = 0; i < productos.size(); i++) {
                                            PedidoProducto producto = productos.get(i);

                                            context.getContentResolver().insert(
                                                    AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDO_PRODUCTO).build(),
                                                    producto.Insert()
                                            );
                                        }

                                        // Total rows follow the product rows, one insert per
                                        // entry.
                                        ArrayList<PedidoTotal> totales = pedido.getPedidoTotal();
                                        for (int i = 0; i < totales.size(); i++) {
                                            PedidoTotal total = totales.get(i);

                                            context.getContentResolver().insert(
                                                    AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDO_TOTAL).build(),
                                                    total.Insert()
                                            );
                                        }

                                        // existencia stays false when the configuration has no
                                        // inventory settings; it is passed on to vaciar.
                                        boolean existencia = false;
                                        Inventario inventario = cfg.getInventario();

                                        if (inventario != null)
                                            existencia = inventario.isExistencia();

                                        // The cart is emptied only after every insert above has
                                        // returned without throwing.
                                        carrito.vaciar(context, existencia, true);

                                        Toast.makeText(context, getResources().getString(R.string.pedido_agregado), Toast.LENGTH_LONG).show();

                                        // Goes to the orders list once the order is stored.
                                        irPedidos("");


                                    } catch (SQLiteException | NumberFormatException e) {
                                        // Only SQLite and number-format errors are caught and
                                        // shown; other exceptions from the block are not handled
                                        // here.
                                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });
                        // Back or a touch outside closes the dialog without storing anything.
                        dialog.setCancelable(true);

                        myDialog = dialog.create();
                        // Mostramos el AlertDialog
                        myDialog.show();
                    };

                } catch (JSONException e) {
                    // A JSONException from validar is only printed, and no dialog appears.
                    e.printStackTrace();
                }

                break;

            case R.id.action_inicio:
                irPortada();
                break;

        }

    }

    /**
     * Returns true when sePuedeHacerPedido gives an empty string; any other string is taken as the
     * error message and shown. The location is read only when the cart passes.
     */
    public boolean validar() throws JSONException {
        boolean validado = true;

        String resultado = carrito.sePuedeHacerPedido(context);

        if (!resultado.equals(""))
        {
           Toast.makeText(context, resultado, Toast.LENGTH_LONG).show();
           validado = false;

        }else{
            location = getLocationCurrent();

            // Without a location the order can still be created
            if(location == null){
                Toast.makeText(context, getString(R.string.location_not_found), Toast.LENGTH_LONG).show();
            }
        }

        return validado;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When request code 1 comes back RESULT_OK, the location is read again; the returned value
        // is not assigned to the location field here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getLocationCurrent();
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // The GPS check runs only while the cart has content, the case in which an order can be
        // created.
        if(carrito.cantidad(context)){
                CheckEnableGPS();
        }
    }


}
