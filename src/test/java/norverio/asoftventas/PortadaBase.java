package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

/** PortadaActivity as MainActivity opens it, and the drawer, menus, lists and searches of its screens. */
public abstract class PortadaBase extends AppTestBase {

    protected ActivityController<PortadaActivity> controlador;
    protected PortadaActivity portada;

    /** PortadaActivity with the intent MainActivity starts it with. */
    protected PortadaActivity abrirPortada() {
        controlador = Robolectric.buildActivity(PortadaActivity.class, new Intent().putExtra("opcion", -1)).setup();
        portada = controlador.get();
        shadowOf(Looper.getMainLooper()).idle();
        return portada;
    }

    /** A tap on a drawer item; the screen is swapped once the drawer has closed. */
    protected <T extends Fragment> T ir(int menuItem) {
        NavigationView nav = portada.findViewById(R.id.navigation);
        portada.onNavigationItemSelected(nav.getMenu().findItem(menuItem));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return actual();
    }

    /** The screen in the content frame. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T actual() {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) portada.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the content frame shows a screen of this class with its view. */
    protected <T extends Fragment> T pantalla(Class<T> clase) throws InterruptedException {
        esperar(() -> clase.isInstance(actual()) && actual().getView() != null);
        return actual();
    }

    /** An item of the options menu, as the activity hands it to itself and its screen. */
    protected void menu(int item) {
        shadowOf(portada).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context menu item picked on row pos of a list. */
    protected void menuContextual(int item, int pos) {
        portada.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, pos, 0);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the current screen once its query came back with n rows (a search may replace the adapter). */
    protected ListView lista(int id, int n) throws InterruptedException {
        esperar(() -> {
            ListView l = portada.findViewById(id);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == n
                    && (!(l.getAdapter() instanceof CursorAdapter) || ((CursorAdapter) l.getAdapter()).getCursor() != null);
        });
        return portada.findViewById(id);
    }

    /** The row view at pos, as the list's adapter draws it. */
    protected View fila(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    /** The text of one field of every row. */
    protected List<String> columna(ListView l, int id) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) textos.add(texto(fila(l, i), id));
        return textos;
    }

    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected void tocar(ListView l, int pos) {
        l.performItemClick(fila(l, pos), pos, l.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text in the search screen the list opened, and hands its answer back. */
    protected void buscar(Class<? extends Activity> pantalla, String texto) {
        ShadowActivity.IntentForResult pedido = shadowOf(portada).getNextStartedActivityForResult();
        assertEquals(pantalla.getName(), pedido.intent.getComponent().getClassName());
        Activity busqueda = Robolectric.buildActivity(pantalla, pedido.intent).setup().get();
        ((EditText) busqueda.findViewById(R.id.inputSearch)).setText(texto);
        busqueda.findViewById(R.id.action_buscar).performClick();
        assertTrue(busqueda.isFinishing());
        shadowOf(portada).receiveResult(pedido.intent, shadowOf(busqueda).getResultCode(), shadowOf(busqueda).getResultIntent());
    }

    /** The activity a screen started next, which must be of this class. */
    protected Intent iniciada(Class<? extends Activity> clase) {
        Intent intent = siguiente(portada);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The SyncManualService intent a screen started (SyncService starts are skipped). */
    protected Intent servicioManual() {
        Intent intent = servicioIniciado();
        while (!SyncManualService.class.getName().equals(intent.getComponent().getClassName())) intent = servicioIniciado();
        return intent;
    }

    /** The intent a screen's sync menu starts for one module. */
    protected Intent sincronizacionDe(String modulo) {
        return new Intent(ctx, SyncManualService.class).putExtra("forzar_sync", true).putExtra("forzar_sync_todos", false)
                .putExtra("forzar_sync_" + modulo, true);
    }

    /** The screen is turned off while the sync it started runs, and on again once the sync has ended. */
    protected void sincronizarEnPausa() throws Exception {
        Intent sync = servicioManual();
        controlador.pause();
        sincronizar(sync);
        controlador.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A screen's sync ends while the screen is off, the screen rotates, and another sync ends after a
     * rotation during it: no dialog of the activity on view stays up after any of them.
     */
    protected void sincronizarConPausaYRotacion(int menuItem, int lista, int filas) throws Exception {
        ir(menuItem);
        lista(lista, filas);
        menu(R.id.action_sincronizar);
        sincronizarEnPausa();
        assertFalse(dialogoVisible());

        controlador.recreate();
        portada = controlador.get();
        lista(lista, filas);
        assertFalse(dialogoVisible());

        // the screen rotates while the sync runs, then the sync ends
        menu(R.id.action_sincronizar);
        Intent sync = servicioManual();
        controlador.recreate();
        portada = controlador.get();
        lista(lista, filas);
        sincronizar(sync);
        assertFalse(dialogoVisible());
    }

    /** A dialog of the activity on screen is up. */
    protected boolean dialogoVisible() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && duenoDelDialogo(d) == portada);
    }

    /** The activity a dialog belongs to. */
    protected static Context duenoDelDialogo(Dialog d) {
        return ((ContextWrapper) d.getContext()).getBaseContext();
    }

    /** Whether ActivityManager lists SyncService as running (SyncService.isMyServiceRunning asks it). */
    protected void syncServiceCorriendo(boolean corriendo) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(ctx, SyncService.class);
        shadowOf(ctx.getSystemService(ActivityManager.class))
                .setServices(corriendo ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Location allowed, and the device's position. */
    protected void ubicar(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(lat);
        aqui.setLongitude(lng);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
    }
}
