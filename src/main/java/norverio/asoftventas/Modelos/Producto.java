/*
 * Maps products between their JSON form, two SQLite tables (producto with prices and stock,
 * producto_descripcion with a name and description per language) and the content provider's
 * cursors. The static column maps turn qualified column names from the product join into the
 * aliases (_id, id_descripcion, nombre_categoria, descripcion_categoria) that buscarProducto later
 * reads back by name. The Insert/Update methods split an object into the values for each table,
 * and the static overloads write them into an open database. updateStock, getTotal and query go
 * through the content resolver instead. getPrecio picks one of four price levels from the tipo the
 * cart reports.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.General;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de Productos
 */
public class Producto extends ModeloBase {

    /**
     * The main table; producto_descripcion references it by id and uses (id, lenguaje) as its key.
     */
    public static String TABLA = "producto";
    public static String TABLA_DESCRIPCION = "producto_descripcion";
    // BaseSync usa estos textos directamente con replace, no como recurso
    public static String mensaje = "Sincronizando producto {{x}} de {{y}}";
    /**
     * Carries only the {{y}} placeholder, for the total count.
     */
    public static String mensajeTotal = "Sincronizando {{y}} productos";

    int id;
    /**
     * The product table stores only the category id; nombre and descripcion are read from the
     * joined category columns.
     */
    Categoria categoria;
    int estado;
    String modelo;
    int cantidad;
    /**
     * precio is the default price; precio1 to precio3 are the levels that getPrecio(int) picks.
     */
    double precio;
    double precio1;
    double precio2;
    double precio3;
    double impuesto;
    double peso;
    String fabricante;
    /**
     * Holds the JSON value, or the result of General.downloadImagen when the image was downloaded.
     */
    String imagen;

    //Para la tabla producto descripciones
    String nombre;
    String lenguaje;
    String descripcion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Categoria getCategoria() {
        return categoria;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    /**
     * Precio segun el tipo del cliente menos 1: -1 da el precio por defecto, 0, 1 y 2 dan
     * precio1, precio2 y precio3.
     */
    public double getPrecio(int tipo) {
        // Example: tipo 1 returns precio2; any other value, such as -1 or 5, falls through to
        // precio.
        switch (tipo) {
            case 0:
                return precio1;
            case 1:
                return precio2;
            case 2:
                return precio3;
            default:
                return precio;
        }
    }

    /**
     * Precio para el cliente seleccionado en el carrito.
     */
    public double getPrecio(Context context) {
        // A new CarritoModel is created on every call, so the price follows the tipo at call time
        // and is not cached.
        return getPrecio(new CarritoModel().getTipo(context));
    }

    public double getImpuesto() {
        return impuesto;
    }

    public double getPeso() {
        return peso;
    }

    public String getFabricante() {
        return fabricante;
    }

    public String getImagen() {
        return imagen;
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

    public String getDescripcion() {
        return descripcion;
    }

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_CATEGORIA = "categoria";
    public final static String COLUMN_ESTADO = "estado";
    public final static String COLUMN_MODELO = "modelo";
    public final static String COLUMN_CANTIDAD = "cantidad";
    public final static String COLUMN_PRECIO = "precio";
    public final static String COLUMN_PRECIO1 = "precio1";
    public final static String COLUMN_PRECIO2 = "precio2";
    public final static String COLUMN_PRECIO3 = "precio3";
    public final static String COLUMN_IMPUESTO = "impuesto";
    public final static String COLUMN_PESO = "peso";
    public final static String COLUMN_FABRICANTE = "fabricante";
    public final static String COLUMN_IMAGEN = "imagen";
    public final static String COLUMN_NOMBRE = "nombre";
    public final static String COLUMN_LENGUAJE = "lenguaje";
    public final static String COLUMN_DESCRIPCION = "descripcion";

    /**
     * The alias names below are what buscarProducto looks up, so they must match the AS clauses in
     * getAvailableColumnsMap.
     */
    public final static String COLUMN_ID_TRANSFORM = "_id";
    public final static String COLUMN_ID_DESCRIPCION = "id_descripcion";
    public final static String COLUMN_NOMBRE_CATEGORIA = "nombre_categoria";
    public final static String COLUMN_DESCRIPCION_CATEGORIA = "descripcion_categoria";

    //Query de base de datos sqlite
    public static String[] SQL = {"create table "+ TABLA
            +"(id integer primary key AUTOINCREMENT,"
            +"categoria integer,"
            +"estado integer,"
            +"modelo text,"
            +"cantidad integer,"
            +"precio real,"
            +"precio1 real,"
            +"precio2 real,"
            +"precio3 real,"
            +"impuesto real,"
            +"peso real,"
            +"fabricante text,"
            +"imagen text);",
            "create table "+ TABLA_DESCRIPCION
            +"(id integer,"
            +"lenguaje text,"
            +"nombre text,"
            +"descripcion text," +
            "FOREIGN KEY(id) REFERENCES producto(id)," +
            "PRIMARY KEY (id, lenguaje));"};

    //Funciones de la db
    public static void onCreate(SQLiteDatabase db) {
        // The description table, which references producto through a foreign key, is dropped
        // before producto itself.
        db.execSQL("DROP TABLE IF EXISTS "+ TABLA_DESCRIPCION);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLA);

        // Created in the reverse order, so producto exists before the table whose foreign key
        // points at it.
        db.execSQL(SQL[0]);
        db.execSQL(SQL[1]);
    }

    //Las tablas se recrean cuando cambia la version
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change, up or down, discards every stored product and description.
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }

