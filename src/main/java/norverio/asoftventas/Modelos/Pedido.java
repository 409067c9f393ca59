/*
 * Pedido models a sales order both as an in-memory object and as rows of the local "orders" SQLite
 * table. Its static members define the schema, the create and upgrade steps, and the projection
 * maps that turn orders_id into _id or count orders by enviado. Its instance methods convert the
 * order to ContentValues for inserts and updates and read it back from a Cursor through buscar.
 * They also query through AsoftventasContentProvider and build a list of name/value pairs that
 * includes the stored products and totals for the order. Several of these methods use the id field
 * as the key into other tables, so it must hold the stored row id before they are called.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import norverio.asoftventas.AdminSQLiteOpenHelper;
import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.General;
import norverio.asoftventas.NameValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * columnIndex and setContext are called here without being declared in this class, so they come
 * from ModeloBase.
 */
public class Pedido extends ModeloBase {

    /**
     * getValuePair sends this number as orders_status, while Insert stores the text
     * ESTADO_PENDIENTE in the local table instead.
     */
    static int ESTADO_PENDIENTE_ID = 2;
    /**
     * Insert always writes this text into the status column of a new row, whatever the estado
     * field holds.
     */
    public static String ESTADO_PENDIENTE = "Pendiente";
    public static String TABLA = "orders";
    /**
     * This is the alias the projection maps give orders_id. buscar reads the id under this name,
     * so any cursor passed to it must come from a query that applied one of those maps.
     */
    public static String COLUMN_ID_TRANSFORM = "_id";

    /**
     * This is the AUTOINCREMENT key. Update(Context) filters on it, and PedidoTotal and
     * PedidoProducto rows are fetched by its value.
     */
    public static String COLUMN_ID = "orders_id";
    public static String COLUMN_CLIENTE = "customers_id";
    public static String COLUMN_CLIENTE_NAME = "customers_name";
    public static String COLUMN_CLIENTE_COMPANY = "customers_company";
    public static String COLUMN_CLIENTE_STREET_ADDRESS = "customers_street_address";
    public static String COLUMN_CLIENTE_SUBURBIO = "customers_suburb";
    public static String COLUMN_CLIENTE_CITY = "customers_city";
    public static String COLUMN_CLIENTE_POSTCODE = "customers_postcode";
    public static String COLUMN_CLIENTE_STATE = "customers_state";
    public static String COLUMN_CLIENTE_COUNTRY = "customers_country";
    public static String COLUMN_CLIENTE_PHONE = "customers_telephone";
    public static String COLUMN_CLIENTE_EMAIL = "customers_email_address";
    public static String COLUMN_CLIENTE_ADDRESS_FORMAT = "customers_address_format_id";
    public static String COLUMN_DELIVERY_NAME = "delivery_name";
    public static String COLUMN_DELIVERY_COMPANY = "delivery_company";
    public static String COLUMN_DELIVERY_STREET_ADDRESS = "delivery_street_address";
    public static String COLUMN_DELIVERY_SUBURBIO = "delivery_suburb";
    public static String COLUMN_DELIVERY_CITY = "delivery_city";
    public static String COLUMN_DELIVERY_POSTCODE = "delivery_postcode";
    public static String COLUMN_DELIVERY_STATE = "delivery_state";
    public static String COLUMN_DELIVERY_COUNTRY = "delivery_country";
    public static String COLUMN_DELIVERY_PHONE = "delivery_telephone";
    public static String COLUMN_DELIVERY_FAX = "delivery_fax";
    public static String COLUMN_DELIVERY_EMAIL = "delivery_email_address";

    public static String COLUMN_BILLING_NAME = "billing_name";
    public static String COLUMN_BILLING_COMPANY = "billing_company";
    public static String COLUMN_BILLING_STREET_ADDRESS = "billing_street_address";
    public static String COLUMN_BILLING_SUBURBIO = "billing_suburb";
    public static String COLUMN_BILLING_CITY = "billing_city";
    public static String COLUMN_BILLING_POSTCODE = "billing_postcode";
    public static String COLUMN_BILLING_STATE = "billing_state";
    public static String COLUMN_BILLING_COUNTRY = "billing_country";
    public static String COLUMN_BILLING_PHONE = "billing_telephone";
    public static String COLUMN_BILLING_FAX = "billing_fax";
    public static String COLUMN_BILLING_EMAIL = "billing_email_address";

