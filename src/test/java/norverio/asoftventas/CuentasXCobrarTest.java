package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.modulo.CuentasXPagar.CuentasXPagarFragment;
import norverio.asoftventas.modulo.CuentasXPagar.SearchDebtsToPayActivity;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.services.SyncManualService;

/** Accounts receivable (CuentasXPagarFragment): all documents or one client's, search, sync. */
public class CuentasXCobrarTest extends AppTestBase {

    @Test
    public void documentosDeTodosOUnClienteConLasVencidasMarcadas() throws Exception {
        entrarYSincronizar();
        PortadaActivity portada = CobrosTest.portada(this);
        CuentasXPagarFragment cxc = (CuentasXPagarFragment) CobrosTest.ir(portada, R.id.menu_item_cxc);
        ListView lista = lista(portada);
        esperar(() -> lista.getAdapter().getCount() == 4);

        View vencida = fila(lista, "100234");
        assertEquals("Ana", texto(vencida, R.id.listadoDocumentoCliente));
        assertEquals("15-10-2026", texto(vencida, R.id.listadoDocumentoFecha));
        assertEquals(General.formatAmount(ctx, 120.0), texto(vencida, R.id.listadoDocumentoSaldo));
        assertEquals(ctx.getDrawable(R.drawable.bg_pending).getConstantState(), vencida.getBackground().getConstantState());
        assertNull(fila(lista, "100240").getBackground());

        cxc.irDocumentos("13");
        shadowOf(Looper.getMainLooper()).idle();
        ListView deLuis = lista(portada);
        esperar(() -> deLuis.getAdapter().getCount() == 1);
        assertEquals("Luis", texto(fila(deLuis, "100241"), R.id.listadoDocumentoCliente));
    }

    @Test
    public void buscarPorNombreYSincronizarDocumentos() throws Exception {
        entrarYSincronizar();
        PortadaActivity portada = CobrosTest.portada(this);
        CuentasXPagarFragment cxc = (CuentasXPagarFragment) CobrosTest.ir(portada, R.id.menu_item_cxc);
        ListView lista = lista(portada);
        esperar(() -> lista.getAdapter().getCount() == 4);

        Documento.delAll(ctx);
        cxc.onOptionsItemSelected(new RoboMenuItem(R.id.action_sincronizar));
        Intent sync;
        while (!(sync = servicioIniciado()).getComponent().getClassName().equals(SyncManualService.class.getName())) { }
        assertTrue(sync.getBooleanExtra("forzar_sync_documentos", false));
        esperar(() -> lista.getAdapter().getCount() == 0);
        sincronizar(sync);
        esperar(() -> lista.getAdapter().getCount() == 4);

        cxc.getView().findViewById(R.id.fab).performClick();
        Intent pedida = shadowOf(portada).peekNextStartedActivityForResult().intent;
        SearchDebtsToPayActivity buscar = Robolectric.buildActivity(SearchDebtsToPayActivity.class, pedida).setup().get();
        ((EditText) buscar.findViewById(R.id.inputSearch)).setText("Bod");
        buscar.findViewById(R.id.action_buscar).performClick();
        shadowOf(portada).receiveResult(pedida, shadowOf(buscar).getResultCode(), shadowOf(buscar).getResultIntent());
        ListView encontrados = lista(portada);
        esperar(() -> encontrados.getAdapter().getCount() == 1);
        assertEquals("Bodega", texto(fila(encontrados, "100250"), R.id.listadoDocumentoCliente));
    }

    @Test
    public void filaReutilizadaDeUnDocumentoAlDiaNoQuedaMarcada() throws Exception {
        entrarYSincronizar();
        PortadaActivity portada = CobrosTest.portada(this);
        CobrosTest.ir(portada, R.id.menu_item_cxc);
        ListView lista = lista(portada);
        esperar(() -> lista.getAdapter().getCount() == 4);

        View fila = fila(lista, "100234");
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (texto(lista.getAdapter().getView(i, fila, lista), R.id.listadoDocumentoName).equals("100240")) break;
        }
        assertEquals("100240", texto(fila, R.id.listadoDocumentoName));
        assertNull(fila.getBackground());
    }

    private ListView lista(PortadaActivity portada) {
        return CobrosTest.actual(portada).getView().findViewById(R.id.listadoDocumentos);
    }

    private View fila(ListView lista, String numero) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (texto(fila, R.id.listadoDocumentoName).equals(numero)) return fila;
        }
        throw new AssertionError("no row for " + numero);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
