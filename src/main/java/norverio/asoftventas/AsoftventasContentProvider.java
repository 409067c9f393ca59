/*
 * Lets other components read and write the app's SQLite tables through content URIs. A static
 * UriMatcher turns each path under the authority into an int code, and query, insert, update and
 * delete each switch on that code. For a read, the code picks the tables, joins, projection map,
 * row filter and optional grouping. For a write, it picks the static helper on a model class that
 * runs the SQL. query checks the requested columns with checkColumns before building the SQL, and
 * each write ends by notifying observers of the URI it was given. getUri builds the base URI for a
 * code, and one helper created in onCreate serves every call.
 */
package norverio.asoftventas;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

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

import java.util.Arrays;
import java.util.HashSet;

@SuppressWarnings("deprecation")
public class AsoftventasContentProvider extends ContentProvider{

    /**
     * Every addURI call below registers paths under this scheme and authority, so a URI with any
     * other authority matches nothing and each operation throws IllegalArgumentException.
     */
    public final static String SCHEMA = "content";
    public final static String AUTHORITY = "com.asoftventas.sincronizacion.contentprovider";

    /**
     * Base text that the prebuilt Uri constants extend; for example CONTENT_URI_PRODUCTOS is this
     * base followed by "productos".
     */
    public final static String CONTENT_URI_BASE = SCHEMA + "://" + AUTHORITY + "/";
    /**
     * Relative paths matched against the URI path. The matcher also registers several of them with
     * "/#" appended, so they serve both as a collection path and as the prefix of a numeric-id
     * path.
     */
    public final static String PATH_PRODUCTOS = "productos";
    public final static String PATH_PRODUCTOS_IDS = "productos/ids";
    public final static String PATH_PRODUCTOS_DESCRIPCION = "productos/descripcion";
    public final static String PATH_PRODUCTOS_TOTAL = "productos/total";
    public final static String PATH_CLIENTES = "clientes";
    public final static String PATH_CLIENTES_IDS = "clientes/ids";
    public final static String PATH_CLIENTES_TOTAL = "clientes/total";

    /**
     * The matcher binds PATH_CARRITO_ACTUALIZAR_ENCABEZADO to the update code CARRITO_ENCABEZADO
     * and PATH_CARRITO_ENCABEZADO to the read code CARRITO_QUERY_ENCABEZADO, so pick the path by
     * the operation, not by the name.
     */
    public final static String PATH_CARRITO_PRODUCTOS = "carrito/productos";
    public final static String PATH_CARRITO_SELECCIONAR_CLIENTE = "carrito/seleccionar/cliente";
    public final static String PATH_CARRITO_ENCABEZADO = "carrito/encabezado";
    public final static String PATH_CARRITO_ACTUALIZAR_ENCABEZADO = "carrito/actualizar";
    public final static String PATH_CARRITO_PRODUCTOS_TOTAL = "carrito/productos/total";

    public final static String PATH_DIRECCIONES = "direcciones";
    public final static String PATH_DIRECCIONES_IDS = "direcciones/ids";
    public final static String PATH_DIRECCION_BY_CLIENTE = "direcciones/cliente";
    public final static String PATH_DOCUMENTOS = "documentos";
    public final static String PATH_DOCUMENTOS_IDS = "documentos/ids";

    /**
     * Read through DOCUMENTOS_SUMA_TOTALES, which groups the documento rows by cliente.
     */
    public final static String PATH_DOCUMENTOS_SUMA_TOTAL = "documentos/suma";


    public final static String PATH_DOCUMENTOS_TOTAL = "documentos/total";

    public final static String PATH_CATEGORIAS = "categorias";
    public final static String PATH_CATEGORIAS_IDS = "categorias/ids";
    public final static String PATH_CATEGORIAS_DESCRIPCION = "categorias/descripcion";
    public final static String PATH_CATEGORIAS_TOTAL = "categorias/total";

    public final static String PATH_COBROS = "cobros";
    public final static String PATH_COBROS_IDS = "cobros/ids";
    public final static String PATH_ITEM_COBROS = "cobros/items";
    public final static String PATH_COBROS_TOTAL = "cobros/total";
    public final static String PATH_PEDIDOS = "pedidos";
    public final static String PATH_PEDIDOS_IDS = "pedidos/ids";
    public final static String PATH_PEDIDOS_TOTAL = "pedidos/total";
    public final static String PATH_REFERENCE_COBROS = "cobros/references";

    public final static String PATH_PEDIDO_PRODUCTO = "pedidos/producto";
    /**
     * Distinct from PATH_PEDIDOS_TOTAL: this path reads and writes the PedidoTotal table, while
     * pedidos/total groups rows of the Pedido table.
     */
    public final static String PATH_PEDIDO_TOTAL = "pedidos/pedido/total";
    /**
     * Ready-made URIs for a few collections; other codes get their base URI from getUri.
     */
    public final static Uri CONTENT_URI_PRODUCTOS = Uri.parse(CONTENT_URI_BASE + PATH_PRODUCTOS);
    public final static Uri CONTENT_URI_PRODUCTOS_IDS = Uri.parse(CONTENT_URI_BASE + PATH_PRODUCTOS_IDS);

    public final static Uri CONTENT_URI_CLIENTES = Uri.parse(CONTENT_URI_BASE + PATH_CLIENTES);
    public final static Uri CONTENT_URI_CLIENTES_IDS = Uri.parse(CONTENT_URI_BASE + PATH_CLIENTES_IDS);

