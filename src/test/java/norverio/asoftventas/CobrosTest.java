/*
 * Robolectric tests for the cobro screens and their sync. Cobros reach the database either through
 * the CrearCobroFragment form, saved by guardar after confirmation, or through cobroGuardado,
 * which writes the header, one line and an optional photo reference via the content provider. The
 * form tests add document lines with linea, take photos with foto and pick clients with
 * elegirCliente. They check the validation messages that block saving and the rows that
 * getPorEnviar returns as pending. The sync tests run the captured service intent against the
 * backend object. They then inspect the stored cobros, photo bytes, document balances and the
 * acknowledgements that acuses keeps, along with the local pending state and the list's sent icon.
 */
package norverio.asoftventas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.Modelos.ItemCobro;
import norverio.asoftventas.Modelos.References;
import norverio.asoftventas.modulo.Clientes.AutoCompleClientes;
import norverio.asoftventas.modulo.Cobros.CobroFragment;
import norverio.asoftventas.modulo.Cobros.CrearCobroFragment;
import norverio.asoftventas.modulo.Cobros.DetalleCobroFragment;
import norverio.asoftventas.modulo.Cobros.SearchChargeActivity;

/** Cobros: create (lines, photos), send and receive, list, search and detail. */
public class CobrosTest extends PortadaBase {

    @Test
    public void crearCobroGuardaSusLineasYQuedaPorEnviar() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        View v = crearCobro("Ana");
        v.findViewById(R.id.pickDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December, and the field shows it as
        // dd-MM-yyyy, "18-12-2026".
        picker.updateDate(2026, 11, 18);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("18-12-2026", texto(v, R.id.fecha));
        ((Spinner) v.findViewById(R.id.banco)).setSelection(1);
        ((Spinner) v.findViewById(R.id.tipoPago)).setSelection(1);
        texto(v, R.id.referencia, "TR-88");
        texto(v, R.id.monto, "150");
        // The two lines add up to 120 + 30 = 150, equal to the total. A cobro whose lines do not
        // match the total is refused, as guardarSinDatosOSinCuadrarSeRechaza shows.
        linea(v, "100234", "120");
        linea(v, "100240", "30");
        guardar();

        assertEquals(ctx.getString(R.string.cobro_creado), ShadowToast.getTextOfLatestToast());
        List<Cobro> porEnviar = new Cobro().getPorEnviar(ctx);
        assertEquals(1, porEnviar.size());
        Cobro c = porEnviar.get(0);
        assertEquals(12, c.getCliente());
        // The seller code 7 comes from the stored configuration; with an empty code the save is
        // refused further down.
        assertEquals(7, c.getVendedor());
        // Position 1 of the bank and payment-type spinners resolves to these two names.
        assertEquals("Banco del Lago", c.getBanco());
        assertEquals("Transferencia", c.getTipo());
        assertEquals("TR-88", c.getReferencia());
        assertEquals(150.0, c.getMonto(), 0);
        // The date is stored as yyyy-MM-dd HH:mm:ss. The expected value is built by the same
        // General.getFecha conversion, so the time part is whatever that conversion produces.
        assertEquals(General.getFecha("18-12-2026", "dd-MM-yyyy", "yyyy-MM-dd HH:mm:ss"), c.getFecha());
        List<ItemCobro> lineas = c.getItems();
        assertEquals(2, lineas.size());
        assertEquals("100240", lineas.get(1).getDocumento());
        assertEquals(30.0, lineas.get(1).getMonto(), 0);

        View fila = fila(lista(R.id.listadoCobro, 1), 0);
        assertEquals("Ana", texto(fila, R.id.cobro_cliente));
        assertEquals("Transferencia", texto(fila, R.id.cobro_tipo));
        assertEquals(General.formatAmount(ctx, 150.0), texto(fila, R.id.cobro_monto));
        // An empty "enviado" icon marks a cobro not yet sent.
        assertNull(((ImageView) fila.findViewById(R.id.enviado)).getDrawable());
    }

