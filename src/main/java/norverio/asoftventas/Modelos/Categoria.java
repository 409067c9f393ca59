/*
 * Keeps one category as a row of the categoria table plus one language row of
 * categoria_descripcion, and moves it between SQLite, cursors from the app's content provider and
 * server JSON. The static members define both tables and the column maps that rename the two id
 * columns, so a cursor built from them carries an _id column that buscar reads back. Data enters
 * from JSON through categoria and is stored through the Insert/Update pairs: the instance method
 * builds the ContentValues and the static method writes them. It is read back through query and
 * buscar, and both table creation and any version change drop and rebuild the tables.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de Categorias
 */
public class Categoria extends ModeloBase {

    /**
     * The table names are used in the create SQL and in the table-qualified column names below.
     */
    public static String TABLA = "categoria";
    public static String TABLA_DESCRIPCION = "categoria_descripcion";
    /**
     * String resource ids from R.string; this class only holds them and never formats them.
     */
    public static int mensaje = R.string.sincronizando_x_de_y_categorias;
    public static int mensajeTotal = R.string.sincronizando_y_categorias;

    /**
     * The primary key of categoria; categoria_descripcion rows point to it through their own id
     * column.
     */
    int id;
    String imagen;
    int padre;
    int estado;

    //Para la tabla categoria descripciones
    String nombre;
    String lenguaje;
    String descripcion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPadre() {
        return padre;
    }

    public void setPadre(int padre) {
        this.padre = padre;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getLenguaje() {
        return lenguaje;
    }

    public void setLenguaje(String lenguaje) {
        this.lenguaje = lenguaje;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Both tables have an id column, which is why the qualified forms TABLA.id and
     * TABLA_DESCRIPCION.id appear in the projections.
     */
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_IMAGEN = "imagen";
    public final static String COLUMN_PADRE = "padre";
    public final static String COLUMN_ESTADO = "estado";
    public final static String COLUMN_NOMBRE = "nombre";
    public final static String COLUMN_LENGUAJE = "lenguaje";
    public final static String COLUMN_DESCRIPCION = "descripcion";

    public final static String COLUMN_ID_TRANSFORM = "_id";
    public final static String COLUMN_CANTIDAD = "cantidad";

    //Query de base de datos sqlite
    public static String[] SQL = {"create table "+ TABLA
            +"(id integer primary key AUTOINCREMENT,"
            +"imagen text,"
            +"padre int,"
            +"estado int);",
            "create table "+ TABLA_DESCRIPCION
            +"(id integer,"
            +"lenguaje text,"
            +"nombre text,"
            +"descripcion text," +
            "FOREIGN KEY(id) REFERENCES categoria(id)," +
            "PRIMARY KEY (id, lenguaje));"};

    //Funciones de la db
    public static void onCreate(SQLiteDatabase db) {
        // Dropping first lets onUpgrade call this on existing tables without the create statements
        // failing.
        db.execSQL("DROP TABLE IF EXISTS "+ TABLA);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLA_DESCRIPCION);

        // categoria is created before categoria_descripcion because the second table's foreign key
        // references the first.
        db.execSQL(SQL[0]);
        db.execSQL(SQL[1]);
    }

    //Las tablas se recrean cuando cambia la version
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version difference, up or down, recreates both tables, so every stored category and
        // description is lost.
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }

    //Lista de campos disponibles
    public static String[] getAvailableColumns() {
        // Both id columns are prefixed with their table name so the two stay distinct when one
        // query reads both tables.
        return  new String[] {
            TABLA+"."+COLUMN_ID, COLUMN_IMAGEN, COLUMN_PADRE, COLUMN_ESTADO, TABLA_DESCRIPCION+"."+COLUMN_ID, COLUMN_LENGUAJE, COLUMN_NOMBRE, COLUMN_DESCRIPCION
        };
    }