    /**
     * Insert fills this with the current time formatted by General. buscar reads it into fecha,
     * and getValuePair sends it under the key date_purchased.
     */
    public static String COLUMN_FECHA_COMPRA = "date_purchaseddate";
    public static String COLUMN_STATUS = "orders_status";
    /**
     * Insert and Update2 never put this column, so new rows get the NOT NULL default from the
     * CREATE statement.
     */
    public static String COLUMN_FECHA = "orders_date_finished";
    public static String COLUMN_CURRENCY = "currency";
    public static String COLUMN_CURRENCY_VALUE = "currency_value";
    public static String COLUMN_ENVIADO = "enviado";
    public static String COLUMN_VENDEDOR = "vendedor_id";
    public static String COLUMN_TIPO = "tipo";
    public static String COLUMN_LAT = "lat";
    public static String COLUMN_LNG = "lng";
    /**
     * This is not a table column and is left out of getAvailableColumns. It only exists as the
     * alias of the COUNT expression in getTotalColumnsMap.
     */
    public static String COLUMN_CANTIDAD = "cantidad";

    /**
     * Returns every real column of the table, in the same order as SQL, as the full-row
     * projection. A new array is built on each call, so callers may change it freely.
     */
    public static String[] getAvailableColumns() {
        return new String[]{
                COLUMN_ID,
                COLUMN_CLIENTE,
                COLUMN_CLIENTE_NAME,
                COLUMN_CLIENTE_COMPANY,
                COLUMN_CLIENTE_STREET_ADDRESS,
                COLUMN_CLIENTE_SUBURBIO,
                COLUMN_CLIENTE_CITY,
                COLUMN_CLIENTE_POSTCODE,
                COLUMN_CLIENTE_STATE,
                COLUMN_CLIENTE_COUNTRY,
                COLUMN_CLIENTE_PHONE,
                COLUMN_CLIENTE_EMAIL,
                COLUMN_CLIENTE_ADDRESS_FORMAT,
                COLUMN_DELIVERY_NAME,
                COLUMN_DELIVERY_COMPANY,
                COLUMN_DELIVERY_STREET_ADDRESS,
                COLUMN_DELIVERY_SUBURBIO,
                COLUMN_DELIVERY_CITY,
                COLUMN_DELIVERY_POSTCODE,
                COLUMN_DELIVERY_STATE,
                COLUMN_DELIVERY_COUNTRY,
                COLUMN_DELIVERY_PHONE,
                COLUMN_DELIVERY_FAX,
                COLUMN_DELIVERY_EMAIL,
                COLUMN_BILLING_NAME,
                COLUMN_BILLING_COMPANY,
                COLUMN_BILLING_STREET_ADDRESS,
                COLUMN_BILLING_SUBURBIO,
                COLUMN_BILLING_CITY,
                COLUMN_BILLING_POSTCODE,
                COLUMN_BILLING_STATE,
                COLUMN_BILLING_COUNTRY,
                COLUMN_BILLING_PHONE,
                COLUMN_BILLING_FAX,
                COLUMN_BILLING_EMAIL,
                COLUMN_FECHA_COMPRA,
                COLUMN_STATUS,
                COLUMN_FECHA,
                COLUMN_CURRENCY,
                COLUMN_CURRENCY_VALUE,
                COLUMN_VENDEDOR,
                COLUMN_ENVIADO,
                COLUMN_TIPO,
                COLUMN_LAT,
                COLUMN_LNG
        };
    }

    /**
     * Builds a projection map whose keys are the requested names and whose values are the SQL
     * expressions. Every column maps to itself except orders_id, which becomes "orders_id AS _id
     * ", so the resulting cursor exposes the key under COLUMN_ID_TRANSFORM.
     */
    public static Map<String, String> getAvailableColumnsMap() {
        HashMap<String, String> map = new HashMap<>();
        for (String str : getAvailableColumns()) {
            if (str.equals(COLUMN_ID)) {
                map.put(COLUMN_ID, COLUMN_ID + " AS _id ");
            } else {
                map.put(str, str);
            }
        }
        return map;
    }