    //Lista de campos disponibles
    public static String[] getAvailableColumns() {
        // Los campos que existen en mas de una tabla del join se califican con su tabla.
        // cantidad, precio e impuesto van sin calificar: CarritoModel los cambia por los de
        // item_orden.
        return  new String[] {
            TABLA+"."+COLUMN_ID, COLUMN_CATEGORIA, COLUMN_ESTADO, TABLA+"."+COLUMN_MODELO, COLUMN_CANTIDAD,
            COLUMN_PRECIO, COLUMN_PRECIO1, COLUMN_PRECIO2, COLUMN_PRECIO3, COLUMN_IMPUESTO, COLUMN_PESO,
            COLUMN_FABRICANTE, COLUMN_IMAGEN,
            TABLA_DESCRIPCION+"."+COLUMN_ID, TABLA_DESCRIPCION+"."+COLUMN_LENGUAJE,
            TABLA_DESCRIPCION+"."+COLUMN_NOMBRE, TABLA_DESCRIPCION+"."+COLUMN_DESCRIPCION,
            Categoria.TABLA_DESCRIPCION+"."+COLUMN_NOMBRE, Categoria.TABLA_DESCRIPCION+"."+COLUMN_DESCRIPCION
        };
    }

    //Columnas que son utilizadas
    public static Map<String, String> getAvailableColumnsMap() {
        Map<String, String> map = new HashMap<>();
        String[] col = getAvailableColumns();

        // The specific checks must come before the generic contains(".") branch. Without them,
        // producto.id and producto_descripcion.id would both be aliased as "id" instead of _id and
        // id_descripcion, and the category nombre/descripcion would clash with the product's.
        for (int i = 0; i < col.length; i++) {
            if (col[i].equals(TABLA+"."+COLUMN_ID)) {
                map.put(col[i], TABLA+"."+COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
            } else if (col[i].equals(TABLA_DESCRIPCION+"."+COLUMN_ID)) {
                map.put(col[i], TABLA_DESCRIPCION+"."+COLUMN_ID + " AS "+ COLUMN_ID_DESCRIPCION+" ");
            } else if (col[i].equals(Categoria.TABLA_DESCRIPCION+"."+COLUMN_NOMBRE)) {
                // The category nombre and descripcion get their own aliases because
                // producto_descripcion has columns with the same names.
                map.put(col[i], col[i] + " AS "+ COLUMN_NOMBRE_CATEGORIA);
            } else if (col[i].equals(Categoria.TABLA_DESCRIPCION+"."+COLUMN_DESCRIPCION)) {
                map.put(col[i], col[i] + " AS "+ COLUMN_DESCRIPCION_CATEGORIA);
            } else if (col[i].contains(".")) {
                // producto.modelo AS modelo, producto_descripcion.nombre AS nombre, ...
                map.put(col[i], col[i] + " AS " + col[i].substring(col[i].indexOf('.') + 1));
            } else {
                // Unqualified names such as "precio" map to themselves, so other code can swap in
                // columns from another table under the same name.
                map.put(col[i], col[i]);
            }
        }

        return map;
    }

    public static Map<String, String> getIdColumnsMap() {
        Map<String, String> map = new HashMap<>();
        // Same _id alias as in getAvailableColumnsMap, for queries that only need the id.
        map.put(TABLA+"."+COLUMN_ID, "" + TABLA+"."+COLUMN_ID + " AS "+ COLUMN_ID_TRANSFORM+" ");
        return map;
    }

    public static Map<String, String> getTotalColumnsMap() {
        Map<String, String> map = new HashMap<>();
        // COUNT over producto.id counts the rows of the query this map is used in.
        map.put(COLUMN_CANTIDAD, "COUNT("+TABLA+"."+COLUMN_ID+") AS " + COLUMN_CANTIDAD);

        return map;
    }

    /**
     * "cantidad" is the only column name exposed for the total query.
     */
    public static String[] getAvailableColumnsTotal() {
        return new String[]{
                COLUMN_CANTIDAD
        };
    }

    //Constructor
    public Producto(){
        // reset leaves categoria non-null, so Update can call categoria.getId() on a fresh object.
        reset();
    }

    //Metodo para resetear el objeto
    public void reset() {
        id = 0;
        categoria = new Categoria();
        estado = 0;
        modelo = null;
        cantidad = 0;
        precio = 0;
        precio1 = 0;
        precio2 = 0;
        precio3 = 0;
        impuesto = 0;
        peso = 0;
        fabricante = null;
        imagen = null;
        nombre = null;
        lenguaje = null;
        descripcion = null;
    }

    /**
     * Llena el objeto con la fila de un cursor de productos (getAvailableColumns) o del carrito
     * (CarritoModel.getAvailableColumnsProductos). Con moveNext avanza el cursor antes de leer.
     */
    public void buscarProducto(Cursor c, boolean moveNext){
        boolean search = true;
        if (c != null) {
            // With moveNext false the current row is read as is, so the caller must already have
            // positioned the cursor on a row.
            search = moveNext ? c.moveToNext() : true;
            if (search) {
                // The id is read from the _id alias, so the cursor's projection must have gone
                // through the column maps.
                id = c.getInt(columnIndex(c, COLUMN_ID_TRANSFORM));
                categoria = new Categoria();
                categoria.setId(c.getInt(columnIndex(c, COLUMN_CATEGORIA)));
                categoria.setNombre(c.getString(columnIndex(c, COLUMN_NOMBRE_CATEGORIA)));
                categoria.setDescripcion(c.getString(columnIndex(c, COLUMN_DESCRIPCION_CATEGORIA)));
                estado = c.getInt(columnIndex(c, COLUMN_ESTADO));
                modelo = c.getString(columnIndex(c, COLUMN_MODELO));
                cantidad = c.getInt(columnIndex(c, COLUMN_CANTIDAD));
                precio = c.getDouble(columnIndex(c, COLUMN_PRECIO));
                precio1 = c.getDouble(columnIndex(c, COLUMN_PRECIO1));
                precio2 = c.getDouble(columnIndex(c, COLUMN_PRECIO2));
                precio3 = c.getDouble(columnIndex(c, COLUMN_PRECIO3));
                impuesto = c.getDouble(columnIndex(c, COLUMN_IMPUESTO));
                peso = c.getDouble(columnIndex(c, COLUMN_PESO));
                fabricante = c.getString(columnIndex(c, COLUMN_FABRICANTE));
                imagen = c.getString(columnIndex(c, COLUMN_IMAGEN));
                nombre = c.getString(columnIndex(c, COLUMN_NOMBRE));
                lenguaje = c.getString(columnIndex(c, COLUMN_LENGUAJE));
                descripcion = c.getString(columnIndex(c, COLUMN_DESCRIPCION));
            }else{
                // When no row is left the object is reset, so values from an earlier row do not
                // remain; id goes back to 0.
                reset();
            }
        }else {
            reset();
        }
    }

    //Llena el objeto con el producto de la db (productos/<id>)
    public void query(Context cont, String id) {
        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PRODUCTO_ID);
        builder.appendPath(id);

        String[] projection = getAvailableColumns();

        Cursor cursor = cont.getContentResolver().query(
                builder.build(),
                projection,
                null,
                null,
                null);

        // A fresh cursor sits before the first row, so moveNext true is needed. If no product
        // matches, the object ends up reset with id 0.
        buscarProducto(cursor, true);

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Ajusta la existencia del producto: con open (pedido creado) se descuenta la cantidad, sin
     * open se devuelve.
     */
    public void updateStock(Context context, int productId, int cantidad, boolean open) {
        // The lookup uses productId, not this object's fields, so any Producto instance can call
        // this method.
        Producto producto = new Producto();
        producto.query(context, String.valueOf(productId));

        // Example: stock 10 and cantidad 3 give 7 with open, and 13 without. If the product isn't
        // found, query resets the stock to 0, so the value written is -3 or 3.
        int existencia = open ? producto.getCantidad() - cantidad : producto.getCantidad() + cantidad;

        ContentValues values = new ContentValues();
        values.put(COLUMN_CANTIDAD, existencia);

        Uri.Builder builder = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PRODUCTO_ID);
        builder.appendPath(String.valueOf(productId));
        // The row is picked by the id in the URI, so no where clause is passed.
        context.getContentResolver().update(builder.build(), values, null, null);
    }

