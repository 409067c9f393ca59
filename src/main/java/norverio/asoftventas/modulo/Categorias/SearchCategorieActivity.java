package norverio.asoftventas.modulo.Categorias;

import android.os.Bundle;

import norverio.asoftventas.modulo.BaseSearchActivity;

/**
 * Búsqueda de categorías: devuelve el nombre buscado en el extra "nombre", con el código
 * RESULT_SEARCH.
 */
public class SearchCategorieActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agregarBusqueda(savedInstanceState, "nombre");
    }
}
