/*
 * Maps the totals lines of an order, stored in orders_total, each with a class, title and value.
 * Like the product lines, instances come from the constructor or from buscar on a cursor row.
 * Insert() turns them into ContentValues for the static Insert, and getAll loads one order's
 * totals through the content provider.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import norverio.asoftventas.AsoftventasContentProvider;

import java.util.ArrayList;

public class PedidoTotal extends ModeloBase {
    public static String TABLA = "orders_total";
    public static String COLUMN_TITLE = "title";
    public static String COLUMN_TEXTO = "texto";
    public static String COLUMN_VALUE = "value";
    public static String COLUMN_CLASE = "clase";
    public static String COLUMN_ORDER = "sort_order";

    /**
     * The key is the order id with clase, so each order holds at most one total per class; a
     * second one makes the static Insert return -1.
     */
    public static String SQL = "CREATE TABLE " + TABLA + " (" +
            Pedido.COLUMN_ID + " integer," +
            COLUMN_TITLE + " text," +
            COLUMN_TEXTO + " text," +
            COLUMN_VALUE + " real," +
            COLUMN_CLASE + " text," +
            COLUMN_ORDER + " integer," +

            "FOREIGN KEY(" + Pedido.COLUMN_ID + ") REFERENCES " + Pedido.TABLA + "(" + Pedido.COLUMN_ID + ")," +
            "PRIMARY KEY ("+Pedido.COLUMN_ID+", "+COLUMN_CLASE+"));";


    private int orders_id;

    private String clase;

    private double value;

    private String title;

    public PedidoTotal() {

    }

    public PedidoTotal(int orders_id, String clase, double value, String title) {
        this.orders_id = orders_id;
        this.clase = clase;
        this.value = value;
        this.title = title;
    }

    /**
     * Runs only CREATE TABLE, so onUpgrade drops the table before calling it.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(PedidoTotal.SQL);
    }

    // The table is dropped and recreated only for the same version or for versions other than 2 to 5
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Same rule as PedidoProducto: the table is dropped and recreated only for an equal
        // version or for versions other than 2 to 5.
        if (newVersion == oldVersion || (newVersion != 2 && newVersion != 3 && newVersion != 4 && newVersion != 5)) {
            database.execSQL("DROP TABLE IF EXISTS " + PedidoTotal.TABLA);
            PedidoTotal.onCreate(database);
        }
    }

    public int getOrders_id() {
        return orders_id;
    }

    public String getClase() {
        return clase;
    }

    public double getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public void setOrders_id(int orders_id) {
        this.orders_id = orders_id;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads only the order id, class, title and value, matching columns by name; texto and
     * sort_order are selected by getAll but left unread.
     */
    public void buscar(Cursor c, boolean moveToNext) {
        if (c != null && (!moveToNext || c.moveToNext())) {
            this.setOrders_id(c.getInt(this.columnIndex(c, Pedido.COLUMN_ID)));
            this.setClase(c.getString(this.columnIndex(c, PedidoTotal.COLUMN_CLASE)));
            this.setTitle(c.getString(this.columnIndex(c, PedidoTotal.COLUMN_TITLE)));
            this.setValue(c.getDouble(this.columnIndex(c, PedidoTotal.COLUMN_VALUE)));
        }
    }

    /**
     * texto and sort_order are not put, so rows inserted from these values leave both columns
     * NULL. Keys are literal column names.
     */
    public ContentValues Insert() {
        ContentValues vals = new ContentValues();
        vals.put("orders_id", this.getOrders_id());
        vals.put("clase", this.getClase());
        vals.put("value", this.getValue());
        vals.put("title", this.getTitle());

        return vals;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public static long Insert(SQLiteDatabase db, ContentValues vals) {
        return db.insert(PedidoTotal.TABLA, null, vals);
    }

    /**
     * PEDIDO_TOTAL selects this table through the content provider. A null cursor yields an empty
     * list, and a non-null cursor is closed before returning.
     */
    public ArrayList<PedidoTotal> getAll(Context context, String pedidoID) {

        Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDO_TOTAL).build();
        // The selection appends pedidoID after the order id column and an equals sign, with no
        // selection args.
        Cursor mCursor = context.getContentResolver().query(uri,
                PedidoTotal.getAvailableColumns(), Pedido.COLUMN_ID + "=" + pedidoID, null, null);

        ArrayList<PedidoTotal> objects = new ArrayList<PedidoTotal>();
        if(mCursor != null) {
            if (mCursor.getCount() > 0) {
                // getCount is checked before moveToFirst, so a result with no rows gives an empty
                // list; the loop reads the current row and then advances.
                mCursor.moveToFirst();
                do {
                    PedidoTotal total = new PedidoTotal();
                    total.buscar(mCursor, false);
                    objects.add(total);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return objects;
    }

    /**
     * Every column in table order, used by getAll as the projection.
     */
    public static String[] getAvailableColumns() {
        String[] columnas = new String[]{
                Pedido.COLUMN_ID,
                COLUMN_TITLE,
                COLUMN_TEXTO,
                COLUMN_VALUE,
                COLUMN_CLASE,
                COLUMN_ORDER
        };
        return columnas;
    }
}
