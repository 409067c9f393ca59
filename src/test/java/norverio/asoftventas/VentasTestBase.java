package norverio.asoftventas;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;

/** Behind the licence and the first sync, in PortadaActivity: drawer, screens, rows and menus. */
public abstract class VentasTestBase extends AppTestBase {

    protected PortadaActivity portada;

    /** Logs in, syncs and opens the home screen as MainActivity does. */
    protected void entrarEnPortada() throws Exception {
        entrarYSincronizar();
        portada = Robolectric.buildActivity(PortadaActivity.class, new Intent().putExtra("opcion", -1)).setup().get();
    }

    /** Picks a drawer item (the screen is shown after the drawer's delay) and returns the screen. */
    protected <T extends Fragment> T abrir(int item, Class<T> clase) throws InterruptedException {
        NavigationView nav = portada.findViewById(R.id.navigation);
        portada.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return pantalla(clase);
    }

    /** Waits until the content frame shows a screen of this class with its view. */
    protected <T extends Fragment> T pantalla(Class<T> clase) throws InterruptedException {
        esperar(() -> clase.isInstance(actual()) && actual().getView() != null);
        return clase.cast(actual());
    }

    protected Fragment actual() {
        return portada.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected void menu(Fragment fragment, int item) {
        fragment.onOptionsItemSelected(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void volver() {
        portada.getSupportFragmentManager().popBackStackImmediate();
    }

    /** The list of a screen once its query came back with n rows (a search may replace the adapter). */
    protected ListView lista(Fragment fragment, int id, int n) throws InterruptedException {
        ListView lista = fragment.getView().findViewById(id);
        esperar(() -> lista.getAdapter() instanceof CursorAdapter && ((CursorAdapter) lista.getAdapter()).getCursor() != null
                && lista.getAdapter().getCount() == n);
        return lista;
    }

    /** The row view the adapter draws at a position. */
    protected View fila(ListView lista, int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /** The text of one field of every row. */
    protected List<String> columna(ListView lista, int id) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            textos.add(((TextView) fila(lista, i).findViewById(id)).getText().toString());
        }
        return textos;
    }

    protected void tocar(ListView lista, int posicion) {
        lista.performItemClick(fila(lista, posicion), posicion, lista.getAdapter().getItemId(posicion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String texto(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Runs the manual sync a screen started (the background SyncService is skipped). */
    protected void sincronizarLoIniciado() throws Exception {
        Intent intent;
        do {
            intent = servicioIniciado();
        } while (!intent.getComponent().getClassName().equals(SyncManualService.class.getName()));
        sincronizar(intent);
    }

    /** Location allowed, and the device's position. */
    protected void ubicar(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(lat);
        aqui.setLongitude(lng);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
    }

    /** The last started activity of this class (earlier ones, e.g. from the login, are passed over). */
    protected Intent iniciada(Class<?> clase) {
        Intent intent;
        do {
            intent = siguiente(portada);
        } while (intent != null && !intent.getComponent().getClassName().equals(clase.getName()));
        assertNotNull(clase.getSimpleName() + " not started", intent);
        return intent;
    }
}
