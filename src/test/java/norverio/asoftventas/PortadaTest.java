/*
 * Drives the home activity through the PortadaBase helpers: each test logs in first with entrar or
 * entrarYSincronizar, opens PortadaActivity, then acts on its buttons, drawer or lifecycle and
 * checks what it shows or starts. A manual sync is started by the screen but run by the test,
 * which captures the SyncManualService intent and passes it to sincronizar, so dialogs and totals
 * are checked once that call returns. The background SyncService is built by hand with
 * Robolectric, and ActivityManager's running-service list is set to match, because the stop
 * button's label follows that list.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import norverio.asoftventas.modulo.Categorias.CategoriasFragment;
import norverio.asoftventas.modulo.Clientes.ClientesFragment;
import norverio.asoftventas.modulo.Cobros.CobroFragment;
import norverio.asoftventas.modulo.CuentasXPagar.CuentasXPagarFragment;
import norverio.asoftventas.modulo.Pedidos.PedidosFragment;
import norverio.asoftventas.modulo.Portada.FragmentPortada;
import norverio.asoftventas.modulo.Productos.ProductosFragment;
import norverio.asoftventas.modulo.help.FragmentHelp;
import norverio.asoftventas.services.SyncService;

/** Home: the dashboard, the manual sync, the background sync button, and the drawer. */
public class PortadaTest extends PortadaBase {

    @Test
    public void portadaMuestraLosTotalesYBotonIniciarSincronizaTodo() throws Exception {
        entrar();   // logged in, first sync skipped: nothing local yet
        View v = abrirPortada().getWindow().getDecorView();
        // Before any sync the totals read zero and each module's sync time reads N/A.
        assertEquals("0", texto(v, R.id.productos_registrados));
        assertEquals("N/A", texto(v, R.id.categorias_sincronizado));

        portada.findViewById(R.id.botonIniciar).performClick();
        // The progress dialog opens on the click and must stay up until the sync run by
        // sincronizar has ended.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent sync = servicioManual();
        assertTrue(sync.getBooleanExtra("forzar_sync", false));
        sincronizar(sync);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", texto(v, R.id.pedido_enviados));      // the order the server holds for vendor 7
        assertEquals("0", texto(v, R.id.pedido_por_enviar));
        assertEquals("0", texto(v, R.id.cobro_enviados));
        assertEquals("0", texto(v, R.id.cobro_por_enviar));
        // These counts match the rows filas() reads in SincronizacionTest after a full sync: 3
        // clients, 5 products, 4 categories.
        assertEquals("3", texto(v, R.id.clientes_registrados));
        assertEquals("5", texto(v, R.id.productos_registrados));
        assertEquals("4", texto(v, R.id.categorias_registrados));
        for (int id : new int[]{R.id.pedido_sincronizado, R.id.cobro_sincronizado, R.id.clientes_sincronizado,
                R.id.productos_sincronizado, R.id.categorias_sincronizado}) {
            // Each module's last sync time must read as yyyy-MM-dd HH:mm:ss; the text itself is
            // the assertion message, so a failure shows what was written.
            assertTrue(texto(v, id), texto(v, id).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }

    @Test
    public void botonDetenerParaYArrancaLaSincronizacionDeFondo() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        Intent arranque = servicioIniciado();   // PortadaActivity.onResume starts it
        assertEquals(SyncService.class.getName(), arranque.getComponent().getClassName());

        // The device runs the service: it announces -CREATE- and makes one pass.
        syncServiceCorriendo(true);
        // startCommand(0, 1) passes no flags and start id 1; the running-service list is set
        // first, since SyncService.isMyServiceRunning consults ActivityManager.
        ServiceController<SyncService> servicio = Robolectric.buildService(SyncService.class, arranque).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        String fin = ctx.getString(R.string.sincronizacion_finalizada);
        // The pass completes asynchronously, so the test polls until the first notification
        // carries the finished text.
        esperar(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && fin.equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
        esperar(() -> !SyncService.onIsRunning());   // the next pass is posted
        TextView botonDetener = portada.findViewById(R.id.botonDetener);
        // While the service is listed as running, the button offers to stop it.
        assertEquals(ctx.getString(R.string.boton_detener_sincronizacion), botonDetener.getText().toString());

        botonDetener.performClick();
        // The click must stop SyncService; the test then mirrors that stop by emptying the running
        // list and destroying the controller itself.
        assertEquals(SyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        syncServiceCorriendo(false);
        servicio.destroy();   // -DESTROY-
        shadowOf(Looper.getMainLooper()).idle();
        // Once the service is destroyed and no longer listed, the label switches back to start.
        assertEquals(ctx.getString(R.string.boton_iniciar_sincronizacion), botonDetener.getText().toString());

        // Once the service is gone, the posted pass no longer runs: no further licence check.
        int comprobaciones = licencias.recibidas().size();
        // idleFor advances the main looper clock by one sync interval, so a posted pass would
        // fire; the sleep leaves time for any work it began, and the licence request count must
        // not grow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(General.getTimeSync(ctx)));
        Thread.sleep(500);
        assertEquals(comprobaciones, licencias.recibidas().size());

        // With the service not running, the same button starts it again.
        botonDetener.performClick();
        assertEquals(SyncService.class.getName(), servicioIniciado().getComponent().getClassName());
    }

    @Test
    public void menuLateralAbreCadaPantallaYMuestraAlVendedor() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        View cabecera = ((NavigationView) portada.findViewById(R.id.navigation)).getHeaderView(0);
        // The drawer header shows the logged-in vendor's name and email.
        assertEquals("Carlos Rojas", texto(cabecera, R.id.menuHeaderUser));
        assertEquals("carlos.rojas@ventas.example", texto(cabecera, R.id.menuHeaderEmail));
        assertTrue(actual() instanceof FragmentPortada);

        // Map.of fixes no iteration order, so every entry is checked on its own and home is just
        // one more target, not necessarily the last.
        Map<Integer, Class<?>> pantallas = Map.of(
                R.id.menu_item_categories, CategoriasFragment.class,
                R.id.menu_item_productos, ProductosFragment.class,
                R.id.menu_item_clientes, ClientesFragment.class,
                R.id.menu_item_pedidos, PedidosFragment.class,
                R.id.menu_item_cobros, CobroFragment.class,
                R.id.menu_item_cxc, CuentasXPagarFragment.class,
                R.id.menu_item_home, FragmentPortada.class);
        for (Map.Entry<Integer, Class<?>> p : pantallas.entrySet()) {
            assertEquals(p.getValue(), ir(p.getKey()).getClass());
        }
        // Help does not replace the content frame: its drawer item starts an activity, checked
        // through the next started intent.
        ir(R.id.menu_item_help);
        iniciada(FragmentHelp.class);
    }

    @Test
    public void sincronizacionQueTerminaConLaPantallaEnPausaCierraElDialogo() throws Exception {
        entrar();
        abrirPortada();
        // The dialog opened by the start button must close even though the sync ends while the
        // activity is paused.
        portada.findViewById(R.id.botonIniciar).performClick();
        sincronizarEnPausa();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ayudaDelMenuNoSeReabreAlGirar() throws Exception {
        entrar();
        abrirPortada();
        ir(R.id.menu_item_help);
        iniciada(FragmentHelp.class);
        while (siguiente(portada) != null) ;   // the screens the login opened
        // After recreate the frame shows the home screen and no pending start remains, so help was
        // not started again.
        controlador.recreate();
        portada = controlador.get();
        assertTrue(actual() instanceof FragmentPortada);
        assertNull(siguiente(portada));
    }
}
