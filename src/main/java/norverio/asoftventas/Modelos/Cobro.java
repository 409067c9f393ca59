package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.General;
import norverio.asoftventas.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de Cobros. Sus lineas estan en cobro_item (ItemCobro) y sus fotos en References.
 */
public class Cobro extends ModeloBase {

    public static String TABLA = "cobros";
    public static String COLUMN_ID_TRANSFORM = "_id";

    public static String COLUMN_ID = "id";
    public static String COLUMN_CLIENTE = "cliente";
    public static String COLUMN_ENVIADO = "enviado";
    public static String COLUMN_TIPO_PAGO = "tipo_pago";
    public static String COLUMN_MONTO = "monto";
    public static String COLUMN_FECHA = "fecha";
    public static String COLUMN_BANCO = "banco";
    public static String COLUMN_REFERENCIA = "referencia";
    public static String COLUMN_VENDEDOR = "vendedor";
    public static String COLUMN_CANTIDAD = "cantidad";

    public static String SQL = "CREATE TABLE " + TABLA + " (" + COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT," +
            COLUMN_CLIENTE + " integer," +
            COLUMN_TIPO_PAGO + " text," +
            COLUMN_MONTO + " real," +
            COLUMN_FECHA + " text," +
            COLUMN_BANCO + " text," +
            COLUMN_REFERENCIA + " text," +
            COLUMN_VENDEDOR + " integer," +
            COLUMN_ENVIADO + " integer);";

