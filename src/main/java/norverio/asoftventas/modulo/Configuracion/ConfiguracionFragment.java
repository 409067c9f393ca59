/*
 * Base settings screen: once the view exists it paints a light material background and sets the
 * host PortadaActivity's action bar title. The host must be a PortadaActivity or the cast throws.
 */
package norverio.asoftventas.modulo.Configuracion;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Portada.PortadaActivity;

public class ConfiguracionFragment extends PreferenceFragmentCompat {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_material_light));

        ((PortadaActivity) getActivity()).setActionBarTitle(getString(R.string.title_activity_configuracion));
    }

    /**
     * Left empty; MyPreferenceFragment loads the preference XML.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
