/*
 * Exercises the cart model and its screens against the seeded backend. Quantities added twice to
 * one product merge into a single line. Once the cart total passes the client's limit plus what
 * the client owes, adds from the list, its context menu and the detail are refused with a toast.
 * The cart screen lists items, removes them, empties the cart and moves on to the order.
 * sePuedeHacerPedido is checked against the overdue-invoice and credit rules, and totals follow
 * the price tier of the selected client. The carrito field reads the same cart that the screens
 * change, through the context.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.Limites;
import norverio.asoftventas.modulo.Carrito.CarritoFragment;
import norverio.asoftventas.modulo.Pedidos.PedidoFragment;
import norverio.asoftventas.modulo.Productos.DetalleProductoFragment;
import norverio.asoftventas.modulo.Productos.ProductosFragment;

/** Adding to the cart and its rules, the cart screen, and the cart totals. */
public class CarritoTest extends PortadaBase {

    private final CarritoModel carrito = new CarritoModel();

    /**
     * Compares the model's subtotal, tax and total with the expected amounts within 1e-9, which
     * absorbs the rounding of doubles.
     */
    private void totales(double subtotal, double impuesto, double total) {
        assertEquals(subtotal, carrito.getSubTotal(ctx), 1e-9);
        assertEquals(impuesto, carrito.getImpuesto(ctx), 1e-9);
        assertEquals(total, carrito.getTotal(ctx), 1e-9);
    }

    /** The quantity dialog the list opens: type the amount and press Agregar. */
    private void cantidad(String n) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        ((EditText) dialogo.findViewById(R.id.campoCantidadPedida)).setText(n);
        // The positive button adds the typed amount. Idling the main looper lets the toast post
        // before its text is read.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.producto_agregado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agregarDesdeListaYDetalleHastaPasarElCredito() throws Exception {
        entrarYSincronizar();               // server limits: credit on, overdue invoices off
        carrito.seleccionarCliente(ctx, "13");   // Luis: tipo 2, limit 800, owes 80
        abrirPortada();
        ir(R.id.menu_item_productos);
        ListView l = lista(R.id.listadoProducto, 4);
        fila(l, 3).findViewById(R.id.action_add).performClick();   // Refresco, 1.40 for tipo 2, tax 16 %
        cantidad("10");
        fila(l, 3).findViewById(R.id.action_add).performClick();
        cantidad("5");
        // The two adds merge into one line of 15. Subtotal 15 x 1.40 = 21.00, tax 0.16 x 21.00 =
        // 3.36, total 24.36.
        assertEquals(1, carrito.getItems(ctx).size());
        assertEquals(15, carrito.getItems(ctx).get(0).getCantidad());
        totales(21.0, 3.36, 24.36);

        tocar(l, 2);   // Queso blanco, 6.20 for tipo 2, no tax
        EditText campo = actual().getView().findViewById(R.id.campoCantidadProducto);
        // Adding 150 x 6.20 = 930.00 of untaxed cheese raises the subtotal to 951.00 and the total
        // to 954.36, well past the 880 Luis may reach.
        campo.setText("150");
        menu(R.id.botonAgregar);
        assertEquals(ctx.getString(R.string.producto_agregado), ShadowToast.getTextOfLatestToast());
        // A successful add from the detail moves on to the cart screen.
        assertTrue(actual() instanceof CarritoFragment);
        totales(951.0, 3.36, 954.36);   // now above 80 + 800

