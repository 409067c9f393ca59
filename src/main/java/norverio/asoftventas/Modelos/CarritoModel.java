/*
 * Stores the shopping cart in two local tables: a header holding client, addresses and totals, and
 * an item table holding product id, quantity, cost and tax. Instance methods go through the app's
 * content provider URIs, while the static helpers act directly on an SQLiteDatabase. Adding,
 * removing, selecting a client and repricing all end by calling updateTotal, which reprices every
 * item and rewrites the header totals. A client id of "0" in the header means no client is
 * selected, and the pricing code checks for that value.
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
import norverio.asoftventas.General;
import norverio.asoftventas.R;
import norverio.asoftventas.utilities.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

// tabla encabezado_orden
public class CarritoModel extends ModeloBase {

    /**
     * Header table. vaciar, updateTotal and the address setters update it through a URI with no
     * where clause, so every header row receives the same values.
     */
    public static String TABLA = "encabezado_orden";
    public static final String  COLUMN_ID = "id_cliente";
    public static final String COLUMN_ID_DIRECCION_ENVIO = "id_direccion_envio";
    public static final String COLUMN_ID_DIRECCION_FACTURACION = "id_direccion_facturacion";
    public static final String COLUMN_TOTAL = "total";
    public static final String COLUMN_SUB_TOTAL = "subtotal";
    public static final String COLUMN_IMPUESTO = "impuesto";

    // tabla item_orden
    public static String TABLA_ITEM = "item_orden";
    public static final String COLUMN_ID_PRODUCTO = "id_producto";
    public static final String COLUMN_CANTIDAD = "cantidad";
    public static final String COLUMN_COSTO = "costo";
    public static final String COLUMN_IMPUESTO_PRODUCTO= "producto_impuesto";
    public static final String COLUMN_PRECIO = "precio";

    //region SQL y OnCreate
    public static String[] SQL = {
        "create table " + TABLA + "(id_cliente integer,id_direccion_envio integer,id_direccion_facturacion integer,total real,subtotal real,impuesto real);",
        "create table " + TABLA_ITEM + "(id_producto integer,cantidad integer,costo real,impuesto real);"
    };

    /**
     * Drops both tables first, so calling this also wipes any cart contents, and then recreates
     * them in SQL array order.
     */
    public static void onCreate(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + TABLA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_ITEM);
        db.execSQL(SQL[0]);
        db.execSQL(SQL[1]);
    }

    /**
     * Every target from 2 on adds the tax column to item_orden, and only when it is missing, so
     * repeating the upgrade does not fail on a duplicate column. Equal versions rebuild both
     * tables from scratch.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion != oldVersion){
            if (newVersion >= 2){
                if (!AdminSQLiteOpenHelper.isFieldExist (db,TABLA_ITEM, COLUMN_IMPUESTO)) {
                    db.execSQL("ALTER TABLE " + TABLA_ITEM + " ADD COLUMN " + COLUMN_IMPUESTO+ " real");
                }
            }
        }
        else if (newVersion == oldVersion){
            onCreate(db);
        }
    }
    //endregion

    public static Map<String, String> getAvailableColumnsMapProductos(){
        // Keys are the column names callers request, and values are the SQL text used for them.
        // For example, "item_orden.costo" becomes "item_orden.costo AS precio", so code reading
        // the "precio" column gets the cart's stored cost instead of the catalog price.
        Map<String, String> map = new HashMap<>();
        // map.put(id_columna, columna_name AS name);
        String[] columnas = getAvailableColumnsProductos();

        for (int i = 0; i < columnas.length; i++) {
            if (columnas[i].equals(TABLA_ITEM + "." + COLUMN_IMPUESTO)) {
                map.put(TABLA_ITEM + "." + COLUMN_IMPUESTO, TABLA_ITEM + "." + COLUMN_IMPUESTO + " AS " + COLUMN_IMPUESTO);
            }
            else if (columnas[i].equals(Producto.TABLA + ".id")) {
                map.put(Producto.TABLA + ".id", Producto.TABLA + ".id AS _id ");
            }
            else if (columnas[i].equals(Producto.TABLA_DESCRIPCION + ".id")) {
                map.put(Producto.TABLA_DESCRIPCION + ".id", Producto.TABLA_DESCRIPCION + ".id AS id_descripcion ");
            }
            else if (columnas[i].equals(COLUMN_CANTIDAD)) {
                map.put(COLUMN_CANTIDAD, TABLA_ITEM + "." + COLUMN_CANTIDAD);
            }
            else if (columnas[i].equals(Categoria.TABLA_DESCRIPCION + ".nombre")) {
                map.put(Categoria.TABLA_DESCRIPCION + ".nombre" , Categoria.TABLA_DESCRIPCION + ".nombre AS nombre_categoria");
            }
            else if (columnas[i].equals(Categoria.TABLA_DESCRIPCION + ".descripcion")) {
                map.put(Categoria.TABLA_DESCRIPCION + ".descripcion" , Categoria.TABLA_DESCRIPCION + ".descripcion AS descripcion_categoria");
            }
            else if (columnas[i].equals(TABLA_ITEM + "." + COLUMN_COSTO)) {
                map.put(TABLA_ITEM + "." + COLUMN_COSTO, TABLA_ITEM + "." + COLUMN_COSTO + " AS " + COLUMN_PRECIO);
            }
            else {
                map.put(columnas[i], columnas[i]);
            }
        }

        return map;
    }

    /**
     * Rewrites Producto's column list so the quantity, price and tax come from item_orden. For
     * example, "cantidad" becomes "item_orden.cantidad" and "precio" becomes "item_orden.costo".
     * All other columns pass through unchanged and in the same order.
     */
    public static String[] getAvailableColumnsProductos() {
        String[] columnas = Producto.getAvailableColumns();
        ArrayList<String> columnasCarrito = new ArrayList<>();

        for (int i = 0; i < columnas.length; i++) {
            switch (columnas[i]) {
                case COLUMN_CANTIDAD:
                    columnasCarrito.add(TABLA_ITEM + "." + COLUMN_CANTIDAD);
                    break;

                case COLUMN_PRECIO:
                    columnasCarrito.add(TABLA_ITEM + "." + COLUMN_COSTO);
                    break;

                case COLUMN_IMPUESTO:
                    columnasCarrito.add(TABLA_ITEM + "." + COLUMN_IMPUESTO);
                    break;
                default:
                    columnasCarrito.add(columnas[i]);
                    break;
            }
        }
        return columnasCarrito.toArray(new String[columnasCarrito.size()]);
    }

    public static String[] getAvailableColumnsProductosTotal() {
        return new String[] {
                COLUMN_CANTIDAD
        };
    }

    /**
     * The count is of item rows, not of units. Two items with quantities 5 and 1 give a cantidad
     * of 2.
     */
    public static Map<String, String> getProductosTotalColumnsMap()
    {
        Map<String, String> map = new HashMap<>();
        map.put(COLUMN_CANTIDAD, "COUNT(" + COLUMN_ID_PRODUCTO + ") " + "AS " + COLUMN_CANTIDAD);
        return map;
    }

    /**
     * Adds cantidad units on top of whatever the cart already holds. With 2 in the cart and
     * cantidad 3, Update is asked for 5, and stock is checked against 5. With nothing in the cart,
     * Insert is asked for 3. Returns false when stock is insufficient, but the totals are
     * recalculated either way.
     */
    public boolean agregar(Context context, String materialId, int cantidad){

        new Producto().query(context, materialId);
        Producto producto = new Producto();
        // buscar returns a cursor already placed on the first row, or null when the product is not
        // in the cart.
        Cursor cursor = buscar(context, materialId);

        int ctd = 0;
        if (cursor != null){
            // Se lee la fila del cursor ya abierto y luego se cierra.
            producto.buscarProducto(cursor, false);
            ctd = producto.getCantidad();
            cursor.close();
        }

        boolean bandera = ( ctd > 0 ) ? Update(context, materialId, ctd + cantidad) : Insert(context, materialId, cantidad);

        // recalcula los totales del carrito
        updateTotal(context);
        return bandera;
    }

    /**
     * When General.agotado is true, the stock check is skipped. Otherwise the product's available
     * quantity must be at least cantidad.
     */
    private boolean Insert(Context context, String materialId, int cantidad) {
        Producto producto = new Producto();
        producto.query(context, materialId);

        boolean bandera = false;

        if (General.agotado || producto.getCantidad() >= cantidad) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID_PRODUCTO, materialId);
            values.put(COLUMN_CANTIDAD, cantidad);
            values.put(COLUMN_IMPUESTO, producto.getImpuesto());

            String clienteId = buscarEncabezado(context, CarritoModel.COLUMN_ID);

            // Only "0" takes the base price. Any other value, including the empty string returned
            // when no header row exists, loads the client and uses the price for index tipo - 1.
            if (clienteId.equals("0")) values.put(COLUMN_COSTO, producto.getPrecio());
            else {
                Cliente cliente = new Cliente();
                cliente.buscar(cliente.query(context, clienteId), true);
                values.put(COLUMN_COSTO, producto.getPrecio(cliente.getTipo() - 1));
            }

            Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTO_ID);
            uri.appendPath(materialId);
            context.getContentResolver().insert(uri.build(), values);
            bandera = true;
        }
        return bandera;
    }

    public ArrayList<Producto> getItems(Context context) {
        ArrayList<Producto> lst = new ArrayList<>();

        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTOS);
        // Uses the cart projection, so each Producto's cantidad and precio are the cart's values,
        // not the catalog's.
        Cursor cursor = context.getContentResolver().query(uri.build(), getAvailableColumnsProductos(), null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Producto model = new Producto();
                    model.buscarProducto(cursor, false);
                    lst.add(model);
                }
            }
            cursor.close();
        }

        return lst;
    }

    /**
     * The extra where text is appended directly after "id_producto = <id>" with no space or AND,
     * so it must start with its own connector.
     */
    public static int UpdateItem(SQLiteDatabase db, ContentValues initialValues, int id, String where, String[] whereArgs) {
        return db.update(TABLA_ITEM, initialValues, COLUMN_ID_PRODUCTO + " = " + id + ( TextUtils.isEmpty(where) ? "" : where), whereArgs);
    }

    public static long InsertItem(SQLiteDatabase db, ContentValues values){
        return db.insert(TABLA_ITEM, null, values);
    }

    public static int UpdateEncabezado(SQLiteDatabase db, ContentValues initialValues, String where, String[] whereArgs) {
        // An empty where becomes an empty clause, which updates every header row.
        return db.update(TABLA, initialValues, TextUtils.isEmpty(where) ? "" : where, whereArgs);
    }

    /**
     * Overwrites the quantity with the final value. Cost and tax are not touched here; they are
     * rewritten by the updateTotal call in agregar.
     */
    private boolean Update(Context context, String materialId, int cantidad) {
        Producto producto = new Producto();
        boolean bandera = false;

        boolean disponible = General.agotado;
        if (!disponible) {
            producto.query(context, materialId);
            disponible = producto.getCantidad() >= cantidad;
        }

        if (disponible) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CANTIDAD, cantidad);

            Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTO_ID);
            uri.appendPath(materialId);
            context.getContentResolver().update(uri.build(), values, null, null);
            bandera = true;
        }
        return bandera;
    }


    /**
     * On a hit, the caller owns the returned cursor and must close it. On a miss, the cursor is
     * closed here and null is returned.
     */
    public Cursor buscar(Context context, String materialId) {
        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTO_ID);
        uri.appendPath(materialId);
        Cursor cursor = context.getContentResolver().query(uri.build(), getAvailableColumnsProductos(), null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor;
            }
            cursor.close();
        }
        return null;
    }

    public static int deleteItem(SQLiteDatabase db, String where){
        // The where argument is the product id, and it is concatenated straight into the
        // condition.
        return db.delete(TABLA_ITEM, COLUMN_ID_PRODUCTO + "=" + where, null);
    }

    // metodo para eliminar un producto de item_orden
    public boolean eliminar(Context context, int materialId){
        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTO_ID);
        uri.appendPath(String.valueOf(materialId));
        context.getContentResolver().delete(uri.build(), null, null);
        updateTotal(context);
        return true;
    }

    /**
     * True only when the cart has at least one item row.
     */
    public boolean cantidad (Context context) {
        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTOS_TOTAL);
        Cursor cursor = context.getContentResolver().query(uri.build(), getAvailableColumnsProductosTotal(), null, null, null);

        // Reads the COUNT column of the first row. A null cursor or an empty result gives false.
        boolean hay = (cursor != null && cursor.moveToFirst()) && cursor.getInt(cursor.getColumnIndex(COLUMN_CANTIDAD)) > 0;
        if (cursor != null) cursor.close();
        return hay;
    }

    // metodo para vaciar carrito en la tabla item_orden
    public boolean vaciar(Context context, boolean updateStock, boolean open) {

        // restaurar stock de materiales
        ArrayList<Producto> lst = getItems(context);

        // Each eliminar call also recalculates totals, so with n items updateTotal runs n times
        // before the header is reset.
        if (lst.size() > 0) {
            for (int i = 0; i < lst.size(); i++) {
                Producto item = lst.get(i);
                if (updateStock) {
                    item.updateStock(context, item.getId(), item.getCantidad(), open);
                }
                eliminar(context, item.getId());
            }
        }

        // vaciar encabezado. Establecer id_cliente en 0
        ContentValues values = new ContentValues();
        // Setting the client to "0" restores the no-client state, which Insert, updateTotal and
        // getCliente check for.
        values.put(COLUMN_ID, "0");
        values.put(COLUMN_ID_DIRECCION_ENVIO, "0");
        values.put(COLUMN_ID_DIRECCION_FACTURACION, "0");
        values.put(COLUMN_TOTAL, "0");
        values.put(COLUMN_SUB_TOTAL, "0");
        values.put(COLUMN_IMPUESTO, "0");

        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_ENCABEZADO);
        context.getContentResolver().update(uri.build(), values, null, null);

        return true;
    }

    public void seleccionarCliente(Context context, String id) {

        // se obtiene id de la dirección
        String direccionId = buscarDireccionDefecto(context, id);

        // Añadir id del cliente, id de la dirección de envio
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_ID_DIRECCION_ENVIO, direccionId);
        values.put(COLUMN_ID_DIRECCION_FACTURACION, direccionId);

        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_SELECCIONAR_CLIENTE);
        uri.appendPath(id);
        context.getContentResolver().update(uri.build(), values, null, null);

        // Recalculating totals reprices every item with the new client's price type.
        updateTotal(context);
    }

    public void cambiarDirecionEnvio(Context context, String direccionId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_DIRECCION_ENVIO, direccionId);

        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_ENCABEZADO);
        context.getContentResolver().update(uri.build(), values, null, null);
    }

    public void cambiarDirecionFacturacion(Context context, String direccionId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_DIRECCION_FACTURACION, direccionId);

        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_ENCABEZADO);
        context.getContentResolver().update(uri.build(), values, null, null);
    }

    /**
     * Looks for the client's address marked default. An empty string means none of the client's
     * rows is marked default, or nothing was found.
     */
    public String buscarDireccionDefecto(Context context, String id){
        Direccion direccion = new Direccion();
        // The query already filters on COLUMN_DEFECTO = 1 for this client. Only the first matching
        // row is read.
        fila = context.getContentResolver().query(AsoftventasContentProvider.getUri(AsoftventasContentProvider.DIRECCION_BY_CLIENTE).appendPath(id).build(), Direccion.getAvailableColumns(), Direccion.COLUMN_DEFECTO + "=?", new String[]{"1"}, null);

        if(fila.getCount() > 0){
            direccion.buscar(fila,true);
            if(direccion.getDefecto() == 1){
                return String.valueOf(direccion.getId());
            }
        }

        return "";
    }

    /**
     * Returns the chosen header column as a string. The value is read as an int, so a null column
     * gives "0". The result is "" when there is no header row.
     */
    public String buscarEncabezado(Context context, String columna){
        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_QUERY_ENCABEZADO);
        Cursor cursor = context.getContentResolver().query(uri.build(), getAvailableColumnsEncabezado(), null, null, null);
        String id = "";

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = String.valueOf(cursor.getInt(columnIndex(cursor, columna)));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * When there is no header row, the returned Encabezado keeps its default field values.
     */
    public Encabezado buscarEncabezado(Context context){
        Encabezado modelo = new Encabezado();

        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_QUERY_ENCABEZADO);
        Cursor cursor = context.getContentResolver().query(uri.build(), getAvailableColumnsEncabezado(), null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                modelo.setCliente(cursor.getInt(columnIndex(cursor, COLUMN_ID)));
                modelo.setDireccionEnvio( cursor.getInt(columnIndex(cursor, COLUMN_ID_DIRECCION_ENVIO)));
                modelo.setDireccionFacturacion(cursor.getInt(columnIndex(cursor, COLUMN_ID_DIRECCION_FACTURACION)));
                modelo.setSubtotal(cursor.getDouble(columnIndex(cursor, COLUMN_SUB_TOTAL)));
                modelo.setImpuesto(cursor.getDouble(columnIndex(cursor, COLUMN_IMPUESTO)));
                modelo.setTotal(cursor.getDouble(columnIndex(cursor, COLUMN_TOTAL)));
            }
            cursor.close();
        }
        return modelo;
    }

    public static String []getAvailableColumnsEncabezado(){
        return new String[] {
                COLUMN_ID,
                COLUMN_ID_DIRECCION_ENVIO,
                COLUMN_ID_DIRECCION_FACTURACION,
                COLUMN_TOTAL,
                COLUMN_SUB_TOTAL,
                COLUMN_IMPUESTO
        };
    }

    /**
     * Builds the header URI by hand from a literal authority and path, instead of through
     * AsoftventasContentProvider.getUri. Returns 0 when there is no header row.
     */
    private double _getTotales(Context context, String column){
        double total = 0;

        Uri.Builder uri = new Uri.Builder();
        uri.scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.asoftventas.sincronizacion.contentprovider")
                .path("carrito/encabezado");

        Cursor cursor = context.getContentResolver().query(uri.build(), getAvailableColumnsEncabezado(), null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                total = cursor.getDouble(columnIndex(cursor, column));
            }
            cursor.close();
        }
        return total;
    }

    public double getTotal(Context context){
        return _getTotales(context, COLUMN_TOTAL);
    }

    public double getSubTotal(Context context){
        return _getTotales(context, COLUMN_SUB_TOTAL);
    }

    public double getImpuesto(Context context){
        return _getTotales(context, COLUMN_IMPUESTO);
    }

    /**
     * The column argument is replaced by the address id stored in that header column, and that
     * address is then loaded and formatted with toString.
     */
    public String getDireccion(Context context, String column) {
        column = buscarEncabezado(context, column);
        Direccion direccion = new Direccion();
        direccion.buscar(direccion.query(context, column), true);
        return direccion.toString();
    }

    public Cliente getCliente(Context context){
        // "" means there is no header row and "0" means no client is selected; in both cases the
        // result is null.
        String id = buscarEncabezado(context, COLUMN_ID);
        if(id.equals("") || id.equals("0")) { return null; }

        Cliente cliente = new Cliente();
        cliente.buscar(cliente.query(context, id), true);
        return cliente;
    }

    /**
     * Reprices every cart item with the current client's price type and then writes new totals
     * into the header. An empty or missing cart writes total, subtotal and tax as 0. For example,
     * price 10.0, tax 16 and quantity 3 give a per-unit tax of 1.6, a subtotal of 30, a tax of 4.8
     * and a total of 34.8.
     */
    public void updateTotal(Context context){

        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTOS);
        String[] columnas = CarritoModel.getAvailableColumnsProductos();
        Cursor cursor = context.getContentResolver().query(uri.build(), columnas, null, null, null);

        double impuesto = 0.0;
        double subtotal = 0.0;
        double total = 0.0;

        if (cursor != null) {
            if (cursor.getCount() > 0){

                // -1 is passed to Producto.getPrecio when no client is selected, and a client's
                // tipo t maps to index t - 1.
                int tipoPrecio = -1;
                String cliente = buscarEncabezado(context, COLUMN_ID);

                if (!cliente.equals("0")){
                    Cliente model = new Cliente();
                    model.buscar(model.query(context, cliente), true);
                    tipoPrecio = model.getTipo() - 1;
                }

                if (cursor.moveToFirst()) {
                    do {
                        Producto modelo = new Producto();
                        modelo.buscarProducto(cursor, false);

                        double precio = modelo.getPrecio(tipoPrecio);
                        // Rounding happens to 4 decimals per unit before multiplying by the
                        // quantity. The sums are rounded again only after the loop.
                        precio = ActivityUtils.round(precio, 4);
                        int cantidad = modelo.getCantidad();
                        double impuestoProducto = ActivityUtils.round(precio * (cursor.getDouble(cursor.getColumnIndex(COLUMN_IMPUESTO)) / 100), 4);

                        // Actualizar el costo del producto en item_orden
                        ContentValues valores = new ContentValues();
                        valores.put(COLUMN_COSTO, precio);
                        // The tax percentage is written back unchanged, taken from the item row of
                        // the cart projection.
                        valores.put(COLUMN_IMPUESTO, cursor.getDouble(cursor.getColumnIndex(COLUMN_IMPUESTO)));

                        Uri.Builder uriUpdate = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTOS);
                        uriUpdate.appendPath(String.valueOf(modelo.getId()));
                        context.getContentResolver().update(uriUpdate.build(), valores, null, null);

                        subtotal += (precio * cantidad);
                        impuesto += (impuestoProducto * modelo.getCantidad());

                    } while (cursor.moveToNext());

                    // nuevo total a partir de los valores sin redondear
                    total = ActivityUtils.round(subtotal + impuesto, 4);

                    subtotal = ActivityUtils.round(subtotal, 4);
                    impuesto = ActivityUtils.round(impuesto, 4);
                }
            }
            cursor.close();
        }

        // ACTUALIZAR ENCABEZADO DE ORDEN
        ContentValues valores = new ContentValues();
        valores.put(CarritoModel.COLUMN_TOTAL , total);
        valores.put(CarritoModel.COLUMN_SUB_TOTAL, subtotal);
        valores.put(CarritoModel.COLUMN_IMPUESTO, impuesto);
        Uri.Builder uriEncabezadoUpdate = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_ENCABEZADO);
        context.getContentResolver().update(uriEncabezadoUpdate.build(), valores, null, null);
    }

    /**
     * Maps the client's tipo to a price index: 0 gives -1, and 2 gives 1. The client lookup runs
     * even when the header holds "0".
     */
    public int getTipo(Context context){
        String clienteId = buscarEncabezado(context, COLUMN_ID);

        Cliente cliente = new Cliente();
        cliente.buscar(cliente.query(context, clienteId), true);
        int tipo = cliente.getTipo();
        return tipo == 0 ? -1 : tipo - 1;
    }

    public void updatePrecio(Context context){
        Uri.Builder uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTOS);
        Cursor cursor = context.getContentResolver().query(uri.build(), CarritoModel.getAvailableColumnsProductos(), null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0){

                int tipoPrecio = getTipo(context);

                // The cursor is new and sits before the first row, so moveToNext visits every row.
                while (cursor.moveToNext()) {
                    Producto modelo = new Producto();
                    modelo.buscarProducto(cursor, false);

                    // Actualizar el costo del producto en item_orden
                    ContentValues valores = new ContentValues();
                    valores.put(CarritoModel.COLUMN_COSTO, modelo.getPrecio(tipoPrecio));
                    // Unlike updateTotal, this writes the tax value taken from the Producto model.
                    valores.put(CarritoModel.COLUMN_IMPUESTO, modelo.getImpuesto());

                    Uri.Builder uriUpdate = AsoftventasContentProvider.getUri(AsoftventasContentProvider.CARRITO_PRODUCTOS);
                    uriUpdate.appendPath(String.valueOf(modelo.getId()));
                    context.getContentResolver().update(uriUpdate.build(), valores, null, null);
                }
            }
            cursor.close();
            // updateTotal runs only when the query returned a cursor, including when it returned
            // no rows.
            updateTotal(context);
        }
    }

    /**
     * An empty string means the order may proceed, or that no client is selected. Otherwise the
     * result is the user-facing reason for blocking it.
     */
    public String sePuedeHacerPedido(Context context) throws JSONException {
        Cliente cliente = new CarritoModel().getCliente(context);
        if (cliente == null) return "";

        Configuracion configuracion = Configuracion.GetInstance(context);
        Limites limite = configuracion.getLimites();
        Documento documento = new Documento();

        // When invoice limits are on, any overdue document blocks the order, whatever the cart
        // total.
        if (limite.isFacturas() && ((documento.getTotalVencidas(context)) > 0)){
            return context.getString(R.string.msg_facturas_vencidas);
        }

        if ( limite.isCredito() && (cliente.getId() > 0)){
            // Cuentas por cobrar del cliente
            Double cxc =  documento.getSum(context, String.valueOf(cliente.getId()));
            // Credito disponible =  cxc + limite
            Double creditoOnline = cxc + cliente.getLimite_credito();
            // With a receivable of 100, a limit of 500 and a cart total of 700, the total exceeds
            // 600 and the order is blocked. A receivable of 0 or less never blocks.
            if ( cxc > 0 && getTotal(context) > (creditoOnline)){
                return context.getString(R.string.msg_excede_credito_disponible);
            }
        }

        return "";
    }
}
