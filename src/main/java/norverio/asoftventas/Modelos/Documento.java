package norverio.asoftventas.Modelos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de Documentos (cuentas por cobrar de los clientes). La clave es el numero del
 * documento; la tabla no tiene columna id ni nombre, porque el proveedor la une con cliente
 * mediante "cliente=id" y filtra por el nombre del cliente.
 */
public class Documento extends ModeloBase {

    public static String TABLA = "documento";
    public static int mensaje = R.string.sincronizando_x_de_y_documentos;
    public static int mensajeTotal = R.string.sincronizando_y_documentos;

    public final static String COLUMN_NUMERO = "numero";
    public final static String COLUMN_CLIENTE = "cliente";
    public final static String COLUMN_FECHA = "fecha";
    public final static String COLUMN_FECHA_VENCIMIENTO = "fecha_vencimiento";
    public final static String COLUMN_MONTO = "monto";
    public final static String COLUMN_SALDO = "saldo";
    public final static String COLUMN_VENCIDA = "vencida";

    public final static String COLUMN_ID_TRANSFORM = "_id";
    public final static String COLUMN_CANTIDAD = "cantidad";
    public final static String COLUMN_SUMA = "suma";

    //Propiedades del objeto
    String numero;
    int cliente;
    String fecha;
    String fecha_vencimiento;
    double monto;
    double saldo;
    int vencida;

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaVencimiento() {
        return fecha_vencimiento;
    }