    //Valores del modelo para ingresar o actualizar
    public ContentValues Update(){
        // Neither the id nor the description columns are included; descriptions go to their own
        // table through UpdateDescripcion.
        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORIA, categoria.getId());
        values.put(COLUMN_ESTADO, estado);
        values.put(COLUMN_MODELO, modelo);
        values.put(COLUMN_CANTIDAD, cantidad);
        values.put(COLUMN_PRECIO, precio);
        values.put(COLUMN_PRECIO1, precio1);
        values.put(COLUMN_PRECIO2, precio2);
        values.put(COLUMN_PRECIO3, precio3);
        values.put(COLUMN_IMPUESTO, impuesto);
        values.put(COLUMN_PESO, peso);
        values.put(COLUMN_FABRICANTE, fabricante);
        values.put(COLUMN_IMAGEN, imagen);
        return values;
    }

    public static int Update(SQLiteDatabase db, ContentValues values, int id, String filter, String[] filterArg) {
        return updatePorId(db, TABLA, values, id, filter, filterArg);
    }

    /**
     * Incluye el id para que la fila local conserve el id del JSON.
     */
    public ContentValues Insert(){
        ContentValues values = Update();
        // Adding the id keeps the local row's id equal to the one from the JSON instead of letting
        // AUTOINCREMENT assign one.
        values.put(COLUMN_ID, id);
        return values;
    }

    public static long Insert(SQLiteDatabase db, ContentValues values){
        return db.insert(TABLA, null, values);
    }

    /**
     * id and lenguaje are left out because they are the key the caller's where clause uses.
     */
    public ContentValues UpdateDescripcion(){
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE, nombre);
        values.put(COLUMN_DESCRIPCION, descripcion);
        return values;
    }

    /**
     * El filtro lo da el llamador, p. ej. "id = ? and lenguaje = ?".
     */
    public static int UpdateDescripcion(SQLiteDatabase db, ContentValues values, String where, String[] whereArgs) {
        return db.update(TABLA_DESCRIPCION, values, where, whereArgs);
    }

    public ContentValues InsertDescripcion(){
        ContentValues values = new ContentValues();
        // Both key columns, id and lenguaje, are included so the row links to its product and
        // language.
        values.put(COLUMN_ID, id);
        values.put(COLUMN_LENGUAJE, lenguaje);
        values.put(COLUMN_NOMBRE, nombre);
        values.put(COLUMN_DESCRIPCION, descripcion);
        return values;
    }

    public static long InsertDescripcion(SQLiteDatabase db, ContentValues values){
        return db.insert(TABLA_DESCRIPCION, null, values);
    }

    //Llenar el modelo con un valor de JSON
    public void producto(JSONObject prodObj, Context contexto, boolean cargarImagen) throws JSONException
    {
        // Every key read with get* is required; a missing key throws JSONException and leaves the
        // object partly filled.
        id = prodObj.getInt("id");
        categoria = new Categoria();
        categoria.setId(prodObj.getInt("categoria"));
        estado = prodObj.getInt("estado");
        modelo = prodObj.getString("modelo");
        cantidad = prodObj.getInt("cantidad");
        precio = prodObj.getDouble("precio");
        precio1 = prodObj.getDouble("precio1");
        precio2 = prodObj.getDouble("precio2");
        precio3 = prodObj.getDouble("precio3");
        impuesto = prodObj.getDouble("impuesto");
        peso = prodObj.getDouble("peso");
        fabricante = prodObj.getString("fabricante");

        // La imagen se descarga a un archivo local solo si se pide; si no, queda la URL o "".
        imagen = prodObj.getString("imagen");
        // An empty imagen skips the download; otherwise the download's result replaces the JSON
        // value.
        if (cargarImagen && !imagen.equals("")) {
            imagen = General.downloadImagen(imagen, contexto);
        }

        // If the array is empty, lenguaje, nombre and descripcion keep whatever values the object
        // already held.
        JSONArray prodLenguajeArray = prodObj.getJSONArray("descripcion");

        // Como en Categoria, queda la ultima descripcion del arreglo.
        for(int j = 0; j<prodLenguajeArray.length(); j++)
        {
            JSONObject lengObj = prodLenguajeArray.getJSONObject(j);
            lenguaje = lengObj.getString("lenguaje");
            nombre = lengObj.getString("nombre");
            descripcion = lengObj.getString("descripcion");
        }
    }

    //Guardar la fecha de actualización
    public static void updateLastDate(Context context) throws JSONException {
        // The current time in milliseconds is stored as a string, then Export is called after the
        // value is set.
        Date date = new Date();
        Configuracion configuracion = Configuracion.GetInstance(context);
        configuracion.setPrefProductoLastDate(date.getTime()+"");
        configuracion.Export();
    }

    //Obtener la cantidad de Productos
    public static int getTotal(Context context) {
        // Stays 0 when the cursor is null or has no rows.
        int cantidad = 0;

        ContentResolver cr = context.getContentResolver();
        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.PRODUCTOS_TOTAL).build();
        String[] projection = {Producto.COLUMN_CANTIDAD};

        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cantidad = cursor.getInt(cursor.getColumnIndex(Producto.COLUMN_CANTIDAD));
            }
            cursor.close();
        }

        return cantidad;
    }
}
