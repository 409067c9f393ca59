/*
 * Settings screen that loads the configuracion preference XML, starting at the given root key so
 * nested screens can open on their own. The top screen shows the activity menu and nested screens
 * hide it. The root key is saved with the instance state so onResume picks the same menu state
 * after recreation.
 */
package norverio.asoftventas.modulo.Configuracion;

import android.os.Bundle;
import android.text.TextUtils;

import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Portada.PortadaActivity;

public class MyPreferenceFragment extends ConfiguracionFragment {
    String ROOTKEY;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Kept so onResume can repeat the menu choice each time the screen returns.
        ROOTKEY = rootKey;

        setPreferencesFromResource(R.xml.configuracion, rootKey);

        // An empty or null root key means the top-level screen.
        if (TextUtils.isEmpty(rootKey)) {
            ((PortadaActivity) getActivity()).mostrarMenu();
        } else {
            ((PortadaActivity) getActivity()).ocultarMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(ROOTKEY)) {
            ((PortadaActivity) getActivity()).mostrarMenu();
        } else {
            ((PortadaActivity) getActivity()).ocultarMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("ROOTKEY", ROOTKEY);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs after onCreatePreferences, so the saved key replaces the one just stored there.
            ROOTKEY = savedInstanceState.getString("ROOTKEY");
        }
    }
}
