/*
 * Robolectric tests that drive the client screens of the main activity. Each test first runs
 * entrarYSincronizar and abrirPortada, then navigates with the drawer, the search button, row
 * buttons or the list's context menu, and checks rows, fields and provider data. The clients come
 * from the initial sync: Ana is id 12 and row 0, Luis is 13 and row 1, and a third client is 14.
 * Some data is changed through the UI and some directly through the ContentResolver. The sync
 * tests press the sync menu item, run the captured service intent with sincronizar, then compare
 * the backend with the local rows.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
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
public class ClientesTest extends PortadaBase {

    /** Picks an item of the list's context menu on the second client (Luis, id 13). */
    private void accionSobreLuis(int item) throws InterruptedException {
        ir(R.id.menu_item_clientes);
        // The list holds Ana, Luis and client 14 in that order, so context-menu position 1 is
        // always Luis.
        lista(R.id.listadoCliente, 3);
        menuContextual(item, 1);
    }

    @Test
    public void listaLosActivosYBuscaPorNombre() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        // Setting estado to 0 on client 14 through the provider removes it from the list, which
        // then expects 2 rows instead of 3.
        ContentValues inactivo = new ContentValues();
        inactivo.put("estado", 0);
        ctx.getContentResolver().update(AsoftventasContentProvider.getUri(AsoftventasContentProvider.CLIENTE_ID).appendPath("14").build(), inactivo, null, null);

        ClientesFragment fragment = ir(R.id.menu_item_clientes);
        assertEquals(List.of("Ana", "Luis"), columna(lista(R.id.listadoCliente, 2), R.id.listadoClienteNombre));

        fragment.getView().findViewById(R.id.fab).performClick();
        // "Lu" matches only Luis, so the list shrinks to one row.
        buscar(SearchClientActivity.class, "Lu");
        ListView l = lista(R.id.listadoCliente, 1);
        assertEquals(List.of("Luis"), columna(l, R.id.listadoClienteNombre));

        // A sync changes the clients and the loader reloads: the search stays.
        Cursor buscado = ((CursorAdapter) l.getAdapter()).getCursor();
        // The old cursor is kept so the wait below can tell when the loader has swapped in a new
        // one after the sync. The second assertion then proves the "Lu" filter was reapplied, not
        // dropped.
        menu(R.id.action_sincronizar);
        sincronizar(servicioManual());
        esperar(() -> ((CursorAdapter) l.getAdapter()).getCursor() != buscado);
        assertEquals(List.of("Luis"), columna(l, R.id.listadoClienteNombre));
    }

    @Test
    public void sincronizacionQueTerminaConLaPantallaEnPausaCierraElDialogo() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_clientes);
        menu(R.id.action_sincronizar);
        sincronizarEnPausa();
        // The sync finished while the screen was paused, and the progress dialog must still end up
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void busquedaTrasGirarYVolverUsaUnDialogoDeLaActividadViva() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_clientes);
        lista(R.id.listadoCliente, 3);
        // Going to categories puts the clients screen on the back stack before the activity is
        // recreated. portada is reassigned because the old instance is gone after recreate.
        ir(R.id.menu_item_categories);
        controlador.recreate();
        portada = controlador.get();
        portada.onBackPressed();   // back to the clients, whose loader lived through the rotation
        ClientesFragment clientes = pantalla(ClientesFragment.class);
        clientes.getView().findViewById(R.id.fab).performClick();
        buscar(SearchClientActivity.class, "Lu");
        // The search dialog must belong to the recreated activity, not the destroyed one.
        assertSame(portada, duenoDelDialogo(ShadowDialog.getLatestDialog()));
        assertEquals(List.of("Luis"), columna(lista(R.id.listadoCliente, 1), R.id.listadoClienteNombre));
    }

    @Test
    public void perfilGuardaLaPosicionYLaSincronizacionLaSube() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_clientes);
        // Row 0 is Ana, so her profile opens.
        fila(lista(R.id.listadoCliente, 3), 0).findViewById(R.id.action_view).performClick();
        View perfil = pantalla(ProfileFragment.class).getView();
        assertEquals(List.of("Ana", "Pérez", "ana.perez@correo.example", "1500.0"), List.of(texto(perfil, R.id.profileNombre),
                texto(perfil, R.id.profileApellido), texto(perfil, R.id.profileEmail), texto(perfil, R.id.profileLimiteCredito)));

        // ubicar supplies the position that action_geoposition stores. The client's sync flag
        // becomes 1, marking it for upload.
        ubicar(10.5, -66.85);
        menu(R.id.action_geoposition);
        assertEquals(ctx.getString(R.string.geoposition_updated_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new Cliente(ctx, "12").getSync());

        portada.onBackPressed();
        pantalla(ClientesFragment.class);
        // The sync uploads client 12's position to the backend, then resets the flag to 0 and
        // keeps the latitude locally.
        menu(R.id.action_sincronizar);
        sincronizar(servicioManual());
        assertArrayEquals(new double[]{10.5, -66.85}, backend.posicion(12), 0);
        Cliente ana = new Cliente(ctx, "12");
        assertEquals(0, ana.getSync());
        assertEquals(10.5, ana.getLat(), 0);
    }

    @Test
    public void direccionesDelClienteSoloSeMuestran() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        accionSobreLuis(R.id.action_direcciones);
        pantalla(DireccionesFragment.class);
        ListView lista = lista(R.id.listadoClienteDirecciones, 1);
        assertEquals(List.of("Calle Bolívar 45, Maracay, Aragua, Venezuela"), columna(lista, R.id.listadoDireccion));
        // With no item click listener, the address list is display-only.
        assertNull(lista.getOnItemClickListener());
    }

    /** Luis (13) has one document and no orders or cobros; Ana (12) has the received order and a cobro. */
    @Test
    public void accionesDelMenuDeUnCliente() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        // A cobro for Ana (12) is inserted so that Luis's cobro list showing 0 rows proves the
        // list is filtered by client.
        Cobro deAna = new Cobro();
        deAna.setCliente(12);
        ctx.getContentResolver().insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBROS).build(), deAna.Insert());
        accionSobreLuis(R.id.action_crear_pedido);
        pantalla(ProductosFragment.class);
        Encabezado carrito = new CarritoModel().buscarEncabezado(ctx);
        // The cart header created for Luis takes client 13, and address 7 for both shipping and
        // billing.
        assertArrayEquals(new int[]{13, 7, 7}, new int[]{carrito.getCliente(), carrito.getDireccionEnvio(), carrito.getDireccionFacturacion()});

        accionSobreLuis(R.id.listado_pedidos);
        pantalla(PedidosFragment.class);
        lista(R.id.listadoPedido, 0);

        accionSobreLuis(R.id.listado_documentos);
        pantalla(CuentasXPagarFragment.class);
        lista(R.id.listadoDocumentos, 1);

        accionSobreLuis(R.id.crear_cobro);
        assertEquals("Luis", texto(pantalla(CrearCobroFragment.class).getView(), R.id.registroNombreCliente));

        accionSobreLuis(R.id.listado_cobro);
        pantalla(CobroFragment.class);
        lista(R.id.listadoCobro, 0);
    }
}
