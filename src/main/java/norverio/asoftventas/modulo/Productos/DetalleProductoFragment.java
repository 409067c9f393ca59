/*
 * Shows one product, loaded by the id passed in the fragment arguments, and lets the user add a
 * quantity of it to the cart. onCreateView picks the no-content layout when there is no id.
 * onActivityCreated fills the fields from Producto, chooses the price by the type of the cart's
 * client, and shows the weight fields only for products with a positive weight. The add menu item
 * goes through menu to Agregar, which calls validar and, only on success, writes the typed
 * quantity to CarritoModel and opens the cart. Detalle is set in onActivityCreated and read by the
 * add path.
 */
package norverio.asoftventas.modulo.Productos;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;

public class DetalleProductoFragment extends BaseFragment {
    Context context;
    /**
     * Stays null when the arguments lack an id or are absent; both onCreateView and
     * onActivityCreated branch on it.
     */
    String id;
    private Producto Detalle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detalle_producto, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menu(item);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();

        Bundle arguments = getArguments();
        // A missing arguments bundle throws inside the try. The exception is only logged and id
        // stays null, which leads to the no-content layout.
        try {
            id = (String) arguments.get("id");
        } catch (Exception e) {
            if (General.debug) Log.e(General.LOGTAG,e.toString());
        }

        cambiarTitulo(getString(R.string.title_activity_detalle_producto));

