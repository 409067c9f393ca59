/*
 * Maps each row of cobro_item, one documento and monto within a cobro, to an object and back. The
 * static members define and rebuild the table, and the static Insert stores ContentValues built by
 * Insert(). buscar fills an object from a cursor row, and getAll loads every item of one cobro
 * straight from the database.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import norverio.asoftventas.General;

import java.util.ArrayList;

public class ItemCobro extends ModeloBase {
    public static String TABLA = "cobro_item";
    public static String COLUMN_COBRO = "id_cobro";
    public static String COLUMN_DOCUMENTO = "documento";
    public static String COLUMN_MONTO   = "monto";

    /**
     * The composite key allows each documento only once per cobro, so inserting the same pair
     * twice makes the insert fail and the static Insert return -1.
     */
    public static String SQL = "CREATE TABLE " + TABLA + " (" +
            COLUMN_COBRO + " integer," +
            COLUMN_DOCUMENTO + " text," +
            COLUMN_MONTO + " real," +
            "FOREIGN KEY(" + COLUMN_COBRO + ") REFERENCES " + Cobro.TABLA + "(" + Cobro.COLUMN_ID + "), " +
            "PRIMARY KEY ("+COLUMN_COBRO+", "+COLUMN_DOCUMENTO+"));";

    int cobro;
    String documento;
    double monto;


    /**
     * Dropping first lets this run on a database that already has the table, and any stored items
     * are lost.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + ItemCobro.TABLA);
        database.execSQL(ItemCobro.SQL);
    }

    /**
     * La tabla se reconstruye cuando cambia la version.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(newVersion != oldVersion){
            onCreate(database);
        }
    }

    public static String[] getAvailableColumns() {
        String[] columnas = {
                COLUMN_COBRO,
                COLUMN_DOCUMENTO,
                COLUMN_MONTO
        };
        return columnas;
    }

    public void setCobro(int cobro) {
        this.cobro = cobro;
    }

    public int getCobro() {
        return cobro;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }
    public String getDocumento() {
        return documento;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }
    public double getMonto() {
        return monto;
    }


    /**
     * Only documento and monto are selected, so every returned item keeps cobro at 0. An empty
     * result leaves moveToFirst false and returns an empty list. The cursor and the database are
     * closed before returning.
     */
    public ArrayList<ItemCobro> getAll(Context context, int cobro) {
        ArrayList<ItemCobro> items = new ArrayList<ItemCobro>();

        SQLiteDatabase db = General.openDatabase(context).getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging(); // Enable parallel read/write
        }

        String QUERY = "select " + COLUMN_DOCUMENTO + ", " + COLUMN_MONTO + " from " + TABLA + " where " + COLUMN_COBRO + " = " + cobro;

        Cursor mCursor = db.rawQuery(QUERY, null );

        if(mCursor.moveToFirst()) {
            do {
                ItemCobro item = new ItemCobro();
                item.setDocumento(mCursor.getString(0));
                item.setMonto(mCursor.getDouble(1));

                items.add(item);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();

        return items;

    }

    /**
     * The numbers are put as text, and SQLite's integer and real column affinity converts numeric
     * text back, so a monto of 12.5 is stored as the real 12.5.
     */
    public ContentValues Insert() {
        ContentValues vals = new ContentValues();
        vals.put(COLUMN_COBRO, String.valueOf(getCobro()));
        vals.put(COLUMN_DOCUMENTO, getDocumento());
        vals.put(COLUMN_MONTO, String.valueOf(getMonto()));

        return vals;
    }

    public static long Insert(SQLiteDatabase db, ContentValues vals) {
        return db.insert(TABLA, null, vals);
    }

    // When moveToNext is set, the cursor is advanced first and nothing is read if no row is left
    public void buscar(Cursor mCursor, boolean moveToNext) {
        if (mCursor != null && (!moveToNext || mCursor.moveToNext())) {
            this.setCobro(mCursor.getInt(columnIndex(mCursor, COLUMN_COBRO)));
            this.setDocumento(mCursor.getString(columnIndex(mCursor, COLUMN_DOCUMENTO)));
            this.setMonto(mCursor.getDouble(columnIndex(mCursor, COLUMN_MONTO)));
        }
    }
}
