package norverio.asoftventas.modulo.Clientes;

import android.os.Bundle;

import norverio.asoftventas.modulo.BaseSearchActivity;

/**
 * Búsqueda de clientes: devuelve el nombre buscado en el extra "nombre", con el código
 * RESULT_SEARCH.
 */
public class SearchClientActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agregarBusqueda(savedInstanceState, "nombre");
    }
}
