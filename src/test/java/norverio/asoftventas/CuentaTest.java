/*
 * Drives the account screens under Robolectric. Each test builds an activity with
 * Robolectric.buildActivity, clicks its buttons, then reads what follows: the next started intent,
 * the preferences held by Configuracion, and the records of the inherited backend helper. Work
 * that finishes asynchronously is awaited through esperar with a condition, or by idling the main
 * looper, before any assertion reads it. The tests cover logging in and clearing the form, the
 * two-step password reset, leaving the reset while a reply is pending, changing the password from
 * the menu header, empty and failing requests, and logoff and exit with their confirmation dialog.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.dialogs.ConfirmDialogFragment;
import norverio.asoftventas.modulo.Login.LoginActivity;
import norverio.asoftventas.modulo.PrimeraConfiguracion.PrimeraConfiguracionActivity;
import norverio.asoftventas.modulo.forgot.ConfirmForgotPasswordActivityFragment;
import norverio.asoftventas.modulo.forgot.ForgotPasswordActivity;
import norverio.asoftventas.modulo.profile.ProfileActivity;
import norverio.asoftventas.services.SyncService;

/** Account: login, forgotten password, own password, logoff and exit. */
public class CuentaTest extends PortadaBase {

    @Test
    public void loginCorrectoClaveErroneaYLimpiar() throws Exception {
        licenciar();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText usuario = login.findViewById(R.id.campoLogin), clave = login.findViewById(R.id.campoClave);

        // An error is set on the password field before cancelling so the test can check that
        // cancel clears it. A cancel that only reset the two texts would leave clave.getError()
        // non-null and fail.
        usuario.setText(USUARIO);
        clave.setText("otra");
        clave.setError("x");
        login.findViewById(R.id.cancel).performClick();
        assertEquals("", usuario.getText().toString());
        assertEquals("", clave.getText().toString());
        assertNull(clave.getError());

        // A wrong password must leave the activity open and the stored token empty. The reply
        // arrives asynchronously, so the toast is awaited before its text is read.
        usuario.setText(USUARIO);
        clave.setText("mala");
        login.findViewById(R.id.login).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario, clave o tipo de usuario incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", Configuracion.GetInstance(ctx, true).getPrefUsuarioToken());

        // With the right password the activity finishes and the login reply is kept in
        // Configuracion: a 32-character token, seller code, seller name, the typed password and
        // the user type.
        clave.setText(CLAVE);
        login.findViewById(R.id.login).performClick();
        esperar(login::isFinishing);
        Configuracion conf = Configuracion.GetInstance(ctx, true);
        assertEquals(32, conf.getPrefUsuarioToken().length());
        assertEquals("7", conf.getPrefCodVendedor());
        assertEquals("Carlos Rojas", conf.getPrefNameVendedor());
        assertEquals(CLAVE, conf.getPrefUsuarioClave());
        assertEquals("1", conf.getPrefTipoUser());
        // Login hands over to MainActivity, which routes on to PrimeraConfiguracionActivity. The
        // router is built from the exact intent login started, so it receives the same extras.
        Intent main = siguiente(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity router = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(PrimeraConfiguracionActivity.class.getName(), siguiente(router).getComponent().getClassName());
    }

    @Test
    public void olvidoDeClaveCodigoErroneoYCorrecto() throws Exception {
        licenciar();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot link starts ForgotPasswordActivity. Building that activity from the intent
        // login produced keeps the handover itself under test.
        login.findViewById(R.id.link_forgot_password).performClick();
        ForgotPasswordActivity olvido = Robolectric.buildActivity(ForgotPasswordActivity.class, siguiente(login)).setup().get();
        escribir(olvido, R.id.field_username, USUARIO);
        olvido.findViewById(R.id.btn_login).performClick();
        // Sending a username swaps the contentFrame fragment for the confirm step. The username
        // field on that step still shows the value typed in the first step.
        esperar(() -> fragmento(olvido) instanceof ConfirmForgotPasswordActivityFragment);
        assertEquals(USUARIO, ((TextView) olvido.findViewById(R.id.field_username)).getText().toString());

        // A wrong code shows a snackbar, keeps the screen open and leaves the backend's password
        // at CLAVE.
        escribir(olvido, R.id.field_password, "nueva456");
        escribir(olvido, R.id.field_code, "X");
        olvido.findViewById(R.id.btn_login).performClick();
        esperar(() -> snackbar(olvido) != null);
        assertEquals("El código de verificación no es válido", snackbar(olvido));
        assertFalse(olvido.isFinishing());
        assertEquals(CLAVE, backend.clave(USUARIO));

        // With the value of backend.ultimoCodigo() typed as the code, the same form succeeds, the
        // backend password becomes nueva456 and the screen returns to LoginActivity.
        escribir(olvido, R.id.field_code, backend.ultimoCodigo());
        olvido.findViewById(R.id.btn_login).performClick();
        esperar(olvido::isFinishing);
        assertEquals("nueva456", backend.clave(USUARIO));
        Intent otraVez = siguiente(olvido);
        assertEquals(LoginActivity.class.getName(), otraVez.getComponent().getClassName());

        // The new password must log in and then be stored as the current password in
        // Configuracion.
        LoginActivity nuevo = Robolectric.buildActivity(LoginActivity.class, otraVez).setup().get();
        escribir(nuevo, R.id.campoLogin, USUARIO);
        escribir(nuevo, R.id.campoClave, "nueva456");
        nuevo.findViewById(R.id.login).performClick();
        esperar(nuevo::isFinishing);
        assertEquals("nueva456", Configuracion.GetInstance(ctx, true).getPrefUsuarioClave());
    }

    /** Back while the reset request runs: its late reply finds no screen and breaks nothing. */
    @Test
    public void volverAtrasConElCodigoEnCamino() throws Exception {
        licenciar();
        ActivityController<ForgotPasswordActivity> control = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        ForgotPasswordActivity olvido = control.get();
        escribir(olvido, R.id.field_username, USUARIO);
        olvido.findViewById(R.id.btn_login).performClick();
        esperar(() -> fragmento(olvido) instanceof ConfirmForgotPasswordActivityFragment);

        // atras holds the server's reply until the activity is destroyed. respondido signals that
        // the reply was fully written, so the test knows the late answer really reached the app.
        CountDownLatch atras = new CountDownLatch(1), respondido = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port. The chosen port is read back to point
        // the base URL at this server.
        HttpServer lento = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lento.createContext("/", ex -> {
            try { atras.await(); } catch (InterruptedException e) { throw new IOException(e); }
            // The body is a JSON refusal sent with HTTP 200, so the late reply is a readable
            // answer rather than a failed connection.
            byte[] json = "{\"response\":403,\"message\":\"Código no válido\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
            ex.close();
            respondido.countDown();
        });
        lento.start();
        Configuracion.GetInstance(ctx).setPrefUrlBase("http://127.0.0.1:" + lento.getAddress().getPort());
        // Uncaught exceptions from any thread are collected instead of ending the run. The list is
        // copy-on-write because the handler may add to it from a background thread while the test
        // thread reads it.
        List<Throwable> caidas = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> caidas.add(e));
        try {
            escribir(olvido, R.id.field_password, "nueva456");
            escribir(olvido, R.id.field_code, "123456");
            olvido.findViewById(R.id.btn_login).performClick();
            // The activity is torn down right after the click while the server is still blocked,
            // so the result can only arrive after destroy.
            control.pause().stop().destroy();
            atras.countDown();
            assertTrue(respondido.await(10, TimeUnit.SECONDS));
            // The sleep gives background work time to post back after the reply is written, and
            // idling the main looper runs whatever it posted. Only then is the crash list checked
            // to be empty.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), caidas);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            lento.stop(0);
        }
    }

