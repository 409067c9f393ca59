/*
 * Walks the order flow through the main screen's fragments. The cart opens PedidoFragment, a
 * client and addresses are picked from their lists, and the draft DetallePedidoFragment shows
 * lines and totals. Saving writes Pedido, PedidoProducto and PedidoTotal rows and empties the
 * cart. Syncs then send saved orders to the inherited backend helper, or hold them while the
 * session has expired; a receive stores the seller's orders with their lines, totals and an
 * acknowledgement. Private helpers build the cart, the draft and the save, so each test reaches
 * them by the same route.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.Modelos.PedidoProducto;
import norverio.asoftventas.Modelos.PedidoTotal;
import norverio.asoftventas.modulo.Carrito.CarritoFragment;
import norverio.asoftventas.modulo.Clientes.ClientesFragment;
import norverio.asoftventas.modulo.Clientes.DireccionesFragment;
import norverio.asoftventas.modulo.Pedidos.DetallePedidoFragment;
import norverio.asoftventas.modulo.Pedidos.PedidoFragment;
import norverio.asoftventas.modulo.Pedidos.PedidosFragment;
import norverio.asoftventas.modulo.Pedidos.SearchOrderActivity;

/** Orders: client and addresses, the draft, save, send, receive, the list, its search and an order's detail. */
public class PedidosTest extends PortadaBase {

    /**
     * These are the address texts the order screens are expected to show. DEPOSITO becomes the
     * client's default once the default flags are swapped.
     */
    private static final String PRINCIPAL = "Av. Principal de Los Palos Grandes, local 3, Caracas, Miranda, Venezuela";
    private static final String DEPOSITO = "Calle 4, galpón 12, Guarenas, Miranda, Venezuela";

    /** Two of product 101 in the cart, then the order screen as the cart opens it. */
    private PedidoFragment abrirPedido() throws Exception {
        // Two units of product 101 go into the cart first, so the cart screen has a line to turn
        // into an order.
        new CarritoModel().agregar(ctx, "101", 2);
        ir(R.id.menu_item_productos);
        menu(R.id.action_mostrar_carrito);
        pantalla(CarritoFragment.class);
        menu(R.id.action_realizar_pedido);
        return pantalla(PedidoFragment.class);
    }

    /** The draft of an order for the client, as PedidoFragment opens it. */
    private DetallePedidoFragment borrador(String cliente) throws Exception {
        // The client is chosen on the cart header before the order screen opens. The test waits
        // for the client field to fill before asking for a draft, because an empty client field
        // blocks the draft.
        new CarritoModel().seleccionarCliente(ctx, cliente);
        PedidoFragment pedido = abrirPedido();
        esperar(() -> !texto(pedido.getView(), R.id.campoSeleccionCliente).isEmpty());
        menu(R.id.action_crear_pedido);
        return pantalla(DetallePedidoFragment.class);
    }

    /** Saves the draft on screen from its menu and confirms; the order list follows. */
    private void guardar() throws Exception {
        menu(R.id.action_crear_pedido);
        // The latest alert dialog is the save confirmation. Its positive button saves, and idling
        // the looper lets the screen move on to the order list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pantalla(PedidosFragment.class);
    }

    /**
     * Maps each total class, such as ot_subtotal, to its value for one order; if a class repeats,
     * its last value is kept.
     */
    private Map<String, Double> totales(int pedido) {
        Map<String, Double> totales = new HashMap<>();
        for (PedidoTotal t : new PedidoTotal().getAll(ctx, String.valueOf(pedido))) totales.put(t.getClase(), t.getValue());
        return totales;
    }

    /**
     * Looks up the order the backend received by its app id, reading id_app through Number so any
     * numeric type matches. Returns null when the order was not sent.
     */
    private Map<String, Object> enBackend(int idApp) {
        for (Map<String, Object> p : backend.pedidos()) if (((Number) p.get("id_app")).intValue() == idApp) return p;
        return null;
    }