    /**
     * SQL is built during static initialisation, so it is complete by the time this runs.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL);
    }

    /**
     * When the versions are equal, the table is simply recreated. Versions 2 to 5 keep it as it
     * is. For version 6, lat and lng are added only if isFieldExist reports them missing, so
     * running the step twice does not fail on a duplicate column. An unlisted version falls back
     * to a full create. The table is dropped only right before it is created again.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLA);
            onCreate(db);
            return;
        }
        // Only newVersion picks the branch, and oldVersion is used only in the equality check
        // above. An upgrade that lands on 6 runs the lat/lng step whatever the starting version
        // was.
        switch (newVersion) {
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            case 6:
                if (!AdminSQLiteOpenHelper.isFieldExist(db, TABLA, COLUMN_LAT)) {
                    db.execSQL("ALTER TABLE " + TABLA + " ADD COLUMN " + COLUMN_LAT + " real");
                }
                if (!AdminSQLiteOpenHelper.isFieldExist(db, TABLA, COLUMN_LNG)) {
                    db.execSQL("ALTER TABLE " + TABLA + " ADD COLUMN " + COLUMN_LNG + " real");
                }
                break;
            default:
                db.execSQL("DROP TABLE IF EXISTS " + TABLA);
                onCreate(db);
        }
    }

    /**
     * cliente, envio and facturacion start as null. Insert, Update2 and getValuePair dereference
     * all three, so all three must be set first.
     */
    Cliente cliente;
    Direccion envio;
    Direccion facturacion;
    /**
     * The seller id is kept as an int that defaults to 0. It is written to vendedor_id and read
     * back as an int by buscar.
     */
    int vendedor;
    /**
     * This concatenation runs in textual order during class initialisation. Every constant it uses
     * is declared above it. A column constant moved below this line would still be null here and
     * would be spliced in as the text "null".
     */
    public static String SQL = "CREATE TABLE " + TABLA + " (" + COLUMN_ID + " integer primary key AUTOINCREMENT," +
            COLUMN_CLIENTE + " integer," +
            COLUMN_CLIENTE_NAME + " text," +
            COLUMN_CLIENTE_COMPANY + " text," +
            COLUMN_CLIENTE_STREET_ADDRESS + " text," +
            COLUMN_CLIENTE_SUBURBIO + " text," +
            COLUMN_CLIENTE_CITY + " text," +
            COLUMN_CLIENTE_POSTCODE + " text," +
            COLUMN_CLIENTE_STATE + " text," +
            COLUMN_CLIENTE_COUNTRY + " text," +
            COLUMN_CLIENTE_PHONE + " text," +
            COLUMN_CLIENTE_EMAIL + " text," +
            COLUMN_CLIENTE_ADDRESS_FORMAT + " text," +
            COLUMN_DELIVERY_NAME + " text," +
            COLUMN_DELIVERY_COMPANY + " text," +
            COLUMN_DELIVERY_STREET_ADDRESS + " text," +
            COLUMN_DELIVERY_SUBURBIO + " text," +
            COLUMN_DELIVERY_CITY + " text," +
            COLUMN_DELIVERY_POSTCODE + " text," +
            COLUMN_DELIVERY_STATE + " text," +
            COLUMN_DELIVERY_COUNTRY + " text," +
            COLUMN_DELIVERY_PHONE + " text," +
            COLUMN_DELIVERY_FAX + " text," +
            COLUMN_DELIVERY_EMAIL + " text," +
            COLUMN_BILLING_NAME + " text," +
            COLUMN_BILLING_COMPANY + " text," +
            COLUMN_BILLING_STREET_ADDRESS + " text," +
            COLUMN_BILLING_SUBURBIO + " text," +
            COLUMN_BILLING_CITY + " text," +
            COLUMN_BILLING_POSTCODE + " text," +
            COLUMN_BILLING_STATE + " text," +
            COLUMN_BILLING_COUNTRY + " text," +
            COLUMN_BILLING_PHONE + " text," +
            COLUMN_BILLING_FAX + " text," +
            COLUMN_BILLING_EMAIL + " text," +
            COLUMN_FECHA_COMPRA + " date," +
            COLUMN_STATUS + " text," +
            COLUMN_FECHA + "  datetime NOT NULL DEFAULT '0000-00-00 00:00:00' ," +
            COLUMN_CURRENCY + " text," +
            COLUMN_CURRENCY_VALUE + " real," +
            COLUMN_VENDEDOR + " integer," +
            COLUMN_ENVIADO + " integer," +
            COLUMN_TIPO + " text," +
            COLUMN_LAT + " real," +
            COLUMN_LNG + " real," +
            "FOREIGN KEY(" + COLUMN_ID + ") REFERENCES " + "cliente(id)" + ");";

    public void setEnvio(Direccion envio) {
        this.envio = envio;
    }
    public Direccion getEnvio() {
        return this.envio;
    }

    public void setVendedor(int vendedor) {
        this.vendedor = vendedor;
    }
    public int getVendedor() {
        return this.vendedor;
    }

    public void setFacturacion(Direccion facturacion) {
        this.facturacion = facturacion;
    }
    public Direccion getFacturacion() {
        return this.facturacion;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }
    public Cliente getCliente() {
        return this.cliente;
    }

    /**
     * Holds the products used only by getPedidoProducto. It stays null until setItems is called.
     */
    ArrayList<Producto> items;

    public void setItems(ArrayList<Producto> items) {
        this.items = items;
    }