    public void setFechaVencimiento(String fecha_vencimiento) {
        this.fecha_vencimiento = fecha_vencimiento;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public int getVencida() {
        return vencida;
    }

    public void setVencida(int vencida) {
        this.vencida = vencida;
    }

    //Query de base de datos sqlite
    public static String SQL = "create table " + TABLA
            + "(" + COLUMN_NUMERO + " text primary key,"
            + COLUMN_CLIENTE + " integer,"
            + COLUMN_FECHA + " text,"
            + COLUMN_FECHA_VENCIMIENTO + " text,"
            + COLUMN_MONTO + " real,"
            + COLUMN_SALDO + " real,"
            + COLUMN_VENCIDA + " integer);";

    //Funciones de la db
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLA);
        db.execSQL(SQL);
    }

    //La tabla se recrea cuando cambia la version
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }

    //Lista de campos disponibles
    public static String[] getAvailableColumns() {
        return new String[]{
                COLUMN_NUMERO, COLUMN_CLIENTE, COLUMN_FECHA, COLUMN_FECHA_VENCIMIENTO, COLUMN_MONTO, COLUMN_SALDO, COLUMN_VENCIDA
        };
    }

    /**
     * Columnas que son utilizadas. Cada columna se califica con el nombre de la tabla porque la
     * consulta de documentos se une con cliente. El numero sale como "_id", el nombre que esperan
     * los adaptadores de cursor, y buscar lo lee de ese alias.
     */
    public static Map<String, String> getAvailableColumnsMap() {
        Map<String, String> map = new HashMap<>();
        String[] col = getAvailableColumns();

        for (int i = 0; i < col.length; i++) {
            if (col[i].equals(COLUMN_NUMERO)) {
                map.put(COLUMN_NUMERO, TABLA + "." + COLUMN_NUMERO + " AS " + COLUMN_ID_TRANSFORM + " ");
            } else {
                map.put(col[i], TABLA + "." + col[i] + " AS " + col[i]);
            }
        }

        return map;
    }

    public static Map<String, String> getIdColumnsMap() {
        Map<String, String> map = new HashMap<>();
        map.put(COLUMN_NUMERO, TABLA + "." + COLUMN_NUMERO + " AS " + COLUMN_ID_TRANSFORM + " ");
        return map;
    }

    //Cantidad de documentos, con el nombre "cantidad"
    public static Map<String, String> getTotalColumnsMap() {
        Map<String, String> map = new HashMap<>();
        map.put(COLUMN_CANTIDAD, "COUNT(" + COLUMN_NUMERO + ") AS " + COLUMN_CANTIDAD);
        return map;
    }

    //Suma de los saldos; el proveedor agrupa por cliente
    public static Map<String, String> getSumaColumnsMap() {
        Map<String, String> map = new HashMap<>();
        map.put(COLUMN_SUMA, "SUM(" + COLUMN_SALDO + ") AS " + COLUMN_SUMA);
        map.put(COLUMN_CLIENTE, COLUMN_CLIENTE);
        return map;
    }

    //Nombres permitidos para documentos/total y documentos/suma
    public static String[] getAvailableColumnsTotal() {
        return new String[]{
                COLUMN_CANTIDAD, COLUMN_SUMA, COLUMN_CLIENTE
        };
    }

    //Constructor
    public Documento() {
    }

    /**
     * Llena el objeto con la fila actual del cursor sin moverlo.
     */
    public Documento(Cursor table) {
        buscar(table, false);
    }

    //Metodo para llenar el objeto
    public void buscar(Cursor c, boolean bMove) {
        if (c != null && (!bMove || c.moveToNext())) {
            setNumero(c.getString(columnIndex(c, COLUMN_ID_TRANSFORM)));
            setCliente(c.getInt(columnIndex(c, COLUMN_CLIENTE)));
            setFecha(c.getString(columnIndex(c, COLUMN_FECHA)));
            setFechaVencimiento(c.getString(columnIndex(c, COLUMN_FECHA_VENCIMIENTO)));
            setMonto(c.getDouble(columnIndex(c, COLUMN_MONTO)));
            setSaldo(c.getDouble(columnIndex(c, COLUMN_SALDO)));
            setVencida(c.getInt(columnIndex(c, COLUMN_VENCIDA)));
        }
    }

    //Valores del modelo para actualizar
    public ContentValues Update() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLIENTE, String.valueOf(getCliente()));
        values.put(COLUMN_FECHA, getFecha());
        values.put(COLUMN_FECHA_VENCIMIENTO, getFechaVencimiento());
        values.put(COLUMN_MONTO, String.valueOf(getMonto()));
        values.put(COLUMN_SALDO, String.valueOf(getSaldo()));
        values.put(COLUMN_VENCIDA, String.valueOf(getVencida()));
        return values;
    }

    //Valores del modelo para ingresar, con el numero del documento
    public ContentValues Insert() {
        ContentValues values = Update();
        values.put(COLUMN_NUMERO, getNumero());
        return values;
    }

    public static long Insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(TABLA, null, values);
    }

    //Llenar el modelo con un valor de JSON
    public void documento(JSONObject docObj) throws JSONException {
        setNumero(docObj.getString("numero"));
        setCliente(docObj.getInt("cliente"));
        setFecha(docObj.getString("fecha"));
        setFechaVencimiento(docObj.getString("fecha_vencimiento"));
        setMonto(docObj.getDouble("monto"));
        setSaldo(docObj.getDouble("saldo"));
        setVencida(docObj.getInt("vencida"));
    }

    /**
     * Documentos de un cliente, para el selector del cobro. Una lista vacia si no tiene.
     */
    public List<Documento> getAll(Context context, String clienteId) {
        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.DOCUMENTOS).build();
        String[] projection = getAvailableColumns();
        String where = TABLA + "." + COLUMN_CLIENTE + " = ?";
        String[] args = {clienteId};
        Cursor c = context.getContentResolver().query(uri, projection, where, args, null);

        List<Documento> documentos = new ArrayList<>();

        if (c != null) {
            while (c.moveToNext()) {
                Documento item = new Documento();
                item.buscar(c, false);
                documentos.add(item);
            }
            c.close();
        }

        return documentos;
    }

    //Cantidad de documentos vencidos (de todos los clientes)
    public int getTotalVencidas(Context context) {
        int cantidad = 0;

        ContentResolver cr = context.getContentResolver();
        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.DOCUMENTOS_TOTAL).build();
        String[] projection = {COLUMN_CANTIDAD};
        String where = COLUMN_VENCIDA + " = ?";
        String[] args = {"1"};

        Cursor cursor = cr.query(uri, projection, where, args, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cantidad = cursor.getInt(cursor.getColumnIndex(COLUMN_CANTIDAD));
            }
            cursor.close();
        }

        return cantidad;
    }

    //Saldo total de los documentos de un cliente
    public double getSum(Context context, String clienteId) {
        double suma = 0;

        ContentResolver cr = context.getContentResolver();
        android.net.Uri uri = AsoftventasContentProvider.getUri(AsoftventasContentProvider.DOCUMENTOS_SUMA_TOTALES).build();
        String[] projection = {COLUMN_SUMA};
        String where = COLUMN_CLIENTE + " = ?";
        String[] args = {clienteId};

        Cursor cursor = cr.query(uri, projection, where, args, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                suma = cursor.getDouble(cursor.getColumnIndex(COLUMN_SUMA));
            }
            cursor.close();
        }

        return suma;
    }

    //Borrar todos los documentos
    public static void delAll(Context context) {
        context.getContentResolver().delete(AsoftventasContentProvider.getUri(AsoftventasContentProvider.DOCUMENTOS).build(), null, null);
    }

    //Guardar la fecha de actualización
    public static void updateLastDate(Context context) throws JSONException {
        Date date = new Date();
        Configuracion configuracion = Configuracion.GetInstance(context);
        configuracion.setPrefDocumentosLastDate(date.getTime() + "");
        configuracion.Export();
    }
}