    /**
     * String.valueOf gives the text null when the field has no error.
     */
    private String error(PedidoFragment pedido, int campo) {
        return String.valueOf(((TextView) pedido.getView().findViewById(campo)).getError());
    }

    /** The stored date of an order as the screens show it. */
    private String fechaMostrada(String id) {
        // Loads the order by id and converts its stored date from General.formatoFechaLarga to
        // General.formatoFechaCorta.
        Pedido pedido = new Pedido();
        pedido.buscar(pedido.query(ctx, id), true);
        return General.getFecha(pedido.getFecha(), General.formatoFechaLarga, General.formatoFechaCorta);
    }

    private List<Integer> iconos(ListView lista) {
        List<Integer> iconos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row's sent icon is identified by the resource id its drawable was created from,
            // so the result compares directly with R.drawable constants.
            iconos.add(shadowOf(((ImageView) fila(lista, i).findViewById(R.id.enviado)).getDrawable()).getCreatedFromResId());
        }
        return iconos;
    }

    @Test
    public void eligeElClienteYOtraDireccionDeEnvio() throws Exception {
        entrarYSincronizar();
        // Ana's default address becomes her second row, the depot
        SQLiteDatabase db = General.openDatabase(ctx).getWritableDatabase();
        // One ContentValues is reused for both updates: the call for row 5 clears the default
        // flag, and the call for row 6 sets it.
        ContentValues defecto = new ContentValues();
        defecto.put(Direccion.COLUMN_DEFECTO, 0);
        Direccion.Update(db, defecto, 5, null, null);
        defecto.put(Direccion.COLUMN_DEFECTO, 1);
        Direccion.Update(db, defecto, 6, null, null);
        abrirPortada();
        PedidoFragment pedido = abrirPedido();
        pedido.getView().findViewById(R.id.botonSeleccionCliente).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pantalla(ClientesFragment.class);
        // Touching the first of three clients returns to PedidoFragment with both shipping and
        // billing set to the client's new default.
        tocar(lista(R.id.listadoCliente, 3), 0);
        View conCliente = pantalla(PedidoFragment.class).getView();
        esperar(() -> "Ana".equals(texto(conCliente, R.id.campoSeleccionCliente)));
        assertEquals(DEPOSITO, texto(conCliente, R.id.campoSeleccionEnvio));
        assertEquals(DEPOSITO, texto(conCliente, R.id.campoSeleccionFacturacion));

        // Choosing another shipping address changes only shipping; billing stays on the default.
        conCliente.findViewById(R.id.botonSeleccionDireccionEnvio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pantalla(DireccionesFragment.class);
        tocar(lista(R.id.listadoClienteDirecciones, 2), 0);
        View otraEnvio = pantalla(PedidoFragment.class).getView();
        esperar(() -> PRINCIPAL.equals(texto(otraEnvio, R.id.campoSeleccionEnvio)));
        assertEquals(DEPOSITO, texto(otraEnvio, R.id.campoSeleccionFacturacion));
    }

    @Test
    public void borradorMuestraElCarritoParaElCliente() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        // Subtotal 3.00 for two units of product 101 is 1.50 each. The tax of 0.48 is 16% of 3.00,
        // giving a total of 3.48.
        View borrador = borrador("12").getView();
        assertEquals(List.of("0", "Pendiente", General.getFecha(new Date().getTime(), General.formatoFechaCorta), PRINCIPAL, PRINCIPAL),
                List.of(texto(borrador, R.id.inputPedidoOrden), texto(borrador, R.id.inputPedidoEstado), texto(borrador, R.id.inputPedidoFecha),
                        texto(borrador, R.id.inputPedidoDireccionEnvio), texto(borrador, R.id.inputPedidoDireccionFacturacion)));
        assertEquals(List.of("Bs. 3.00", "Bs. 0.48", "Bs. 3.48"), List.of(texto(borrador, R.id.inputPedidoSubTotal),
                texto(borrador, R.id.inputPedidoImpuesto), texto(borrador, R.id.inputPedidoTotal)));
        ListView lineas = borrador.findViewById(R.id.listadoItemsPedido);
        assertEquals(List.of("Refresco de cola 1,5 l"), columna(lineas, R.id.item_producto));
        assertEquals(List.of("2"), columna(lineas, R.id.item_cantidad));
    }

    @Test
    public void sinClienteNiDireccionesNoAbreElBorrador() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        PedidoFragment pedido = abrirPedido();
        // Without a client, creating a draft sets errors on the client field and both address
        // fields, and the screen stays on PedidoFragment.
        menu(R.id.action_crear_pedido);
        assertEquals(List.of(ctx.getString(R.string.seleccionar_cliente), ctx.getString(R.string.seleccionar_direccion_envio_cliente),
                ctx.getString(R.string.seleccionar_direccion_facturacion_cliente)), List.of(error(pedido, R.id.campoSeleccionCliente),
                error(pedido, R.id.campoSeleccionEnvio), error(pedido, R.id.campoSeleccionFacturacion)));
        assertTrue(actual() instanceof PedidoFragment);

        // and with no vendor code stored either: the user is told to sync, and still no draft
        Configuracion.GetInstance(ctx).setPrefCodVendedor("");
        menu(R.id.action_crear_pedido);
        assertEquals(ctx.getString(R.string.sincronizar_usuario), ShadowToast.getTextOfLatestToast());
        assertTrue(actual() instanceof PedidoFragment);
    }

    @Test
    public void sinCodigoDeVendedorElPedidoNoSeGuarda() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        // With the seller code cleared before the draft, confirming the save writes no order,
        // keeps the cart and stays on the draft.
        Configuracion.GetInstance(ctx).setPrefCodVendedor("");
        borrador("12");
        menu(R.id.action_crear_pedido);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new Pedido().getPorEnviar(ctx).isEmpty());
        assertTrue(new CarritoModel().cantidad(ctx));
        assertTrue(actual() instanceof DetallePedidoFragment);
    }

    @Test
    public void elDialogoDeLaSincronizacionSeCierraTrasPausaYRotacion() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        sincronizarConPausaYRotacion(R.id.menu_item_pedidos, R.id.listadoPedido, 1);
    }

    @Test
    public void guardaElPedidoConSusLineasTotalesYPosicion() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        borrador("12");
        // The position set by ubicar before saving is stored as the order's latitude and
        // longitude.
        ubicar(10.5, -66.85);
        guardar();
        assertEquals(ctx.getString(R.string.pedido_agregado), ShadowToast.getTextOfLatestToast());

        // getPorEnviar lists saved orders that are not yet sent, and the new one has enviado 0.
        // Its stored address holds only the street part of PRINCIPAL.
        Pedido guardado = new Pedido().getPorEnviar(ctx).get(0);
        assertEquals(List.of(12, 7, 0), List.of(guardado.getCliente().getId(), guardado.getVendedor(), guardado.getEnviado()));
        assertEquals("Av. Principal de Los Palos Grandes, local 3", guardado.getEnvio().getDireccion());
        assertEquals(10.5, guardado.getLat(), 0);
        assertEquals(-66.85, guardado.getLng(), 0);
        List<PedidoProducto> lineas = new PedidoProducto().getAll(ctx, String.valueOf(guardado.getId()));
        assertEquals(1, lineas.size());
        assertEquals(List.of(101, 2), List.of(lineas.get(0).getProducts_id(), lineas.get(0).getProducts_quantity()));
        // Totals are saved under three classes with the same 3.00, 0.48 and 3.48 the draft showed.
        // The cart is then emptied and its client reset to 0.
        assertEquals(Map.of("ot_subtotal", 3.0, "ot_tax", 0.48, "ot_total", 3.48), totales(guardado.getId()));
        assertFalse(new CarritoModel().cantidad(ctx));
        assertEquals(0, new CarritoModel().buscarEncabezado(ctx).getCliente());

        // The list shows the received order, marked sent, and the new one, marked pending.
        ListView lista = lista(R.id.listadoPedido, 2);
        assertEquals(List.of(R.drawable.enviado, R.drawable.por_enviar), iconos(lista));
    }

    @Test
    public void sinUbicacionSeGuardaSinPosicion() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        borrador("12");
        guardar();
        // Without a position the latitude stays 0.0, but all three totals are still saved.
        Pedido guardado = new Pedido().getPorEnviar(ctx).get(0);
        assertEquals(0.0, guardado.getLat(), 0);
        assertEquals(3, totales(guardado.getId()).size());
    }

    @Test
    public void laSincronizacionDePedidosEnviaElGuardado() throws Exception {
        entrarYSincronizar();
        // A company name with '&' is put on address row 5, to check that it reaches the backend
        // unaltered as delivery_company.
        ContentValues compania = new ContentValues();
        compania.put(Direccion.COLUMN_COMPANIA, "Abastos Ana & Hijos");
        Direccion.Update(General.openDatabase(ctx).getWritableDatabase(), compania, 5, null, null);
        abrirPortada();
        ubicar(10.5, -66.85);
        borrador("12");
        guardar();
        int id = new Pedido().getPorEnviar(ctx).get(0).getId();
        menu(R.id.action_sincronizar);
        sincronizar(servicioManual());

        Map<String, Object> enviado = enBackend(id);
        assertEquals(List.of(7, 12, "Pendiente", 3.48, 10.5), List.of(enviado.get("vendedor"), enviado.get("customers_id"),
                enviado.get("orders_status"), enviado.get("total"), enviado.get("lat")));
        assertEquals(1, ((List<?>) enviado.get("items")).size());
        assertEquals("Abastos Ana & Hijos", enviado.get("delivery_company"));
        assertTrue(new Pedido().getPorEnviar(ctx).isEmpty());
    }

    @Test
    public void conLaSesionVencidaElPedidoEsperaALaSiguienteSincronizacion() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        borrador("12");
        guardar();
        int id = new Pedido().getPorEnviar(ctx).get(0).getId();
        // With the tokens expired, this sync sends nothing, and two logins are counted by then.
        // The next manual sync delivers the order and leaves nothing unsent.
        backend.expirarTokens();
        menu(R.id.action_sincronizar);
        sincronizar(servicioManual());
        assertNull(enBackend(id));
        assertEquals(2, backend.logins());

        menu(R.id.action_sincronizar);
        sincronizar(servicioManual());
        assertTrue(enBackend(id) != null);
        assertTrue(new Pedido().getPorEnviar(ctx).isEmpty());
    }

    @Test
    public void recibeLosPedidosDelVendedorConSusLineasYTotales() throws Exception {
        entrarYSincronizar();
        // The first sync already stored order 1 from the backend with sent flag 1, state Procesado
        // and two lines. Its totals are 21.0 + 2.4 = 23.4. The backend also got one
        // acknowledgement for remote order 901 setting sync to 0.
        Pedido recibido = new Pedido();
        recibido.buscar(recibido.query(ctx, "1"), true);
        assertEquals(List.of(12, 7, 1), List.of(recibido.getCliente().getId(), recibido.getVendedor(), recibido.getEnviado()));
        assertEquals(List.of("Procesado", "2026-12-15 09:30:00"), List.of(recibido.getEstado(), recibido.getFecha()));
        List<PedidoProducto> lineas = new PedidoProducto().getAll(ctx, "1");
        assertEquals(List.of(101, 201), List.of(lineas.get(0).getProducts_id(), lineas.get(1).getProducts_id()));
        assertEquals(List.of(10, 5), List.of(lineas.get(0).getProducts_quantity(), lineas.get(1).getProducts_quantity()));
        assertEquals(Map.of("ot_subtotal", 21.0, "ot_tax", 2.4, "ot_total", 23.4), totales(1));
        Map<String, Object> acuse = backend.acuses().get(0);
        assertEquals(List.of("901", "sync", "0"), List.of(acuse.get("orders_id"), acuse.get("campo"), acuse.get("valor")));

        // A receive refused with 401 leaves the last date of the good one.
        String fecha = Configuracion.GetInstance(ctx, true).getPrefUrlPedidoLastDate();
        backend.expirarTokens();
        sincronizar(sincronizacionDe("pedidos"));
        assertEquals(fecha, Configuracion.GetInstance(ctx, true).getPrefUrlPedidoLastDate());
    }

    @Test
    public void listaBuscaYMuestraElDetalle() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        // A saved order for client 13 joins the received one, so the list has two rows, with the
        // received order first.
        borrador("13");
        guardar();
        ListView lista = lista(R.id.listadoPedido, 2);
        assertEquals(List.of("Ana", "Luis"), columna(lista, R.id.clientePedido));
        assertEquals(List.of("Bs. 23.40", "Bs. 3.25"), columna(lista, R.id.totalPedido));
        assertEquals(List.of(fechaMostrada("1"), fechaMostrada("2")), columna(lista, R.id.fechaPedido));
        assertEquals(List.of(R.drawable.enviado, R.drawable.por_enviar), iconos(lista));

        // The search button opens SearchOrderActivity, and the typed prefix narrows the list to
        // the one matching client.
        pantalla(PedidosFragment.class).getView().findViewById(R.id.fab).performClick();
        buscar(SearchOrderActivity.class, "Lu");
        ListView encontrados = lista(R.id.listadoPedido, 1);
        assertEquals(List.of("Luis"), columna(encontrados, R.id.clientePedido));

        // the orders table changes (Luis's order is sent): the list keeps the search
        Cursor antes = ((CursorAdapter) encontrados.getAdapter()).getCursor();
        // Update on a Pedido holding only id 2 changes the orders table. A cursor that differs by
        // identity proves the list requeried, and the filter must still hold.
        Pedido enviado = new Pedido();
        enviado.setId(2);
        enviado.Update(ctx);
        esperar(() -> ((CursorAdapter) encontrados.getAdapter()).getCursor() != antes);
        assertEquals(List.of("Luis"), columna(encontrados, R.id.clientePedido));

        // Opening the match shows the detail. The looper is advanced 200 ms before the tabs are
        // read; tab1 is current and tab2 exists. Totals read 2.80 + 0.45 = 3.25.
        tocar(encontrados, 0);
        View detalle = pantalla(DetallePedidoFragment.class).getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TabHost pestanas = detalle.findViewById(android.R.id.tabhost);
        assertEquals("tab1", pestanas.getCurrentTabTag());
        assertNotNull(shadowOf(pestanas).getSpecByTag("tab2"));
        assertEquals(List.of("2", "Pendiente", fechaMostrada("2"), "Calle Bolívar 45, Maracay, Aragua, Venezuela"),
                List.of(texto(detalle, R.id.inputPedidoOrden), texto(detalle, R.id.inputPedidoEstado), texto(detalle, R.id.inputPedidoFecha),
                        texto(detalle, R.id.inputPedidoDireccionFacturacion)));
        assertEquals(List.of("Bs. 2.80", "Bs. 0.45", "Bs. 3.25"), List.of(texto(detalle, R.id.inputPedidoSubTotal),
                texto(detalle, R.id.inputPedidoImpuesto), texto(detalle, R.id.inputPedidoTotal)));
        assertEquals(List.of("2"), columna(detalle.findViewById(R.id.listadoItemsPedido), R.id.item_cantidad));
    }
}