    /**
     * subTotal, total and impuesto have no table columns. They live only in memory and reach
     * storage only through the PedidoTotal rows that getPedidoTotal builds.
     */
    double subTotal;
    double total;
    double impuesto;
    /**
     * buscar fills estado from the status column. Update2 writes it back, but Insert ignores it.
     */
    String estado;
    int id;
    /**
     * Holds the purchase date text that buscar reads from date_purchaseddate. Update2 stores it
     * unchanged, and getValuePair sends it.
     */
    String fecha;
    /**
     * lat and lng default to 0.0 when never set, and that value is stored and sent as is.
     */
    double lat;
    double lng;
    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }
    public double getSubTotal() {
        return this.subTotal;
    }

    public void setTotal(double total) {
        this.total = total;
    }
    public double getTotal() {
        return this.total;
    }

    public void setImpuesto(double impuesto) {
        this.impuesto = impuesto;
    }
    public double getImpuesto() {
        return this.impuesto;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
    public String getEstado() {
        return this.estado;
    }

    /**
     * id stays 0 until setId or buscar sets it. AUTOINCREMENT keys start at 1, so with id 0 the
     * id-keyed lookups and Update(Context) match no stored order.
     */
    public void setId(int id) { this.id = id; }
    public int getId() { return this.id; }

    /**
     * 0 means not yet sent. Update(Context) sets it to 1, and getPorEnviar and getEstadistica
     * separate orders by this value.
     */
    int enviado = 0;
    public void setEnviado(int enviado) {
        this.enviado = enviado;
    }
    public int getEnviado() {
        return this.enviado;
    }

    public void setFecha(String fecha) { this.fecha = fecha; }
    public String getFecha() {
        return this.fecha;
    }


    /**
     * The default is "Pedido". It is stored in the tipo column and sent under the key tipo_orden.
     */
    String tipo = "Pedido";

    public void setTipo(String tipo) { this.tipo = tipo; }
    public String getTipo() {
        return this.tipo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * A projection map that contains only the id, aliased to _id, for queries that need nothing
     * else.
     */
    public static Map<String, String> getIdColumnsMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(COLUMN_ID, COLUMN_ID + " AS _id ");
        return map;
    }

    /**
     * A projection map that pairs COUNT(enviado) AS cantidad with enviado itself. COUNT skips rows
     * whose enviado is NULL. getEstadistica reads back exactly these two names.
     */
    public static Map<String, String> getTotalColumnsMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(COLUMN_CANTIDAD, "COUNT(" + COLUMN_ENVIADO + ") AS " + COLUMN_CANTIDAD);
        map.put(COLUMN_ENVIADO, COLUMN_ENVIADO);
        return map;
    }

    /**
     * This projection matches the keys of getTotalColumnsMap.
     */
    public static String[] getAvailableColumnsTotal() {
        return new String[]{COLUMN_CANTIDAD, COLUMN_ENVIADO};
    }

    /**
     * Builds the values for a new row. The key is left out so AUTOINCREMENT assigns it. Status is
     * forced to ESTADO_PENDIENTE and the purchase date is set to now, ignoring estado and fecha.
     * Only the id, name and email of the customer are stored, so the other customers_* columns
     * stay null. It throws a NullPointerException if cliente, envio or facturacion is unset.
     */
    public ContentValues Insert() {
        ContentValues values = new ContentValues();
        Date ahora = new Date();
        values.put(COLUMN_FECHA_COMPRA, General.getFecha(ahora.getTime(), General.formatoFechaLarga));
        values.put(COLUMN_STATUS, ESTADO_PENDIENTE);
        values.put(COLUMN_CLIENTE, this.cliente.getId());
        values.put(COLUMN_CLIENTE_NAME, this.cliente.getNombre());
        values.put(COLUMN_CLIENTE_EMAIL, this.cliente.getCorreo());
        values.put(COLUMN_DELIVERY_NAME, this.envio.getNombre());
        values.put(COLUMN_DELIVERY_COMPANY, this.envio.getCompania());
        values.put(COLUMN_DELIVERY_STREET_ADDRESS, this.envio.getDireccion());
        values.put(COLUMN_DELIVERY_SUBURBIO, this.envio.getSuburbio());
        values.put(COLUMN_DELIVERY_CITY, this.envio.getCiudad());
        values.put(COLUMN_DELIVERY_POSTCODE, this.envio.getCodpostal());
        values.put(COLUMN_DELIVERY_STATE, this.envio.getEstado());
        values.put(COLUMN_DELIVERY_COUNTRY, this.envio.getPais());
        values.put(COLUMN_DELIVERY_PHONE, this.envio.getTelefono());
        values.put(COLUMN_DELIVERY_FAX, this.envio.getFax());
        values.put(COLUMN_DELIVERY_EMAIL, this.envio.getCorreo());
        values.put(COLUMN_BILLING_NAME, this.facturacion.getNombre());
        values.put(COLUMN_BILLING_COMPANY, this.facturacion.getCompania());
        values.put(COLUMN_BILLING_STREET_ADDRESS, this.facturacion.getDireccion());
        values.put(COLUMN_BILLING_SUBURBIO, this.facturacion.getSuburbio());
        values.put(COLUMN_BILLING_CITY, this.facturacion.getCiudad());
        values.put(COLUMN_BILLING_POSTCODE, this.facturacion.getCodpostal());
        values.put(COLUMN_BILLING_STATE, this.facturacion.getEstado());
        values.put(COLUMN_BILLING_COUNTRY, this.facturacion.getPais());
        values.put(COLUMN_BILLING_PHONE, this.facturacion.getTelefono());
        values.put(COLUMN_BILLING_FAX, this.facturacion.getFax());
        values.put(COLUMN_BILLING_EMAIL, this.facturacion.getCorreo());
        // enviado and vendedor are put as strings. The integer affinity of their columns stores
        // text like "0" as the integer 0, which is what getPorEnviar and buscar compare and read.
        values.put(COLUMN_ENVIADO, String.valueOf(getEnviado()));
        values.put(COLUMN_VENDEDOR, String.valueOf(getVendedor()));
        values.put(COLUMN_TIPO, getTipo());
        values.put(COLUMN_LAT, getLat());
        values.put(COLUMN_LNG, getLng());
        return values;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error. The caller needs this value
     * for setId before any id-keyed method works on the new order.
     */
    public static long Insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(TABLA, null, values);
    }

    /**
     * Fills this order from one cursor row. With bMove true it first advances the cursor and does
     * nothing when no row remains. With bMove false it reads the row the caller has already
     * positioned. A null cursor leaves the object unchanged. New Cliente and Direccion objects
     * replace any held before.
     */
    public void buscar(Cursor c, boolean bMove) {
        if (c != null && (!bMove || c.moveToNext())) {
            // The id is read from the _id alias, not from orders_id, so the cursor must come from
            // a projection built with getAvailableColumnsMap or getIdColumnsMap.
            setId(c.getInt(columnIndex(c, COLUMN_ID_TRANSFORM)));
            Cliente cliente = new Cliente();
            cliente.setId(c.getInt(columnIndex(c, COLUMN_CLIENTE)));
            cliente.setNombre(c.getString(columnIndex(c, COLUMN_CLIENTE_NAME)));
            cliente.setCorreo(c.getString(columnIndex(c, COLUMN_CLIENTE_EMAIL)));
            setCliente(cliente);

            Direccion envio = new Direccion();
            envio.setNombre(c.getString(columnIndex(c, COLUMN_DELIVERY_NAME)));
            envio.setCompania(c.getString(columnIndex(c, COLUMN_DELIVERY_COMPANY)));
            envio.setDireccion(c.getString(columnIndex(c, COLUMN_DELIVERY_STREET_ADDRESS)));
            envio.setSuburbio(c.getString(columnIndex(c, COLUMN_DELIVERY_SUBURBIO)));
            envio.setCiudad(c.getString(columnIndex(c, COLUMN_DELIVERY_CITY)));
            envio.setCodpostal(c.getString(columnIndex(c, COLUMN_DELIVERY_POSTCODE)));
            envio.setEstado(c.getString(columnIndex(c, COLUMN_DELIVERY_STATE)));
            envio.setPais(c.getString(columnIndex(c, COLUMN_DELIVERY_COUNTRY)));
            envio.setTelefono(c.getString(columnIndex(c, COLUMN_DELIVERY_PHONE)));
            envio.setFax(c.getString(columnIndex(c, COLUMN_DELIVERY_FAX)));
            envio.setCorreo(c.getString(columnIndex(c, COLUMN_DELIVERY_EMAIL)));
            setEnvio(envio);

            Direccion facturacion = new Direccion();
            facturacion.setNombre(c.getString(columnIndex(c, COLUMN_BILLING_NAME)));
            facturacion.setCompania(c.getString(columnIndex(c, COLUMN_BILLING_COMPANY)));
            facturacion.setDireccion(c.getString(columnIndex(c, COLUMN_BILLING_STREET_ADDRESS)));
            facturacion.setSuburbio(c.getString(columnIndex(c, COLUMN_BILLING_SUBURBIO)));
            facturacion.setCiudad(c.getString(columnIndex(c, COLUMN_BILLING_CITY)));
            facturacion.setCodpostal(c.getString(columnIndex(c, COLUMN_BILLING_POSTCODE)));
            facturacion.setEstado(c.getString(columnIndex(c, COLUMN_BILLING_STATE)));
            facturacion.setPais(c.getString(columnIndex(c, COLUMN_BILLING_COUNTRY)));
            facturacion.setTelefono(c.getString(columnIndex(c, COLUMN_BILLING_PHONE)));
            facturacion.setFax(c.getString(columnIndex(c, COLUMN_BILLING_FAX)));
            facturacion.setCorreo(c.getString(columnIndex(c, COLUMN_BILLING_EMAIL)));
            setFacturacion(facturacion);

            setEstado(c.getString(columnIndex(c, COLUMN_STATUS)));
            setFecha(c.getString(columnIndex(c, COLUMN_FECHA_COMPRA)));
            setEnviado(c.getInt(columnIndex(c, COLUMN_ENVIADO)));
            setVendedor(c.getInt(columnIndex(c, COLUMN_VENDEDOR)));
            setTipo(c.getString(columnIndex(c, COLUMN_TIPO)));
            setLat(c.getDouble(columnIndex(c, COLUMN_LAT)));
            setLng(c.getDouble(columnIndex(c, COLUMN_LNG)));
        }
    }

    /**
     * Appends the id as a path segment to the single-order URI and requests every column. The
     * returned cursor is not positioned or closed here. The caller passes it to buscar with bMove
     * true and then closes it.
     */
    public Cursor query(Context context, String id) {
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDO_ID);
        builder.appendPath(id);
        String[] columns = getAvailableColumns();
        setContext(context);
        return context.getContentResolver().query(builder.build(), columns, null, null, null);
    }

    /**
     * Collects every order whose enviado is 0. The bound argument "0" is text, but SQLite applies
     * the column's integer affinity in the comparison, so it matches the stored integer 0. An
     * empty or null cursor gives an empty list.
     */
    public ArrayList<Pedido> getPorEnviar(Context context) {
        ArrayList<Pedido> pedidos = new ArrayList<Pedido>();
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS);
        String[] columns = getAvailableColumns();
        String where = COLUMN_ENVIADO + "= ?";
        String[] args = {"0"};
        Cursor cursor = context.getContentResolver().query(builder.build(), columns, where, args, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Pedido pedido = new Pedido();
                // bMove is false because moveToNext in the loop has already positioned the cursor.
                // Passing true would skip every other row.
                pedido.buscar(cursor, false);
                pedidos.add(pedido);
            }
        }
        if (cursor != null) cursor.close();
        return pedidos;
    }

    /**
     * Each result row carries a count and its enviado value. A row with enviado 0 sets porenviar,
     * and any other value sets enviados, so with several non-zero groups the last one read wins.
     * For example, rows (3, 0) and (5, 1) give porenviar 3 and enviados 5.
     */
    public PedidoEstadistica getEstadistica(Context context) {
        PedidoEstadistica estadistica = new PedidoEstadistica();
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS_TOTAL);
        String[] columns = getAvailableColumnsTotal();
        Cursor cursor = context.getContentResolver().query(builder.build(), columns, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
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
     * Marks the stored row with this order's id as sent by setting enviado to 1. The id is
     * concatenated into the where clause, so it must already be set. The enviado field of this
     * object is not changed.
     */
    public void Update(Context context) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_ENVIADO, 1);
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS);
        context.getContentResolver().update(builder.build(), values, COLUMN_ID + "=" + this.getId(), null);

    }

    /**
     * A null or empty where becomes an empty string, so SQLiteDatabase.update runs without a WHERE
     * clause and changes every row. It returns the number of rows affected.
     */
    public static int Update(SQLiteDatabase db, ContentValues values, String where, String[] where_args) {
        if(TextUtils.isEmpty(where)) {
            where = "";
        }
        return db.update(TABLA, values, where, where_args);
    }

    /**
     * Builds the name/value list for this order from the in-memory fields, plus the products and
     * totals stored under its id. orders_status is always ESTADO_PENDIENTE_ID, whatever estado
     * holds. cliente, envio and facturacion must be set.
     */
    public List<NameValuePair> getValuePair(Context context) throws JSONException {
        Configuracion prefs = Configuracion.GetInstance(context);

        List<NameValuePair> values = new ArrayList<NameValuePair>();

        values.add(new BasicNameValuePair("tipo", prefs.getPrefTipoUser()));
        values.add(new BasicNameValuePair("date_purchased", getFecha()));
        values.add(new BasicNameValuePair("orders_id", String.valueOf(getId())));
        values.add(new BasicNameValuePair("orders_status", String.valueOf(Pedido.ESTADO_PENDIENTE_ID)));

        values.add(new BasicNameValuePair("customers_id", String.valueOf(getCliente().getId())));
        values.add(new BasicNameValuePair("customers_name", getCliente().getNombre()));
        values.add(new BasicNameValuePair("customers_email_address", getCliente().getCorreo()));

        values.add(new BasicNameValuePair("delivery_name", getEnvio().getNombre()));
        values.add(new BasicNameValuePair("delivery_company", getEnvio().getCompania()));
        values.add(new BasicNameValuePair("delivery_street_address", getEnvio().getDireccion()));
        values.add(new BasicNameValuePair("delivery_suburb", getEnvio().getSuburbio()));
        values.add(new BasicNameValuePair("delivery_city", getEnvio().getCiudad()));
        values.add(new BasicNameValuePair("delivery_postcode", getEnvio().getCodpostal()));
        values.add(new BasicNameValuePair("delivery_state", getEnvio().getEstado()));
        values.add(new BasicNameValuePair("delivery_country", getEnvio().getPais()));
        values.add(new BasicNameValuePair("delivery_telephone", getEnvio().getTelefono()));
        values.add(new BasicNameValuePair("delivery_fax", getEnvio().getFax()));
        values.add(new BasicNameValuePair("delivery_email_address", getEnvio().getCorreo()));

        values.add(new BasicNameValuePair("billing_name", getFacturacion().getNombre()));
        values.add(new BasicNameValuePair("billing_company", getFacturacion().getCompania()));
        values.add(new BasicNameValuePair("billing_street_address", getFacturacion().getDireccion()));
        values.add(new BasicNameValuePair("billing_suburb", getFacturacion().getSuburbio()));
        values.add(new BasicNameValuePair("billing_city", getFacturacion().getCiudad()));
        values.add(new BasicNameValuePair("billing_postcode", getFacturacion().getCodpostal()));
        values.add(new BasicNameValuePair("billing_state", getFacturacion().getEstado()));
        values.add(new BasicNameValuePair("billing_country", getFacturacion().getPais()));
        values.add(new BasicNameValuePair("billing_telephone", getFacturacion().getTelefono()));
        values.add(new BasicNameValuePair("billing_fax", getFacturacion().getFax()));
        values.add(new BasicNameValuePair("billing_email_address", getFacturacion().getCorreo()));

        values.add(new BasicNameValuePair("vendedor_id", String.valueOf(getVendedor())));
        values.add(new BasicNameValuePair("tipo_orden", getTipo()));

        values.add(new BasicNameValuePair("lat", Double.valueOf(getLat())));
        values.add(new BasicNameValuePair("lng", Double.valueOf(getLng())));

        // Each product adds seven keys ending in "[]", one set per product in stored order. Two
        // products therefore give two products_id[] entries, two products_name[] entries and so
        // on. Amounts are formatted with General.formatAmount and General.decimalPointer.
        ArrayList<PedidoProducto> productos = getProductos(context);
        int cntProductos = productos.size();
        for (int i = 0; i < cntProductos; i++) {
            PedidoProducto producto = productos.get(i);
            values.add(new BasicNameValuePair("products_id[]",String.valueOf(producto.getProducts_id())));
            values.add(new BasicNameValuePair("products_model[]",producto.getProducts_model()));
            values.add(new BasicNameValuePair("products_name[]",producto.getProducts_name()));
            values.add(new BasicNameValuePair("products_price[]",General.formatAmount(producto.getProducts_price(), General.decimalPointer)));
            values.add(new BasicNameValuePair("products_tax[]",General.formatAmount(producto.getProducts_tax(), General.decimalPointer)));
            values.add(new BasicNameValuePair("final_price[]",General.formatAmount(producto.getFinal_price(), General.decimalPointer)));
            values.add(new BasicNameValuePair("products_quantity[]",String.valueOf(producto.getProducts_quantity())));
        }

        ArrayList<PedidoTotal> totales = getTotal(context);
        int cntTotales = totales.size();
        for (int i = 0; i < cntTotales; i++) {
            PedidoTotal total = totales.get(i);
            // Maps each stored total class to an outgoing key: ot_subtotal becomes sub-total,
            // ot_tax becomes impuesto, and every other class becomes total. The three rows from
            // getPedidoTotal, for example, map to sub-total, total and impuesto.
            switch (total.getClase()) {
                case "ot_subtotal":
                    values.add(new BasicNameValuePair("sub-total", General.formatAmount(total.getValue(), General.decimalPointer)));
                    break;
                case "ot_tax":
                    values.add(new BasicNameValuePair("impuesto", General.formatAmount(total.getValue(), General.decimalPointer)));
                    break;
                default:
                    values.add(new BasicNameValuePair("total", General.formatAmount(total.getValue(), General.decimalPointer)));
                    break;
            }
        }

        return values;
    }

    /**
     * Builds the same column set as Insert, except that the stored fecha and estado are kept
     * instead of now and ESTADO_PENDIENTE. The id is not included, so the caller must pick the row
     * with a where clause.
     */
    public ContentValues Update2() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FECHA_COMPRA, getFecha());
        values.put(COLUMN_STATUS, getEstado());
        values.put(COLUMN_CLIENTE, getCliente().getId());
        values.put(COLUMN_CLIENTE_NAME, getCliente().getNombre());
        values.put(COLUMN_CLIENTE_EMAIL, getCliente().getCorreo());

        Direccion envio = getEnvio();
        values.put(COLUMN_DELIVERY_NAME, envio.getNombre());
        values.put(COLUMN_DELIVERY_COMPANY, envio.getCompania());
        values.put(COLUMN_DELIVERY_STREET_ADDRESS, envio.getDireccion());
        values.put(COLUMN_DELIVERY_SUBURBIO, envio.getSuburbio());
        values.put(COLUMN_DELIVERY_CITY, envio.getCiudad());
        values.put(COLUMN_DELIVERY_POSTCODE, envio.getCodpostal());
        values.put(COLUMN_DELIVERY_STATE, envio.getEstado());
        values.put(COLUMN_DELIVERY_COUNTRY, envio.getPais());
        values.put(COLUMN_DELIVERY_PHONE, envio.getTelefono());
        values.put(COLUMN_DELIVERY_FAX, envio.getFax());
        values.put(COLUMN_DELIVERY_EMAIL, envio.getCorreo());

        Direccion facturacion = getFacturacion();
        values.put(COLUMN_BILLING_NAME, facturacion.getNombre());
        values.put(COLUMN_BILLING_COMPANY, facturacion.getCompania());
        values.put(COLUMN_BILLING_STREET_ADDRESS, facturacion.getDireccion());
        values.put(COLUMN_BILLING_SUBURBIO, facturacion.getSuburbio());
        values.put(COLUMN_BILLING_CITY, facturacion.getCiudad());
        values.put(COLUMN_BILLING_POSTCODE, facturacion.getCodpostal());
        values.put(COLUMN_BILLING_STATE, facturacion.getEstado());
        values.put(COLUMN_BILLING_COUNTRY, facturacion.getPais());
        values.put(COLUMN_BILLING_PHONE, facturacion.getTelefono());
        values.put(COLUMN_BILLING_FAX, facturacion.getFax());
        values.put(COLUMN_BILLING_EMAIL, facturacion.getCorreo());

        values.put(COLUMN_ENVIADO, String.valueOf(getEnviado()));
        values.put(COLUMN_VENDEDOR, String.valueOf(getVendedor()));
        values.put(COLUMN_TIPO, getTipo());

        values.put(COLUMN_LAT, getLat());
        values.put(COLUMN_LNG, getLng());

        return values;
    }

    /**
     * Turns the in-memory amounts into three PedidoTotal rows, in the order subtotal, total and
     * tax, each tagged with this order's id. Their class names are the ones getValuePair switches
     * on. id must already hold the stored row id, or the rows link to nothing.
     */
    public ArrayList<PedidoTotal> getPedidoTotal() {
        ArrayList<PedidoTotal> totales = new ArrayList<PedidoTotal>();
        totales.add(new PedidoTotal(getId(), "ot_subtotal", getSubTotal(), "Sub-Total:"));
        totales.add(new PedidoTotal(getId(), "ot_total", getTotal(), "Total:"));
        totales.add(new PedidoTotal(getId(), "ot_tax", getImpuesto(), "Impuesto:"));
        return totales;
    }

    /**
     * Reads the totals already stored for this order's id, not the in-memory amounts that
     * getPedidoTotal uses.
     */
    public ArrayList<PedidoTotal> getTotal(Context context) {
        PedidoTotal total = new PedidoTotal();
        return total.getAll(context, String.valueOf(getId()));
    }

    /**
     * Reads the product lines stored for this order's id through PedidoProducto.getAll.
     */
    public ArrayList<PedidoProducto> getProductos(Context context) {
        PedidoProducto producto = new PedidoProducto();
        return producto.getAll(context, String.valueOf(getId()));
    }

    /**
     * Converts each Producto in items into a PedidoProducto tagged with this order's id. getPrecio
     * is passed in two argument positions. setItems must be called first, because a null items
     * throws a NullPointerException. An empty list gives an empty result.
     */
    public ArrayList<PedidoProducto> getPedidoProducto() {
        ArrayList<PedidoProducto> pedidos = new ArrayList<PedidoProducto>();
        for (Producto producto : items) {
            pedidos.add(new PedidoProducto(getId(), producto.getId(), producto.getModelo(), producto.getNombre(), producto.getPrecio(), producto.getPrecio(), producto.getImpuesto(), producto.getCantidad()));
        }
        return pedidos;
    }

}