    //Columnas que son utilizadas
    public static Map<String, String> getAvailableColumnsMap() {
        // Builds a map from requested column to SQL expression: categoria.id becomes "categoria.id
        // AS _id " and categoria_descripcion.id becomes "categoria_descripcion.id AS
        // id_descripcion ", and every other column maps to itself.
        Map<String, String> map = new HashMap<>();
        String[] col = getAvailableColumns();

        for (int i = 0; i < col.length; i++) {
            if (col[i].equals(TABLA+"."+COLUMN_ID)) {
                map.put(TABLA+"."+COLUMN_ID, "" + TABLA+"."+COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
            }else if (col[i].equals(TABLA_DESCRIPCION+"."+ COLUMN_ID)) {
                map.put(TABLA_DESCRIPCION+"."+COLUMN_ID, "" + TABLA_DESCRIPCION+"."+COLUMN_ID + " AS id_descripcion ");
            } else {
                map.put(col[i], col[i]);
            }
        }

        return map;
    }

    /**
     * Only the category id, aliased to _id, which is the column buscar reads.
     */
    public static Map<String, String> getIdColumnsMap() {
        Map<String, String> map = new HashMap<>();
        map.put(TABLA+"."+COLUMN_ID, "" + TABLA+"."+COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
        return map;
    }

    public static Map<String, String> getTotalColumnsMap() {
        Map<String, String> map = new HashMap<>();
        // The count comes back in a column named cantidad, which getTotal reads.
        map.put(COLUMN_CANTIDAD, "COUNT("+TABLA+"."+COLUMN_ID+") AS " + COLUMN_CANTIDAD);

        return map;
    }

    //Constructor
    public Categoria(){
    }

    public Categoria(Cursor table){
        // Reads the cursor's current row without moving it, so the caller must already have
        // positioned the cursor; a null cursor leaves the object reset.
        buscar(table, false);
    }

    //Metodo para resetear el objeto
    public void reset() {
        setId(0);
        setImagen(null);
        setPadre(0);
        setEstado(0);
        setNombre(null);
        setLenguaje(null);
        setDescripcion(null);
    }

    //Metodo para llenar el objeto
    public void buscar(Cursor c, boolean back){
        // With back true the cursor is advanced first, which also puts a fresh cursor on its first
        // row; with false the current row is read. A null cursor, or no next row, resets every
        // field, so getId() then returns 0.
        boolean search = true;
        if (c != null) {
            search = back ? c.moveToNext() : true;
            if (search) {
                // Reads _id, not id, so the cursor's projection must carry the alias from
                // getAvailableColumnsMap or getIdColumnsMap.
                setId(c.getInt(columnIndex(c, COLUMN_ID_TRANSFORM)));
                setImagen(c.getString(columnIndex(c, COLUMN_IMAGEN)));
                setPadre(c.getInt(columnIndex(c, COLUMN_PADRE)));
                setEstado(c.getInt(columnIndex(c, COLUMN_ESTADO)));
                setNombre(c.getString(columnIndex(c, COLUMN_NOMBRE)));
                setLenguaje(c.getString(columnIndex(c, COLUMN_LENGUAJE)));
                setDescripcion(c.getString(columnIndex(c, COLUMN_DESCRIPCION)));
            }else{
                reset();
            }
        }else {
            reset();
        }
    }

    //Valores del modelo para ingresar o actualizar
    public ContentValues Update(){
        // Leaves out the id, which the static Update places in the WHERE clause, and the
        // description fields, which live in the other table.
        ContentValues values = new ContentValues();
        values.put(COLUMN_IMAGEN, getImagen());
        // The numbers are passed as text; the integer affinity of the padre and estado columns
        // turns them back into integers.
        values.put(COLUMN_PADRE, String.valueOf(getPadre()));
        values.put(COLUMN_ESTADO, String.valueOf(getEstado()));
        return values;
    }

    public static int Update(SQLiteDatabase db, ContentValues values, int id, String filter, String[] filterArg) {
        // For example, id 5 with filter "estado = ?" gives "id = 5 AND estado = ?". filterArg
        // binds only the filter's placeholders, because the id is written inline; the method
        // returns the number of rows changed.
        String where = COLUMN_ID + " = " + id;
        if (!TextUtils.isEmpty(filter)) {
            where = where + " AND " + filter;
        }
        return db.update(TABLA, values, where, filterArg);
    }

    public ContentValues Insert(){
        ContentValues values = new ContentValues();
        // Setting the id explicitly keeps the given id, such as one read from JSON, instead of
        // letting AUTOINCREMENT choose it.
        values.put(COLUMN_ID, String.valueOf(getId()));
        values.put(COLUMN_IMAGEN, getImagen());
        values.put(COLUMN_PADRE, String.valueOf(getPadre()));
        values.put(COLUMN_ESTADO, String.valueOf(getEstado()));
        return values;
    }

    public static long Insert(SQLiteDatabase db, ContentValues values){
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on an id that already exists.
        return db.insert(TABLA, null, values);
    }

    public ContentValues UpdateDescripcion(){
        ContentValues values = new ContentValues();
        // Neither id nor lenguaje is included, so the row's composite key (id, lenguaje) is left
        // unchanged.
        values.put(COLUMN_NOMBRE, getNombre());
        values.put(COLUMN_DESCRIPCION, getDescripcion());
        return values;
    }

    public static int UpdateDescripcion(SQLiteDatabase db, ContentValues values, int id_padre, String filter, String[] filterArg) {
        // Matches every language row of the category unless filter narrows it; for example, id 7
        // with filter "lenguaje = ?" gives "id = 7 AND lenguaje = ?".
        String where = COLUMN_ID + " = " + id_padre;

        if (!TextUtils.isEmpty(filter)) {
            where = where + " AND " + filter;
        }

        return db.update(TABLA_DESCRIPCION, values, where, filterArg);
    }

    public ContentValues InsertDescripcion(){
        ContentValues values = new ContentValues();
        // id and lenguaje together form the primary key, so a second insert for the same pair
        // fails and InsertDescripcion returns -1.
        values.put(COLUMN_ID, String.valueOf(getId()));
        values.put(COLUMN_NOMBRE, getNombre());
        values.put(COLUMN_LENGUAJE, getLenguaje());
        values.put(COLUMN_DESCRIPCION, getDescripcion());

        return values;
    }

    public static long InsertDescripcion(SQLiteDatabase db, ContentValues values){
        return db.insert(TABLA_DESCRIPCION, null, values);
    }

    public Cursor query(Context cont, String id) {
        // CATEGORIA_ID takes the category id as the last path segment.
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CATEGORIA_ID);
        builder.appendPath(id);

        // The projection uses the table-prefixed names; the caller owns the returned cursor and
        // must close it.
        String[] projection = getAvailableColumns();

        return cont.getContentResolver().query(
                builder.build(),
                projection,
                null,
                null,
                null);
    }

    //Llenar el modelo con un valor de JSON
    public void categoria(JSONObject CatsObj, Context contexto, boolean cargarImagen) throws JSONException
    {
        // The image is always stored as an empty string; nothing in the JSON is read for it.
        String imagen = "";

        // getInt throws JSONException when a key is missing or is not a number, and any field set
        // before the throw keeps its new value.
        setId( CatsObj.getInt("id") );
        setPadre( CatsObj.getInt("padre") );
        setEstado( CatsObj.getInt("estado") );
        setImagen(imagen);

        JSONArray catsLenguajeArray = CatsObj.getJSONArray("descripcion");

        // Each entry overwrites the language, name and description fields, so after the loop the
        // object holds the last entry of the array. An empty array leaves those fields as they
        // were. Sin descripcion en la entrada, se guarda el nombre.
        for(int j = 0; j<catsLenguajeArray.length(); j++)
        {
            JSONObject lengObj = catsLenguajeArray.getJSONObject(j);
            setLenguaje(lengObj.getString("lenguaje"));
            setNombre(lengObj.getString("nombre"));
            setDescripcion(lengObj.optString("descripcion", lengObj.getString("nombre")));
        }
    }

    //Guardar la fecha de actualización
    public static void updateLastDate(Context context) throws JSONException {
        Date date = new Date();
        Configuracion configuracion = Configuracion.GetInstance(context);
        // The current time is stored as milliseconds since the epoch, written as decimal text.
        configuracion.setPrefCategoriasLastDate(date.getTime()+"");
        configuracion.Export();
    }

    //Obtener la cantidad de Categorias
    public static int getTotal(Context context) {
        // Stays 0 when the provider returns no cursor or an empty one.
        int cantidad = 0;

        ContentResolver cr = context.getContentResolver();
        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CATEGORIAS_TOTAL).build();
        String[] projection = {Categoria.COLUMN_CANTIDAD};

        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The column name matches the alias produced by getTotalColumnsMap.
                cantidad = cursor.getInt(cursor.getColumnIndex(Categoria.COLUMN_CANTIDAD));
            }
            cursor.close();
        }

        return cantidad;
    }

    /**
     * A one-column projection for the total query, matching the key of getTotalColumnsMap.
     */
    public static String[] getAvailableColumnsTotal() {
        return new String[]{
                COLUMN_CANTIDAD
        };
    }
}
