package norverio.asoftventas.modulo.Cobros;

import android.os.Bundle;

import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.modulo.BaseSearchActivity;

/**
 * Búsqueda de cobros: devuelve el nombre del cliente buscado en el extra Cobro.COLUMN_CLIENTE, con
 * el código RESULT_SEARCH.
 */
public class SearchChargeActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agregarBusqueda(savedInstanceState, Cobro.COLUMN_CLIENTE);
    }
}
