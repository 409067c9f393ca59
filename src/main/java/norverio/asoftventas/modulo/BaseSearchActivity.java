package norverio.asoftventas.modulo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import norverio.asoftventas.R;

/**
 * Base de las pantallas de búsqueda. Cada una devuelve el texto buscado con el código de
 * resultado RESULT_SEARCH, que los listados usan también como código de petición.
 */
public class BaseSearchActivity extends AppCompatActivity {

    public static final int RESULT_SEARCH = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    /**
     * Agrega la búsqueda por texto en R.id.container; lo escrito se devuelve en el extra clave.
     * Solo la agrega la primera vez; al recrearse, el fragment manager restaura la existente.
     */
    protected void agregarBusqueda(Bundle savedInstanceState, String clave) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SearchFragment.newInstance(clave))
                    .commit();
        }
    }

    /**
     * Campo de búsqueda y botón Buscar; la clave del extra va en los argumentos.
     */
    public static class SearchFragment extends Fragment implements View.OnClickListener {
        public static final String ARG_CLAVE = "clave";

        public static SearchFragment newInstance(String clave) {
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CLAVE, clave);
            fragment.setArguments(args);
            return fragment;
        }

        public SearchFragment() {
            super(R.layout.fragment_search_debts_to_pay);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            Button botonBuscar = view.findViewById(R.id.action_buscar);
            botonBuscar.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            EditText editText = getView().findViewById(R.id.inputSearch);
            Intent data = new Intent();
            data.putExtra(getArguments().getString(ARG_CLAVE), editText.getText().toString());
            getActivity().setResult(RESULT_SEARCH, data);
            getActivity().finish();
        }
    }
}
