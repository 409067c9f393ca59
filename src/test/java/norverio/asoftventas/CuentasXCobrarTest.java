/*
 * Checks the receivable documents screen opened from the main menu after the inherited helpers log
 * in and sync. The tests cover row contents and the overdue background, filtering to one client by
 * code, a name search, a resync that keeps the search, reuse of a row view, and the sync dialog
 * across a pause. Rows are found by document number, so row order is never asserted, and each list
 * read goes through the lista helper with the expected count.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.modulo.CuentasXPagar.CuentasXPagarFragment;
import norverio.asoftventas.modulo.CuentasXPagar.SearchDebtsToPayActivity;

/** Accounts receivable (CuentasXPagarFragment): all documents or one client's, search, sync. */
public class CuentasXCobrarTest extends PortadaBase {

    @Test
    public void documentosDeTodosOUnClienteConLasVencidasMarcadas() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        CuentasXPagarFragment cxc = ir(R.id.menu_item_cxc);
        ListView lista = lista(R.id.listadoDocumentos, 4);

        // Document 100234 is drawn with bg_pending and 100240 with no background. Drawables are
        // compared by constant state because each getDrawable call builds a new object.
        View vencida = fila(lista, "100234");
        assertEquals("Ana", texto(vencida, R.id.listadoDocumentoCliente));
        assertEquals("15-10-2026", texto(vencida, R.id.listadoDocumentoFecha));
        assertEquals(General.formatAmount(ctx, 120.0), texto(vencida, R.id.listadoDocumentoSaldo));
        assertEquals(ctx.getDrawable(R.drawable.bg_pending).getConstantState(), vencida.getBackground().getConstantState());
        assertNull(fila(lista, "100240").getBackground());

        // irDocumentos with client code 13 narrows the list to that client's single document. The
        // looper is idled so the reload runs before the list is read.
        cxc.irDocumentos("13");
        shadowOf(Looper.getMainLooper()).idle();
        ListView deLuis = lista(R.id.listadoDocumentos, 1);
        assertEquals("Luis", texto(fila(deLuis, "100241"), R.id.listadoDocumentoCliente));
    }

    @Test
    public void buscarPorNombreYSincronizarDocumentos() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        CuentasXPagarFragment cxc = ir(R.id.menu_item_cxc);
        lista(R.id.listadoDocumentos, 4);

        // Deleting the local documents and syncing from the menu checks three things: the manual
        // sync intent forces documents, the empty table empties the list, and running that sync
        // refills it to four rows.
        Documento.delAll(ctx);
        menu(R.id.action_sincronizar);
        Intent sync = servicioManual();
        assertTrue(sync.getBooleanExtra("forzar_sync_documentos", false));
        lista(R.id.listadoDocumentos, 0);
        sincronizar(sync);
        lista(R.id.listadoDocumentos, 4);

        cxc.getView().findViewById(R.id.fab).performClick();
        buscar(SearchDebtsToPayActivity.class, "Bod");
        ListView encontrados = lista(R.id.listadoDocumentos, 1);
        assertEquals("Bodega", texto(fila(encontrados, "100250"), R.id.listadoDocumentoCliente));

        // the documents are synced again: the list keeps the search
        Cursor antes = ((CursorAdapter) encontrados.getAdapter()).getCursor();
        sincronizar(sincronizacionDe("documentos"));
        // The adapter's cursor is captured before the sync. Waiting for a different cursor proves
        // the reload happened before the count of one is checked.
        esperar(() -> ((CursorAdapter) encontrados.getAdapter()).getCursor() != antes);
        assertEquals(1, encontrados.getAdapter().getCount());
    }

    @Test
    public void filaReutilizadaDeUnDocumentoAlDiaNoQuedaMarcada() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_cxc);
        ListView lista = lista(R.id.listadoDocumentos, 4);

        // The overdue row's view is passed as convertView to getView until the adapter rebinds it
        // to 100240. Its background must then be cleared, not kept from the earlier binding.
        View fila = fila(lista, "100234");
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (texto(lista.getAdapter().getView(i, fila, lista), R.id.listadoDocumentoName).equals("100240")) break;
        }
        assertEquals("100240", texto(fila, R.id.listadoDocumentoName));
        assertNull(fila.getBackground());
    }

    @Test
    public void elDialogoDeLaSincronizacionSeCierraTrasUnaPausa() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        sincronizarConPausaYRotacion(R.id.menu_item_cxc, R.id.listadoDocumentos, 4);

        // the screen goes off and on while the sync runs, then the sync ends
        menu(R.id.action_sincronizar);
        Intent sync = servicioManual();
        // Pausing and resuming while the sync is in flight must still leave no progress dialog
        // showing once the sync ends.
        controlador.pause().resume();
        sincronizar(sync);
        assertFalse(dialogoVisible());
    }

    @Test
    public void laBusquedaRecreadaConservaLoEscrito() {
        // The search screen starts with the cliente extra Bod. Text typed afterwards must survive
        // recreate and is what the search button returns in the result intent's cliente extra.
        ActivityController<SearchDebtsToPayActivity> busqueda = Robolectric.buildActivity(SearchDebtsToPayActivity.class,
                new Intent(ctx, SearchDebtsToPayActivity.class).putExtra("cliente", "Bod")).setup();
        ((EditText) busqueda.get().findViewById(R.id.inputSearch)).setText("Lu");
        busqueda.recreate();
        busqueda.get().findViewById(R.id.action_buscar).performClick();
        assertEquals("Lu", shadowOf(busqueda.get()).getResultIntent().getStringExtra("cliente"));
    }


    /**
     * Scans every adapter position through the fila(lista, i) overload and fails with the number
     * when no row matches.
     */
    private View fila(ListView lista, String numero) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = fila(lista, i);
            if (texto(fila, R.id.listadoDocumentoName).equals(numero)) return fila;
        }
        throw new AssertionError("no row for " + numero);
    }
}
