package norverio.asoftventas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Licencias;

/**
 * The app's start here: Robolectric hosts it. Starts the backend replacement and the licence
 * stand-in of stubs/ on this machine, opens the launcher activity, follows the screens it opens
 * and prints the one it lands on with its visible texts. Not part of the test suite; run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (Backend backend = new Backend(0); Licencias licencias = new Licencias(0)) {
            General.URL_LICENCIA = licencias.getUrlLicencia();
            General.URL_LICENCIA_ACTIVAR = licencias.getUrlLicenciaActivar();
            System.out.println("Backend replacement on " + backend.getUrlBase() + ", licence stand-in on " + licencias.getUrlLicencia());

            Context ctx = RuntimeEnvironment.getApplication();
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            Activity activity = null;
            while (intent != null) {
                Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Opens " + clase.getName());
                activity = Robolectric.buildActivity(clase, intent).setup().get();
                for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            imprimir(activity.getWindow().getDecorView());
        }
    }

    private static void imprimir(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            CharSequence valor = texto.getText().length() > 0 ? texto.getText() : texto.getHint();
            if (valor != null && valor.length() > 0) System.out.println("  " + valor);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimir(((ViewGroup) view).getChildAt(i));
        }
    }
}
