/*
 * Search screen for the payable-documents list. It opens with the "cliente" text passed by
 * CuentasXPagarFragment, and the Search button returns the typed text under "cliente" with result
 * code RESULT_SEARCH, then finishes. The fragment is only added on first creation; after
 * recreation the fragment manager restores it.
 */
package norverio.asoftventas.modulo.CuentasXPagar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import norverio.asoftventas.R;
import norverio.asoftventas.modulo.BaseSearchActivity;

public class SearchDebtsToPayActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String txtNombre = "";

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another would stack a second one.
        if (savedInstanceState == null) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                if (bundle.get("cliente") != null) {
                    txtNombre = bundle.getString("cliente");
                }
            }

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(txtNombre))
                    .commit();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {
        /**
         * Text placed in the search box when the view is created.
         */
        public String txtNombre = "";

        /**
         * El fragment manager lo crea asi al recrear la pantalla; el campo recupera lo escrito de
         * su propio estado guardado.
         */
        public PlaceholderFragment() {
        }

        public PlaceholderFragment(String nombre) {
            txtNombre = nombre;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_search_debts_to_pay, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            Button botonBuscar = view.findViewById(R.id.action_buscar);
            EditText editNombre = view.findViewById(R.id.inputSearch);

            botonBuscar.setOnClickListener(this);

            editNombre.setText(txtNombre);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action_buscar) {
                Intent data = new Intent();
                View rootView = getView();
                // Stays empty if the view is gone, which sends back an empty term and clears the
                // list's name filter.
                String recived = "";

                if (rootView != null) {
                    EditText editText = rootView.findViewById(R.id.inputSearch);
                    recived = editText.getText().toString();
                }

                data.putExtra("cliente", recived);
                // RESULT_SEARCH is what the caller's onActivityResult checks to apply the new
                // term.
                getActivity().setResult(RESULT_SEARCH, data);

                getActivity().finish();
            }
        }
    }
}
