/*
 * Walks the catalogue screens against the seeded backend. Categories are listed, searched and
 * opened into their products. Products are listed, sorted by spinner and direction, searched,
 * shown with and without out-of-stock items, and opened in the detail with the client's price and
 * the pieces-to-quantity rounding. Some tests write an edited copy of the seed and restart the
 * backend on it before syncing. Others check that a module sync started from the toolbar closes
 * its progress dialog after a rotation or while paused, that a reload keeps the active search and
 * order, and that queries after a rotation show their dialog on the live activity.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import backend.Backend;
import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.modulo.Categorias.CategoriasFragment;
import norverio.asoftventas.modulo.Categorias.SearchCategorieActivity;
import norverio.asoftventas.modulo.Productos.DetalleProductoFragment;
import norverio.asoftventas.modulo.Productos.ProductosFragment;
import norverio.asoftventas.modulo.Productos.SearchProductActivity;
import norverio.asoftventas.modulo.help.FragmentHelp;

/** Categories, products and the product detail. */
public class CatalogoTest extends PortadaBase {

    /**
     * Runs a module sync as the toolbar starts it. A progress dialog shows, and the started intent
     * forces only that module. Running the service on this thread must close the dialog and toast
     * the end message.
     */
    private void sincronizarModulo(String modulo) throws Exception {
        menu(R.id.action_sincronizar);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = servicioManual();
        assertTrue(intent.getBooleanExtra("forzar_sync_" + modulo, false));
        // The default of true makes this fail unless the intent carries forzar_sync_todos set to
        // false.
        assertFalse(intent.getBooleanExtra("forzar_sync_todos", true));
        sincronizar(intent);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ctx.getString(R.string.sincronizacion_finalizada), ShadowToast.getTextOfLatestToast());
    }

    private String modelo(ListView l, int pos) {
        return texto(fila(l, pos), R.id.listadoProductoModelo);
    }

    /** A sync of the module; the loader then reloads the list in place of what it showed. */
    private void sincronizarYRecargar(String modulo, ListView l) throws Exception {
        // The current cursor is kept so the reload can be seen: the wait ends once the adapter
        // holds a different one.
        Cursor antes = ((CursorAdapter) l.getAdapter()).getCursor();
        sincronizarModulo(modulo);
        esperar(() -> ((CursorAdapter) l.getAdapter()).getCursor() != antes);
    }

    @Test
    public void categoriasSeListanBuscanSincronizanYAbrenSusProductos() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_categories);
        ListView l = lista(R.id.listadoCategoria, 4);
        assertEquals("Bebidas", texto(fila(l, 0), R.id.listadoCategoriaName));

        menu(R.id.action_help);
        // The help item passes categorias as the FragmentHelp topic.
        assertEquals("categorias", iniciada(FragmentHelp.class).getStringExtra(FragmentHelp.EXTRA_TOPIC));

        sincronizarModulo("categorias");

        portada.findViewById(R.id.fab).performClick();
        // ebida matches only Bebidas among the four categories, so the list drops to one row.
        buscar(SearchCategorieActivity.class, "ebida");
        l = lista(R.id.listadoCategoria, 1);
        assertEquals("Bebidas", texto(fila(l, 0), R.id.listadoCategoriaName));
        sincronizarYRecargar("categorias", l);   // the search stays
        assertEquals(1, l.getAdapter().getCount());

        // Touching a category opens the product list filtered to that category.
        tocar(l, 0);
        assertTrue(actual() instanceof ProductosFragment);
        l = lista(R.id.listadoProducto, 1);   // category 1 holds only the water
        assertEquals("BEB-002", modelo(l, 0));
    }

    @Test
    public void categoriaGuardaLaDescripcionQueTrae() throws Exception {
        // The seed is copied to a temporary file with a descripcion added to Bebidas. The backend
        // is restarted on the copy before the sync.
        Path semilla = Files.createTempFile("seed", ".json");
        semilla.toFile().deleteOnExit();
        Files.writeString(semilla, Files.readString(Path.of("stubs/backend/seed.json"))
                .replace("\"nombre\": \"Bebidas\"", "\"nombre\": \"Bebidas\", \"descripcion\": \"Aguas y refrescos\""));
        backend.detener();
        backend = new Backend(0, semilla);
        entrarYSincronizar();
        try (Cursor c = General.openDatabase(ctx).getReadableDatabase()
                .rawQuery("select nombre, descripcion from categoria_descripcion where id = 1", null)) {
            c.moveToFirst();
            assertEquals("Bebidas Aguas y refrescos", c.getString(0) + " " + c.getString(1));
        }
    }

    @Test
    public void productosSeListanOrdenanBuscanYSincronizan() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_productos);
        ListView l = lista(R.id.listadoProducto, 4);   // LIM-001 has no stock and the server hides those
        assertEquals("BEB-002", modelo(l, 0));          // by name: Agua mineral ...
        assertEquals("Agua mineral 500 ml", texto(fila(l, 0), R.id.listadoProductoNombre));
        assertEquals("120", texto(fila(l, 0), R.id.listadoProductoCantidad));
        // With no client selected, the price shown is the first tier, 0.60, formatted as the
        // screen formats amounts.
        assertEquals(General.formatAmount(ctx, 0.6), texto(fila(l, 0), R.id.listadoProductoPrecio));

        ((Spinner) portada.findViewById(R.id.orderTitulo)).setSelection(1);   // by model
        // Selection 1 sorts by model. The spinner listener fires after layout, as set in
        // AppTestBase, so the test waits for row 0 to change instead of checking at once.
        esperar(() -> modelo(l, 0).equals("BEB-001"));
        // The direction button flips the sort to descending, which puts VIV-002 first.
        portada.findViewById(R.id.orderDesc).performClick();
        esperar(() -> modelo(l, 0).equals("VIV-002"));

        portada.findViewById(R.id.fab).performClick();
        // viv matches the two VIV models, still in descending model order.
        buscar(SearchProductActivity.class, "viv");
        lista(R.id.listadoProducto, 2);
        assertEquals("VIV-002", modelo(l, 0));
        assertEquals("VIV-001", modelo(l, 1));

        sincronizarYRecargar("productos", l);   // the search and the order stay
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("VIV-002", modelo(l, 0));
    }

    @Test
    public void conMostrarSinExistenciaSeListanLosAgotados() throws Exception {
        // With mostrar_sin_existencia on, LIM-001 also arrives, so the list has five rows.
        backend.setConfiguracion("mostrar_sin_existencia", true);
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_productos);
        ListView l = lista(R.id.listadoProducto, 5);
        ((Spinner) portada.findViewById(R.id.orderTitulo)).setSelection(2);   // by stock
        // Selection 2 sorts by stock with the lowest first, so the product with 0 leads.
        esperar(() -> modelo(l, 0).equals("LIM-001"));
        assertEquals("0", texto(fila(l, 0), R.id.listadoProductoCantidad));
    }

    @Test
    public void detalleDesdeFilaBotonYMenuConPrecioDelClienteYPiezas() throws Exception {
        // The weighed cheese at 2.5 kg a piece, so pieces to quantity rounds up.
        Path semilla = Files.createTempFile("seed", ".json");
        semilla.toFile().deleteOnExit();
        Files.writeString(semilla, Files.readString(Path.of("stubs/backend/seed.json")).replace("\"peso\": 1.0", "\"peso\": 2.5"));
        backend.detener();
        backend = new Backend(0, semilla);
        entrarYSincronizar();
        new CarritoModel().seleccionarCliente(ctx, "13");   // Luis, tipo 2: second price
        abrirPortada();
        ir(R.id.menu_item_productos);
        ListView l = lista(R.id.listadoProducto, 4);
        assertEquals("VIV-002", modelo(l, 2));

        tocar(l, 2);
        DetalleProductoFragment detalle = actual();
        // Each field is checked against the value at the same index. The price is 6.20 for tipo 2,
        // formatted with %.2f in the default locale, and the weight is the 2.5 from the edited
        // seed.
        int[] campos = {R.id.campoNombreProducto, R.id.campoModeloProducto, R.id.campoFabricanteProducto,
                R.id.campoCategoriaProducto, R.id.campoDescripcionProducto, R.id.campoDisponibleProducto,
                R.id.campoPrecioProducto, R.id.campoPesoProducto};
        String[] valores = {"Queso blanco", "VIV-002", "Lácteos La Vega", "Víveres", "Queso llanero, precio por kilo",
                "15", String.format("%.2f", 6.2), "2.5"};
        for (int i = 0; i < campos.length; i++) assertEquals(valores[i], texto(detalle.getView(), campos[i]));
        ((EditText) detalle.getView().findViewById(R.id.campoPiezasProducto)).setText("3");
        assertEquals("8", texto(detalle.getView(), R.id.campoCantidadProducto));   // ceil(3 x 2.5)

        portada.onBackPressed();
        // The view button on row 0 opens the same detail. The looper is idled so the fragment
        // transaction started by the click has run.
        fila(lista(R.id.listadoProducto, 4), 0).findViewById(R.id.action_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Agua mineral 500 ml", texto(actual().getView(), R.id.campoNombreProducto));

        portada.onBackPressed();
        lista(R.id.listadoProducto, 4);
        // The context menu's detail item on row 3 shows the cola at 1.40, Luis's tier.
        menuContextual(R.id.menu_ver_detalle, 3);
        assertEquals("Refresco de cola 1,5 l", texto(actual().getView(), R.id.campoNombreProducto));
        assertEquals(String.format("%.2f", 1.4), texto(actual().getView(), R.id.campoPrecioProducto));
    }

    @Test
    public void sincronizarUnModuloNoDejaElDialogoAbiertoTrasGirar() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        // Each pair holds a drawer item and the list its screen shows, for the four screens with a
        // module sync.
        int[][] pantallas = {{R.id.menu_item_categories, R.id.listadoCategoria},
                {R.id.menu_item_productos, R.id.listadoProducto},
                {R.id.menu_item_pedidos, R.id.listadoPedido},
                {R.id.menu_item_cobros, R.id.listadoCobro}};
        for (int[] p : pantallas) {
            ir(p[0]);
            menu(R.id.action_sincronizar);
            sincronizar(servicioManual());
            // Recreating replaces the activity, so portada is read again from the controller. The
            // wait passes only once the list is back and no dialog is showing.
            controlador.recreate();
            portada = controlador.get();
            esperar(() -> portada.findViewById(p[1]) != null
                    && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
    }

    @Test
    public void sincronizarUnModuloConLaPantallaEnPausaCierraElDialogo() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        for (int pantalla : new int[]{R.id.menu_item_categories, R.id.menu_item_productos}) {
            ir(pantalla);
            menu(R.id.action_sincronizar);
            // The sync runs with the screen paused, and its progress dialog must still end closed.
            sincronizarEnPausa();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void consultasTrasGirarYVolverUsanUnDialogoDeLaActividadViva() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_categories);
        lista(R.id.listadoCategoria, 4);
        ir(R.id.menu_item_productos);
        lista(R.id.listadoProducto, 4);
        ir(R.id.menu_item_clientes);
        // The rotation happens on the clients screen, so products and categories come back only
        // through the back stack.
        controlador.recreate();
        portada = controlador.get();

        portada.onBackPressed();   // back to the products, whose loader lived through the rotation
        ProductosFragment productos = pantalla(ProductosFragment.class);
        esperar(() -> productos.tarea != null);   // the order spinner re-queries
        // The latest dialog must belong to the recreated activity, not to the one the rotation
        // destroyed.
        assertSame(portada, duenoDelDialogo(ShadowDialog.getLatestDialog()));

        portada.onBackPressed();   // and to the categories
        pantalla(CategoriasFragment.class).getView().findViewById(R.id.fab).performClick();
        buscar(SearchCategorieActivity.class, "ebida");
        // The category query that the search result starts also shows its dialog on the live
        // activity, then filters to one row.
        assertSame(portada, duenoDelDialogo(ShadowDialog.getLatestDialog()));
        lista(R.id.listadoCategoria, 1);
    }
}
