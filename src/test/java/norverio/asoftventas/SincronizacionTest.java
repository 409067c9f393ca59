/*
 * Exercises the sync paths outside the home screen's buttons: the first-configuration activity
 * MainActivity opens after login, automatic re-login when the backend rejects an expired token,
 * the product date window, and the licence check of the background SyncService. Each test captures
 * the service intent a screen starts and runs it with sincronizar, then reads the outcome in three
 * ways: the broadcast texts from mensajes, the row counts of six local tables from filas, and
 * Configuracion read through GetInstance(ctx, true). assertInicio follows the MainActivity to
 * PortadaActivity chain that ends both first-configuration paths.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.modulo.Portada.FragmentPortada;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.modulo.PrimeraConfiguracion.PrimeraConfiguracionActivity;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

/** First configuration, automatic re-login after a 401, and the background sync behind the licence. */
public class SincronizacionTest extends PortadaBase {

    /**
     * The order fixes the positions in the filas() strings: [4, 5, 3, 4, 4, 1] reads as categoria
     * 4, producto 5, cliente 3, direcciones 4, documento 4, orders 1.
     */
    private static final String[] TABLAS = {"categoria", "producto", "cliente", "direcciones", "documento", "orders"};

    @Test
    public void primeraConfiguracionSincronizaTodoYAbreInicio() throws Exception {
        entrar();
        PrimeraConfiguracionActivity primera = primeraConfiguracion();
        primera.findViewById(R.id.botonIniciar).performClick();
        // Both buttons are disabled as soon as the sync starts.
        assertFalse(primera.findViewById(R.id.botonIniciar).isEnabled());
        assertFalse(primera.findViewById(R.id.botonSaltar).isEnabled());
        Intent servicio = servicioIniciado();
        assertEquals(SyncManualService.class.getName(), servicio.getComponent().getClassName());

        sincronizar(servicio);
        List<String> textos = mensajes();
        // The step texts are checked as a set, not in sequence; only -END- has a fixed place, as
        // the last broadcast.
        assertTrue(textos.toString(), textos.containsAll(List.of(ctx.getString(R.string.recibiendo_clientes),
                ctx.getString(R.string.sincronizando_pedidos), ctx.getString(R.string.recibiendo_pedidos),
                ctx.getString(R.string.sincronizando_cobros), "Configuración")));
        assertEquals("-END-", textos.get(textos.size() - 1));
        // The progress label keeps the last step's text rather than -END-.
        assertEquals("Configuración", ((TextView) primera.findViewById(R.id.textProgress)).getText().toString());
        assertEquals("[4, 5, 3, 4, 4, 1]", filas().toString());

        Configuracion conf = Configuracion.GetInstance(ctx, true);
        // The initial-sync flag ends at 1 here, the same value the skip path stores.
        assertEquals(1, conf.getPrefSincronizacionInicial());
        assertEquals(3, conf.getBancos().size());
        assertTrue(conf.getLimites().isCredito());
        assertTrue(primera.isFinishing());
        assertInicio(siguiente(primera));
    }