        if (id == null) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.no_contenido, container, false);
        } else {
            return inflater.inflate(R.layout.activity_detalle_producto, container, false);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ocultarMenu(R.id.menu_item_productos);

        // Obtengo la vista actual
        final View view = getView();

        // The no-content layout has none of the product fields, so nothing below may run without
        // an id.
        if (id == null || view==null) return;

        try {

            Detalle = new Producto();
            // A SQLiteException from this query or from the client lookup is caught at the end and
            // only logged, leaving the remaining fields unfilled.
            Detalle.query(context,id);

            //Obtener los elementos de la pantalla.
            EditText campoNombreProducto = view.findViewById(R.id.campoNombreProducto);
            EditText campoModeloProducto = view.findViewById(R.id.campoModeloProducto);
            EditText campoFabricanteProducto = view.findViewById(R.id.campoFabricanteProducto);
            EditText campoCategoriaProducto = view.findViewById(R.id.campoCategoriaProducto);
            EditText campoDescripcionProducto = view.findViewById(R.id.campoDescripcionProducto);
            EditText campoDisponibleProducto = view.findViewById(R.id.campoDisponibleProducto);
            EditText campoPrecioProducto = view.findViewById(R.id.campoPrecioProducto);
            EditText campoPesoProducto = view.findViewById(R.id.campoPesoProducto);
            final EditText campoPiezasProducto = view.findViewById(R.id.campoPiezasProducto);
            final EditText campoCantidadProducto = view.findViewById(R.id.campoCantidadProducto);
            final EditText campoKgPiezasProducto = view.findViewById(R.id.campoKgPiezasProducto);

            View contenedorPeso = view.findViewById(R.id.contenedorPeso);
            View contenedorPiezas = view.findViewById(R.id.contenedorPiezas);
            View contenedorKgPiezas = view.findViewById(R.id.contenedorKgPiezas);

            //actualizar los datos
            campoNombreProducto.setText(Detalle.getNombre());
            campoModeloProducto.setText(Detalle.getModelo());
            campoFabricanteProducto.setText(Detalle.getFabricante());
            campoCategoriaProducto.setText(Detalle.getCategoria().getNombre());
            campoDescripcionProducto.setText(Detalle.getDescripcion());
            campoDisponibleProducto.setText(String.valueOf(Detalle.getCantidad()));
            // -1 is the price type used when the cart header holds client id "0". Otherwise it is
            // the client's type minus one, so type 1 gives 0 and type 3 gives 2.
            int tipo = -1;
            String id_cliente = new CarritoModel().buscarEncabezado(context, "id_cliente");
            if(!id_cliente.equals("0")){

                Cliente cliente = new Cliente();
                cliente.buscar(cliente.query(context, id_cliente), true);
                tipo = cliente.getTipo() -1;
            }
            campoPrecioProducto.setText(String.format("%.2f", Detalle.getPrecio(tipo)));

            // The weight, pieces and kg-per-piece containers are made visible only here. With zero
            // or negative weight no piece-to-quantity watcher is attached either.
            if(Detalle.getPeso() > 0){
                contenedorPeso.setVisibility(View.VISIBLE);
                contenedorPiezas.setVisibility(View.VISIBLE);
                contenedorKgPiezas.setVisibility(View.VISIBLE);
                campoPesoProducto.setText(String.valueOf(Detalle.getPeso()));
                // Example: 10 units available with a weight of 2 shows 5.00.
                double kgpieza = Detalle.getCantidad() / Detalle.getPeso();
                campoKgPiezasProducto.setText(String.format("%.2f", kgpieza));

                campoPiezasProducto.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Typed pieces become a quantity: 3 pieces at weight 2 give 6, a
                        // fractional product is rounded up to the next whole number, and an empty
                        // field gives 0. This overwrites campoCantidadProducto, which validar and
                        // Agregar read.
                        double cantidad = 0;

                        if (!s.toString().equals("")){
                            cantidad = Double.valueOf(Integer.valueOf(s.toString()) * Detalle.getPeso());
                        }

                        campoCantidadProducto.setText(String.valueOf((int)Math.ceil(cantidad)));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            //cargar la imagen solo si existe
            if (Detalle.getImagen() != null && !Detalle.getImagen().equals("")) {
                try {

                    ImageView image1 = view.findViewById(R.id.campoImagenProducto);
                    String path = Detalle.getImagen();
                    FileInputStream fis = new FileInputStream(path);
                    //convertir a bitmap
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    // decodeStream reads the file before the streams are closed. Read errors are
                    // logged only when General.debug is set, and the rest of the screen stays
                    // filled.
                    Bitmap bMap = BitmapFactory.decodeStream(bis);
                    image1.setImageBitmap(bMap);

                    //cerrar los flujos
                    fis.close();
                    bis.close();

                } catch (IOException ex) {
                    if (General.debug) Log.e(General.LOGTAG, ex.getMessage());
                } catch (StringIndexOutOfBoundsException ex) {
                    if (General.debug) ex.printStackTrace();
                }
            }

        } catch (SQLiteException e) {
            if (General.debug)Log.e(General.LOGTAG,e.toString());
        }

    }

    public void menu(MenuItem item){
        // Item ids not listed here are ignored, and onOptionsItemSelected still reports them as
        // handled.
        switch (item.getItemId()){
            case R.id.action_inicio:
                irPortada();
                break;

            case R.id.action_mostrar_carrito:
                irCarrito();
                break;

            case R.id.botonAgregar:
                try {
                    // A JSONException from validation is printed and nothing is added.
                    Agregar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs only after validar passes, so the quantity field holds a positive integer, within stock
     * unless General.agotado is set. The product id goes to CarritoModel as a string and the cart
     * opens right away. A database error is shown as a toast and the screen stays.
     */
    public void Agregar() throws JSONException {
        if(validar()){
            try{

                View view=getView();

                if (view!=null) {

                    EditText campoCantidad = view.findViewById(R.id.campoCantidadProducto);
                    new CarritoModel().agregar(context, String.valueOf(Detalle.getId()), Integer.parseInt(campoCantidad.getText().toString()));
                    Toast.makeText(context, getResources().getString(R.string.producto_agregado), Toast.LENGTH_LONG).show();

                    //Acceso directo para realizar el pedido
                    irCarrito();
                }
            }catch (SQLiteException e) {
                Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when sePuedeHacerPedido returns an empty string, the product id is
     * positive and the quantity passes the stock checks; each failure shows a toast with its
     * message. With no view, no check runs and true is returned.
     */
    public boolean validar() throws JSONException {
        View view = getView();
        boolean retorno = true;
        String error ="";

        if (view != null) {
            EditText campoDisponible = view.findViewById(R.id.campoDisponibleProducto);
            EditText campoCantidad = view.findViewById(R.id.campoCantidadProducto);

            // A non-empty string from sePuedeHacerPedido is itself the error shown in the toast.
            if((error = new CarritoModel().sePuedeHacerPedido(context)).equals("")){
                if(Detalle.getId() <= 0){
                    error = getResources().getString(R.string.seleccionar_producto);
                    retorno = false;
                }else{
                    int disponible = Integer.parseInt(campoDisponible.getText().toString());
                    int cantidad = 0;

                    if (!campoCantidad.getText().toString().equals("")) {
                        cantidad = Integer.parseInt(campoCantidad.getText().toString());
                    }

                    // Checks run in order and stop at the first failure. Example with
                    // General.agotado false: available 5 and quantity 7 fails the last check, and
                    // available 0 fails the first whatever the quantity. With agotado true only
                    // the empty and non-positive quantity checks apply.
                    if (disponible <= 0 && !General.agotado) {
                        error = "\n" + getResources().getString(R.string.producto_no_disponible);
                        retorno = false;
                    }else
                    if (campoCantidad.getText().toString().equals("")) {
                        error = "\n" + getResources().getString(R.string.escribir_cantidad);
                        retorno = false;
                    }else
                    if (cantidad <= 0) {
                        // A zero or negative quantity fails with an empty message, so the toast
                        // shows no text.
                        error = "";
                        retorno = false;
                    }else
                    if (cantidad > disponible && !General.agotado) {
                        error = "\n" + getResources().getString(R.string.escribir_cantidad_disponible);
                        retorno = false;
                    }
                }
            }else{
                retorno = false;
            }

            if (retorno == false) {
                Toast.makeText(context, error,Toast.LENGTH_LONG).show();
            }
        }
        return retorno;
    }
}
