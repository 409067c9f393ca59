/*
 * Keeps client addresses in a local SQLite table keyed by the pair (id, cliente) and moves them
 * between that table, cursors and ContentValues. onCreate drops and recreates the table, and
 * onUpgrade calls it on any version change, so stored rows do not survive a version change. Insert
 * reuses Update's values and adds the id. buscar fills the fields from a cursor whose id column
 * carries the "_id" alias that the column maps produce. query fetches one address through the
 * content provider, and toString joins the non-empty location parts for display.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import norverio.asoftventas.AsoftventasContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Modelo de Direcciones de los clientes
 */
public class Direccion extends ModeloBase {

    /**
     * Used by the DROP and CREATE statements, by the static Insert and by updatePorId, so changing
     * it changes the stored table name everywhere.
     */
    public static final String TABLA = "direcciones";

    //Propiedades del objeto
    int id;
    /**
     * Second half of the composite primary key, so one id can repeat across clients: rows (5, 12)
     * and (5, 13) can coexist, but not two rows (5, 12).
     */
    int cliente;
    String genero;
    String compania;
    String cirif;
    String nombre;
    String apellido;
    String direccion;
    String pais;
    String estado;
    String ciudad;
    String codpostal;
    String suburbio;
    String fax;
    String telefono;
    int defecto;
    String correo;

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