    @Test
    public void cambiarClaveDesdeLaCabeceraDelMenu() throws Exception {
        entrar();
        NavigationView menu = abrirPortada().findViewById(R.id.navigation);
        // The edit button sits in the navigation header view, not among the menu items, so it is
        // reached through getHeaderView(0).
        menu.getHeaderView(0).findViewById(R.id.btn_edit_profile).performClick();
        ProfileActivity perfil = Robolectric.buildActivity(ProfileActivity.class, iniciada(ProfileActivity.class)).setup().get();
        // Mismatched fields put password_no_match as the error on the first password field, not on
        // the confirmation.
        escribir(perfil, R.id.field_password, "pan&queso+7");
        escribir(perfil, R.id.field_password_confirmation, "nueva780");
        perfil.findViewById(R.id.btn_update).performClick();
        assertEquals(ctx.getString(R.string.password_no_match),
                ((EditText) perfil.findViewById(R.id.field_password)).getError().toString());

        // Matching fields update both the backend password and the one kept in Configuracion. The
        // password contains '&' and '+', characters that carry meaning in a URL-encoded body and
        // must arrive unchanged.
        escribir(perfil, R.id.field_password_confirmation, "pan&queso+7");
        perfil.findViewById(R.id.btn_update).performClick();
        esperar(perfil::isFinishing);
        assertEquals("pan&queso+7", backend.clave(USUARIO));
        assertEquals("pan&queso+7", Configuracion.GetInstance(ctx, true).getPrefUsuarioClave());

        // The new password, with its '&' and '+', logs in; no log line holds it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.campoLogin, USUARIO);
        escribir(login, R.id.campoClave, "pan&queso+7");
        login.findViewById(R.id.login).performClick();
        esperar(login::isFinishing);
        // String.valueOf turns a null message into the text null, so entries without a message do
        // not throw while the stream looks for the new password and for CLAVE.
        assertTrue("a log line holds the password", ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("queso") || String.valueOf(l.msg).contains(CLAVE)));
    }

    @Test
    public void camposVaciosDeClaveMarcanRequeridoYNoEnvian() throws Exception {
        entrar();
        String requerido = ctx.getString(R.string.required_field);
        ForgotPasswordActivity olvido = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // An empty username gets the required_field error and the form stays shown. The backend
        // issues no reset code, so ultimoCodigo() is still null.
        olvido.findViewById(R.id.btn_login).performClick();
        assertEquals(requerido, ((EditText) olvido.findViewById(R.id.field_username)).getError().toString());
        assertTrue(olvido.findViewById(R.id.form_forgot_password).isShown());
        assertNull(backend.ultimoCodigo());

        ProfileActivity perfil = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // With only the password filled, the filled field has no error, the empty confirmation is
        // marked required and the form stays visible.
        escribir(perfil, R.id.field_password, "nueva789");
        perfil.findViewById(R.id.btn_update).performClick();
        assertNull(((EditText) perfil.findViewById(R.id.field_password)).getError());
        assertEquals(requerido, ((EditText) perfil.findViewById(R.id.field_password_confirmation)).getError().toString());
        assertTrue(perfil.findViewById(R.id.form_update_password).isShown());
    }

    /** Server unreachable (SendHttpPostString gives "") or an error page: each password screen says error_conexion. */
    @Test
    public void pantallasDeClaveSinServidorMuestranErrorDeConexion() throws Exception {
        entrar();
        // The three screens are opened while the backend still answers. confirmar is first taken
        // to its code step, which needs the backend; pedir and perfil stay on their first forms.
        // Only after that is the backend stopped.
        ForgotPasswordActivity confirmar = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        escribir(confirmar, R.id.field_username, USUARIO);
        confirmar.findViewById(R.id.btn_login).performClick();
        esperar(() -> fragmento(confirmar) instanceof ConfirmForgotPasswordActivityFragment);
        ForgotPasswordActivity pedir = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ProfileActivity perfil = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        backend.detener();
        String error = ctx.getString(R.string.error_conexion);

        escribir(pedir, R.id.field_username, USUARIO);
        pedir.findViewById(R.id.btn_login).performClick();
        assertEquals(error, snackbarEsperado(pedir));
        escribir(confirmar, R.id.field_password, "nueva456");
        // The code issued before the stop is typed, so only the unreachable server can make this
        // request fail.
        escribir(confirmar, R.id.field_code, backend.ultimoCodigo());
        confirmar.findViewById(R.id.btn_login).performClick();
        assertEquals(error, snackbarEsperado(confirmar));
        escribir(perfil, R.id.field_password, "nueva789");
        escribir(perfil, R.id.field_password_confirmation, "nueva789");
        perfil.findViewById(R.id.btn_update).performClick();
        assertEquals(error, snackbarEsperado(perfil));
        // A failed profile update keeps the screen open and leaves the stored password at CLAVE.
        assertFalse(perfil.isFinishing());
        assertEquals(CLAVE, Configuracion.GetInstance(ctx, true).getPrefUsuarioClave());

        // A reply that is not JSON, such as an error page, says error_conexion too.
        HttpServer pagina = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pagina.createContext("/", ex -> {
            byte[] html = "<html><body>Error 500</body></html>".getBytes();
            ex.sendResponseHeaders(500, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        pagina.start();
        // Pointing the base URL at this server sends each screen's next request to it. The fields
        // still hold their earlier text, so each button is clicked again without retyping.
        Configuracion.GetInstance(ctx).setPrefUrlBase("http://127.0.0.1:" + pagina.getAddress().getPort());
        pedir.findViewById(R.id.btn_login).performClick();
        assertEquals(error, snackbarEsperado(pedir));
        confirmar.findViewById(R.id.btn_login).performClick();
        assertEquals(error, snackbarEsperado(confirmar));
        perfil.findViewById(R.id.btn_update).performClick();
        assertEquals(error, snackbarEsperado(perfil));
        pagina.stop(0);
    }

    @Test
    public void cerrarSesionYSalir() throws Exception {
        entrar();
        abrirPortada();
        // The main screen starts SyncService when it opens; logoff is then expected to stop that
        // same service.
        assertEquals(SyncService.class.getName(), servicioIniciado().getComponent().getClassName());
        syncServiceCorriendo(true);

        // Cancelling the confirmation must leave the screen open and the 32-character token in
        // place.
        menu(R.id.action_logoff);
        confirmacion(portada).getView().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(portada.isFinishing());
        assertEquals(32, Configuracion.GetInstance(ctx, true).getPrefUsuarioToken().length());

        // Confirming clears the token, seller code and seller name, stops SyncService, starts
        // LoginActivity and finishes the main screen.
        menu(R.id.action_logoff);
        confirmacion(portada).getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Configuracion conf = Configuracion.GetInstance(ctx, true);
        assertEquals("", conf.getPrefUsuarioToken());
        assertEquals("", conf.getPrefCodVendedor());
        assertEquals("", conf.getPrefNameVendedor());
        assertEquals(SyncService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent login = iniciada(LoginActivity.class);
        assertTrue(portada.isFinishing());

        // Exit is tested on both screens. LoginActivity receives the menu item directly through a
        // RoboMenuItem, while the main screen is opened again and goes through the menu helper.
        LoginActivity pantalla = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        pantalla.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertTrue(pantalla.isFinishing());
        abrirPortada();
        menu(R.id.action_exit);
        assertTrue(portada.isFinishing());
    }

    @Test
    public void confirmacionDeCierreTrasGirarSeCierraYSePuedeRepetir() throws Exception {
        entrar();
        abrirPortada();
        menu(R.id.action_logoff);
        // recreate builds a new activity instance, as a rotation does, so portada is reassigned
        // before the dialog is looked up.
        controlador.recreate();
        portada = controlador.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(confirmacion(portada));   // its accept would have nothing to call
        // Asking again must show a new dialog whose OK still logs off, starts LoginActivity and
        // finishes the screen.
        menu(R.id.action_logoff);
        confirmacion(portada).getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        iniciada(LoginActivity.class);
        assertTrue(portada.isFinishing());
    }

    /**
     * Finds the confirm dialog by its TAG and returns null when none is attached, as after
     * recreation.
     */
    private static ConfirmDialogFragment confirmacion(FragmentActivity activity) {
        return (ConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
    }

    /**
     * Returns the fragment currently in contentFrame, which the forgot-password flow replaces for
     * its confirm step.
     */
    private static androidx.fragment.app.Fragment fragmento(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    private static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Waits for the activity's snackbar and returns its text, then lets it time out (one shows at a time). */
    private String snackbarEsperado(Activity activity) throws InterruptedException {
        esperar(() -> snackbar(activity) != null);
        String texto = snackbar(activity);
        // idleFor advances the main looper's clock by five seconds without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return texto;
    }

    /** Text of the snackbar shown on the activity, or null. */
    private static String snackbar(Activity activity) {
        // snackbar_text is the Material library's id for the snackbar message; findViewById gives
        // null when no snackbar is in the activity's view tree.
        TextView texto = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return texto == null ? null : texto.getText().toString();
    }
}
