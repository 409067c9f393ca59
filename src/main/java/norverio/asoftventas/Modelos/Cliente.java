/*
 * Keeps one client and its addresses, and moves them between SQLite, cursors from the app's
 * content provider, server JSON and request parameters. The static members define the cliente
 * table, its in-place column upgrades, and the projection maps that alias id to _id, which buscar
 * then reads. Rows come in from JSON through cliente and are stored through the Insert/Update
 * pairs: the instance method builds the ContentValues and the static method writes them. The sync
 * column marks rows for sending: getPorEnviar lists rows with sync 1, and Update(Context) sets a
 * row's sync back to 0.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import norverio.asoftventas.AdminSQLiteOpenHelper;
import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.NameValuePair;
import norverio.asoftventas.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de Cliente
 */
public class Cliente extends ModeloBase {

    /**
     * The create SQL, the upgrade steps and every write method target this table.
     */
    public static final String TABLA = "cliente";
    /**
     * String resource ids from R.string; this class only holds them and never formats them.
     */
    public static int mensaje = R.string.sincronizando_x_de_y_clientes;
    public static int mensajeTotal = R.string.sincronizando_y_clientes;

    //Propiedades del objeto
    int id;
    String genero;
    String nombre ;
    String apellido;
    String correo;
    int estado;
    int tipo;
    /**
     * Stored in the real column limite_credito; cliente(JSON) parses it from text.
     */
    double limite_credito;

    /**
     * Coordinates are stored in the columns latitud and longitud; both stay 0 until they are set.
     */
    double lat;
    double lng;
    /**
     * A value of 1 puts the row in getPorEnviar's result; Update(Context) writes 0.
     */
    int sync;

    /**
     * Filled only by cliente(JSON), which builds a new list on each call; for objects made any
     * other way it stays null, and reset leaves it alone.
     */
    public ArrayList<Direccion> direccion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public double getLimite_credito() {
        return limite_credito;
    }

