/*
 * Maps each product line of an order in the orders_products table. The static members create and
 * rebuild the table and insert ready ContentValues. An instance is filled either through the full
 * constructor or by buscar from a cursor row, and Insert() turns it back into ContentValues.
 * getAll reads the lines of one order through the app's content provider, using
 * getAvailableColumns as the projection so buscar finds every column by name.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import norverio.asoftventas.AsoftventasContentProvider;

import java.util.ArrayList;

public class PedidoProducto extends ModeloBase {
    public static String TABLA = "orders_products";

    public static String COLUMN_PRODUCTO = "products_id";
    public static String COLUMN_PRODUCTO_MODELO = "products_model";
    public static String COLUMN_PRODUCTO_NAME = "products_name";
    public static String COLUMN_PRODUCTO_PRICE = "products_price";
    public static String COLUMN_PRODUCTO_FINAL_PRICE = "final_price";
    public static String COLUMN_PRODUCTO_IMPUESTO = "products_tax";
    public static String COLUMN_PRODUCTO_CANTIDAD = "products_quantity";



    /**
     * The key is the order id together with the product id, so an order holds each product once;
     * adding a second line for the same product makes the static Insert return -1.
     */
    public static String SQL = "CREATE TABLE " + TABLA + " (" +
            Pedido.COLUMN_ID + " integer," +
            COLUMN_PRODUCTO + " integer," +
            COLUMN_PRODUCTO_MODELO + " text," +
            COLUMN_PRODUCTO_NAME + " text," +
            COLUMN_PRODUCTO_PRICE + " real," +
            COLUMN_PRODUCTO_FINAL_PRICE + " real," +
            COLUMN_PRODUCTO_IMPUESTO + " real," +
            COLUMN_PRODUCTO_CANTIDAD + " integer," +
            "FOREIGN KEY(" + Pedido.COLUMN_ID + ") REFERENCES " + Pedido.TABLA + "(" + Pedido.COLUMN_ID + "), " +
            "PRIMARY KEY ("+ Pedido.COLUMN_ID +", "+COLUMN_PRODUCTO+"));";

    private int orders_id;

    private int products_id;

    private String products_model;

    private String products_name;

    private double products_price;

    private double final_price;

    private double products_tax;

    private int products_quantity;

    public PedidoProducto() {

    }

    /**
     * Sets every field in one call; the argument order matches the table's column order, so
     * final_price comes before products_tax.
     */
    public PedidoProducto(int orders_id, int products_id, String products_model, String products_name, double products_price, double final_price, double products_tax, int products_quantity) {
        this.orders_id = orders_id;
        this.products_id = products_id;
        this.products_model = products_model;
        this.products_name = products_name;
        this.products_price = products_price;
        this.final_price = final_price;
        this.products_tax = products_tax;
        this.products_quantity = products_quantity;
    }

    /**
     * Only CREATE TABLE is run, so calling this when the table already exists makes execSQL throw;
     * onUpgrade drops the table first for that reason.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(PedidoProducto.SQL);
    }

    // The table is dropped and recreated only for the same version or for versions other than 2 to 5
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Example: moving from version 1 to 3 keeps the table and its rows. Moving from 1 to 6
        // drops the table and rebuilds it empty.
        if (newVersion == oldVersion || (newVersion != 2 && newVersion != 3 && newVersion != 4 && newVersion != 5)) {
            database.execSQL("DROP TABLE IF EXISTS " + PedidoProducto.TABLA);
            PedidoProducto.onCreate(database);
        }
    }

    public int getOrders_id() {
        return orders_id;
    }

    public int getProducts_id() {
        return products_id;
    }

    public String getProducts_model() {
        return products_model;
    }

    public String getProducts_name() {
        return products_name;
    }

    public double getProducts_price() {
        return products_price;
    }

    public double getFinal_price() {
        return final_price;
    }

    public double getProducts_tax() {
        return products_tax;
    }

    public int getProducts_quantity() {
        return products_quantity;
    }

    public void setOrders_id(int orders_id) {
        this.orders_id = orders_id;
    }

    public void setProducts_id(int products_id) {
        this.products_id = products_id;
    }

    public void setProducts_model(String products_model) {
        this.products_model = products_model;
    }

    public void setProducts_name(String products_name) {
        this.products_name = products_name;
    }

    public void setProducts_price(double products_price) {
        this.products_price = products_price;
    }

    public void setFinal_price(double final_price) {
        this.final_price = final_price;
    }

    public void setProducts_tax(double products_tax) {
        this.products_tax = products_tax;
    }

    public void setProducts_quantity(int products_quantity) {
        this.products_quantity = products_quantity;
    }

    /**
     * Columns are found by name, so the cursor may list them in any order. With moveToNext true
     * the cursor is advanced first and nothing is read when no row is left. With false the current
     * row is read, which getAll relies on after positioning the cursor.
     */
    public void buscar(Cursor c, boolean moveToNext) {
        if (c != null && (!moveToNext || c.moveToNext())) {
            this.setOrders_id(c.getInt(this.columnIndex(c, Pedido.COLUMN_ID)));
            this.setProducts_id(c.getInt(this.columnIndex(c, PedidoProducto.COLUMN_PRODUCTO)));
            this.setProducts_model(c.getString(this.columnIndex(c, PedidoProducto.COLUMN_PRODUCTO_MODELO)));
            this.setProducts_name(c.getString(this.columnIndex(c, PedidoProducto.COLUMN_PRODUCTO_NAME)));
            this.setProducts_price(c.getDouble(this.columnIndex(c, PedidoProducto.COLUMN_PRODUCTO_PRICE)));
            this.setProducts_tax(c.getDouble(this.columnIndex(c, PedidoProducto.COLUMN_PRODUCTO_IMPUESTO)));
            this.setFinal_price(c.getDouble(this.columnIndex(c, PedidoProducto.COLUMN_PRODUCTO_FINAL_PRICE)));
            this.setProducts_quantity(c.getInt(this.columnIndex(c, PedidoProducto.COLUMN_PRODUCTO_CANTIDAD)));
        }
    }

    /**
     * Keys are literal column names rather than the COLUMN_ constants, so renaming a column needs
     * a matching change here. Integers and doubles are put with their own types.
     */
    public ContentValues Insert() {
        ContentValues vals = new ContentValues();
        vals.put("orders_id", this.getOrders_id());
        vals.put("products_id", this.getProducts_id());
        vals.put("products_model", this.getProducts_model());
        vals.put("products_name", this.getProducts_name());
        vals.put("products_price", this.getProducts_price());
        vals.put("products_tax", this.getProducts_tax());
        vals.put("final_price", this.getFinal_price());
        vals.put("products_quantity", this.getProducts_quantity());

        return vals;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, as with a repeated order and
     * product pair.
     */
    public static long Insert(SQLiteDatabase db, ContentValues vals) {
        return db.insert(PedidoProducto.TABLA, null, vals);
    }

    /**
     * pedidoID is concatenated into the selection as text, so it has to be a plain numeric id.
     * PEDIDO_PRODUCTO selects this table through the content provider.
     */
    public ArrayList<PedidoProducto> getAll(Context context, String pedidoID) {

        // Example: pedidoID "42" gives a selection of the order id column followed by "=42", with
        // no selection args and no sort order.
        Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDO_PRODUCTO).build();
        Cursor mCursor = context.getContentResolver().query(uri,
                PedidoProducto.getAvailableColumns(), Pedido.COLUMN_ID + "=" + pedidoID, null, null);

        ArrayList<PedidoProducto> objects = new ArrayList<PedidoProducto>();
        // The query result is used here without a null check.
        if (mCursor.getCount() > 0) {
            // getCount is checked first, so an empty result skips the loop and returns an empty
            // list; the do-while reads the first row before moveToNext is ever called.
            mCursor.moveToFirst();
            do {
                PedidoProducto producto = new PedidoProducto();
                producto.buscar(mCursor, false);
                objects.add(producto);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return objects;
    }

    /**
     * The order id column plus every COLUMN_ constant, in table order; getAll passes this as the
     * projection.
     */
    public static String[] getAvailableColumns() {
        String[] columnas = new String[]{
                Pedido.COLUMN_ID,
                COLUMN_PRODUCTO,
                COLUMN_PRODUCTO_MODELO,
                COLUMN_PRODUCTO_NAME,
                COLUMN_PRODUCTO_PRICE,
                COLUMN_PRODUCTO_FINAL_PRICE,
                COLUMN_PRODUCTO_IMPUESTO,
                COLUMN_PRODUCTO_CANTIDAD
        };
        return columnas;
    }
}