    public final static Uri CONTENT_URI_DIRECCIONES = Uri.parse(CONTENT_URI_BASE + PATH_DIRECCIONES);
    public final static Uri CONTENT_URI_DIRECCIONES_IDS = Uri.parse(CONTENT_URI_BASE + PATH_DIRECCIONES_IDS);

    /**
     * Match codes returned by sURIMatcher and used by every switch in this class; each value must
     * stay unique. The public ones are also passed to getUri by callers.
     */
    private static final int PRODUCTOS = 101;
    private static final int PRODUCTOS_ID = 102;
    public static final int PRODUCTO_ID = 103;
    private static final int PRODUCTO_DESCRIPCION_ID = 104;
    public static final int PRODUCTOS_TOTAL = 105;
    public static final int CLIENTES = 201;
    private static final int CLIENTES_ID = 202;
    public static final int CLIENTE_ID = 203;
    public static final int CLIENTES_TOTAL = 204;
    private static final int DIRECCIONES = 450;
    private static final int DIRECCIONES_ID = 451;
    private static final int DIRECCION_ID = 452;
    public static final int DIRECCION_BY_CLIENTE = 453;
    public final static int DOCUMENTOS = 501;
    public static final int DOCUMENTOS_ID = 502;
    public final static int DOCUMENTO_ID = 503;
    public static final int DOCUMENTOS_TOTAL = 504;
    public final static int DOCUMENTOS_SUMA_TOTALES = 505;

    /**
     * Cart codes. CARRITO_PRODUCTO_ID carries a product id in its path, and
     * CARRITO_SELECCIONAR_CLIENTE requires a numeric segment to match.
     */
    public static final int CARRITO_PRODUCTOS = 310;
    public static final int CARRITO_PRODUCTO_ID = 320;
    public static final int CARRITO_SELECCIONAR_CLIENTE = 321;
    public static final int CARRITO_ENCABEZADO = 322;
    public static final int CARRITO_QUERY_ENCABEZADO = 323;
    public static final int CARRITO_PRODUCTOS_TOTAL = 324;

    public static final int CATEGORIAS = 601;
    public static final int CATEGORIA_ID = 602;
    public static final int CATEGORIAS_ID = 603;
    public static final int CATEGORIA_DESCRIPCION_ID = 604;
    public static final int CATEGORIAS_TOTAL = 605;