    @Test
    public void fotosDelCobroPorElFileProviderSeGuardanConEl() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        View v = crearCobro("Ana");
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the default category is
        // registered so the package manager can resolve the photo button's intent.
        ComponentName camara = new ComponentName("camara.ejemplo", "camara.ejemplo.Foto");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(camara);
        IntentFilter captura = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captura.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(camara, captura);

        File primera = foto(v, "foto-1");
        foto(v, "foto-2");
        LinearLayout fotos = v.findViewById(R.id.containerPictures);
        assertEquals(2, fotos.getChildCount());
        // Each photo becomes a child view tagged with the absolute path of its file.
        assertEquals(primera.getAbsolutePath(), fotos.getChildAt(0).getTag());
        assertNotNull(((ImageView) fotos.getChildAt(0).findViewById(R.id.image)).getDrawable());
        // Closing the second photo leaves only the first, so only one reference should be saved.
        fotos.getChildAt(1).findViewById(R.id.btnClose).performClick();
        assertEquals(1, fotos.getChildCount());

        texto(v, R.id.referencia, "EF-1");
        texto(v, R.id.monto, "90");
        linea(v, "100240", "90");
        guardar();
        Cobro c = new Cobro().getPorEnviar(ctx).get(0);
        // References are read by the cobro id, and only the remaining photo's path is stored.
        List<References> guardadas = new References().getAll(ctx, c.getId());
        assertEquals(1, guardadas.size());
        assertEquals(primera.getAbsolutePath(), guardadas.get(0).getPath());
    }

    @Test
    public void sincronizarCobrosLosEnviaConSusFotosYRecibeSuEstado() throws Exception {
        entrarYSincronizar();
        // A temp file with known bytes lets the test compare what the server received.
        File foto = File.createTempFile("JPEG_", ".jpg");
        Files.write(foto.toPath(), "foto-cobro".getBytes());
        int id = cobroGuardado(12, "Efectivo", 50, "100240", foto);
        abrirPortada();
        ir(R.id.menu_item_cobros);
        menu(R.id.action_sincronizar);
        Intent sync = servicioManual();
        // The sync started from the cobros screen carries forzar_sync_cobros set to true.
        assertTrue(sync.getBooleanExtra("forzar_sync_cobros", false));
        sincronizar(sync);

        List<Map<String, Object>> enServidor = backend.cobros();
        assertEquals(1, enServidor.size());
        Map<String, Object> s = enServidor.get(0);
        // id_app on the server holds the local id returned by cobroGuardado.
        assertEquals(id, ((Number) s.get("id_app")).intValue());
        assertEquals("Efectivo", s.get("tipo_pago"));
        assertEquals(50.0, ((Number) s.get("monto")).doubleValue(), 0);
        assertEquals("100240", ((Map<?, ?>) ((List<?>) s.get("items")).get(0)).get("documento"));
        int idServidor = ((Number) s.get("id")).intValue();
        // The photo is stored under the server's id for the cobro, byte for byte.
        assertArrayEquals("foto-cobro".getBytes(), backend.fotos(idServidor).get(0));
        // Document 100240 is left with a balance of 40 after the cobro's line of 50.
        assertEquals(40.0, ((Number) backend.documento("100240").get("saldo")).doubleValue(), 0);
        assertEquals(String.valueOf(idServidor), acuses().get(0).get("id"));   // received back and acknowledged
        // The acknowledgement turns the server's enviado to 0. An unacknowledged cobro keeps 1, as
        // cobroDelServidorSinCopiaLocalNoSeAcusa shows.
        assertEquals(0, ((Number) s.get("enviado")).intValue());
        assertTrue(new Cobro().getPorEnviar(ctx).isEmpty());

        ListView lista = portada.findViewById(R.id.listadoCobro);
        // The icon appears only after the list reloads with the sent state, hence the wait.
        esperar(() -> ((ImageView) fila(lista, 0).findViewById(R.id.enviado)).getDrawable() != null);
    }

    @Test
    public void listadoBuscaPorClienteYAbreElDetalle() throws Exception {
        entrarYSincronizar();
        cobroGuardado(12, "Efectivo", 50, "100240", null);
        Cobro deLuis = new Cobro();
        deLuis.setId(cobroGuardado(13, "Cheque", 80, "100241", null));
        abrirPortada();
        CobroFragment cobros = ir(R.id.menu_item_cobros);
        lista(R.id.listadoCobro, 2);

        cobros.getView().findViewById(R.id.fab).performClick();
        // The search matches the client's name, so "Lu" keeps only Luis's cobro.
        buscar(SearchChargeActivity.class, "Lu");
        ListView lista = lista(R.id.listadoCobro, 1);
        assertEquals("Luis", texto(fila(lista, 0), R.id.cobro_cliente));

        // the cobros table changes (Luis's cobro is sent): the list keeps the search
        Cursor antes = ((CursorAdapter) lista.getAdapter()).getCursor();
        deLuis.Update(ctx);
        // A new cursor proves the loader reran after the table change. A count of 1 proves the
        // search filter was kept.
        esperar(() -> ((CursorAdapter) lista.getAdapter()).getCursor() != antes);
        assertEquals(1, lista.getAdapter().getCount());

        tocar(lista, 0);
        DetalleCobroFragment detalle = actual();
        View d = detalle.getView();
        ListView lineas = d.findViewById(R.id.listadoItemsCobro);
        // The detail's line adapter is set asynchronously, so the test waits before reading it.
        esperar(() -> lineas.getAdapter() != null);
        assertEquals("Luis", texto(d, R.id.registroIdCliente));
        assertEquals("Cheque", texto(d, R.id.tipoPago));
        // The stored "2026-12-18 10:00:00" is shown as dd-MM-yyyy.
        assertEquals("18-12-2026", texto(d, R.id.fecha));
        assertEquals("Banco Andino", texto(d, R.id.banco));
        assertEquals("R-13", texto(d, R.id.referencia));
        // The amount is shown as the raw double text, not formatted like the list row.
        assertEquals("80.0", texto(d, R.id.monto));
        assertEquals("100241", ((ItemCobro) lineas.getAdapter().getItem(0)).getDocumento());
    }

    @Test
    public void lineasRespetanTotalSaldoYDocumentoUnico() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ((CobroFragment) ir(R.id.menu_item_cobros)).irCrearCobro("12");
        CrearCobroFragment crear = actual();
        View v = crear.getView();
        assertEquals("Ana", texto(v, R.id.registroNombreCliente));
        Spinner docs = v.findViewById(R.id.comboDocumentos);
        // Ana has two documents to pick from: 100234 and 100240.
        esperar(() -> docs.getCount() == 2);
        ListView items = v.findViewById(R.id.listadoItemsCobro);
        EditText total = v.findViewById(R.id.monto), monto = v.findViewById(R.id.montoDocumento);

        // A line cannot be added before the cobro total is entered; the error goes on the total
        // field.
        linea(v, "100234", "50");
        assertEquals(ctx.getString(R.string.monto_cobro_no_ingresado), total.getError().toString());
        total.setText("200");
        // With a total of 200: an empty line amount is refused, 130 exceeds 100234's balance, and
        // 120 is accepted and clears the amount field.
        linea(v, "100234", "");
        assertEquals(ctx.getString(R.string.monto_documento_no_ingresado), monto.getError().toString());
        linea(v, "100234", "130");
        assertEquals(ctx.getString(R.string.monto_documento_excedido), monto.getError().toString());
        linea(v, "100234", "120");
        assertEquals(1, items.getCount());
        assertEquals("", monto.getText().toString());
        // The same document cannot be added twice; the refusal is a toast, not a field error.
        linea(v, "100234", "10");
        assertEquals(ctx.getString(R.string.documento_ya_agregado), ShadowToast.getTextOfLatestToast());
        // 120 + 90 = 210 would exceed the total of 200, while 80 brings it exactly to 200.
        linea(v, "100240", "90");
        assertEquals(ctx.getString(R.string.monto_cobro_excedido), monto.getError().toString());
        linea(v, "100240", "80");
        assertEquals(2, items.getCount());

        // Deleting row 0 through the context menu removes 100234 and leaves 100240.
        menuContextual(R.id.action_eliminar, 0);
        assertEquals(1, items.getCount());
        assertEquals("100240", ((ItemCobro) items.getAdapter().getItem(0)).getDocumento());
    }

    @Test
    public void guardarSinDatosOSinCuadrarSeRechaza() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        ir(R.id.menu_item_cobros);
        menu(R.id.action_crear_cobro);
        CrearCobroFragment crear = actual();
        View v = crear.getView();
        AutoCompleteTextView cliente = v.findViewById(R.id.registroNombreCliente);

        // Adding a line with no client chosen puts the error on the client field.
        v.findViewById(R.id.agregarItem).performClick();
        assertEquals(ctx.getString(R.string.no_cliente_seleccionado), cliente.getError().toString());
        // Saving an empty form flags reference and total at once, and reports the missing lines in
        // a toast.
        guardar();
        assertEquals(ctx.getString(R.string.no_referencia_cobro), ((EditText) v.findViewById(R.id.referencia)).getError().toString());
        assertEquals(ctx.getString(R.string.monto_cobro_no_ingresado), ((EditText) v.findViewById(R.id.monto)).getError().toString());
        assertEquals(ctx.getString(R.string.no_documentos_agregados), ShadowToast.getTextOfLatestToast());

        elegirCliente(v, "Ana");
        texto(v, R.id.referencia, "R-1");
        texto(v, R.id.monto, "150");
        linea(v, "100234", "120");
        // A line of 120 against a total of 150 does not balance. Nothing is stored and the form
        // stays open.
        guardar();
        assertEquals(ctx.getString(R.string.no_monto_cobro_referenciado), ShadowToast.getTextOfLatestToast());
        assertTrue(new Cobro().getPorEnviar(ctx).isEmpty());
        assertTrue(actual() instanceof CrearCobroFragment);
    }

    @Test
    public void cobroDelServidorSinCopiaLocalNoSeAcusa() throws Exception {
        Configuracion conf = entrarYSincronizar();
        Cobro ajeno = new Cobro();
        ajeno.setId(99);
        ajeno.setCliente(12);
        ajeno.setVendedor(7);
        ajeno.setTipo("Efectivo");
        ajeno.setMonto(10);
        // A cobro with id 99 is posted straight to the server, so it exists there with no local
        // copy.
        HttpClient.SendHttpPostFile(conf.getPrefUsuarioToken(), backend.getUrlBase() + "/cobros/put", ajeno.getValuePair(ctx));
        assertEquals(1, backend.cobros().size());

        // Receiving it sends no acknowledgement, leaves the server's enviado at 1 and creates no
        // local row with id 99.
        sincronizar(sincronizacionDe("cobros"));
        assertTrue(acuses().isEmpty());
        assertEquals(1, ((Number) backend.cobros().get(0).get("enviado")).intValue());
        assertEquals(0, new Cobro().query(ctx, "99").getCount());

        // A receive refused with 401 leaves the last date of the good one.
        String fecha = Configuracion.GetInstance(ctx, true).getPrefUrlPagoLastDate();
        // With expired tokens the receive is refused, and the stored last date must stay
        // unchanged.
        backend.expirarTokens();
        sincronizar(sincronizacionDe("cobros"));
        assertEquals(fecha, Configuracion.GetInstance(ctx, true).getPrefUrlPagoLastDate());
    }

    @Test
    public void tokenVencidoDejaElCobroPorEnviarHastaElSiguientePase() throws Exception {
        entrarYSincronizar();
        cobroGuardado(12, "Efectivo", 50, "100240", null);
        // The first pass with expired tokens uploads nothing, and the cobro stays pending. The
        // second pass uploads it and clears the pending list.
        backend.expirarTokens();
        sincronizar(sincronizacionDe("cobros"));
        assertTrue(backend.cobros().isEmpty());
        assertEquals(1, new Cobro().getPorEnviar(ctx).size());
        sincronizar(sincronizacionDe("cobros"));
        assertEquals(1, backend.cobros().size());
        assertTrue(new Cobro().getPorEnviar(ctx).isEmpty());
    }

    @Test
    public void filaReutilizadaDeUnCobroPorEnviarNoMuestraEnviado() throws Exception {
        entrarYSincronizar();
        Cobro enviado = new Cobro();
        // The first cobro is marked as sent; the second stays pending.
        enviado.setId(cobroGuardado(12, "Efectivo", 50, "100240", null));
        enviado.Update(ctx);
        cobroGuardado(13, "Cheque", 80, "100241", null);
        abrirPortada();
        ir(R.id.menu_item_cobros);
        ListView lista = lista(R.id.listadoCobro, 2);

        View fila = fila(lista, 0);
        assertNotNull(((ImageView) fila.findViewById(R.id.enviado)).getDrawable());
        // getView reuses the sent cobro's row view for the pending cobro. The icon must then be
        // cleared rather than left over from the reused view.
        assertTrue(fila == lista.getAdapter().getView(1, fila, lista));
        assertNull(((ImageView) fila.findViewById(R.id.enviado)).getDrawable());
    }

    @Test
    public void otroClienteNoSeLlevaLasLineasDelPrimero() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        View v = crearCobro("Ana");
        texto(v, R.id.referencia, "R-2");
        texto(v, R.id.monto, "80");
        linea(v, "100240", "30");
        ListView items = v.findViewById(R.id.listadoItemsCobro);
        assertEquals(1, items.getCount());

        // Choosing Luis empties Ana's line and reloads the document combo with Luis's single
        // document.
        elegirCliente(v, "Luis");
        assertEquals(0, items.getCount());
        Spinner docs = v.findViewById(R.id.comboDocumentos);
        esperar(() -> docs.getCount() == 1);
        linea(v, "100241", "80");
        guardar();
        Cobro c = new Cobro().getPorEnviar(ctx).get(0);
        // Only the new client and its line are saved.
        assertEquals(13, c.getCliente());
        assertEquals(1, c.getItems().size());
        assertEquals("100241", c.getItems().get(0).getDocumento());
    }

    @Test
    public void montoConSoloUnPuntoOSinCodigoDeVendedorNoSeGuarda() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        View v = crearCobro("Ana");
        EditText total = v.findViewById(R.id.monto), monto = v.findViewById(R.id.montoDocumento);
        texto(v, R.id.referencia, "R-3");
        // A total of just "." is treated as no amount, both when adding a line and again on save
        // after the error is cleared.
        texto(v, R.id.monto, ".");
        linea(v, "100240", "30");
        assertEquals(ctx.getString(R.string.monto_cobro_no_ingresado), total.getError().toString());
        total.setError(null);
        guardar();
        assertEquals(ctx.getString(R.string.monto_cobro_no_ingresado), total.getError().toString());

        texto(v, R.id.monto, "30");
        // A line amount of "." is likewise treated as missing.
        linea(v, "100240", ".");
        assertEquals(ctx.getString(R.string.monto_documento_no_ingresado), monto.getError().toString());
        linea(v, "100240", "30");
        // With an empty seller code the save is refused with a toast asking to sync the user, and
        // nothing is stored.
        Configuracion.GetInstance(ctx).setPrefCodVendedor("");
        guardar();
        assertEquals(ctx.getString(R.string.sincronizar_usuario), ShadowToast.getTextOfLatestToast());
        assertTrue(new Cobro().getPorEnviar(ctx).isEmpty());
    }

    @Test
    public void elDialogoDeLaSincronizacionSeCierraTrasPausaYRotacion() throws Exception {
        entrarYSincronizar();
        abrirPortada();
        // The cobros list is expected to be empty here, since no cobro has been created in this
        // test.
        sincronizarConPausaYRotacion(R.id.menu_item_cobros, R.id.listadoCobro, 0);
    }

    // ------------------------------------------------------------------ helpers

    private List<Map<String, Object>> acuses() {
        List<Map<String, Object>> l = backend.acuses();
        // Only acknowledgements sent to /cobros/put/change are kept, so other sync routes are
        // ignored.
        l.removeIf(a -> !a.get("ruta").equals("/cobros/put/change"));
        return l;
    }

    /** The cobros list's "create" menu item, then a client picked in the autocomplete; the new cobro's view. */
    private View crearCobro(String cliente) throws Exception {
        ir(R.id.menu_item_cobros);
        menu(R.id.action_crear_cobro);
        CrearCobroFragment crear = actual();
        elegirCliente(crear.getView(), cliente);
        return crear.getView();
    }

    private void elegirCliente(View v, String nombre) throws Exception {
        AutoCompleteTextView cliente = v.findViewById(R.id.registroNombreCliente);
        // The client adapter is attached asynchronously, so typing starts only once it is
        // AutoCompleClientes.
        esperar(() -> cliente.getAdapter() instanceof AutoCompleClientes);
        cliente.setText(nombre);
        // The test waits until the filter leaves exactly that client, so tapping popup row 0 picks
        // it.
        esperar(() -> cliente.getAdapter().getCount() == 1 && nombre.equals(((Cliente) cliente.getAdapter().getItem(0)).getNombre()));
        cliente.showDropDown();
        tocar(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView(), 0);
        Spinner docs = v.findViewById(R.id.comboDocumentos);
        // The document combo fills after the client is chosen, and linea relies on it being
        // populated.
        esperar(() -> docs.getCount() > 0);
    }

    private void linea(View v, String documento, String monto) {
        Spinner docs = v.findViewById(R.id.comboDocumentos);
        // The document is selected by its number. If none matches, the previous selection stays
        // and the line goes to that document.
        for (int i = 0; i < docs.getCount(); i++) {
            if (((Documento) docs.getItemAtPosition(i)).getNumero().equals(documento)) docs.setSelection(i);
        }
        // The amount can be empty or "." to exercise the validation, then the add button is
        // pressed.
        texto(v, R.id.montoDocumento, monto);
        v.findViewById(R.id.agregarItem).performClick();
    }

    /** The "save" menu item and the confirmation. */
    private void guardar() {
        menu(R.id.action_guardar);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the save before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera: the photo button, the file behind the FileProvider Uri written, RESULT_OK. */
    private File foto(View v, String contenido) throws Exception {
        v.findViewById(R.id.addPicture).performClick();
        // The camera intent is only peeked. It is needed later to deliver the result back to it.
        Intent camara = shadowOf(portada).peekNextStartedActivityForResult().intent;
        Uri destino = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("norverio.asoftventas.fileprovider", destino.getAuthority());
        // The target file sits in the external Pictures directory under the Uri's last segment,
        // and the app must have created it before starting the camera.
        File archivo = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), destino.getLastPathSegment());
        assertTrue(archivo.exists());
        // Writing distinct content per photo stands in for the camera writing the picture.
        Files.write(archivo.toPath(), contenido.getBytes());
        // The result carries no data Intent, because the photo is read from the EXTRA_OUTPUT file.
        shadowOf(portada).receiveResult(camara, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return archivo;
    }

    private static void texto(View v, int id, String valor) {
        ((EditText) v.findViewById(id)).setText(valor);
    }

    /** A cobro stored as CrearCobroFragment.guardar stores it: header, line and photo through the provider. */
    private int cobroGuardado(int cliente, String tipo, double monto, String documento, File foto) {
        Cobro c = new Cobro();
        c.setCliente(cliente);
        c.setTipo(tipo);
        c.setBanco("Banco Andino");
        c.setReferencia("R-" + cliente);
        c.setMonto(monto);
        // This fixed date is what the detail test expects to see as 18-12-2026.
        c.setFecha("2026-12-18 10:00:00");
        c.setVendedor(7);
        ContentResolver cr = ctx.getContentResolver();
        // The new cobro's id is taken from the last segment of the Uri returned by insert.
        int id = Integer.parseInt(cr.insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBROS).build(), c.Insert()).getLastPathSegment());
        ItemCobro item = new ItemCobro();
        item.setCobro(id);
        item.setDocumento(documento);
        // The line amount equals the header amount, so each stored cobro balances.
        item.setMonto(monto);
        cr.insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.ITEM_COBROS).build(), item.Insert());
        // A photo reference is stored only when a file is given; callers pass null for cobros
        // without photos.
        if (foto != null) {
            References r = new References(foto.getAbsolutePath());
            r.setCobro_id(id);
            cr.insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.REFERENCES_COBRO).build(), r.Insert());
        }
        return id;
    }
}