    @Test
    public void elFinDeLaPrimeraSincronizacionLlegaConLaPantallaEnPausa() throws Exception {
        entrar();
        // The same route as primeraConfiguracion, but the controller is kept so the test can drive
        // the lifecycle.
        Intent intent = siguiente(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActivityController<PrimeraConfiguracionActivity> control = Robolectric.buildActivity(PrimeraConfiguracionActivity.class, intent).setup();
        control.get().findViewById(R.id.botonIniciar).performClick();
        // The screen goes to the background before the sync runs, so the end arrives with no
        // visible activity; after start().resume() it must still finish and open MainActivity.
        control.pause().stop();
        sincronizar(servicioIniciado());
        control.start().resume();
        assertTrue(control.get().isFinishing());
        assertInicio(siguiente(control.get()));
    }

    @Test
    public void productosDentroDeSuVentanaNoMuevenLaFecha() throws Exception {
        // The product date stored by the full sync is the baseline.
        String fecha = entrarYSincronizar().getPrefProductoLastDate();
        // With forzar_sync false the date window applies: just after a full sync the products pass
        // is declined with no_sincronizar_productos and the stored date stays.
        sincronizar(sincronizacionDe("productos").putExtra("forzar_sync", false));
        assertTrue(mensajes().contains(ctx.getString(R.string.no_sincronizar_productos)));
        assertEquals(fecha, Configuracion.GetInstance(ctx, true).getPrefProductoLastDate());
    }

    @Test
    public void saltarVaAlInicioSinSincronizar() throws Exception {
        entrar();
        PrimeraConfiguracionActivity primera = primeraConfiguracion();
        primera.findViewById(R.id.botonSaltar).performClick();
        assertTrue(primera.isFinishing());
        // Skipping starts no service and leaves all six tables empty.
        assertNull(servicioIniciado());
        assertEquals(1, Configuracion.GetInstance(ctx, true).getPrefSincronizacionInicial());
        assertEquals("[0, 0, 0, 0, 0, 0]", filas().toString());
        assertInicio(siguiente(primera));
    }

    @Test
    public void tokenVencidoVuelveAEntrarSolo() throws Exception {
        String viejo = entrar().getPrefUsuarioToken();
        String fecha = Configuracion.GetInstance(ctx).getPrefCategoriasLastDate();
        // expirarTokens makes the backend refuse the current token, so this categories pass has to
        // log in again by itself.
        backend.expirarTokens();
        Intent categorias = sincronizacionDe("categorias");
        sincronizar(categorias);

        String nuevo = Configuracion.GetInstance(ctx, true).getPrefUsuarioToken();
        assertEquals(fecha, Configuracion.GetInstance(ctx).getPrefCategoriasLastDate());   // the refused pass is no sync
        // Two logins: the one in entrar and the automatic one.
        assertEquals(2, backend.logins());
        // The renewed token is 32 characters long and differs from the old one.
        assertEquals(32, nuevo.length());
        assertNotEquals(viejo, nuevo);
        // The refused pass stores no categories; they arrive on the next run, which needs no
        // further login.
        assertEquals(0, filas().get(0).intValue());
        sincronizar(categorias);
        assertEquals(4, filas().get(0).intValue());
        assertEquals(2, backend.logins());

        // The stored password no longer works: the server's message shows and the token is kept.
        Configuracion conf = Configuracion.GetInstance(ctx);
        conf.setPrefUsuarioClave("otra");
        // Export stores the changed password, so the automatic login sends otra and is refused.
        conf.Export();
        backend.expirarTokens();
        sincronizar(categorias);
        List<String> textos = mensajes();
        // The server's refusal is the second-last text broadcast.
        assertEquals("Usuario, clave o tipo de usuario incorrectos", textos.get(textos.size() - 2));
        // A failed re-login keeps the previous token.
        assertEquals(nuevo, Configuracion.GetInstance(ctx, true).getPrefUsuarioToken());
    }

    @Test
    public void pasoDeFondoSeSaltaPorLicenciaRechazada() throws Exception {
        entrar();
        abrirPortada();
        // The home activity's onResume started SyncService; its intent is reused for the recording
        // subclass below.
        Intent intent = servicioIniciado();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());

        // A second start while the first pass runs adds no second pass.
        ServiceController<SyncServiceVisto> servicio = Robolectric.buildService(SyncServiceVisto.class, intent).create()
                .startCommand(0, 1).startCommand(0, 2);
        String fin = ctx.getString(R.string.sincronizacion_finalizada);
        // The texts must be, in order: the licence check, the invalid-licence text twice, then the
        // finished text.
        esperar(() -> servicio.get().textos.contains(fin));
        assertEquals(List.of(ctx.getString(R.string.sync_licence), ctx.getString(R.string.license_invalid),
                ctx.getString(R.string.license_invalid), fin), servicio.get().textos);
        // Exactly one request reached the licence endpoint, carrying the configured key, so the
        // second startCommand added no pass.
        assertEquals("[/public/api/licencia licencia=1111-2222-3333-4444]", licencias.recibidas().toString());
        // A rejected licence skips the data sync, so every table stays empty.
        assertEquals("[0, 0, 0, 0, 0, 0]", filas().toString());
        // Notification id 1000 ends with the same finished text.
        Notification aviso = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1000);
        assertEquals(fin, shadowOf(aviso).getContentText().toString());
        servicio.destroy();
    }

    /** SyncService as the app runs it, keeping every text once it is in the notification. */
    public static class SyncServiceVisto extends SyncService {
        /**
         * esperar reads this list while the service may still be adding to it, so it has to allow
         * concurrent reads and writes.
         */
        final List<String> textos = new CopyOnWriteArrayList<>();

        @Override
        protected void notificar(String msg) {
            // super runs first, so a text is recorded only after the notification has shown it.
            super.notificar(msg);
            textos.add(msg);
        }
    }

    private PrimeraConfiguracionActivity primeraConfiguracion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = siguiente(main);
        // After login, the next activity MainActivity starts must be the first configuration.
        assertEquals(PrimeraConfiguracionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrimeraConfiguracionActivity.class, intent).setup().get();
    }

    /** MainActivity, opened by the first configuration, goes on to the home screen. */
    private void assertInicio(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent inicio = siguiente(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        // opcion must be -1, the same extra abrirPortada uses; the default of 0 would fail this
        // check.
        assertEquals(-1, inicio.getIntExtra("opcion", 0));
        portada = Robolectric.buildActivity(PortadaActivity.class, inicio).setup().get();
        assertTrue(actual() instanceof FragmentPortada);
    }

    /** The texts the sync broadcast, in order. */
    private List<String> mensajes() {
        List<String> textos = new ArrayList<>();
        // Each broadcast carries its text in the MSG extra, taken in the order the app sent them.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) textos.add(i.getStringExtra("MSG"));
        return textos;
    }

    private List<Long> filas() {
        SQLiteDatabase db = General.openDatabase(ctx).getReadableDatabase();
        List<Long> filas = new ArrayList<>();
        // queryNumEntries counts every row of each table in the app's own database.
        for (String tabla : TABLAS) filas.add(DatabaseUtils.queryNumEntries(db, tabla));
        return filas;
    }
}