    int id;
    int cliente;
    String tipo = "";
    double monto;
    String fecha = "";
    String banco = "";
    String referencia = "";
    int vendedor;
    /**
     * 0 means not yet sent. Update(Context) sets it to 1.
     */
    int enviado = 0;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLA);
        db.execSQL(SQL);
    }

    //La tabla se recrea cuando cambia la version
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }

    /**
     * The id is qualified with the table name because the list query joins cliente, which also
     * has an id column.
     */
    public static String[] getAvailableColumns() {
        return new String[]{
                TABLA + "." + COLUMN_ID,
                COLUMN_CLIENTE,
                COLUMN_TIPO_PAGO,
                COLUMN_MONTO,
                COLUMN_FECHA,
                COLUMN_BANCO,
                COLUMN_REFERENCIA,
                COLUMN_VENDEDOR,
                COLUMN_ENVIADO
        };
    }

    /**
     * Every column is read from the cobros table, so none clashes with a cliente column in the
     * join. The id comes out as "_id", which buscar and the cursor adapter read.
     */
    public static Map<String, String> getAvailableColumnsMap() {
        HashMap<String, String> map = new HashMap<>();
        for (String str : getAvailableColumns()) {
            if (str.equals(TABLA + "." + COLUMN_ID)) {
                map.put(str, TABLA + "." + COLUMN_ID + " AS " + COLUMN_ID_TRANSFORM + " ");
            } else {
                map.put(str, TABLA + "." + str + " AS " + str);
            }
        }
        return map;
    }

    public static Map<String, String> getIdColumnsMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(TABLA + "." + COLUMN_ID, TABLA + "." + COLUMN_ID + " AS " + COLUMN_ID_TRANSFORM + " ");
        return map;
    }

    /**
     * Rows are grouped by enviado in the provider, like Pedido.getTotalColumnsMap.
     */
    public static Map<String, String> getTotalColumnsMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(COLUMN_CANTIDAD, "COUNT(" + COLUMN_ENVIADO + ") AS " + COLUMN_CANTIDAD);
        map.put(COLUMN_ENVIADO, COLUMN_ENVIADO);
        return map;
    }

    public static String[] getAvailableColumnsTotal() {
        return new String[]{COLUMN_CANTIDAD, COLUMN_ENVIADO};
    }

    public Cobro() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public int getVendedor() {
        return vendedor;
    }

    public void setVendedor(int vendedor) {
        this.vendedor = vendedor;
    }

    public int getEnviado() {
        return enviado;
    }

    public void setEnviado(int enviado) {
        this.enviado = enviado;
    }

    /**
     * Builds a new row. The id is not put, so the autoincrement key assigns it.
     */
    public ContentValues Insert() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLIENTE, String.valueOf(getCliente()));
        values.put(COLUMN_TIPO_PAGO, getTipo());
        values.put(COLUMN_MONTO, String.valueOf(getMonto()));
        values.put(COLUMN_FECHA, getFecha());
        values.put(COLUMN_BANCO, getBanco());
        values.put(COLUMN_REFERENCIA, getReferencia());
        values.put(COLUMN_VENDEDOR, String.valueOf(getVendedor()));
        values.put(COLUMN_ENVIADO, String.valueOf(getEnviado()));
        return values;
    }

    /**
     * Returns the id of the new row, which the provider hands back as the last path segment.
     */
    public static long Insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(TABLA, null, values);
    }

    /**
     * Values received from the server (see cobro(JSONObject)). The vendedor is not part of the
     * server record, so it is left as stored.
     */
    public ContentValues Update() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLIENTE, String.valueOf(getCliente()));
        values.put(COLUMN_TIPO_PAGO, getTipo());
        values.put(COLUMN_MONTO, String.valueOf(getMonto()));
        values.put(COLUMN_FECHA, getFecha());
        values.put(COLUMN_BANCO, getBanco());
        values.put(COLUMN_REFERENCIA, getReferencia());
        values.put(COLUMN_ENVIADO, String.valueOf(getEnviado()));
        return values;
    }

    public static int Update(SQLiteDatabase db, ContentValues values, int id, String filter, String[] filterArg) {
        return updatePorId(db, TABLA, values, id, filter, filterArg);
    }

    /**
     * Marks only this cobro as sent through cobros/<id>.
     */
    public void Update(Context context) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ENVIADO, 1);
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBRO_ID);
        builder.appendPath(String.valueOf(getId()));
        context.getContentResolver().update(builder.build(), values, null, null);
    }

    //Llenar el modelo con un cobro del servidor; id_app es el id local
    public void cobro(JSONObject json) throws JSONException {
        setId(json.getInt("id_app"));
        setCliente(json.getInt("cliente"));
        setTipo(json.getString("tipo_pago"));
        setBanco(json.getString("banco"));
        setReferencia(json.getString("referencia"));
        setMonto(json.getDouble("monto"));
        setFecha(json.getString("fecha"));
        setEnviado(json.getInt("enviado"));
    }

    /**
     * With moveNext true it first advances the cursor; with false it reads the current row. The
     * cursor must expose the "_id" alias.
     */
    public void buscar(Cursor c, boolean moveNext) {
        if (c != null && (!moveNext || c.moveToNext())) {
            setId(c.getInt(columnIndex(c, COLUMN_ID_TRANSFORM)));
            setCliente(c.getInt(columnIndex(c, COLUMN_CLIENTE)));
            setTipo(c.getString(columnIndex(c, COLUMN_TIPO_PAGO)));
            setMonto(c.getDouble(columnIndex(c, COLUMN_MONTO)));
            setFecha(c.getString(columnIndex(c, COLUMN_FECHA)));
            setBanco(c.getString(columnIndex(c, COLUMN_BANCO)));
            setReferencia(c.getString(columnIndex(c, COLUMN_REFERENCIA)));
            setVendedor(c.getInt(columnIndex(c, COLUMN_VENDEDOR)));
            setEnviado(c.getInt(columnIndex(c, COLUMN_ENVIADO)));
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(Context context, String id) {
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBRO_ID);
        builder.appendPath(id);
        String[] columns = getAvailableColumns();
        setContext(context);
        return context.getContentResolver().query(builder.build(), columns, null, null, null);
    }

    /**
     * Returns only the cobros whose enviado is 0, that is, not yet sent.
     */
    public ArrayList<Cobro> getPorEnviar(Context context) {
        ArrayList<Cobro> cobros = new ArrayList<Cobro>();
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBROS);
        String[] columns = getAvailableColumns();
        String where = TABLA + "." + COLUMN_ENVIADO + " = ?";
        String[] args = {"0"};
        Cursor cursor = context.getContentResolver().query(builder.build(), columns, where, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Cobro cobro = new Cobro();
                cobro.setContext(context);
                cobro.buscar(cursor, false);
                cobros.add(cobro);
            }
            cursor.close();
        }
        return cobros;
    }

    /**
     * Counts of sent and pending cobros, read like Pedido.getEstadistica.
     */
    public PedidoEstadistica getEstadistica(Context context) {
        PedidoEstadistica estadistica = new PedidoEstadistica();
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBROS_TOTAL);
        String[] columns = getAvailableColumnsTotal();
        Cursor cursor = context.getContentResolver().query(builder.build(), columns, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int total = cursor.getInt(columnIndex(cursor, COLUMN_CANTIDAD));
                int enviado = cursor.getInt(columnIndex(cursor, COLUMN_ENVIADO));
                if (enviado == 0) {
                    estadistica.setPorenviar(total);
                } else {
                    estadistica.setEnviados(total);
                }
            }
            cursor.close();
        }
        return estadistica;
    }

    /**
     * Lines of this cobro. The context must have been set with setContext.
     */
    public ArrayList<ItemCobro> getItems() {
        ItemCobro item = new ItemCobro();
        return item.getAll(this.context, getId());
    }

    /**
     * Form fields for sending this cobro. Every value is a String, except the photos, which go as
     * one File under "foto" each. The lines go under "items" as the text of a JSON array.
     */
    public List<NameValuePair> getValuePair(Context context) throws JSONException {
        Configuracion prefs = Configuracion.GetInstance(context);

        List<NameValuePair> values = new ArrayList<NameValuePair>();

        values.add(new BasicNameValuePair("tipo", prefs.getPrefTipoUser()));
        values.add(new BasicNameValuePair("id_app", String.valueOf(getId())));
        values.add(new BasicNameValuePair("cliente", String.valueOf(getCliente())));
        values.add(new BasicNameValuePair("vendedor", String.valueOf(getVendedor())));
        values.add(new BasicNameValuePair("tipo_pago", getTipo()));
        values.add(new BasicNameValuePair("banco", getBanco()));
        values.add(new BasicNameValuePair("referencia", getReferencia()));
        values.add(new BasicNameValuePair("monto", General.formatAmount(getMonto(), General.decimalPointer)));
        values.add(new BasicNameValuePair("fecha", getFecha()));

        JSONArray items = new JSONArray();
        ArrayList<ItemCobro> lineas = new ItemCobro().getAll(context, getId());
        for (ItemCobro linea : lineas) {
            JSONObject item = new JSONObject();
            item.put("documento", linea.getDocumento());
            item.put("monto", linea.getMonto());
            items.put(item);
        }
        values.add(new BasicNameValuePair("items", items.toString()));

        ArrayList<References> fotos = new References().getAll(context, getId());
        for (References foto : fotos) {
            values.add(new BasicNameValuePair("foto", new File(foto.getPath())));
        }

        return values;
    }
}
