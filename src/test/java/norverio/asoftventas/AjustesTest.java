/*
 * Checks the settings screen reached from the drawer. The root preference screen shows its title
 * and the server entry while the toolbar keeps the drawer arrow. Clicking that entry opens a
 * nested screen keyed pref_servidor and swaps the arrow for the back icon. The toolbar's
 * navigation button then returns to the root screen, pref_configuracion, and the drawer arrow
 * comes back.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import org.junit.Test;

import norverio.asoftventas.modulo.Configuracion.MyPreferenceFragment;

/** Settings: the drawer item shows xml/configuracion; a nested screen opens with the back arrow. */
public class AjustesTest extends PortadaBase {

    @Test
    public void ajustesDesdeElMenuYPantallaAnidadaConFlechaAtras() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        MyPreferenceFragment raiz = ir(R.id.menu_item_configuracion);
        assertEquals(ctx.getString(R.string.title_activity_configuracion), portada.getSupportActionBar().getTitle());
        assertEquals(ctx.getString(R.string.pref_servidor), raiz.findPreference("pref_servidor").getTitle());

        Toolbar toolbar = portada.findViewById(R.id.toolbar);
        // While the root screen shows, the navigation icon is the drawer toggle's arrow drawable,
        // not the back icon.
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        raiz.findPreference("pref_servidor").performClick();
        MyPreferenceFragment anidada = actual();
        assertEquals("pref_servidor", anidada.getPreferenceScreen().getKey());
        assertNotNull(anidada.findPreference("pref_url_base"));
        // The icons are compared by constant state, because each getDrawable call returns a new
        // object; an equal state means the same resource.
        assertEquals(ctx.getDrawable(R.drawable.ic_action_back).getConstantState(), toolbar.getNavigationIcon().getConstantState());

        navegacion(toolbar).performClick();
        assertEquals("pref_configuracion", ((MyPreferenceFragment) actual()).getPreferenceScreen().getKey());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
    }

    /**
     * Returns the first ImageButton child of the toolbar, which is the navigation button, and
     * fails the test when there is none.
     */
    private static ImageButton navegacion(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }
}
