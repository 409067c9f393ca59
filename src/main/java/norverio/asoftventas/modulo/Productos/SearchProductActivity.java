package norverio.asoftventas.modulo.Productos;

import android.os.Bundle;

import norverio.asoftventas.modulo.BaseSearchActivity;

/**
 * Búsqueda de productos: devuelve el modelo o nombre buscado en el extra "nombre", con el código
 * RESULT_SEARCH.
 */
public class SearchProductActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agregarBusqueda(savedInstanceState, "nombre");
    }
}