    public void setLimite_credito(double limite_credito) {
        this.limite_credito = limite_credito;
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

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    //Constantes para uso de datos como insert, select, update, etc.
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_NOMBRE = "nombre";
    public final static String COLUMN_APELLIDO = "apellido";
    public final static String COLUMN_CORREO = "correo";
    public final static String COLUMN_GENERO = "genero";
    public final static String COLUMN_ESTADO = "estado";
    public final static String COLUMN_TIPO = "tipo";

    public final static String COLUMN_SYNC = "sync";
    /**
     * The column names latitud and longitud differ from the JSON keys lat and lng that cliente
     * reads.
     */
    public final static String COLUMN_LAT = "latitud";
    public final static String COLUMN_LNG = "longitud";

    public final static String COLUMN_CANTIDAD = "cantidad";
    public final static String COLUMN_LIMITE_CREDITO = "limite_credito";
    public final static String COLUMN_ID_TRANSFORM = "_id";

    //Query de creación de tabla en db
    public static String SQL = "create table "+ TABLA +"(id integer primary key AUTOINCREMENT,"
            +"genero text,"
            +"nombre text,"
            +"apellido text,"
            +"correo text,"
            +"estado text,"
            +"tipo integer,"
            +"longitud real,"
            +"latitud real,"
            +"limite_credito real,"
            +"sync integer);";


    //Funciones de la db

    public static void onCreate(SQLiteDatabase db) {
        // Dropping first lets onUpgrade use this on an existing table without the create statement
        // failing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLA);
        db.execSQL(SQL);
    }

    /**
     * Only versions 2, 3, 4, 5 and 7 add columns in place, checking first that each column is
     * missing so running it twice does no harm; all of them add the credit limit, and 7 also the
     * position and sync columns. Any other new version, or equal versions, drops and recreates
     * the table, which loses every stored client.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion != oldVersion) {
            if (newVersion == 2 || newVersion == 3  || newVersion == 4 || newVersion == 5) {
                if (!AdminSQLiteOpenHelper.isFieldExist(db, TABLA, COLUMN_LIMITE_CREDITO))
                    db.execSQL("ALTER TABLE " + TABLA + " ADD COLUMN " + COLUMN_LIMITE_CREDITO + " real");
            } else if (newVersion == 7) {
                // For example, going from 6 to 7 on a table that already has limite_credito adds
                // only longitud, latitud and sync.
                if (!AdminSQLiteOpenHelper.isFieldExist(db, TABLA, COLUMN_LIMITE_CREDITO))
                    db.execSQL("ALTER TABLE " + TABLA + " ADD COLUMN " + COLUMN_LIMITE_CREDITO + " real");
                if (!AdminSQLiteOpenHelper.isFieldExist(db, TABLA, COLUMN_LNG))
                    db.execSQL("ALTER TABLE " + TABLA + " ADD COLUMN " + COLUMN_LNG + " real");
                if (!AdminSQLiteOpenHelper.isFieldExist(db, TABLA, COLUMN_LAT))
                    db.execSQL("ALTER TABLE " + TABLA + " ADD COLUMN " + COLUMN_LAT + " real");
                if (!AdminSQLiteOpenHelper.isFieldExist(db, TABLA, COLUMN_SYNC))
                    db.execSQL("ALTER TABLE " + TABLA + " ADD COLUMN " + COLUMN_SYNC + " integer");
            } else
                onCreate(db);
        } else
            onCreate(db);
    }

    //Lista de campos disponibles
    public static String[] getAvailableColumns() {
        // The names are unprefixed because only one table is involved.
        return  new String[] {
            COLUMN_ID, COLUMN_GENERO, COLUMN_NOMBRE, COLUMN_APELLIDO, COLUMN_CORREO, COLUMN_ESTADO, COLUMN_TIPO, COLUMN_LIMITE_CREDITO, COLUMN_LNG, COLUMN_LAT, COLUMN_SYNC
        };
    }

    //Columnas que son utilizadas
    public static Map<String, String> getAvailableColumnsMap() {
        // Only id is rewritten, to "id AS _id ", which is the name buscar reads; every other
        // column maps to itself.
        Map<String, String> map = new HashMap<>();
        String[] col = getAvailableColumns();

        for (int i = 0; i < col.length; i++) {
            if (col[i].equals(COLUMN_ID)) {
                map.put(COLUMN_ID, "" + COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
            } else {
                map.put(col[i], col[i]);
            }
        }

        return map;
    }

    public static Map<String, String> getIdColumnsMap() {
        Map<String, String> map = new HashMap<>();
        // Only the id, aliased to _id.
        map.put(COLUMN_ID, "" + COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
        return map;
    }

    public static Map<String, String> getTotalColumnsMap() {
        Map<String, String> map = new HashMap<>();
        // Produces "COUNT(id) AS cantidad", the column that getTotal reads.
        map.put(COLUMN_CANTIDAD, "COUNT("+COLUMN_ID+") AS " + COLUMN_CANTIDAD);

        return map;
    }


    //Constructor
    public Cliente()
    {
        // Starts from zeroed fields; limite_credito and direccion keep their Java defaults of 0.0
        // and null.
        reset();
    }

    //Constructor con base de datos
    public Cliente(Context cont, String numero)
    {
        reset();
        // buscar with true moves the fresh cursor onto its first row. If no row exists the object
        // stays reset with id 0, so isExist() returns false. The cursor is closed here.
        Cursor table = query(cont, numero);
        buscar(table, true);
        if (table != null) table.close();
    }

    public Cliente(Cursor table)
    {
        // Reads the cursor's current row without moving it; a null cursor resets the object.
        buscar(table, false);
    }

    //Metodo para resetear el objeto
    public void reset() {
        setId(0);
        setGenero(null);
        setNombre(null);
        setApellido(null);
        setCorreo(null);
        setEstado(0);
        setTipo(0);
        setTipo(0);
        setLat(0);
        setLng(0);
        setSync(0);
    }

    //Metodo para llenar el objeto
    public void buscar(Cursor c, boolean moveNext)
    {
        // With moveNext true the cursor is advanced first; with false the current row is read. A
        // null cursor, or no next row, resets the fields.
        boolean search = true;
        
        if (c != null) {
            search = moveNext ? c.moveToNext() : true;
            if (search) {
                // Reads _id, so the cursor must carry the alias from getAvailableColumnsMap or
                // getIdColumnsMap.
                setId(c.getInt(columnIndex(c, COLUMN_ID_TRANSFORM)));
                setNombre(c.getString(columnIndex(c, COLUMN_NOMBRE)));
                setApellido(c.getString(columnIndex(c, COLUMN_APELLIDO)));
                setCorreo(c.getString(columnIndex(c, COLUMN_CORREO)));
                setGenero(c.getString(columnIndex(c, COLUMN_GENERO)));
                setEstado(c.getInt(columnIndex(c, COLUMN_ESTADO)));
                setTipo(c.getInt(columnIndex(c, COLUMN_TIPO)));
                setLimite_credito(c.getDouble(columnIndex(c, COLUMN_LIMITE_CREDITO)));
                setLng(c.getDouble(columnIndex(c, COLUMN_LNG)));
                setLat(c.getDouble(columnIndex(c, COLUMN_LAT)));
                setSync(c.getInt(columnIndex(c, COLUMN_SYNC)));
            }else{
                reset();
            }
        }else {
            reset();
        }
    }

    //Valores del modelo para ingresar o actualizar
    public ContentValues Update()
    {
        // Holds every field except id, which the static Update places in the WHERE clause. The
        // numbers are passed as text and converted by the affinity of each column.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE, getNombre());
        values.put(COLUMN_APELLIDO, getApellido());
        values.put(COLUMN_CORREO, getCorreo());
        values.put(COLUMN_GENERO, getGenero());
        values.put(COLUMN_ESTADO, String.valueOf(getEstado()));
        values.put(COLUMN_TIPO, String.valueOf(getTipo()));
        values.put(COLUMN_LIMITE_CREDITO, String.valueOf(getLimite_credito()));
        values.put(COLUMN_LNG, String.valueOf(getLng()));
        values.put(COLUMN_LAT, String.valueOf(getLat()));
        values.put(COLUMN_SYNC, String.valueOf(getSync()));

        return values;
    }

    public void Update(Context cont) {
        ContentValues values = new ContentValues();
        // Only sync is changed, to 0, which takes this client out of getPorEnviar's result; the
        // row is addressed by appending its id to the CLIENTE_ID path.
        values.put(COLUMN_SYNC, 0);

        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CLIENTE_ID)
                .appendPath(String.valueOf(getId())).build();

        cont.getContentResolver().update(uri, values, null, null);
    }

    public static int Update(SQLiteDatabase db, ContentValues values, int id, String filter, String[] filterArg) {
        // filter is appended with no separator, so it must supply its own connector; for example,
        // id 5 with " AND tipo = ?" gives "id = 5 AND tipo = ?".
        String where = COLUMN_ID + " = " + id;
        if (!TextUtils.isEmpty(filter))
        {
            where = where + filter;
        }
        return db.update(TABLA, values, where, filterArg);
    }

    public ContentValues Insert()
    {
        ContentValues values = new ContentValues();
        // Including the id keeps the given id instead of letting AUTOINCREMENT choose one.
        values.put(COLUMN_ID, String.valueOf(getId()));
        values.put(COLUMN_NOMBRE, getNombre());
        values.put(COLUMN_APELLIDO, getApellido());
        values.put(COLUMN_CORREO, getCorreo());
        values.put(COLUMN_GENERO, getGenero());
        values.put(COLUMN_ESTADO, String.valueOf(getEstado()));
        values.put(COLUMN_TIPO, String.valueOf(getTipo()));
        values.put(COLUMN_LIMITE_CREDITO, String.valueOf(getLimite_credito()));
        values.put(COLUMN_LNG, String.valueOf(getLng()));
        values.put(COLUMN_LAT, String.valueOf(getLat()));
        values.put(COLUMN_SYNC, String.valueOf(getSync()));

        return values;
    }

    public static long Insert(SQLiteDatabase db, ContentValues values){
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on an id
        // that already exists.
        return db.insert(TABLA, null, values);
    }

    public Cursor query(Context cont, String ClienteId)
    {
        // Builds the URI by hand, with the content scheme, the provider authority and the path
        // clientes/<ClienteId>. The caller must close the cursor, as the two-argument constructor
        // does.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority("com.asoftventas.sincronizacion.contentprovider");
        builder.path("clientes");
        builder.appendPath(ClienteId);

        String[] projection = getAvailableColumns();

        return cont.getContentResolver().query(
            builder.build(),
            projection,
            null,
            null,
            null);
    }

    //Llenar el modelo con un valor de JSON
    public void cliente(JSONObject clienteObj) throws JSONException
    {
        // id and the direcciones array are both read before any setter runs, so if either is
        // missing the JSONException is thrown while the object is still unchanged.
        int id = clienteObj.getInt("id");

        JSONArray direccionesArray = clienteObj.getJSONArray("direcciones");

        setId( id );
        setGenero(clienteObj.getString("genero"));
        setEstado(clienteObj.getInt("estado"));
        setNombre(clienteObj.getString("nombre"));
        setApellido(clienteObj.getString("apellido"));
        setCorreo(clienteObj.getString("correo"));
        setTipo(clienteObj.getInt("tipo"));

        Double limiteCredito = 0.0;
        // Android's org.json getString also returns a number as text, so both 1500 and "1500" give
        // 1500.0. An empty string gives 0.0, and text that is not a number makes Double.valueOf
        // throw NumberFormatException.
        String limiteCreditoStr = clienteObj.getString("limite_credito");

        if (limiteCreditoStr != null && !limiteCreditoStr.equals("")) {
            limiteCredito = Double.valueOf(limiteCreditoStr);
        }

        setLimite_credito(limiteCredito);

        // The coordinates are optional: a missing key or a JSON null keeps the current value,
        // which is 0 after construction.
        if ((clienteObj.has("lat")) && !clienteObj.get("lat").equals(JSONObject.NULL) ) {
            setLat( clienteObj.getDouble("lat") );
        }

        if ((clienteObj.has("lng")) && !clienteObj.get("lng").equals(JSONObject.NULL) ) {
            setLng( clienteObj.getDouble("lng") );
        }

        // A new list is made on each call, dropping addresses from an earlier call. Every key
        // below is required, so one missing key throws JSONException and leaves the list partly
        // built.
        direccion = new ArrayList<>();

        for (int i = 0; i < direccionesArray.length(); i++) {
            Direccion item = new Direccion();
            JSONObject obj = direccionesArray.getJSONObject(i);

            item.setId(obj.getInt("id"));
            item.setCliente(obj.getInt("cliente"));
            item.setGenero(obj.getString("genero"));
            item.setCompania(obj.getString("compania"));
            item.setCirif(obj.getString("cirif"));
            item.setNombre(obj.getString("nombre"));
            item.setApellido(obj.getString("apellido"));
            item.setDireccion(obj.getString("direccion"));
            item.setPais(obj.getString("pais"));
            item.setEstado(obj.getString("estado"));
            item.setCiudad(obj.getString("ciudad"));
            item.setCodpostal( obj.getString("codpostal") );
            item.setSuburbio(obj.getString("suburbio") );
            item.setFax(obj.getString("fax"));
            item.setTelefono(obj.getString("telefono"));
            item.setDefecto(obj.getInt("defecto"));
            item.setCorreo(obj.getString("correo"));

            direccion.add(item);
        }
    }

    //Guardar la fecha de actualización
    public static void updateLastDate(Context context) throws JSONException {
        Date date = new Date();

        Configuracion configuracion = Configuracion.GetInstance(context);
        // The current time is stored as milliseconds since the epoch, written as decimal text.
        configuracion.setPrefClientesLastDate(date.getTime()+"");
        configuracion.Export();
    }

    //Obtener la cantidad de clientes
    public static int getTotal(Context context) {
        // Stays 0 when the provider returns no cursor or an empty one.
        int cantidad = 0;

        ContentResolver cr = context.getContentResolver();
        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CLIENTES_TOTAL).build();
        String[] projection = {Cliente.COLUMN_CANTIDAD};

        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The column name matches the alias produced by getTotalColumnsMap.
                cantidad = cursor.getInt(cursor.getColumnIndex(Cliente.COLUMN_CANTIDAD));
            }
            cursor.close();
        }

        return cantidad;
    }

    //Obtener todos los clientes de la db
    public List<Cliente> getAll(Context context){

        // Uses no field of this object. It returns an empty list when the provider gives no cursor
        // or no rows.
        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CLIENTES).build();
        String[] projection = Cliente.getAvailableColumns();
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);

        List<Cliente> cliente = new ArrayList<>();

        if ( c != null ) {
            if ( c.getCount() > 0 ) {
                // getCount() > 0 ensures moveToFirst succeeds, so the do-while reads the first row
                // before testing moveToNext.
                c.moveToFirst();

                do {
                    Cliente item = new Cliente();
                    // Passing false reads the row the loop already moved to; passing true would
                    // skip every other row.
                    item.buscar(c, false);
                    cliente.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }

        return cliente;
    }

    public List<Cliente> getPorEnviar(Context context) {

        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CLIENTES).build();
        String[] projection = getAvailableColumns();
        // SQLite applies the integer affinity of sync to the bound text "1", so the filter matches
        // rows that store 1.
        String where = COLUMN_SYNC + " = ?";
        String[] whereArg = {"1"};
        Cursor c = context.getContentResolver().query(uri, projection, where, whereArg, null);

        List<Cliente> cliente = new ArrayList<>();

        if ( c != null ) {
            if ( c.getCount() > 0 ) {
                c.moveToFirst();

                do {
                    Cliente item = new Cliente();
                    item.buscar(c, false);
                    cliente.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }

        return cliente;
    }

    //Parametros del cliente: tipo de usuario, id y coordenadas
    public List<NameValuePair> getValuePair(Context contexto) throws JSONException
    {
        Configuracion configuracion = Configuracion.GetInstance(contexto);

        List<NameValuePair> datos = new ArrayList<>();
        // tipo comes from the stored configuration, not from this client's tipo field.
        datos.add(new BasicNameValuePair("tipo", configuracion.getPrefTipoUser() ));
        datos.add(new BasicNameValuePair("id", String.valueOf(getId())));

        // lat and lng are sent as boxed Double values, which are 0.0 when no coordinates were set.
        datos.add(new BasicNameValuePair("lat", Double.valueOf(getLat())));
        datos.add(new BasicNameValuePair("lng", Double.valueOf(getLng())));

        return datos;
    }

    //Verifica si el cliente tiene un identificador valido
    public boolean isExist() {
        // id is 0 after reset or after a lookup that found no row, so only a positive id counts as
        // existing.
        return getId() > 0;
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
