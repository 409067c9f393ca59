package norverio.asoftventas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import norverio.asoftventas.Modelos.CarritoModel;
import norverio.asoftventas.Modelos.Categoria;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.Modelos.ItemCobro;
import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.Modelos.PedidoProducto;
import norverio.asoftventas.Modelos.PedidoTotal;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.Modelos.References;

/**
 * Manejador de base de dato SQLite
 */
public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Process-wide instance built lazily by getHelper; helpers made with the public constructors
     * are separate objects and do not share it.
     */
    private static AdminSQLiteOpenHelper instance;

    /**
     * Synchronized so two threads calling at once cannot build two helpers; only the first
     * caller's context is used, and contexts passed on later calls are ignored.
     */
    public static synchronized AdminSQLiteOpenHelper getHelper(Context context) {
        if (instance == null) {
            instance = new AdminSQLiteOpenHelper(context, General.BD, null, General.BD_VERSION);
            // Write-ahead logging is set only on this shared instance, not on helpers built
            // directly with the constructors.
            instance.setWriteAheadLoggingEnabled(true);
        }
        return instance;
    }

    /**
     * Constructor
     *
     * @param context Obtener el contexto
     */
    public AdminSQLiteOpenHelper(Context context) {
        super(context, General.BD, null, General.BD_VERSION);
    }

    public AdminSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Order matters: dataMuestra inserts into encabezado_orden, so the tables must be created
        // first.
        SQL(db);
        dataMuestra(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version_ant, int version_nue) {

        // Each model's own upgrade step runs first, in this fixed order, with the old and new
        // version numbers passed through unchanged.
        Producto.onUpgrade(db, version_ant, version_nue);
        Cliente.onUpgrade(db, version_ant, version_nue);
        Direccion.onUpgrade(db, version_ant, version_nue);
        CarritoModel.onUpgrade(db, version_ant, version_nue);
        Categoria.onUpgrade(db, version_ant, version_nue);
        Documento.onUpgrade(db, version_ant, version_nue);
        Cobro.onUpgrade(db, version_ant, version_nue);
        ItemCobro.onUpgrade(db, version_ant, version_nue);
        References.onUpgrade(db, version_ant, version_nue);

        // Al cambiar la version se eliminan y se reconstruyen las tablas de pedidos (y SQL(db)
        // recrea las demas).
        if ( version_nue != version_ant ) {
            // Foreign keys are turned off so the drops are not blocked by rows that reference
            // these tables.
            // execSQL ejecuta una sola sentencia, por eso va una por llamada.
            db.execSQL( "PRAGMA foreign_keys = OFF;" );

            db.execSQL( "drop table if exists orders;" );
            db.execSQL( "drop table if exists orders_products;" );
            db.execSQL( "drop table if exists orders_total;" );

            // SQL sets foreign_keys back ON as its first statement, which undoes the OFF above,
            // and then calls every model onCreate, including the three order ones.
            SQL(db);
            // Runs on every version change, so each upgrade inserts one more header row.
            dataMuestra(db);
        }
    }

    /**
     * Foreign keys are enabled before any table is created, and the twelve model onCreate calls
     * follow in a fixed order, ending with the three order tables.
     */
    public void SQL(SQLiteDatabase db) {

        // creando las tablas
        String query = "";
        query = "PRAGMA foreign_keys = ON;";

        db.execSQL(query);
        Producto.onCreate(db);
        Cliente.onCreate(db);
        Direccion.onCreate(db);
        CarritoModel.onCreate(db);
        Categoria.onCreate(db);
        Documento.onCreate(db);
        Cobro.onCreate(db);
        ItemCobro.onCreate(db);
        References.onCreate(db);
        Pedido.onCreate(db);
        PedidoProducto.onCreate(db);
        PedidoTotal.onCreate(db);
    }

    /**
     * Inserts one row with all six listed columns set to 0; any other columns take their table
     * defaults.
     */
    public void dataMuestra(SQLiteDatabase db){

        String query = "";
        query = "INSERT INTO encabezado_orden " +
                "(id_cliente," +
                "id_direccion_envio," +
                "id_direccion_facturacion," +
                "total," +
                "subtotal," +
                "impuesto" +
                ")" + "VALUES"+
                "(0,0,0,0,0,0)";

        db.execSQL(query);
    }

    /**
     * Reads the AUTOINCREMENT counter that SQLite keeps in sqlite_sequence for the named table,
     * and returns 0 when there is no row for it. Example: after inserting ids 1 to 5 and deleting
     * id 5, seq is still 5.
     */
    public int getLastInsertId(SQLiteDatabase db, String name_tabla) {

        int last_id = 0;
        String[] valoresR = new String[]{
                "seq"
        };

        Cursor c = db.query("sqlite_sequence", valoresR, "name = ?", new String[]{
                name_tabla
        }, null, null, null, null);

        if (c.moveToFirst()) {
            last_id = c.getInt(c.getColumnIndex("seq"));
        }

        c.close();
        return last_id;
    }

    public static boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (res.moveToFirst()) {
            do {
                String currentColumn = res.getString(1);
                if (currentColumn.equals(fieldName)) {
                    isExist = true;
                }
            } while (res.moveToNext());
        }
        res.close();
        return isExist;
    }

    /**
     * A null name returns false without running a query; only entries of type table count, so a
     * view or index with the same name gives false.
     */
    public static boolean isTableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        int count = 0;
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{
                        "table",
                        tableName
                }
        );
        if (!cursor.moveToFirst()) {
            return false;
        }
        count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }
}