    public static final int COBROS = 701;
    public static final int COBROS_ID = 702;
    public static final int COBRO_ID = 703;
    public static final int COBROS_TOTAL = 704;
    /**
     * The matcher binds the bare cobros/items path to ITEM_COBRO, which insert uses. It binds
     * cobros/items/# to ITEM_COBROS, which query uses to filter by cobro id.
     */
    public static final int ITEM_COBROS = 705;
    public static final int ITEM_COBRO = 706;
    /**
     * Likewise, the bare cobros/references path maps to REFERENCE_COBRO for insert, and
     * cobros/references/# maps to REFERENCES_COBRO for reading one cobro's references.
     */
    public static final int REFERENCES_COBRO = 807;
    public static final int REFERENCE_COBRO = 808;
    public static final int PEDIDOS = 801;
    public static final int PEDIDO_ID = 802;
    public static final int PEDIDO_TOTAL = 803;
    public static final int PEDIDO_PRODUCTO = 804;
    public static final int PEDIDOS_ID = 805;
    public static final int PEDIDOS_TOTAL = 806;
    /**
     * A URI that fits no registered path makes match return NO_MATCH, which falls to the default
     * branch of each switch and throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, PATH_PRODUCTOS, PRODUCTOS);
        sURIMatcher.addURI(AUTHORITY, PATH_PRODUCTOS_IDS, PRODUCTOS_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_PRODUCTOS + "/#", PRODUCTO_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_PRODUCTOS_DESCRIPCION + "/#", PRODUCTO_DESCRIPCION_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_PRODUCTOS_TOTAL, PRODUCTOS_TOTAL);

        sURIMatcher.addURI(AUTHORITY, PATH_CLIENTES, CLIENTES);
        sURIMatcher.addURI(AUTHORITY, PATH_CLIENTES_IDS, CLIENTES_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_CLIENTES + "/#", CLIENTE_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_CLIENTES_TOTAL, CLIENTES_TOTAL);

        sURIMatcher.addURI(AUTHORITY, PATH_CARRITO_PRODUCTOS, CARRITO_PRODUCTOS);
        sURIMatcher.addURI(AUTHORITY, PATH_CARRITO_PRODUCTOS + "/#", CARRITO_PRODUCTO_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_CARRITO_SELECCIONAR_CLIENTE + "/#", CARRITO_SELECCIONAR_CLIENTE);
        sURIMatcher.addURI(AUTHORITY, PATH_CARRITO_ACTUALIZAR_ENCABEZADO, CARRITO_ENCABEZADO);
        sURIMatcher.addURI(AUTHORITY, PATH_CARRITO_ENCABEZADO, CARRITO_QUERY_ENCABEZADO);
        sURIMatcher.addURI(AUTHORITY, PATH_CARRITO_PRODUCTOS_TOTAL, CARRITO_PRODUCTOS_TOTAL);


        sURIMatcher.addURI(AUTHORITY, PATH_DIRECCIONES, DIRECCIONES);
        sURIMatcher.addURI(AUTHORITY, PATH_DIRECCIONES_IDS, DIRECCIONES_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_DIRECCIONES + "/#", DIRECCION_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_DIRECCION_BY_CLIENTE + "/#", DIRECCION_BY_CLIENTE);

        sURIMatcher.addURI(AUTHORITY, PATH_DOCUMENTOS, DOCUMENTOS);
        sURIMatcher.addURI(AUTHORITY, PATH_DOCUMENTOS_IDS, DOCUMENTOS_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_DOCUMENTOS + "/#", DOCUMENTO_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_DOCUMENTOS_TOTAL, DOCUMENTOS_TOTAL);

        sURIMatcher.addURI(AUTHORITY, PATH_DOCUMENTOS_SUMA_TOTAL, DOCUMENTOS_SUMA_TOTALES);

        sURIMatcher.addURI(AUTHORITY, PATH_CATEGORIAS, CATEGORIAS);
        sURIMatcher.addURI(AUTHORITY, PATH_CATEGORIAS_IDS, CATEGORIAS_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_CATEGORIAS + "/#", CATEGORIA_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_CATEGORIAS_DESCRIPCION + "/#", CATEGORIA_DESCRIPCION_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_CATEGORIAS_TOTAL, CATEGORIAS_TOTAL);

        sURIMatcher.addURI(AUTHORITY, PATH_COBROS, COBROS);
        sURIMatcher.addURI(AUTHORITY, PATH_COBROS_IDS, COBROS_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_COBROS + "/#", COBRO_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_COBROS_TOTAL, COBROS_TOTAL);
        sURIMatcher.addURI(AUTHORITY, PATH_ITEM_COBROS, ITEM_COBRO);
        sURIMatcher.addURI(AUTHORITY, PATH_ITEM_COBROS + "/#", ITEM_COBROS);

        sURIMatcher.addURI(AUTHORITY, PATH_REFERENCE_COBROS, REFERENCE_COBRO);
        sURIMatcher.addURI(AUTHORITY, PATH_REFERENCE_COBROS + "/#", REFERENCES_COBRO);

        sURIMatcher.addURI(AUTHORITY, PATH_PEDIDOS, PEDIDOS);
        sURIMatcher.addURI(AUTHORITY, PATH_PEDIDOS_IDS, PEDIDOS_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_PEDIDOS + "/#", PEDIDO_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_PEDIDOS_TOTAL, PEDIDOS_TOTAL);

        sURIMatcher.addURI(AUTHORITY, PATH_PEDIDO_TOTAL, PEDIDO_TOTAL);
        sURIMatcher.addURI(AUTHORITY, PATH_PEDIDO_PRODUCTO, PEDIDO_PRODUCTO);


    }

    /**
     * The single SQLiteOpenHelper shared by all operations. Each call asks it for the writable
     * database, and the helper keeps the opened connection between calls.
     */
    private AdminSQLiteOpenHelper database;

