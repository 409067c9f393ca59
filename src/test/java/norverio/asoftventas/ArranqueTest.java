/*
 * Covers the first screens an install meets. With no licence, the splash opens the licence screen
 * and finishes. With a licence but no session, the main screen opens login. An empty user field
 * stops the login form before any request reaches the backend. The licence screen's help item
 * opens the help page at its topic. A database one version old is upgraded to the same tables and
 * order count as a fresh one.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.modulo.Login.LoginActivity;
import norverio.asoftventas.modulo.help.FragmentHelp;
import norverio.asoftventas.modulo.licencia.LicenciaActivity;
import norverio.asoftventas.modulo.splash.SplashActivity;

/** Start-up: the launcher, the router, the login form's checks and the help screen. */
public class ArranqueTest extends AppTestBase {

    @Test
    public void sinLicenciaSplashAbreLicencia() throws Exception {
        // This only creates the configuration; licenciar is never called, so no licence is stored
        // when the splash reads it.
        Configuracion.GetInstance(ctx, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LicenciaActivity.class.getName(), siguiente(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sinSesionMainAbreLogin() throws Exception {
        licenciar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), siguiente(main).getComponent().getClassName());
    }

    @Test
    public void loginConUsuarioVacioMarcaElCampoYNoEnvia() throws Exception {
        licenciar();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.campoClave)).setText(CLAVE);
        login.findViewById(R.id.login).performClick();
        // The pause gives a request started off the main thread time to arrive, so a login count
        // of zero means none was sent.
        Thread.sleep(300);
        EditText usuario = login.findViewById(R.id.campoLogin);
        assertEquals(ctx.getString(R.string.ingresar_usuario), usuario.getError().toString());
        // Only the empty field is marked; the filled password keeps no error.
        assertNull(((EditText) login.findViewById(R.id.campoClave)).getError());
        assertEquals(0, backend.logins());
        assertNull(siguiente(login));
    }

    @Test
    public void ayudaDeLicenciaAbreSuTema() {
        LicenciaActivity licencia = Robolectric.buildActivity(LicenciaActivity.class).setup().get();
        licencia.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent ayuda = siguiente(licencia);
        assertEquals(FragmentHelp.class.getName(), ayuda.getComponent().getClassName());

        FragmentHelp help = Robolectric.buildActivity(FragmentHelp.class, ayuda).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) help.findViewById(R.id.webView));
        // The licence screen passes clientes as the topic, and FragmentHelp appends it after a #
        // to the help page URL.
        assertEquals("file:///android_asset/ayuda.html#clientes", web.getLastLoadedUrl());
    }

    /** A database of the previous version, without the references table and with an old orders table, ends as a new one. */
    @Test
    public void baseDeLaVersionAnteriorSeActualiza() {
        // The previous version number is used under the app's own name General.BD. Dropping
        // references and rebuilding orders with two columns gives the older layout that the
        // upgrade must handle.
        SQLiteDatabase vieja = new AdminSQLiteOpenHelper(ctx, General.BD, null, General.BD_VERSION - 1).getWritableDatabase();
        vieja.execSQL("drop table `references`");
        vieja.execSQL("drop table orders");
        vieja.execSQL("create table orders (orders_id integer primary key AUTOINCREMENT, customers_id integer)");
        vieja.close();

        // The reference database is built at the current version under another name. The app's
        // database, opened through General.openDatabase over the old file, must end with the same
        // tables and the same order count.
        SQLiteDatabase nueva = new AdminSQLiteOpenHelper(ctx, "nueva.db", null, General.BD_VERSION).getReadableDatabase();
        assertEquals(esquema(nueva), esquema(General.openDatabase(ctx).getReadableDatabase()));
    }

    /**
     * Renders a database as the CREATE text of every table sorted by name, followed by the row
     * count of encabezado_orden. Sorting makes creation order irrelevant, so two databases compare
     * equal only when their tables and that count agree.
     */
    private String esquema(SQLiteDatabase db) {
        StringBuilder texto = new StringBuilder();
        try (Cursor c = db.rawQuery("select sql from sqlite_master where type = 'table' order by name", null)) {
            while (c.moveToNext()) texto.append(c.getString(0)).append('\n');
        }
        // The count makes the comparison cover the contents of encabezado_orden, not only its
        // schema.
        try (Cursor c = db.rawQuery("select count(*) from encabezado_orden", null)) {
            c.moveToFirst();
            return texto.append(c.getInt(0)).toString();
        }
    }
}
