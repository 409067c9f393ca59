package norverio.asoftventas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.Modelos.Encabezado;
import norverio.asoftventas.modulo.Clientes.ClientesFragment;
import norverio.asoftventas.modulo.Clientes.DireccionesFragment;
import norverio.asoftventas.modulo.Clientes.ProfileFragment;
import norverio.asoftventas.modulo.Clientes.SearchClientActivity;
import norverio.asoftventas.modulo.Cobros.CobroFragment;
import norverio.asoftventas.modulo.Cobros.CrearCobroFragment;
import norverio.asoftventas.modulo.CuentasXPagar.CuentasXPagarFragment;
import norverio.asoftventas.modulo.Pedidos.PedidosFragment;
import norverio.asoftventas.modulo.Productos.ProductosFragment;

/** Clients: the list and its search, the profile with the position upload, addresses, the list's menu. */
public class ClientesTest extends VentasTestBase {

    private ListView clientes(ClientesFragment fragment, int n) throws InterruptedException {
        return lista(fragment, R.id.listadoCliente, n);
    }

    /** Picks an item of the list's context menu on the second client (Luis, id 13). */
    private void accionSobreLuis(int item) throws InterruptedException {
        ClientesFragment fragment = abrir(R.id.menu_item_clientes, ClientesFragment.class);
        ListView lista = clientes(fragment, 3);
        fragment.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(fila(lista, 1), 1, 13);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaLosActivosYBuscaPorNombre() throws Exception {
        entrarEnPortada();
        ContentValues inactivo = new ContentValues();
        inactivo.put("estado", 0);
        ctx.getContentResolver().update(AsoftventasContentProvider.getUri(203).appendPath("14").build(), inactivo, null, null);

        ClientesFragment fragment = abrir(R.id.menu_item_clientes, ClientesFragment.class);
        assertEquals(List.of("Ana", "Luis"), columna(clientes(fragment, 2), R.id.listadoClienteNombre));

        fragment.getView().findViewById(R.id.fab).performClick();
        Intent pedida = iniciada(SearchClientActivity.class);
        SearchClientActivity busqueda = Robolectric.buildActivity(SearchClientActivity.class, pedida).setup().get();
        ((EditText) busqueda.findViewById(R.id.inputSearch)).setText("Lu");
        busqueda.findViewById(R.id.action_buscar).performClick();
        shadowOf(portada).receiveResult(pedida, shadowOf(busqueda).getResultCode(), shadowOf(busqueda).getResultIntent());
        assertEquals(List.of("Luis"), columna(clientes(fragment, 1), R.id.listadoClienteNombre));
    }

    @Test
    public void perfilGuardaLaPosicionYLaSincronizacionLaSube() throws Exception {
        entrarEnPortada();
        ClientesFragment fragment = abrir(R.id.menu_item_clientes, ClientesFragment.class);
        fila(clientes(fragment, 3), 0).findViewById(R.id.action_view).performClick();
        ProfileFragment perfil = pantalla(ProfileFragment.class);
        assertEquals(List.of("Ana", "Pérez", "ana.perez@correo.example", "1500.0"), List.of(texto(perfil, R.id.profileNombre),
                texto(perfil, R.id.profileApellido), texto(perfil, R.id.profileEmail), texto(perfil, R.id.profileLimiteCredito)));

        ubicar(10.5, -66.85);
        menu(perfil, R.id.action_geoposition);
        assertEquals(ctx.getString(R.string.geoposition_updated_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new Cliente(ctx, "12").getSync());

        volver();
        menu(pantalla(ClientesFragment.class), R.id.action_sincronizar);
        sincronizarLoIniciado();
        assertArrayEquals(new double[]{10.5, -66.85}, backend.posicion(12), 0);
        Cliente ana = new Cliente(ctx, "12");
        assertEquals(0, ana.getSync());
        assertEquals(10.5, ana.getLat(), 0);
    }

    @Test
    public void direccionesDelClienteSoloSeMuestran() throws Exception {
        entrarEnPortada();
        accionSobreLuis(R.id.action_direcciones);
        ListView lista = lista(pantalla(DireccionesFragment.class), R.id.listadoClienteDirecciones, 1);
        assertEquals(List.of("Calle Bolívar 45, Maracay, Aragua, Venezuela"), columna(lista, R.id.listadoDireccion));
        assertNull(lista.getOnItemClickListener());
    }

    /** Luis (13) has one document and no orders or cobros; Ana (12) has the received order and a cobro. */
    @Test
    public void accionesDelMenuDeUnCliente() throws Exception {
        entrarEnPortada();
        Cobro deAna = new Cobro();
        deAna.setCliente(12);
        ctx.getContentResolver().insert(AsoftventasContentProvider.getUri(701).build(), deAna.Insert());
        // Robolectric's Spinner calls onItemSelected inside setSelection, before onCreateLoader made
        // the products' dialog (on a device it comes after the layout).
        ProductosFragment.pDialog = new ProgressDialog(portada);
        accionSobreLuis(R.id.action_crear_pedido);
        pantalla(ProductosFragment.class);
        Encabezado carrito = new CarritoModel().buscarEncabezado(ctx);
        assertArrayEquals(new int[]{13, 7, 7}, new int[]{carrito.getCliente(), carrito.getDireccionEnvio(), carrito.getDireccionFacturacion()});

        accionSobreLuis(R.id.listado_pedidos);
        lista(pantalla(PedidosFragment.class), R.id.listadoPedido, 0);

        accionSobreLuis(R.id.listado_documentos);
        lista(pantalla(CuentasXPagarFragment.class), R.id.listadoDocumentos, 1);

        accionSobreLuis(R.id.crear_cobro);
        assertEquals("Luis", texto(pantalla(CrearCobroFragment.class), R.id.registroNombreCliente));

        accionSobreLuis(R.id.listado_cobro);
        lista(pantalla(CobroFragment.class), R.id.listadoCobro, 0);
    }
}