        menu(R.id.action_listado_producto);
        assertTrue(actual() instanceof ProductosFragment);
        l = lista(R.id.listadoProducto, 4);
        // With the cart over the limit, the context menu's add is refused before any quantity
        // dialog opens.
        menuContextual(R.id.menu_agregar_orden, 0);
        assertEquals(ctx.getString(R.string.msg_excede_credito_disponible), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream()     // no quantity dialog
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.campoCantidadPedida) != null));

        tocar(l, 0);
        assertTrue(actual() instanceof DetalleProductoFragment);
        ((EditText) actual().getView().findViewById(R.id.campoCantidadProducto)).setText("1");
        menu(R.id.botonAgregar);
        assertEquals(ctx.getString(R.string.msg_excede_credito_disponible), ShadowToast.getTextOfLatestToast());
        // A refused add keeps the detail on screen and leaves the cart at its two lines.
        assertTrue(actual() instanceof DetalleProductoFragment);
        assertEquals(2, carrito.getItems(ctx).size());
    }

    @Test
    public void carritoMuestraQuitaVaciaYPasaAlPedido() throws Exception {
        entrarYSincronizar();
        // Products go straight into the model before any screen opens. With no client selected,
        // row 0 shows product 101, the cola at 1.50.
        carrito.agregar(ctx, "101", 2);
        carrito.agregar(ctx, "201", 4);
        abrirPortada();
        ir(R.id.menu_item_productos);
        menu(R.id.action_mostrar_carrito);
        assertTrue(actual() instanceof CarritoFragment);
        ListView l = lista(R.id.listadoCarrito, 2);
        assertEquals("2", texto(fila(l, 0), R.id.listadoProductoCantidad));
        assertEquals("Refresco de cola 1,5 l", texto(fila(l, 0), R.id.listadoProductoNombre));
        assertEquals("BEB-001", texto(fila(l, 0), R.id.listadoProductoModelo));
        assertEquals(General.formatAmount(ctx, 1.5), texto(fila(l, 0), R.id.listadoProductoPrecio));

        // Removing row 0 leaves only VIV-001 x 4 at 1.20, which is 4.80 with no tax.
        menuContextual(R.id.action_eliminar_item_carrito, 0);
        l = lista(R.id.listadoCarrito, 1);
        assertEquals("VIV-001", texto(fila(l, 0), R.id.listadoProductoModelo));
        totales(4.8, 0, 4.8);

        // With a line left, placing the order opens the order screen, and back returns to the same
        // cart.
        menu(R.id.action_realizar_pedido);
        assertTrue(actual() instanceof PedidoFragment);
        portada.onBackPressed();
        lista(R.id.listadoCarrito, 1);

        menu(R.id.action_vaciar_carrito);
        lista(R.id.listadoCarrito, 0);
        totales(0, 0, 0);
        // With the cart empty, placing the order stays on the cart screen.
        menu(R.id.action_realizar_pedido);
        assertTrue(actual() instanceof CarritoFragment);
    }

    @Test
    public void sePuedeHacerPedidoMiraVencidasYCredito() throws Exception {
        // The server limits turn on both the credit rule and the overdue-invoice rule before the
        // sync stores them.
        backend.setConfiguracion("limites", Map.of("credito", true, "tolerancia", false, "facturas", true));
        entrarYSincronizar();
        String vencidas = ctx.getString(R.string.msg_facturas_vencidas);
        String credito = ctx.getString(R.string.msg_excede_credito_disponible);
        assertEquals("", carrito.sePuedeHacerPedido(ctx));    // no client chosen: header "0"

        carrito.seleccionarCliente(ctx, "12");                // Ana has invoice 100234 overdue
        assertEquals(vencidas, carrito.sePuedeHacerPedido(ctx));
        carrito.seleccionarCliente(ctx, "13");                // Luis has none; the rule counts every client's
        // The literal pins the wording of msg_facturas_vencidas, which Luis also gets because
        // Ana's invoice is still unpaid.
        assertEquals("Hay facturas vencidas por cobrar", carrito.sePuedeHacerPedido(ctx));

        // The limits are changed on the loaded configuration. sePuedeHacerPedido sees each change
        // without a new sync.
        Limites limites = Configuracion.GetInstance(ctx).getLimites();
        limites.setFacturas(false);
        carrito.seleccionarCliente(ctx, "14");                // Bodega: limit 0, owes 45.50
        carrito.agregar(ctx, "102", 75);                      // 75 x 0.50 + 16 % = 43.50
        assertEquals("", carrito.sePuedeHacerPedido(ctx));
        carrito.agregar(ctx, "102", 5);                       // 46.40 > 45.50
        // 80 x 0.50 = 40.00 plus 6.40 tax gives 46.40, over the 45.50 allowed, so the credit
        // message comes back.
        assertEquals(credito, carrito.sePuedeHacerPedido(ctx));
        limites.setCredito(false);
        // With the credit rule off, the same cart passes.
        assertEquals("", carrito.sePuedeHacerPedido(ctx));
    }

    @Test
    public void totalesConImpuestoSiguenAlPrecioDelCliente() throws Exception {
        entrarYSincronizar();
        carrito.agregar(ctx, "101", 10);   // 1.50, tax 16 %
        carrito.agregar(ctx, "201", 5);    // 1.20, no tax
        // With no client selected, the first tier applies: 10 x 1.50 + 5 x 1.20 = 21.00. The tax
        // is 16 % of the 15.00 taxed part, 2.40.
        totales(21.0, 2.4, 23.4);
        carrito.seleccionarCliente(ctx, "13");   // tipo 2: 1.40 and 1.15
        // 10 x 1.40 + 5 x 1.15 = 19.75, and the tax is 0.16 x 14.00 = 2.24.
        totales(19.75, 2.24, 21.99);
        carrito.seleccionarCliente(ctx, "14");   // tipo 3: 1.30 and 1.10
        // 10 x 1.30 + 5 x 1.10 = 18.50, and the tax is 0.16 x 13.00 = 2.08.
        totales(18.5, 2.08, 20.58);
        carrito.vaciar(ctx, false, false);
        totales(0, 0, 0);
        // Once emptied, the cart reports no quantity, so cantidad returns false.
        assertFalse(carrito.cantidad(ctx));
    }
}