    /**
     * genero, cirif and apellido have setters but no getters, and Update reads these three fields
     * directly.
     */
    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getCompania() {
        return compania;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public void setCirif(String cirif) {
        this.cirif = cirif;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getCodpostal() {
        return codpostal;
    }

    public void setCodpostal(String codpostal) {
        this.codpostal = codpostal;
    }

    public String getSuburbio() {
        return suburbio;
    }

    public void setSuburbio(String suburbio) {
        this.suburbio = suburbio;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public int getDefecto() {
        return defecto;
    }

    public void setDefecto(int defecto) {
        this.defecto = defecto;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    //Constantes para uso de datos como insert, select, update, etc.
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_CLIENTE = "cliente";
    public final static String COLUMN_GENERO = "genero";
    public final static String COLUMN_COMPANIA = "compania";
    public final static String COLUMN_CIRIF = "cirif";
    public final static String COLUMN_NOMBRE = "nombre";
    public final static String COLUMN_APELLIDO = "apellido";
    public final static String COLUMN_DIRECCION = "direccion";
    public final static String COLUMN_PAIS = "pais";
    public final static String COLUMN_ESTADO = "estado";
    public final static String COLUMN_CIUDAD = "ciudad";
    public final static String COLUMN_CODPOSTAL = "codpostal";
    public final static String COLUMN_SUBURBIO = "suburbio";
    public final static String COLUMN_FAX = "fax";
    public final static String COLUMN_TELEFONO = "telefono";
    public final static String COLUMN_DEFECTO = "defecto";
    public final static String COLUMN_CORREO = "correo";

    /**
     * buscar looks up the id only under this name, so any cursor passed to it must come from a
     * projection where id is aliased, as getAvailableColumnsMap and getIdColumnsMap do.
     */
    public final static String COLUMN_ID_TRANSFORM = "_id";

    //Query de creación de tabla en db
    public static String SQL = "create table "+ TABLA +"(id integer,"
            +"cliente integer,"
            +"genero text,"
            +"compania text,"
            +"cirif text,"
            +"nombre text,"
            +"apellido text,"
            +"direccion text,"
            +"pais text,"
            +"estado text,"
            +"ciudad text,"
            +"codpostal text,"
            +"suburbio text,"
            +"fax text,"
            +"telefono text,"
            +"defecto integer,"
            +"correo text,"
            +"PRIMARY KEY (id, cliente));";

    //Funciones de la db
    public static void onCreate(SQLiteDatabase db) {
        // Dropping first means a call on a database that already has the table starts empty
        // instead of failing on CREATE; every stored address is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLA);
        db.execSQL(SQL);
    }

    //La tabla se recrea cuando cambia la version
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any difference counts, upgrade or downgrade: 3 to 4 and 4 to 3 both rebuild the table,
        // while equal versions keep the rows.
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }

    //Lista de campos disponibles
    public static String[] getAvailableColumns() {
        // getAvailableColumnsMap is built from this array, so a column added here is mapped too;
        // query also sends it as the projection.
        return  new String[] {
            COLUMN_ID, COLUMN_CLIENTE, COLUMN_GENERO, COLUMN_COMPANIA, COLUMN_CIRIF, COLUMN_NOMBRE, COLUMN_APELLIDO,
            COLUMN_DIRECCION, COLUMN_PAIS, COLUMN_ESTADO, COLUMN_CIUDAD, COLUMN_CODPOSTAL, COLUMN_SUBURBIO,
            COLUMN_FAX, COLUMN_TELEFONO, COLUMN_DEFECTO, COLUMN_CORREO
        };
    }

    //Columnas que son utilizadas
    public static Map<String, String> getAvailableColumnsMap() {
        // The id is renamed "_id" for Android cursor adapters; every other column maps to itself.
        Map<String, String> map = new HashMap<>();
        String[] col = getAvailableColumns();

        for (int i = 0; i < col.length; i++) {
            if (col[i].equals(COLUMN_ID)) {
                // Yields "id AS _id ", so the result column is named _id; the trailing space is
                // still valid inside a select list.
                map.put(COLUMN_ID, "" + COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
            } else {
                map.put(col[i], col[i]);
            }
        }

        return map;
    }

    /**
     * BaseSync lee el id y el cliente por posicion (0 y 1) para armar la clave "id-cliente".
     */
    public static Map<String, String> getIdColumnsMap() {
        Map<String, String> map = new HashMap<>();
        // Only the id is aliased; cliente keeps its own name, so the two key columns come back as
        // _id and cliente.
        map.put(COLUMN_ID, "" + COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
        map.put(COLUMN_CLIENTE, COLUMN_CLIENTE);
        return map;
    }

    //Constructor
    public Direccion()
    {
        // Ids and defecto start at 0 and every text field starts as null.
        reset();
    }

    /**
     * Reads the cursor's current row without moving it; the caller positions the cursor.
     */
    public Direccion(Cursor table)
    {
        // Fields are not reset first. With a non-null cursor every field is taken from the current
        // row, which must therefore be a valid row.
        buscar(table, false);
    }

    //Metodo para resetear el objeto
    public void reset() {
        // Text fields become null rather than empty, so an Update of an address never filled in
        // writes SQL NULL into those columns.
        setId(0);
        setCliente(0);
        setGenero(null);
        setCompania(null);
        setCirif(null);
        setNombre(null);
        setApellido(null);
        setDireccion(null);
        setPais(null);
        setEstado(null);
        setCiudad(null);
        setCodpostal(null);
        setSuburbio(null);
        setFax(null);
        setTelefono(null);
        setDefecto(0);
        setCorreo(null);
    }

    //Metodo para llenar el objeto
    public void buscar(Cursor c, boolean moveNext)
    {
        boolean search = true;

        if (c != null) {
            // With moveNext false there is no position check, so the cursor must already be on a
            // row. With true the cursor is advanced first, and the result of that move is not
            // returned to the caller.
            search = moveNext ? c.moveToNext() : true;
            if (search) {
                setId(c.getInt(columnIndex(c, COLUMN_ID_TRANSFORM)));
                setCliente(c.getInt(columnIndex(c, COLUMN_CLIENTE)));
                setGenero(c.getString(columnIndex(c, COLUMN_GENERO)));
                setCompania(c.getString(columnIndex(c, COLUMN_COMPANIA)));
                setCirif(c.getString(columnIndex(c, COLUMN_CIRIF)));
                setNombre(c.getString(columnIndex(c, COLUMN_NOMBRE)));
                setApellido(c.getString(columnIndex(c, COLUMN_APELLIDO)));
                setDireccion(c.getString(columnIndex(c, COLUMN_DIRECCION)));
                setPais(c.getString(columnIndex(c, COLUMN_PAIS)));
                setEstado(c.getString(columnIndex(c, COLUMN_ESTADO)));
                setCiudad(c.getString(columnIndex(c, COLUMN_CIUDAD)));
                setCodpostal(c.getString(columnIndex(c, COLUMN_CODPOSTAL)));
                setSuburbio(c.getString(columnIndex(c, COLUMN_SUBURBIO)));
                setFax(c.getString(columnIndex(c, COLUMN_FAX)));
                setTelefono(c.getString(columnIndex(c, COLUMN_TELEFONO)));
                setDefecto(c.getInt(columnIndex(c, COLUMN_DEFECTO)));
                setCorreo(c.getString(columnIndex(c, COLUMN_CORREO)));
            }else{
                // Past the last row the fields go back to their reset values instead of keeping
                // the previous row's data.
                reset();
            }
        }else {
            reset();
        }
    }

    //Valores del modelo para ingresar o actualizar
    public ContentValues Update()
    {
        ContentValues values = new ContentValues();
        // The id is not put, so an update never changes it; cliente is put even though it is the
        // other half of the primary key.
        values.put(COLUMN_CLIENTE, getCliente());
        values.put(COLUMN_GENERO, genero);
        values.put(COLUMN_COMPANIA, getCompania());
        values.put(COLUMN_CIRIF, cirif);
        values.put(COLUMN_NOMBRE, getNombre());
        values.put(COLUMN_APELLIDO, apellido);
        values.put(COLUMN_DIRECCION, getDireccion());
        values.put(COLUMN_PAIS, getPais());
        values.put(COLUMN_ESTADO, getEstado());
        values.put(COLUMN_CIUDAD, getCiudad());
        values.put(COLUMN_CODPOSTAL, getCodpostal());
        values.put(COLUMN_SUBURBIO, getSuburbio());
        values.put(COLUMN_FAX, getFax());
        values.put(COLUMN_TELEFONO, getTelefono());
        values.put(COLUMN_DEFECTO, getDefecto());
        values.put(COLUMN_CORREO, getCorreo());

        return values;
    }

    public static int Update(SQLiteDatabase db, ContentValues values, int id, String filter, String[] filterArg) {
        return updatePorId(db, TABLA, values, id, filter, filterArg);
    }

    /**
     * Includes the id so the local row keeps the id that came from the JSON.
     */
    public ContentValues Insert()
    {
        // Insert and Update therefore write the same sixteen columns, with Insert adding the id as
        // the seventeenth.
        ContentValues values = Update();
        values.put(COLUMN_ID, getId());

        return values;
    }

    public static long Insert(SQLiteDatabase db, ContentValues values){
        // Returns the new rowid, or -1 when the insert fails, for instance on a second row with
        // the same (id, cliente) pair.
        return db.insert(TABLA, null, values);
    }

    /**
     * Cursor de la direccion con ese id (direcciones/<id>). El llamador debe cerrarlo.
     */
    public Cursor query(Context cont, String id)
    {
        // Only the id goes into the path, as its last segment; the cliente half of the key is not
        // sent.
        Uri.Builder builder = AsoftventasContentProvider.CONTENT_URI_DIRECCIONES.buildUpon();
        builder.appendPath(id);

        // buscar can read this cursor only if the id column comes back as _id, the way
        // getAvailableColumnsMap aliases it.
        String[] projection = getAvailableColumns();

        return cont.getContentResolver().query(
            builder.build(),
            projection,
            null,
            null,
            null);
    }

    //Texto de la direccion que se muestra al usuario: direccion, ciudad, estado, pais
    @Override
    public String toString() {
        ArrayList<String> partes = new ArrayList<>();
        String[] campos = {getDireccion(), getCiudad(), getEstado(), getPais()};

        // Null and empty parts are skipped so no stray commas appear: direccion "A", ciudad null,
        // estado "B" and pais "" give "A, B".
        for (String campo : campos) {
            if (!TextUtils.isEmpty(campo)) {
                partes.add(campo);
            }
        }

        // With all four parts empty or null the result is an empty string.
        return TextUtils.join(", ", partes);
    }
}
