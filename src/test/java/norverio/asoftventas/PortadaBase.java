package norverio.asoftventas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;

/** PortadaActivity as the app opens it after login, and the drawer, menus and lists of its screens. */
public abstract class PortadaBase extends AppTestBase {

    protected ActivityController<PortadaActivity> controlador;
    protected PortadaActivity portada;

    /**
     * Robolectric's Spinner.setSelection calls onItemSelected at once; on a device the listener
     * fires after the next layout. This property makes Robolectric behave as the device does.
     */
    @BeforeClass
    public static void spinnerComoEnDispositivo() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinnerRobolectric() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    protected PortadaActivity abrirPortada() {
        controlador = Robolectric.buildActivity(PortadaActivity.class).setup();
        portada = controlador.get();
        shadowOf(Looper.getMainLooper()).idle();
        return portada;
    }

    /** A tap on a drawer item; the screen is swapped once the drawer has closed. */
    protected Fragment ir(int menuItem) {
        NavigationView nav = portada.findViewById(R.id.navigation);
        portada.onNavigationItemSelected(nav.getMenu().findItem(menuItem));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return actual();
    }

    /** The SyncManualService intent a screen started (SyncService starts are skipped). */
    protected Intent servicioManual() {
        Intent intent = servicioIniciado();
        while (!SyncManualService.class.getName().equals(intent.getComponent().getClassName())) intent = servicioIniciado();
        return intent;
    }

    protected Fragment actual() {
        shadowOf(Looper.getMainLooper()).idle();
        return portada.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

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

    /** The list of the current screen once it holds n rows. */
    protected ListView lista(int id, int n) throws InterruptedException {
        esperar(() -> {
            ListView l = portada.findViewById(id);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == n;
        });
        return portada.findViewById(id);
    }

    /** The row view at pos, as the list's adapter draws it. */
    protected View fila(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected void tocarFila(ListView l, int pos) {
        l.performItemClick(fila(l, pos), pos, l.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
