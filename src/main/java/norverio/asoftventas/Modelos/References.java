/*
 * Maps text paths tied to a cobro, stored in the references table with an autoincrement id. The
 * static members define and rebuild the table and insert ContentValues. An instance is built from
 * a path or filled from a cursor by buscar, then turned into ContentValues by Insert() or into
 * JSON carrying only the path by toJSON. getAll reads the paths of one cobro directly from the
 * database.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import norverio.asoftventas.General;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class References extends ModeloBase {
    /**
     * The name is back-quoted because REFERENCES is an SQL keyword; every statement here uses
     * TABLA, so the quotes are always included.
     */
    public static String TABLA = "`references`";
    public static String COLUMN_ID = "id";
    public static String COLUMN_ID_TRANSFORM = "_id";
    public static String COLUMN_COBRO_ID = "cobro_id";
    public static String COLUMN_PATH = "path";
    public int cobro_id;
    /**
     * Starts empty rather than null, so getPath returns a string until setPath or the constructor
     * stores null.
     */
    public String path = "";

    public static String SQL = "CREATE TABLE " + TABLA + " (" +
            COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT ," +
            COLUMN_COBRO_ID + " integer," +
            COLUMN_PATH + " text," +
            "FOREIGN KEY(" + COLUMN_COBRO_ID + ") REFERENCES " + Cobro.TABLA + "(" + Cobro.COLUMN_ID + ") " +
            ");";

    /**
     * The id is qualified with the table name, giving "`references`.id", while the other two
     * columns are bare.
     */
    public static String[] getAvailableColumns() {
        String[] fields = new String[]{
                TABLA + "." + COLUMN_ID,
                COLUMN_COBRO_ID,
                COLUMN_PATH
        };
        return fields;
    }

    public References() {
    }

    public References(String path) {
        this.path = path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public int getCobro_id() { return cobro_id; }

    public void setCobro_id(int cobro_id) { this.cobro_id = cobro_id; }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(COLUMN_PATH, getPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Dropping first lets this rebuild an existing table; the stored paths are lost, which is also
     * what onUpgrade does on any version change.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + References.TABLA);
        database.execSQL(SQL);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(newVersion != oldVersion){
            onCreate(database);
        }
    }

    /**
     * Only path is selected, so cobro_id in each returned object stays 0. The database and the
     * cursor are closed afterwards.
     */
    public ArrayList<References> getAll(Context context, int cobro_id) {
        ArrayList<References> references = new ArrayList<>();

        SQLiteDatabase db = General.openDatabase(context).getWritableDatabase();

        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging(); // Enable parallel read/write
        }


        String QUERY = "select " + COLUMN_PATH + " from " + TABLA + " where " + COLUMN_COBRO_ID + " = " + cobro_id;
        Cursor mCursor = db.rawQuery(QUERY, null );
        if(mCursor.moveToFirst()) {
            do {
                References reference = new References();
                reference.setPath(mCursor.getString(0));

                references.add(reference);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return references;
    }

    /**
     * No id is put, so SQLite assigns the next autoincrement value. cobro_id goes as text, and the
     * integer column affinity stores it as a number.
     */
    public ContentValues Insert() {
        ContentValues vals = new ContentValues();
        vals.put(COLUMN_COBRO_ID, String.valueOf(getCobro_id()));
        vals.put(COLUMN_PATH, getPath());

        return vals;
    }

    /**
     * Returns the new row id assigned by AUTOINCREMENT, or -1 when the insert fails.
     */
    public static long Insert(SQLiteDatabase db, ContentValues vals) {
        return db.insert(TABLA, null, vals);
    }

    /**
     * With moveToNext true, the cursor is advanced first and nothing is read when no row is left. The id
     * column is never read.
     */
    public void buscar(Cursor mCursor, boolean moveToNext) {
        if (mCursor != null && (!moveToNext || mCursor.moveToNext())) {
            this.setCobro_id(mCursor.getInt(columnIndex(mCursor, COLUMN_COBRO_ID)));
            this.setPath(mCursor.getString(columnIndex(mCursor, COLUMN_PATH)));
        }
    }
}
