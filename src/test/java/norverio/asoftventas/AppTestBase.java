package norverio.asoftventas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Licencias;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.modulo.Login.LoginActivity;
import norverio.asoftventas.services.SyncManualService;

/**
 * Starts the backend replacement and the licence stand-in of stubs/ for each test, and begins
 * behind the licence: a device that holds a licence and the server settings in config.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String USUARIO = "vendedor1";
    public static final String CLAVE = "clave123";

    protected Backend backend;
    protected Licencias licencias;
    protected Context ctx;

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

    @Before
    public void arrancarServidores() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The app keeps one database helper per process; each test has a new app and database.
        Field helper = AdminSQLiteOpenHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        backend = new Backend(0);
        licencias = new Licencias(0);
        General.URL_LICENCIA = licencias.getUrlLicencia();
        General.URL_LICENCIA_ACTIVAR = licencias.getUrlLicenciaActivar();
    }

    @After
    public void detenerServidores() {
        backend.detener();
        licencias.detener();
    }

    /** config.json as a licensed device holds it: the licence and the server settings it gave. */
    protected Configuracion licenciar() throws Exception {
        Configuracion conf = Configuracion.GetInstance(ctx, true);
        conf.setLicencia("1111-2222-3333-4444");
        conf.setDataServer(new JSONObject().put("data", new JSONObject().put("prefUrlBase", backend.getUrlBase())));
        conf.Export();
        return Configuracion.GetInstance(ctx, true);
    }

    /** Logs in through the login screen, as the vendor of the seed. */
    protected Configuracion entrar() throws Exception {
        licenciar();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.campoLogin)).setText(USUARIO);
        ((EditText) login.findViewById(R.id.campoClave)).setText(CLAVE);
        login.findViewById(R.id.login).performClick();
        esperar(login::isFinishing);
        return Configuracion.GetInstance(ctx, true);
    }

    /** Logs in and runs the full sync that the first configuration starts. */
    protected Configuracion entrarYSincronizar() throws Exception {
        entrar();
        Intent intent = new Intent(ctx, SyncManualService.class);
        intent.putExtra("forzar_sync", true);
        intent.putExtra("sync_broadcast", true);
        sincronizar(intent);
        return Configuracion.GetInstance(ctx, true);
    }

    /** Runs SyncManualService on the intent a screen started, on this thread. */
    protected void sincronizar(Intent intent) throws Exception {
        SyncManualService service = Robolectric.buildService(SyncManualService.class, intent).create().get();
        Method onHandleIntent = SyncManualService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the last service a screen started (Robolectric only records it). */
    protected Intent servicioIniciado() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The next activity that the given one started. */
    protected Intent siguiente(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Idles the main looper until the condition holds (background threads are real). */
    protected void esperar(BooleanSupplier condicion) throws InterruptedException {
        long fin = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condicion.getAsBoolean());
    }
}
