package norverio.asoftventas.modulo.Pedidos;

import android.os.Bundle;

import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.modulo.BaseSearchActivity;

/**
 * Búsqueda de pedidos: devuelve el nombre del cliente buscado en el extra Pedido.COLUMN_CLIENTE,
 * con el código RESULT_SEARCH.
 */
public class SearchOrderActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agregarBusqueda(savedInstanceState, Pedido.COLUMN_CLIENTE);
    }
}