    /**
     * Only constructs the helper; SQLiteOpenHelper does not open or create the database file until
     * getWritableDatabase is first called from an operation below.
     */
    @Override
    public boolean onCreate() {
        database = new AdminSQLiteOpenHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Resolves the URI to a code and validates the projection against that code's column list. It
     * then configures the builder's tables, projection map, fixed filter and grouping, and runs
     * the query. The caller's selection and sortOrder are passed through unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        // Runs before the switch, and checkColumns throws for any code it does not list. Its list
        // holds the same codes as this switch, so a new readable code must be added in both
        // places.
        checkColumns(uri, projection);
        // An empty group-by adds no GROUP BY clause. Only the DOCUMENTOS_SUMA_TOTALES,
        // COBROS_TOTAL and PEDIDOS_TOTAL cases replace it.
        String groupBy = "";

        switch(uriType){
            case PRODUCTOS:
                // The inner join drops products with no description row. The left join keeps
                // products whose categoria has no category description, and the category columns
                // then come back as null.
                queryBuilder.setTables(Producto.TABLA + " INNER JOIN " + Producto.TABLA_DESCRIPCION + " ON " + Producto.TABLA + ".id = " + Producto.TABLA_DESCRIPCION+".id" +
                        " LEFT JOIN "+Categoria.TABLA_DESCRIPCION+" ON "+Producto.TABLA+".categoria="+Categoria.TABLA_DESCRIPCION+".id");
                // With a projection map, SQLiteQueryBuilder rewrites each requested name to the
                // mapped expression and rejects names missing from the map. A null projection
                // selects every mapped column.
                queryBuilder.setProjectionMap(Producto.getAvailableColumnsMap());
                break;
            // Reads only the base product table, restricted to the id columns map, with no joins.
            case PRODUCTOS_ID:
                queryBuilder.setTables(Producto.TABLA);
                queryBuilder.setProjectionMap(Producto.getIdColumnsMap());
                break;
            case PRODUCTO_ID:
                queryBuilder.setTables(Producto.TABLA + " INNER JOIN " + Producto.TABLA_DESCRIPCION + " ON " + Producto.TABLA + ".id = " + Producto.TABLA_DESCRIPCION+".id" +
                        " LEFT JOIN "+Categoria.TABLA_DESCRIPCION+" ON "+Producto.TABLA+".categoria="+Categoria.TABLA_DESCRIPCION+".id");
                queryBuilder.setProjectionMap(Producto.getAvailableColumnsMap());
                // The id is qualified with the table name because the joined tables also have an
                // id column. For example, productos/42 adds "<Producto.TABLA>.id=42", which the
                // builder ANDs with the caller's selection.
                queryBuilder.appendWhere(Producto.TABLA+".id="+uri.getLastPathSegment());
                break;
            // Keeps the same joins as the PRODUCTOS list, so a selection written for the list also
            // works here, while the columns come from the total map.
            case PRODUCTOS_TOTAL:
                queryBuilder.setTables(Producto.TABLA + " INNER JOIN " + Producto.TABLA_DESCRIPCION + " ON " + Producto.TABLA + ".id = " + Producto.TABLA_DESCRIPCION+".id LEFT JOIN "+Categoria.TABLA_DESCRIPCION+" ON "+Producto.TABLA+".categoria="+Categoria.TABLA_DESCRIPCION+".id");
                queryBuilder.setProjectionMap(Producto.getTotalColumnsMap());
                break;
            case CLIENTES:
                // The client table is named by a literal here, not a model constant, so a rename
                // in Cliente must be matched in these cases.
                queryBuilder.setTables("cliente");
                queryBuilder.setProjectionMap(Cliente.getAvailableColumnsMap());
                break;
            case CLIENTES_ID:
                queryBuilder.setTables("cliente");
                queryBuilder.setProjectionMap(Cliente.getIdColumnsMap());
                break;
            case CLIENTE_ID:
                queryBuilder.setTables("cliente");
                queryBuilder.setProjectionMap(Cliente.getAvailableColumnsMap());
                // An unqualified id is enough because only one table is read. For example,
                // clientes/5 restricts to id=5.
                queryBuilder.appendWhere("id=" + uri.getLastPathSegment());
                break;
            case CLIENTES_TOTAL:
                queryBuilder.setTables("cliente");
                queryBuilder.setProjectionMap(Cliente.getTotalColumnsMap());
                break;
            case CARRITO_PRODUCTOS_TOTAL:
                queryBuilder.setProjectionMap(CarritoModel.getProductosTotalColumnsMap());
                queryBuilder.setTables(CarritoModel.TABLA_ITEM);
                break;
            // No projection map is set here, or for ITEM_COBROS, REFERENCES_COBRO, PEDIDO_PRODUCTO
            // and PEDIDO_TOTAL. Requested names go straight into the SQL, limited only by
            // checkColumns, and a null projection selects every column.
            case CARRITO_QUERY_ENCABEZADO:
                queryBuilder.setTables(CarritoModel.TABLA);
                break;
            case CARRITO_PRODUCTOS:
                queryBuilder.setProjectionMap(CarritoModel.getAvailableColumnsMapProductos());
                // Both joins to the product tables are inner, so a cart line whose product or
                // product description row is missing is left out of the result.
                queryBuilder.setTables(CarritoModel.TABLA_ITEM + " INNER JOIN " + Producto.TABLA + " ON " + CarritoModel.TABLA_ITEM + ".id_producto=" + Producto.TABLA + ".id" +
                        " INNER JOIN " + Producto.TABLA_DESCRIPCION + " ON " + Producto.TABLA + ".id = " + Producto.TABLA_DESCRIPCION + ".id" +
                        " LEFT JOIN "+Categoria.TABLA_DESCRIPCION+" ON "+Producto.TABLA+".categoria="+Categoria.TABLA_DESCRIPCION+".id");
                break;
            case CARRITO_PRODUCTO_ID:
                queryBuilder.setProjectionMap(CarritoModel.getAvailableColumnsMapProductos());
                queryBuilder.setTables(CarritoModel.TABLA_ITEM + " INNER JOIN " + Producto.TABLA + " ON " + CarritoModel.TABLA_ITEM + ".id_producto=" + Producto.TABLA + ".id" +
                        " INNER JOIN " + Producto.TABLA_DESCRIPCION + " ON " + Producto.TABLA + ".id = " + Producto.TABLA_DESCRIPCION + ".id" +
                        " LEFT JOIN "+Categoria.TABLA_DESCRIPCION+" ON "+Producto.TABLA+".categoria="+Categoria.TABLA_DESCRIPCION+".id");
                // Filters on id_producto, so the path number is a product id, not a cart row id.
                // For example, carrito/productos/7 returns the cart line or lines for product 7.
                queryBuilder.appendWhere(CarritoModel.TABLA_ITEM+".id_producto=" + uri.getLastPathSegment());
                break;
            case DIRECCIONES:
                queryBuilder.setTables("direcciones");
                queryBuilder.setProjectionMap(Direccion.getAvailableColumnsMap());
                break;
            case DIRECCIONES_ID:
                queryBuilder.setTables("direcciones");
                queryBuilder.setProjectionMap(Direccion.getIdColumnsMap());
                break;

            case DIRECCION_ID:
                queryBuilder.setTables("direcciones");
                queryBuilder.setProjectionMap(Direccion.getAvailableColumnsMap());
                queryBuilder.appendWhere("id=" + uri.getLastPathSegment());
                break;
            case DIRECCION_BY_CLIENTE:
                queryBuilder.setTables("direcciones");
                queryBuilder.setProjectionMap(Direccion.getAvailableColumnsMap());
                // The path number is a client id matched against the cliente column, so one client
                // can yield several address rows.
                queryBuilder.appendWhere("cliente=" + uri.getLastPathSegment());
                break;
            case DOCUMENTOS:
                // The ON clause uses unqualified names, so it depends on the cliente column and
                // the id column each resolving to exactly one of the two joined tables.
                queryBuilder.setTables(Documento.TABLA+" INNER JOIN cliente ON cliente=id");
                queryBuilder.setProjectionMap(Documento.getAvailableColumnsMap());
                break;
            case DOCUMENTOS_ID:
                queryBuilder.setTables(Documento.TABLA);
                queryBuilder.setProjectionMap(Documento.getIdColumnsMap());
                break;
            case DOCUMENTOS_TOTAL:
                queryBuilder.setTables(Documento.TABLA);
                queryBuilder.setProjectionMap(Documento.getTotalColumnsMap());
                break;
            case DOCUMENTOS_SUMA_TOTALES:
                queryBuilder.setTables(Documento.TABLA);
                queryBuilder.setProjectionMap(Documento.getSumaColumnsMap());
                // Produces one row per distinct cliente value, and the expressions in the suma map
                // are evaluated within each group.
                groupBy = "cliente";
                break;
            case DOCUMENTO_ID:
                queryBuilder.setTables(Documento.TABLA);
                queryBuilder.setProjectionMap(Documento.getAvailableColumnsMap());
                // Filters on numero rather than an id column. For example, documentos/1234 selects
                // the documento whose numero is 1234.
                queryBuilder.appendWhere("numero=" + uri.getLastPathSegment());
                break;
            case CATEGORIAS:
                queryBuilder.setTables(Categoria.TABLA + " INNER JOIN " + Categoria.TABLA_DESCRIPCION + " ON " + Categoria.TABLA + ".id = " + Categoria.TABLA_DESCRIPCION+".id");
                queryBuilder.setProjectionMap(Categoria.getAvailableColumnsMap());
                break;
            case CATEGORIAS_TOTAL:
                queryBuilder.setTables(Categoria.TABLA + " INNER JOIN " + Categoria.TABLA_DESCRIPCION + " ON " + Categoria.TABLA + ".id = " + Categoria.TABLA_DESCRIPCION+".id");
                queryBuilder.setProjectionMap(Categoria.getTotalColumnsMap());
                break;
            case CATEGORIAS_ID:
                queryBuilder.setTables(Categoria.TABLA);
                queryBuilder.setProjectionMap(Categoria.getIdColumnsMap());
                break;
            case CATEGORIA_ID:
                queryBuilder.setTables(Categoria.TABLA + " INNER JOIN " + Categoria.TABLA_DESCRIPCION + " ON " + Categoria.TABLA + ".id = " + Categoria.TABLA_DESCRIPCION+".id");
                queryBuilder.setProjectionMap(Categoria.getAvailableColumnsMap());
                queryBuilder.appendWhere(Categoria.TABLA+".id="+uri.getLastPathSegment());
                break;
            case COBROS:
                // Joins each cobro to its client through Cobro.COLUMN_CLIENTE, so cobros whose
                // client row is missing are not returned.
                queryBuilder.setTables(Cobro.TABLA+" INNER JOIN cliente ON "+Cobro.COLUMN_CLIENTE+"=cliente.id");
                queryBuilder.setProjectionMap(Cobro.getAvailableColumnsMap());
                break;
            case COBROS_ID:
                queryBuilder.setTables(Cobro.TABLA);
                queryBuilder.setProjectionMap(Cobro.getIdColumnsMap());
                break;
            case COBROS_TOTAL:
                queryBuilder.setTables(Cobro.TABLA);
                queryBuilder.setProjectionMap(Cobro.getTotalColumnsMap());
                // Produces one row per distinct value of Cobro.COLUMN_ENVIADO, with the total
                // map's expressions computed within each group.
                groupBy = Cobro.COLUMN_ENVIADO;
                break;
            case COBRO_ID:
                queryBuilder.setTables(Cobro.TABLA);
                queryBuilder.setProjectionMap(Cobro.getAvailableColumnsMap());
                queryBuilder.appendWhere(Cobro.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            case ITEM_COBROS:
                queryBuilder.setTables(ItemCobro.TABLA);
                // The path number is the parent cobro's id, so cobros/items/3 returns every item
                // whose ItemCobro.COLUMN_COBRO is 3.
                queryBuilder.appendWhere(ItemCobro.COLUMN_COBRO + "=" + uri.getLastPathSegment());
                break;
            case REFERENCES_COBRO:
                queryBuilder.setTables(References.TABLA);
                // The path number is a cobro id, matched against References.COLUMN_COBRO_ID.
                queryBuilder.appendWhere(References.COLUMN_COBRO_ID + "=" + uri.getLastPathSegment());
                break;
            case PEDIDOS:
                queryBuilder.setTables(Pedido.TABLA);
                queryBuilder.setProjectionMap(Pedido.getAvailableColumnsMap());
                break;

            case PEDIDOS_ID:
                queryBuilder.setTables(Pedido.TABLA);
                queryBuilder.setProjectionMap(Pedido.getIdColumnsMap());
                break;
            case PEDIDOS_TOTAL:
                queryBuilder.setTables(Pedido.TABLA);
                queryBuilder.setProjectionMap(Pedido.getTotalColumnsMap());
                // Groups by Pedido.COLUMN_ENVIADO, giving one result row for each distinct value
                // of that column.
                groupBy = Pedido.COLUMN_ENVIADO;
                break;
            case PEDIDO_ID:
                queryBuilder.setTables(Pedido.TABLA);
                queryBuilder.setProjectionMap(Pedido.getAvailableColumnsMap());
                // Filters on Pedido.COLUMN_ID, so pedidos/9 yields at most the rows whose id is 9.
                queryBuilder.appendWhere(Pedido.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            case PEDIDO_PRODUCTO:
                // These two paths carry no id, so the caller's selection is the only row filter
                // for PedidoProducto and PedidoTotal reads.
                queryBuilder.setTables(PedidoProducto.TABLA);
                break;
            case PEDIDO_TOTAL:
                queryBuilder.setTables(PedidoTotal.TABLA);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Reads use the same writable connection the helper hands to the write methods.
        SQLiteDatabase roDatabase = database.getWritableDatabase();
        // No HAVING clause is passed, so grouped results cannot be filtered on aggregates through
        // this provider.
        Cursor cursor = queryBuilder.query(roDatabase, projection, selection,
                selectionArgs, groupBy, null, sortOrder);

        // Registering the URI lets notifyChange calls made by insert, update and delete on that
        // URI reach whoever observes this cursor. The null checks cover a provider not attached to
        // a context.
        if(getContext()!=null && getContext().getContentResolver()!=null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Most codes delegate to a model Insert that returns the new row id. The description and
     * cart-item codes take the id from the URI, and ITEM_COBRO and REFERENCE_COBRO leave it at 0.
     * The returned Uri is only the path text plus "/" plus that id, for example "productos/15",
     * with no scheme or authority.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long id = 0;
        int uriType = sURIMatcher.match(uri);
        String path = "";
        // This local shadows the helper field, which is why the field is reached through
        // this.database.
        SQLiteDatabase database = this.database.getWritableDatabase();
        switch (uriType) {
            // Insert uses the "/#" form, so the caller must put some number in the path, such as
            // productos/0. That number is ignored here, and the returned id comes from
            // Producto.Insert.
            case PRODUCTO_ID:
                id = Producto.Insert(database, values);
                path = PATH_PRODUCTOS;
                break;
            case PRODUCTO_DESCRIPCION_ID:
                // Long.valueOf accepts any digit string up to Long.MAX_VALUE and throws
                // NumberFormatException beyond that. The returned id simply echoes the path
                // number, not a value produced by the insert.
                id = Long.valueOf(uri.getLastPathSegment());
                Producto.InsertDescripcion(database, values);
                path = PATH_PRODUCTOS;
                break;

            case CLIENTE_ID:
                id = Cliente.Insert(database, values);
                path = PATH_CLIENTES;
                break;
            case DIRECCION_ID:
                id = Direccion.Insert(database,values);
                path = PATH_DIRECCIONES;
                break;
            case DOCUMENTO_ID:
                id = Documento.Insert(database,values);
                path = PATH_DOCUMENTOS;
                break;
            case CATEGORIA_ID:
                id = Categoria.Insert(database,values);
                path = PATH_CATEGORIAS;
                break;
            case CATEGORIA_DESCRIPCION_ID:
                id = Long.valueOf(uri.getLastPathSegment());
                Categoria.InsertDescripcion(database,values);
                path = PATH_CATEGORIAS;
                break;
            // Unlike the single-row codes above, cobros and pedidos are inserted through their
            // bare collection paths.
            case COBROS:
                id = Cobro.Insert(database,values);
                path = PATH_COBROS;
                break;
            case ITEM_COBRO:
                // No id is captured, so the result is "cobros/items/0", and for references
                // "cobros/references/0".
                ItemCobro.Insert(database,values);
                path =  PATH_ITEM_COBROS;
                break;
            case REFERENCE_COBRO:
                References.Insert(database,values);
                path = PATH_REFERENCE_COBROS;
                break;
            case PEDIDOS:
                id = Pedido.Insert(database,values);
                path = PATH_PEDIDOS;
                break;
            case CARRITO_PRODUCTO_ID:
                // The path number is the product id and becomes the returned id, while the row
                // written is decided by the values passed to CarritoModel.InsertItem.
                id = Long.valueOf(uri.getLastPathSegment());
                CarritoModel.InsertItem(database, values);
                path = PATH_CARRITO_PRODUCTOS;
                break;
            case PEDIDO_TOTAL:
                id = PedidoTotal.Insert(database,values);
                path = PATH_PEDIDO_TOTAL;

                break;
            case PEDIDO_PRODUCTO:
                id = PedidoProducto.Insert(database,values);
                path = PATH_PEDIDO_PRODUCTO;

                break;
            default:
               throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified for the URI that was passed in, not for the Uri returned below.
        if(getContext()!=null && getContext().getContentResolver()!=null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return Uri.parse(path + "/" + id);

    }

    /**
     * Only two codes can delete, and the selection arguments are not used by either. Any other URI
     * throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase database = this.database.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case CARRITO_PRODUCTO_ID:
                // The product id from the path is passed as text, matching how query treats
                // carrito/productos/# as a product id.
                rowsDeleted = CarritoModel.deleteItem(database,uri.getLastPathSegment());
                break;
            case DOCUMENTOS:
                // With a null where clause, SQLiteDatabase.delete removes every row of
                // Documento.TABLA and returns how many were removed.
                rowsDeleted = database.delete(Documento.TABLA,null,null);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext()!=null && getContext().getContentResolver()!=null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Each code hands the values and the caller's selection to a model Update method, adding the
     * parsed path id where the method takes one. The result is the count returned by that method.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int rowsUpdated = 0;
        SQLiteDatabase database = this.database.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case CARRITO_PRODUCTO_ID:
                // Integer.parseInt is stricter than the matcher's "#": a digit string above
                // Integer.MAX_VALUE, such as 3000000000, matches the path but throws
                // NumberFormatException here.
                rowsUpdated = CarritoModel.UpdateItem(database,values,Integer.parseInt(uri.getLastPathSegment()),selection,selectionArgs);
                break;
            // Both codes reach the same header update. The client number required in the
            // seleccionar path is not passed on, so values and selection alone decide what
            // changes.
            case CARRITO_ENCABEZADO:
            case CARRITO_SELECCIONAR_CLIENTE:
                rowsUpdated = CarritoModel.UpdateEncabezado(database,values,selection,selectionArgs);
                break;
            case PRODUCTO_ID:
                rowsUpdated = Producto.Update(database,values,Integer.parseInt(uri.getLastPathSegment()),selection,selectionArgs);
                break;
            case PRODUCTO_DESCRIPCION_ID:
                // Unlike the category description case, the number in the path is not passed, so
                // the caller's selection must identify the description row.
                rowsUpdated = Producto.UpdateDescripcion(database,values,selection,selectionArgs);
                break;
            case CLIENTE_ID:
                rowsUpdated = Cliente.Update(database,values,Integer.parseInt(uri.getLastPathSegment()),selection,selectionArgs);
                break;
            case DIRECCION_ID:
                rowsUpdated = Direccion.Update(database,values,Integer.parseInt(uri.getLastPathSegment()),selection,selectionArgs);
                break;
            case CATEGORIA_ID:
                rowsUpdated = Categoria.Update(database,values,Integer.parseInt(uri.getLastPathSegment()),selection,selectionArgs);
                break;
            case CATEGORIA_DESCRIPCION_ID:
                rowsUpdated = Categoria.UpdateDescripcion(database,values,Integer.parseInt(uri.getLastPathSegment()),selection,selectionArgs);
                break;
            case PEDIDOS:
                // A bulk update on the collection path, with the caller's selection choosing which
                // pedidos change.
                rowsUpdated = Pedido.Update(database,values,selection,selectionArgs);
                break;
            case COBRO_ID:
                rowsUpdated = Cobro.Update(database,values,Integer.parseInt(uri.getLastPathSegment()),selection,selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext()!=null && getContext().getContentResolver()!=null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Picks the allowed column list for the URI's code and requires every requested name to be in
     * it. A null projection skips the check. Duplicates and order in the request make no
     * difference because both sides become sets, and an empty array always passes.
     */
    private void checkColumns(Uri uri,String[] projection) {
        int uriType = sURIMatcher.match(uri);
        String[] available;
        switch (uriType) {
            case CARRITO_PRODUCTO_ID:
            case CARRITO_PRODUCTOS:
                available = CarritoModel.getAvailableColumnsProductos();
                break;
            case PRODUCTOS_TOTAL:
                available = Producto.getAvailableColumnsTotal();
                break;
            case PRODUCTOS:
            case PRODUCTOS_ID:
            case PRODUCTO_ID:
                available = Producto.getAvailableColumns();
                break;
            case CLIENTES_TOTAL:
                available = Cliente.getAvailableColumnsTotal();
                break;
            case CLIENTES:
            case CLIENTES_ID:
            case CLIENTE_ID:
                available = Cliente.getAvailableColumns();
                break;
            case CARRITO_PRODUCTOS_TOTAL:
                available = CarritoModel.getAvailableColumnsProductosTotal();
                break;
            case DIRECCIONES:
            case DIRECCIONES_ID:
            case DIRECCION_BY_CLIENTE:
            case DIRECCION_ID:
                available = Direccion.getAvailableColumns();
                break;
            case DOCUMENTOS_SUMA_TOTALES:
            case DOCUMENTOS_TOTAL:
                available = Documento.getAvailableColumnsTotal();
                break;
            case DOCUMENTOS:
            case DOCUMENTOS_ID:
            case DOCUMENTO_ID:
                available = Documento.getAvailableColumns();
                break;
            case CATEGORIAS:
            case CATEGORIAS_ID:
            case CATEGORIA_ID:
                available = Categoria.getAvailableColumns();
                break;
            case CATEGORIAS_TOTAL:
                available = Categoria.getAvailableColumnsTotal();
                break;
            case CARRITO_QUERY_ENCABEZADO:
                available = CarritoModel.getAvailableColumnsEncabezado();
                break;
            case PEDIDOS:
            case PEDIDOS_ID:
            case PEDIDO_ID:
                available = Pedido.getAvailableColumns();
                break;
            case PEDIDO_PRODUCTO:
                available = PedidoProducto.getAvailableColumns();
                break;
            case PEDIDO_TOTAL:
                available = PedidoTotal.getAvailableColumns();
                break;
            case PEDIDOS_TOTAL:
                available = Pedido.getAvailableColumnsTotal();
                break;
            case REFERENCES_COBRO:
                available = References.getAvailableColumns();
                break;
            case COBROS:
            case COBROS_ID:
            case COBRO_ID:
                available = Cobro.getAvailableColumns();
                break;
            case COBROS_TOTAL:
                available = Cobro.getAvailableColumnsTotal();
                break;
            case ITEM_COBROS:
                available = ItemCobro.getAvailableColumns();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // With a null projection, the columns come from the projection map, or every column where
        // the query sets no map.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(
                    Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(
                    Arrays.asList(available));

            if (!availableColumns.containsAll(requestedColumns)) {
                // The message shows the numeric code, for example "Unknown columns in projection:
                // 101. URI: ...", and not the column that was rejected.
                throw new IllegalArgumentException(
                        "Unknown columns in projection: " + uriType + ". URI: "
                                + uri);
            }
        }
    }

    public static Uri.Builder getUri(int type){
        Uri.Builder uri = new Uri.Builder();

        uri.scheme(SCHEMA);
        uri.authority(AUTHORITY);

        switch (type){
            // Single-row and collection codes share a base path here; the id segment must be
            // appended to reach the "/#" form.
            case PRODUCTO_ID:
                uri.path(PATH_PRODUCTOS);
                break;
            case PRODUCTOS_TOTAL:
                uri.path(PATH_PRODUCTOS_TOTAL);
                break;
            case CLIENTES:
            case CLIENTE_ID:
                uri.path(PATH_CLIENTES);
                break;
            case CLIENTES_TOTAL:
                uri.path(PATH_CLIENTES_TOTAL);
                break;
            case CARRITO_PRODUCTOS:

                uri.path(PATH_CARRITO_PRODUCTOS);
                break;
            // The matcher registers this path only with a trailing number, so a segment must be
            // appended before the URI will match for update.
            case CARRITO_SELECCIONAR_CLIENTE:

                uri.path(PATH_CARRITO_SELECCIONAR_CLIENTE);
                break;
            // Follows the matcher's crossed binding: the update code gets the "actualizar" path
            // and the read code gets the "encabezado" path.
            case CARRITO_ENCABEZADO:

                uri.path(PATH_CARRITO_ACTUALIZAR_ENCABEZADO);
                break;
            case CARRITO_QUERY_ENCABEZADO:

                uri.path(PATH_CARRITO_ENCABEZADO);
                break;
            case CARRITO_PRODUCTOS_TOTAL:

                uri.path(PATH_CARRITO_PRODUCTOS_TOTAL);
                break;
            // Same base as CARRITO_PRODUCTOS; appending a product id gives the path that query,
            // insert, update and delete treat as one cart line.
            case CARRITO_PRODUCTO_ID:

                uri.path(PATH_CARRITO_PRODUCTOS);
                break;
            case DIRECCION_BY_CLIENTE:
                // Needs the client id appended to match DIRECCION_BY_CLIENTE.
                uri.path(PATH_DIRECCION_BY_CLIENTE);
                break;

            case DOCUMENTOS:
            case DOCUMENTO_ID:
                uri.path(PATH_DOCUMENTOS);
                break;
            case DOCUMENTOS_ID:
                uri.path(PATH_DOCUMENTOS_IDS);
                break;
            case DOCUMENTOS_TOTAL:
                uri.path(PATH_DOCUMENTOS_TOTAL);
                break;
            case DOCUMENTOS_SUMA_TOTALES:
                uri.path(PATH_DOCUMENTOS_SUMA_TOTAL);
                break;
            case CATEGORIAS:
            case CATEGORIA_ID:
                uri.path(PATH_CATEGORIAS);
                break;
            case CATEGORIAS_ID:
                uri.path(PATH_CATEGORIAS_IDS);
                break;
            case CATEGORIAS_TOTAL:
                uri.path(PATH_CATEGORIAS_TOTAL);
                break;
            case COBROS:
            case COBRO_ID:
                uri.path(PATH_COBROS);
                break;
            case COBROS_ID:
                uri.path(PATH_COBROS_IDS);
                break;
            case COBROS_TOTAL:
                uri.path(PATH_COBROS_TOTAL);
                break;
            case PEDIDOS:
            case PEDIDO_ID:
                uri.path(PATH_PEDIDOS);
                break;
            case PEDIDOS_ID:
                uri.path(PATH_PEDIDOS_IDS);
                break;
            case PEDIDOS_TOTAL:
                uri.path(PATH_PEDIDOS_TOTAL);
                break;
            case PEDIDO_TOTAL:
                uri.path(PATH_PEDIDO_TOTAL);
                break;
            case PEDIDO_PRODUCTO:
                uri.path(PATH_PEDIDO_PRODUCTO);
                break;
            // These bare paths match the insert codes REFERENCE_COBRO and ITEM_COBRO. Appending a
            // cobro id turns them into the read codes REFERENCES_COBRO and ITEM_COBROS.
            case REFERENCES_COBRO:
                uri.path(PATH_REFERENCE_COBROS);
                break;
            case ITEM_COBROS:
                uri.path(PATH_ITEM_COBROS);
                break;
        }

        // The builder is returned unbuilt so the caller decides whether to append segments or
        // query parameters.
        return uri;
    }
}
