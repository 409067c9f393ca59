/*
 * Covers the licence flow: the demo link on LicenciaActivity, and SplashActivity when a licence is
 * already stored. Both tests read licencias.recibidas() to check the exact path and licence sent,
 * and Configuracion for what was kept.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.modulo.licencia.LicenciaActivity;
import norverio.asoftventas.modulo.splash.SplashActivity;

/** Licence: the demo link against the refusing stand-in, and Splash with a stored licence. */
public class LicenciaTest extends AppTestBase {

    @Test
    public void demoRechazadaMuestraErrorYSeQueda() throws Exception {
        Configuracion.GetInstance(ctx, true);
        LicenciaActivity licencia = Robolectric.buildActivity(LicenciaActivity.class).setup().get();
        licencia.findViewById(R.id.linkDemo).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);

        assertEquals(ctx.getString(R.string.mensaje_error_licencia), ShadowToast.getTextOfLatestToast());
        // The demo sends the activation path with its licence. After the refusal the form stays
        // shown, no next activity starts, the first licence box keeps its part and no licence is
        // saved.
        assertEquals("[/public/api/licencia/activar licencia=1111-2222-3333-4444]", licencias.recibidas().toString());
        assertFalse(licencia.isFinishing());
        assertNull(siguiente(licencia));
        assertEquals("1111", licencia.txtLicenciaUno.getText().toString());
        assertTrue(licencia.formView.isShown());
        assertTrue(TextUtils.isEmpty(Configuracion.GetInstance(ctx, true).getLicencia()));
    }

    @Test
    public void splashConLicenciaRechazadaSigueAMain() throws Exception {
        // Even with the licence check refused, Splash moves on to MainActivity and keeps the
        // stored licence and the backend's base URL.
        licenciar();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        esperar(splash::isFinishing);

        assertEquals(MainActivity.class.getName(), siguiente(splash).getComponent().getClassName());
        assertEquals("[/public/api/licencia licencia=1111-2222-3333-4444]", licencias.recibidas().toString());
        Configuracion conf = Configuracion.GetInstance(ctx, true);
        assertEquals("1111-2222-3333-4444", conf.getLicencia());
        assertEquals(backend.getUrlBase(), conf.getPrefUrlBase());
    }
}
