/*
 * Holds the app's shared constants and static helpers for syncing a sales app's local data with a
 * remote server, plus date, image, spinner, fragment and money-formatting utilities. Each sync
 * method reads its base URL, endpoint path, user token and last-sync stamp from the Configuracion
 * singleton, posts form pairs through HttpClient, and reads a JSON reply with an integer
 * "response", a string "mensaje" and a "data" object. A 200 reply is processed, and in most of
 * these methods a 401 calls loginAutomatico, which stores a fresh token for the next call instead
 * of retrying. Received orders and payments are written through AsoftventasContentProvider and
 * then acknowledged to the server one by one. Pending orders, clients and payments are posted, and
 * each is updated locally only after its own 200. getDashBoard reads the last-sync stamps as
 * millisecond numbers, including the ones RecibirPedido and RecibirCobro store.
 */
package norverio.asoftventas;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import norverio.asoftventas.Modelos.Bancos;
import norverio.asoftventas.Modelos.Categoria;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Cobro;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.CustomArrayList;
import norverio.asoftventas.Modelos.DashBoard;
import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.Modelos.Inventario;
import norverio.asoftventas.Modelos.Limites;
import norverio.asoftventas.Modelos.Pedido;
import norverio.asoftventas.Modelos.PedidoEstadistica;
import norverio.asoftventas.Modelos.PedidoProducto;
import norverio.asoftventas.Modelos.PedidoTotal;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.Modelos.Respuesta;
import norverio.asoftventas.utilities.ActivityUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the non-final fields are public and mutable, so any class can change
 * values such as debug or decimalPointerShow for the whole process.
 */
public class General {

    public static String BD = "asoftventas.db";
    public static int BD_VERSION = 8;
    public static String LOGTAG = "ASOFTVENTAS";
    public static String prefName = "norverio.asoftventas_preferences";
    public static String prefTipoSincronizacionDocumentos = "a";
    public static String prefUrlDocumentos = "/documentos";
    /**
     * Pattern strings for SimpleDateFormat; formatoFechaLarga is the one getDashBoard uses to show
     * the sync stamps.
     */
    public static String formatoFecha = "yyyy-MM-dd";
    public static String formatoFechaCorta = "dd-MM-yyyy";
    public static String formatoFechaLarga = "yyyy-MM-dd HH:mm:ss";
    /**
     * Default for getTimeSync when the preference is unset, kept as a string because it goes
     * through Long.parseLong like the stored preference.
     */
    public static String prefTime = "300000";
    /**
     * Suffixes returned by Densidad; any density that is not exactly high, extra-high or
     * extra-extra-high falls back to densityMDPI.
     */
    public static String densityHDPI = "_hdpi";
    public static String densityMDPI = "_mdpi";
    public static String densityXHDPI = "_xhdpi";
    public static String densityXXHDPI = "_xxhdpi";
    public static String ACCOUNT = "asoftventas";
    public static String ACCOUNT_TYPE = "norverio.asoftventas";
    public static int version = 2;
    /**
     * Gates the logging in downloadImagen, loadImageFromUrl and listaDocumento; getFecha prints
     * parse failures whatever its value.
     */
    public static boolean debug = true;
    /**
     * A string resource id, not text: formatAmount(Context, double) passes it to getString as a
     * format, with the formatted number as its argument.
     */
    public static int moneda = R.string.moneda;

    /**
     * Broadcast para sincronizaciones.
     */
    // Name of the extra data to be transmitted
    public static final String SYNC_BROADCAST = "sync_broadcast";
    // Broadcast that will be sent when sync process completes
    public static final String ACTION_FINISHED_SYNC = "norverio.asoftventas.ACTION_FINISHED_SYNC";
    // Filter used to listen for the sync broadcast
    public static IntentFilter syncIntentFilter = new IntentFilter(ACTION_FINISHED_SYNC);

    // States for sync
    public static final String FORCE_SYNC = "forzar_sync";
    public static final String FORCE_SYNC_CATEGORIAS = "forzar_sync_categorias";
    public static final String FORCE_SYNC_PRODUCTOS = "forzar_sync_productos";
    public static final String FORCE_SYNC_CLIENTES = "forzar_sync_clientes";
    public static final String FORCE_SYNC_PEDIDOS = "forzar_sync_pedidos";
    public static final String FORCE_SYNC_DOCUMENTOS = "forzar_sync_documentos";
    public static final String FORCE_SYNC_COBROS = "forzar_sync_cobros";
    public static final String SYNC_ALL = "forzar_sync_todos";

    public static boolean agotado = true;
    public static int decimalPointer = 4;
    /**
     * Number of fraction digits that formatAmount(Context, double) shows, set as both the minimum
     * and the maximum.
     */
    public static int decimalPointerShow = 2;

    //urls para as licencias
    public static String URL_LICENCIA = "https://licencias.example/public/api/licencia";
    public static String URL_LICENCIA_ACTIVAR = "https://licencias.example/public/api/licencia/activar";
    //Path para los informes de los  errores
    public static String URL_ERROR = "https://licencias.example/public/api/error";

    /**
     * Parses fecha with the input pattern, read in the fixed GMT-5 zone, and formats the result
     * with the output pattern in the device's default zone, because only the parser is given a
     * time zone. If parsing fails, the stack trace is printed and the current time is formatted
     * instead, so bad input still returns a well-formed string and no exception. For example,
     * formatoFecha in and formatoFechaCorta out reorders year-month-day into day-month-year.
     */
    public static String getFecha(String fecha, String formatoFechaEntrada, String formatoFechaSalida) {

        SimpleDateFormat sdf = new SimpleDateFormat(formatoFechaEntrada);
        // Only the parser gets this zone and the output formatter keeps the default one, so a
        // value that carries hours can shift by the difference between the two zones.
        TimeZone tZone = TimeZone.getTimeZone("GMT-5");
        sdf.setTimeZone(tZone);
        SimpleDateFormat sdfsalida = new SimpleDateFormat(formatoFechaSalida);
        // Starts as the current time, so the fallback after a parse failure is the present moment.
        Date fechaConvertida = new Date();
        try {
            fechaConvertida = sdf.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdfsalida.format(fechaConvertida);
    }

    /**
     * Formats a millisecond count since the epoch with the given pattern in the default zone;
     * getDashBoard passes it the stored sync stamps with formatoFechaLarga.
     */
    public static String getFecha(long dateInMilliseconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date dateFormateada = new Date();
        dateFormateada.setTime(dateInMilliseconds);
        return formatter.format(dateFormateada);
    }

    /**
     * Package-private helper that turns a millisecond count into a Date through a Calendar in the
     * default zone.
     */
    static Date getFecha(long dateInMilliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInMilliseconds);
        return cal.getTime();
    }

    /**
     * Delegates entirely to URLUtil.isValidUrl, so only the string is checked and nothing is
     * fetched.
     */
    public static boolean validarUrl(String urlString) {
        return URLUtil.isValidUrl(urlString);
    }

    /**
     * Asks the server for categories and returns them unparsed in a Respuesta. The list is set
     * only for a 200 reply, and the message explains the other outcomes. If the base or category
     * URL is missing, it returns at once with a configuration message and no list. Without
     * forzarSync the stored categories last date is sent as lastdate; with it, no lastdate is
     * sent. This method stores no rows and does not update the last date.
     */
    public static Respuesta SincronizarCategorias(Context context, boolean forzarSync) throws JSONException {

        /**
         * Referencia al objeto del administrador de preferencias de la aplicación.
         */
        Configuracion pref = Configuracion.GetInstance(context);

        /**
         * Inicializar parametros y url.
         */
        String urlConsultaCategoria = pref.getPrefUrlCategorias();
        String base = pref.getPrefUrlBase();
        Respuesta respuesta = new Respuesta();
        String mensaje = "";

        // Checked before the category URL, so when both are unset only the base-URL message is
        // returned.
        if (base == null) {
            respuesta.setMensaje(context.getResources().getString(R.string.configurar_url_base));
            return respuesta;
        }
        if (urlConsultaCategoria == null) {
            respuesta.setMensaje(context.getResources().getString(R.string.configurar_url_categorias));
            return respuesta;
        }

        /**
         * Obteniendo la última vez que fue sincronizado con la base de datos.
         */
        String dateUpdate = pref.getPrefCategoriasLastDate();


        /**
         * Establecer parametros para hacer el llamado http en busqueda de nuevas clases y precios.
         */
        List<NameValuePair> parametros = new ArrayList<>();

        /**
         * En caso de que la sincronización no sea forzada se debe obtener el último valor
         * de la fecha de sincronización con la base de datos.
         */
        if (!forzarSync) {
            parametros.add(new BasicNameValuePair("lastdate", dateUpdate));
        }

        /**
         * Hacer el llamado http en busqueda de nuevas clases.
         */
        JSONObject jsonObject = HttpClient.SendHttpPost(pref.getPrefUsuarioToken(), base + urlConsultaCategoria, parametros);

        if (jsonObject != null) {
            // Stays 0 if the reply has no readable response field, so neither the 200 branch nor
            // the 401 branch runs and the exception text becomes the message.
            Integer result = 0;
            JSONObject jsonData = new JSONObject();
            try {
                // The cast expects response to be a JSON integer; data is read only on a 200, so
                // error replies need not carry it.
                result = (Integer) jsonObject.get("response");
                mensaje = (String) jsonObject.get("mensaje");
                if (result == 200) {
                    jsonData = jsonObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mensaje = e.toString();
            }
            if (result == 200) {
                JSONArray lista = new JSONArray();
                try {
                    lista = jsonData.getJSONArray("lista");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mensaje = e.toString();
                }
                // The list is set on every 200, empty or not, so callers can tell it from a failed
                // call (list unset). With an empty list the message is whatever the server sent.
                respuesta.setLista(lista);
                if (lista.length() > 0) {
                    mensaje = context.getResources().getString(R.string.sincronizacion_terminada_exito);
                }
            } else if (result == 401) {
                // A 401 only refreshes the stored token through loginAutomatico and returns its
                // message. The categories are not requested again in this call, and the Respuesta
                // carries no list.
                mensaje = loginAutomatico(context);
            }
        } else {
            // With no reply, mensaje is still empty at this point, so the append gives just the
            // problem text.
            mensaje += context.getResources().getString(R.string.problemas_lista_obtenida);
        }
        respuesta.setMensaje(mensaje);
        return respuesta;
    }

    /**
     * Follows the same flow as SincronizarCategorias for products: early configuration messages,
     * an optional lastdate from the products last date, a post with the token, a Respuesta whose
     * list is set only on 200, and a token refresh on 401. Unlike the category version, JSON
     * errors here are not printed, only kept as the message.
     */
    public static Respuesta SincronizarProductos(Context context, boolean forzarSync) throws JSONException {
        /**
         * Referencia al objeto del administrador de preferencias de la aplicación.
         */
        Configuracion pref = Configuracion.GetInstance(context);
        String urlConsultaProducto = pref.getPrefUrlProducto();
        String base = pref.getPrefUrlBase();

        String prefProductoLastDate = pref.getPrefProductoLastDate();
        // Every path below assigns this before it is read, which the compiler's
        // definite-assignment check enforces.
        String mensaje;
        Respuesta respuesta = new Respuesta();

        if (base == null) {
            respuesta.setMensaje(context.getResources().getString(R.string.configurar_url_base));
            return respuesta;
        }
        if (urlConsultaProducto == null) {
            respuesta.setMensaje(context.getResources().getString(R.string.configurar_url_producto));
            return respuesta;
        }

        /**
         * Establecer parametros para hacer el llamado http en busqueda de nuevas clases y precios.
         */
        List<NameValuePair> parametros = new ArrayList<>();
        // Read once and used for this post; a token renewed by loginAutomatico during this call is
        // not used here.
        String token = pref.getPrefUsuarioToken();
        /**
         * En caso de que la sincronización no sea forzada se debe obtener el último valor
         * de la fecha de sincronización con la base de datos.
         */
        if (!forzarSync) {
            parametros.add(new BasicNameValuePair("lastdate", prefProductoLastDate));
        }
        JSONObject jsonObject = HttpClient.SendHttpPost(token, base + urlConsultaProducto, parametros);

        if (jsonObject != null) {
            Integer result = 0;
            JSONObject jsonData = new JSONObject();
            try {
                result = (Integer) jsonObject.get("response");
                mensaje = (String) jsonObject.get("mensaje");
                if (result == 200) {
                    jsonData = jsonObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                mensaje = e.toString();
            }
            if (result == 200) {
                JSONArray lista = new JSONArray();
                try {
                    lista = jsonData.getJSONArray("lista");
                } catch (JSONException e) {
                    mensaje = e.toString();
                }
                respuesta.setLista(lista);
                if (lista.length() > 0) {
                    mensaje = context.getResources().getString(R.string.sincronizacion_terminada_exito);
                }
            } else if (result == 401) {
                mensaje = loginAutomatico(context);
            }
        } else {
            mensaje = context.getResources().getString(R.string.problemas_lista_obtenida);
        }
        respuesta.setMensaje(mensaje);
        return respuesta;
    }

    /**
     * Logs in again with the stored user, password and user type, posting through the SendHttpPost
     * overload that takes no token. On a 200 the token read from the reply replaces the stored one
     * and Export() is called on the preferences; on any other result the stored token is left
     * alone. Returns the server's message, the exception text if the reply could not be read, or
     * the connection-error string when no reply came. Each method here that handles a 401 returns
     * this message in place of its own.
     */
    static String loginAutomatico(Context context) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String base = pref.getPrefUrlBase();
        String urlAcceso = pref.getPrefUrlAcceso();

        String mensaje;
        String token = "";

        List<NameValuePair> parametros = new ArrayList<>();
        parametros.add(new BasicNameValuePair("usuario", pref.getPrefUsuario()));
        parametros.add(new BasicNameValuePair("clave", pref.getPrefUsuarioClave()));
        parametros.add(new BasicNameValuePair("tipo", pref.getPrefTipoUser()));
        JSONObject jsonObject = HttpClient.SendHttpPost(base + urlAcceso, parametros);

        if (jsonObject != null) {
            // The default of 0 keeps the token from being saved when the response field is missing
            // or not an integer.
            Integer result = 0;
            try {
                result = (Integer) jsonObject.get("response");
                mensaje = (String) jsonObject.get("mensaje");
                // The token is read from data["api-linkfuve"] when data is there. Otherwise the
                // token stays empty, and it is still not saved unless result is 200.
                JSONObject jsonToken = jsonObject.optJSONObject("data");
                if (jsonToken != null) token = (String) jsonToken.get("api-linkfuve");
            } catch (JSONException e) {
                mensaje = e.toString();
            }
            // Only a 200 stores the token, so a failed login leaves the previous token in place
            // for the next sync.
            if (result == 200) {
                pref.setPrefUsuarioToken(token);
                pref.Export();
            }
        } else {
            mensaje = context.getString(R.string.error_conexion);
        }
        return mensaje;
    }

    /**
     * Requests clients like the other list syncs, but always sends the user type as tipo. It has
     * no 401 branch, so a 401 reply returns the server's message with no list and no new login.
     * The stored clients last date is only sent as lastdate here and is never updated.
     */
    public static Respuesta SincronizarClientes(Context context, boolean forzarSync) throws JSONException {
        Respuesta respuesta = new Respuesta();
        Configuracion pref = Configuracion.GetInstance(context);
        String urlConsultaClientes = pref.getPrefUrlClientes();
        String base = pref.getPrefUrlBase();
        String prefClientesLastDate = pref.getPrefClientesLastDate();
        String mensaje;

        if (base == null) {
            respuesta.setMensaje(context.getResources().getString(R.string.configurar_url_base));
            return respuesta;
        }
        if (urlConsultaClientes == null) {
            respuesta.setMensaje(context.getResources().getString(R.string.configurar_url_clientes));
            return respuesta;
        }

        List<NameValuePair> parametros = new ArrayList<>();
        String token = pref.getPrefUsuarioToken();

        parametros.add(new BasicNameValuePair("tipo", pref.getPrefTipoUser()));

        if (!forzarSync) {
            parametros.add(new BasicNameValuePair("lastdate", prefClientesLastDate));
        }
        JSONObject jsonObject = HttpClient.SendHttpPost(token, base + urlConsultaClientes, parametros);

        if (jsonObject != null) {
            Integer result = 0;
            JSONObject jsonData = new JSONObject();
            try {
                result = (Integer) jsonObject.get("response");
                mensaje = (String) jsonObject.get("mensaje");

                if (result == 200) {
                    jsonData = jsonObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                mensaje = e.toString();
            }
            // Any status other than 200, including 401, ends with the server's message and no list
            // set.
            if (result == 200) {
                JSONArray lista = new JSONArray();
                try {
                    lista = jsonData.getJSONArray("lista");
                } catch (JSONException e) {
                    mensaje = e.toString();
                }
                respuesta.setLista(lista);
                if (lista.length() > 0) {
                    mensaje = context.getResources().getString(R.string.sincronizacion_terminada_exito);
                }
            }
        } else {
            mensaje = context.getResources().getString(R.string.problemas_lista_obtenida);
        }
        respuesta.setMensaje(mensaje);
        return respuesta;
    }

    /**
     * Downloads the orders for this user type and seller, stores them through the content
     * provider, acknowledges each one back to the server, and returns a message. The receive URL
     * is checked before the base and update URLs, and each missing one returns its own
     * configuration text. With no reply at all the result is an empty string and the last date is
     * not touched.
     */
    public static String RecibirPedido(Context context, boolean forzarSync) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String base = pref.getPrefUrlBase();
        String urlConsultaPedidos = pref.getPrefUrlPedidoRecepcion();
        String urlActualizarPedidos = pref.getPrefUrlPedidoUpdate();
        String mensaje = "";

        if (urlConsultaPedidos == null) {
            return context.getResources().getString(R.string.configurar_url_recepcion_pedidos);
        }
        if (base == null) {
            return context.getResources().getString(R.string.configurar_url_base);
        }
        if (urlActualizarPedidos == null) {
            return context.getResources().getString(R.string.configurar_url_actualizacion_pedidos);
        }

        List<NameValuePair> parametros = new ArrayList<>();

        // Read every time, but sent only when the call is not forced; a forced call asks without
        // lastdate.
        String dateUpdate = pref.getPrefUrlPedidoLastDate();
        if (!forzarSync) {
            parametros.add(new BasicNameValuePair("lastdate", dateUpdate));
        }
        String token = pref.getPrefUsuarioToken();
        parametros.add(new BasicNameValuePair("tipo", pref.getPrefTipoUser()));
        // Both the user type and the seller code go out on every call, forced or not.
        parametros.add(new BasicNameValuePair("vendedor", pref.getPrefCodVendedor()));
        JSONObject jsonObject = HttpClient.SendHttpPost(token, base + urlConsultaPedidos, parametros);

        if (jsonObject != null) {
            Integer result = 0;
            JSONObject jsonData = new JSONObject();
            try {
                result = (Integer) jsonObject.get("response");
                mensaje = (String) jsonObject.get("mensaje");
                if (result == 200) {
                    jsonData = jsonObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                mensaje = e.toString();
            }
            if (result == 200) {
                JSONArray lista = new JSONArray();
                try {
                    lista = jsonData.getJSONArray("lista");
                } catch (JSONException e) {
                    mensaje = e.toString();
                }
                // An empty list skips all local writes and acknowledgements, but the last date
                // below is still refreshed.
                if (lista.length() > 0) {

                    ContentResolver mContentResolver = context.getContentResolver();
                    String[] projection = new String[]{
                            Pedido.COLUMN_ID
                    };
                    // The local ids are loaded once, so each received order is classed as new or
                    // existing against the table as it was before this call. Only the id column is
                    // projected, and a null cursor leaves the list empty, which makes every
                    // received order count as new.
                    Cursor cursor = mContentResolver.query(AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS_ID).build(), projection, null, null, null);
                    // contains is a linear search, so each check grows with the number of local
                    // orders.
                    ArrayList<Integer> pedidos = new ArrayList<>();
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                pedidos.add(cursor.getInt(0));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    // Each order is parsed in its own try, so a JSONException in one, such as a
                    // missing field, skips only that order: the message becomes the exception text
                    // and the loop moves on, and a later success does not clear it. Failures of
                    // Double.parseDouble throw NumberFormatException, which this catch does not
                    // take, so such an error leaves the method.
                    for (int i = 0; i < lista.length(); i++) {
                        Pedido pedido = new Pedido();
                        int id = 0;
                        try {
                            JSONObject mJsonObject = lista.getJSONObject(i);

                            // id_app is compared with the local ids loaded above to choose between
                            // inserting the order and updating it.
                            id = mJsonObject.getInt("id_app");
                            pedido.setId(id);
                            Cliente cliente = new Cliente();
                            cliente.setId(mJsonObject.getInt("customers_id"));
                            cliente.setNombre(mJsonObject.getString("customers_name"));
                            cliente.setCorreo(mJsonObject.getString("customers_email_address"));
                            pedido.setCliente(cliente);

                            Direccion envio = new Direccion();
                            envio.setNombre(mJsonObject.getString("delivery_name"));
                            envio.setCompania(mJsonObject.getString("delivery_company"));
                            envio.setDireccion(mJsonObject.getString("delivery_street_address"));
                            envio.setSuburbio(mJsonObject.getString("delivery_suburb"));
                            envio.setCiudad(mJsonObject.getString("delivery_city"));
                            envio.setCodpostal(mJsonObject.getString("delivery_postcode"));
                            envio.setEstado(mJsonObject.getString("delivery_state"));
                            envio.setPais(mJsonObject.getString("delivery_country"));
                            envio.setTelefono(mJsonObject.getString("delivery_telephone"));
                            envio.setFax(mJsonObject.getString("delivery_fax"));
                            envio.setCorreo(mJsonObject.getString("delivery_email_address"));

                            pedido.setEnvio(envio);
                            Direccion facturacion = new Direccion();
                            facturacion.setNombre(mJsonObject.getString("billing_name"));
                            facturacion.setCompania(mJsonObject.getString("billing_company"));
                            facturacion.setDireccion(mJsonObject.getString("billing_street_address"));
                            facturacion.setSuburbio(mJsonObject.getString("billing_suburb"));
                            facturacion.setCiudad(mJsonObject.getString("billing_city"));
                            facturacion.setCodpostal(mJsonObject.getString("billing_postcode"));
                            facturacion.setEstado(mJsonObject.getString("billing_state"));
                            facturacion.setPais(mJsonObject.getString("billing_country"));
                            facturacion.setTelefono(mJsonObject.getString("billing_telephone"));
                            facturacion.setFax(mJsonObject.getString("billing_fax"));
                            facturacion.setCorreo(mJsonObject.getString("billing_email_address"));

                            pedido.setFacturacion(facturacion);
                            pedido.setEstado(mJsonObject.getString("orders_status"));
                            pedido.setFecha(mJsonObject.getString("date_purchased"));
                            pedido.setVendedor(mJsonObject.getInt("order_vendedor"));
                            pedido.setEnviado(1);
                            // The money fields arrive as strings and are parsed with
                            // Double.parseDouble, while item prices are read directly as JSON
                            // doubles.
                            pedido.setSubTotal(Double.parseDouble(mJsonObject.getString("subtotal")));
                            pedido.setTotal(Double.parseDouble(mJsonObject.getString("total")));
                            pedido.setImpuesto(Double.parseDouble(mJsonObject.getString("impuesto")));
                            pedido.setTipo(mJsonObject.getString("tipo"));
                            ArrayList<Producto> items = new ArrayList<>();
                            Producto item;
                            JSONArray itemsArray = mJsonObject.getJSONArray("items");
                            // An empty items array gives an order with an empty item list.
                            for (int j = 0; j < itemsArray.length(); j++) {
                                JSONObject json = itemsArray.getJSONObject(j);
                                item = new Producto();
                                item.setId(json.getInt("products_id"));
                                item.setModelo(json.getString("products_model"));
                                item.setNombre(json.getString("products_name"));
                                item.setPrecio(json.getDouble("products_price"));
                                item.setCantidad(json.getInt("products_quantity"));
                                items.add(item);
                            }
                            pedido.setItems(items);

                            // A new order inserts the header with the server's status and date
                            // (Update2), then its product rows (PEDIDO_PRODUCTO), then its total rows (PEDIDO_TOTAL).
                            // An existing order only has its header updated through Update2, and
                            // its items and totals are left as they were.
                            if (!pedidos.contains(id)) {
                                // The provider's insert returns a URI whose last segment is the
                                // new row id; that id replaces id_app on the order before its
                                // product and total rows are taken from it.
                                pedido.setId(Integer.valueOf(context.getContentResolver().insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS).build(), pedido.Update2()).getLastPathSegment()));
                                ArrayList<PedidoProducto> pedidoProductos = pedido.getPedidoProducto();
                                for (int j = 0; j < pedidoProductos.size(); j++) {
                                    PedidoProducto pedidoProducto = pedidoProductos.get(j);
                                    context.getContentResolver().insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDO_PRODUCTO).build(), pedidoProducto.Insert());
                                }
                                ArrayList<PedidoTotal> pedidoTotales = pedido.getPedidoTotal();
                                for (int j = 0; j < pedidoTotales.size(); j++) {
                                    PedidoTotal pedidoTotal = pedidoTotales.get(j);
                                    context.getContentResolver().insert(AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDO_TOTAL).build(), pedidoTotal.Insert());
                                }
                            } else {
                                // The id is a parsed int, so the where clause is built by
                                // concatenation without selection arguments.
                                String where = Pedido.COLUMN_ID + "=" + id;
                                context.getContentResolver().update(AsoftventasContentProvider.getUri(AsoftventasContentProvider.PEDIDOS).build(), pedido.Update2(), where, null);
                            }

                            // The acknowledgement goes to the update URL after the local insert or
                            // update. It sends the token as LfId, the server's orders_id, and sync
                            // set to 0 with campos naming the sync field, through the overload
                            // without a token, and its reply is not checked.
                            List<NameValuePair> mParametro = new ArrayList<>();
                            mParametro.add(new BasicNameValuePair("LfId", pref.getPrefUsuarioToken()));
                            mParametro.add(new BasicNameValuePair("orders_id", mJsonObject.getString("orders_id")));
                            mParametro.add(new BasicNameValuePair("sync", "0"));
                            mParametro.add(new BasicNameValuePair("campos", "sync"));
                            HttpClient.SendHttpPost(base + urlActualizarPedidos, mParametro);

                        } catch (JSONException e) {
                            mensaje = e.toString();
                        }
                    }

                }
                // The last-date is stamped with the current time in milliseconds only when the
                // server answered 200; no reply, a 401 or an unreadable reply leave it as it was.
                // The dashboard parses this value with Long.parseLong, so it must stay a plain
                // millisecond number.
                pref.setPrefUrlPedidoLastDate(new Date().getTime() + "");
                pref.Export();
            } else if (result == 401) {
                mensaje = loginAutomatico(context);
            }
        }

        // Returns the server's message, the last exception text, the re-login message, or an empty
        // string when no reply came.
        return mensaje;
    }

    /**
     * Posts each pending order in its own request and calls Update(context) on an order only after
     * its own 200. A null reply is skipped without changing the message, and a status that is
     * neither 200 nor 401 leaves the order pending for the next call. A 401 stops the loop at once
     * and returns the re-login message, so the orders after it wait for a later run. Otherwise the
     * message of the last answered order is returned, or the no-orders text if nothing was
     * pending.
     */
    public static String EnviarPedido(Context context) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String base = pref.getPrefUrlBase();
        String urlEnvioPedidos = pref.getPrefUrlPedido();
        String token = pref.getPrefUsuarioToken();
        String mensaje = "";

        if (base == null) {
            return context.getResources().getString(R.string.configurar_url_base);
        }
        if (urlEnvioPedidos == null) {
            return context.getResources().getString(R.string.configurar_url_pedido);
        }

        Pedido pedido = new Pedido();
        ArrayList<Pedido> pedidos = pedido.getPorEnviar(context);
        if (pedidos.size() > 0) {
            for (Pedido PedidoProcess : pedidos) {
                // Each order's form pairs come from getValuePair, and the token read before the
                // loop is used for all of them.
                JSONObject json = HttpClient.SendHttpPost(token, base + urlEnvioPedidos, PedidoProcess.getValuePair(context));
                if (json != null) {
                    Integer result = 0;
                    try {
                        result = json.getInt("response");
                        mensaje = json.getString("mensaje");
                    } catch (JSONException e) {
                        mensaje = e.toString();
                    }
                    if (result == 200) {
                        PedidoProcess.Update(context);
                    } else if (result == 401) {
                        return loginAutomatico(context);
                    }
                }
            }
        } else {
            mensaje = context.getResources().getString(R.string.no_pedidos_enviar);
        }
        return mensaje;
    }

    /**
     * Same loop as EnviarPedido, applied to the pending clients from getPorEnviar and posted to
     * the clients update URL. Update(context) runs for a client only after its 200, a 401 returns
     * the re-login message and stops, a null reply is skipped, and an empty list returns the
     * no-clients text.
     */
    public static String EnviarCliente(Context context) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String base = pref.getPrefUrlBase();
        String urlEnvioClientes = pref.getPrefUrlClientesUpdate();
        String token = pref.getPrefUsuarioToken();
        String mensaje = "";

        if (base == null) {
            return context.getResources().getString(R.string.configurar_url_base);
        }
        if (urlEnvioClientes == null) {
            return context.getResources().getString(R.string.configurar_url_clientes_update);
        }

        Cliente cliente = new Cliente();
        // The cast requires getPorEnviar to return an ArrayList.
        ArrayList<Cliente> clientes = (ArrayList<Cliente>) cliente.getPorEnviar(context);
        if (clientes.size() > 0) {
            for (Cliente mProcess : clientes) {
                JSONObject json = HttpClient.SendHttpPost(token, base + urlEnvioClientes, mProcess.getValuePair(context));
                if (json != null) {
                    Integer result = 0;
                    try {
                        result = json.getInt("response");
                        mensaje = json.getString("mensaje");
                    } catch (JSONException e) {
                        mensaje = e.toString();
                    }
                    if (result == 200) {
                        mProcess.Update(context);
                    } else if (result == 401) {
                        return loginAutomatico(context);
                    }
                }
            }
        } else {
            mensaje = context.getResources().getString(R.string.no_clientes_enviar);
        }
        return mensaje;
    }

    /**
     * Downloads the image at sUrl into the AsofVentas folder on external storage and returns the
     * saved path. It returns an empty string when sUrl is empty, when the server does not answer
     * HTTP 200, or when anything throws. sUrl must not be null, because equals is called on it
     * before the try. The URL is contacted twice: once to read the status code, then again by
     * loadImageFromUrl for the bytes.
     */
    public static String downloadImagen(String sUrl, Context context) {
        String path = "";
        if (sUrl.equals(""))
            return path;
        try {
            // Relaxes StrictMode for the calling thread so that network and disk work there raise
            // no violations; the policy stays in force on that thread after this method returns.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            URL url = new URL(sUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setDoInput(true);
            urlConnection.connect();
            int serverResponseCode = urlConnection.getResponseCode();
            urlConnection.disconnect();

            // Both parts come from the URL text: for .../img/foto.png the file name is foto.png
            // and ext is png.
            String fileName = sUrl.substring(sUrl.lastIndexOf('/') + 1);
            String ext = sUrl.substring(sUrl.lastIndexOf('.') + 1);
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                Bitmap bitmap = General.loadImageFromUrl(sUrl);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Only the PNG, JPEG and JPG extensions, in any letter case, are re-encoded; PNG
                // ignores the quality value of 80. Any other extension leaves bytes empty, so an
                // empty file is written. A null bitmap from a failed decode throws here, ends in
                // the catch, and the path stays empty.
                if (ext.toUpperCase().equals("PNG"))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, bytes);
                else if (ext.toUpperCase().equals("JPEG") || ext.toUpperCase().equals("JPG"))
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
                String basePath = Environment.getExternalStorageDirectory()
                        + File.separator + "AsofVentas" + File.separator;
                File sdCardDirectory = new File(basePath);
                // mkdir creates only the last folder and its result is not checked, so a failure
                // shows up when the file is created.
                if (!sdCardDirectory.exists()) {
                    sdCardDirectory.mkdir();
                }
                File file = new File(basePath + fileName);
                // createNewFile returns false for an existing file, and the stream that follows
                // overwrites its content.
                file.createNewFile();
                FileOutputStream fo = new FileOutputStream(file);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
                path = basePath + File.separator + fileName;
            }
        } catch (Exception e) {
            // Any failure, whether network, storage or a null bitmap, is swallowed here and logged
            // only when debug is on; the caller just sees an empty path.
            if (General.debug)
                Log.e(General.LOGTAG, e.toString());
        }
        return path;
    }

    /**
     * Downloads the payments for this user type and seller, applies each to the local row with the
     * matching id_app, and acknowledges only those that matched. The base URL is checked first,
     * then the receive and update URLs. Unlike RecibirPedido, no payment is inserted: an unknown
     * id_app updates nothing and is left unacknowledged. With no reply the result is an empty
     * string and the last date stays as it was.
     */
    public static String RecibirCobro(Context context, boolean forzarSync) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String base = pref.getPrefUrlBase();
        String urlConsultaCobros = pref.getPrefUrlPagoRecepcion();
        String urlActualizarCobros = pref.getPrefUrlPagoUpdate();
        // Read before the URL checks, but sent only when the call is not forced.
        String dateUpdate = pref.getPrefUrlPagoLastDate();
        String token = pref.getPrefUsuarioToken();
        String mensaje = "";

        if (base == null) {
            return context.getResources().getString(R.string.configurar_url_base);
        }
        if (urlConsultaCobros == null) {
            return context.getResources().getString(R.string.configurar_url_recepcion_cobros);
        }
        if (urlActualizarCobros == null) {
            return context.getResources().getString(R.string.configurar_url_actualizacion_cobros);
        }


        List<NameValuePair> parametros = new ArrayList<>();

        parametros.add(new BasicNameValuePair("tipo", pref.getPrefTipoUser()));
        parametros.add(new BasicNameValuePair("vendedor", pref.getPrefCodVendedor()));
        if (!forzarSync) {
            parametros.add(new BasicNameValuePair("lastdate", dateUpdate));
        }
        JSONObject jsonObject = HttpClient.SendHttpPost(token, base + urlConsultaCobros, parametros);
        if (jsonObject != null) {
            Integer result = 0;
            JSONObject jsonData = new JSONObject();
            try {
                result = (Integer) jsonObject.get("response");
                mensaje = (String) jsonObject.get("mensaje");
                if (result == 200) {
                    jsonData = jsonObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                mensaje = e.toString();
            }
            if (result == 200) {
                JSONArray lista = new JSONArray();
                try {
                    lista = jsonData.getJSONArray("lista");
                } catch (JSONException e) {
                    mensaje = e.toString();
                }
                if (lista.length() > 0) {
                    // Each payment has its own try, so a JSONException in one keeps its text as
                    // the message and the loop goes on.
                    for (int i = 0; i < lista.length(); i++) {
                        try {
                            JSONObject json = lista.getJSONObject(i);
                            Cobro cobro = new Cobro();
                            // cobro(json) receives the whole JSON object before Update() produces
                            // the values handed to the provider.
                            cobro.cobro(json);
                            // The update uses the id_app path of the COBRO_ID URI. A result of 0 means
                            // there is no local payment with that id, so nothing is acknowledged.
                            int response = context.getContentResolver().update(AsoftventasContentProvider.getUri(AsoftventasContentProvider.COBRO_ID).appendPath(json.getString("id_app")).build(), cobro.Update(), null, null);
                            if (response > 0) {
                                // The acknowledgement sends the token as LfId, the server's id,
                                // and enviado set to 0 with campos naming the enviado field,
                                // through the overload without a token; its reply is not checked.
                                List<NameValuePair> parametros2 = new ArrayList<>();
                                parametros2.add(new BasicNameValuePair("LfId", pref.getPrefUsuarioToken()));
                                parametros2.add(new BasicNameValuePair("id", json.getString("id")));
                                parametros2.add(new BasicNameValuePair("enviado", "0"));
                                parametros2.add(new BasicNameValuePair("campos", "enviado"));
                                HttpClient.SendHttpPost(base + urlActualizarCobros, parametros2);
                            }
                        } catch (JSONException e) {
                            mensaje = e.toString();
                        }
                    }
                } else {
                    // An empty 200 list reports the list-problem text, but the last date below is
                    // still refreshed.
                    mensaje = context.getResources().getString(R.string.problemas_lista_obtenida);
                }
                // Stamped with the current time in milliseconds after every call the server
                // answered with 200, even when nothing was received. The dashboard reads it with
                // Long.parseLong.
                pref.setPrefUrlPagoLastDate(String.valueOf((new Date()).getTime()));
                pref.Export();
            } else if (result == 401) {
                mensaje = loginAutomatico(context);
            }
        }
        return mensaje;
    }

    /**
     * Posts each pending payment from Cobro.getPorEnviar through HttpClient.SendHttpPostFile
     * rather than SendHttpPost, and calls Update(context) on a payment only after its 200. A 401
     * returns the re-login message and leaves the remaining payments for a later call, and a null
     * reply is skipped. With nothing pending, the payment-unavailable text is returned.
     */
    public static String EnviarCobro(Context context) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String base = pref.getPrefUrlBase();
        String urlEnviarCobro = pref.getPrefUrlPago();
        String token = pref.getPrefUsuarioToken();
        String mensaje = "";

        if (base == null) {
            return context.getResources().getString(R.string.configurar_url_base);
        }
        if (urlEnviarCobro == null) {
            return context.getResources().getString(R.string.configurar_url_cobro);
        }

        Cobro cobro = new Cobro();
        ArrayList<Cobro> cobros = cobro.getPorEnviar(context);
        if (cobros.size() > 0) {
            for (Cobro cobroProcess : cobros) {

                JSONObject json = HttpClient.SendHttpPostFile(token, base + urlEnviarCobro, cobroProcess.getValuePair(context));

                if (json != null) {
                    Integer result = 0;
                    try {
                        result = (Integer) json.get("response");
                        mensaje = (String) json.get("mensaje");
                    } catch (JSONException e) {
                        mensaje = e.toString();
                    }
                    if (result == 200) {
                        cobroProcess.Update(context);
                    } else if (result == 401) {
                        return loginAutomatico(context);
                    }
                }
            }
        } else {
            mensaje = context.getResources().getString(R.string.cobro_no_disponible);
        }

        return mensaje;


    }

    /**
     * Reads the whole body at url into memory and decodes it with BitmapFactory. Returns null when
     * the stream could not be opened, because bao is then never created, and also when the bytes
     * are not a decodable image. Reads go through an 8192-byte buffer in 1024-byte chunks.
     */
    public static Bitmap loadImageFromUrl(String url) {
        Bitmap bm = null;
        InputStream is;
        BufferedInputStream bis;
        ByteArrayOutputStream bao = null;
        try {
            is = (InputStream) new URL(url).getContent();
            bis = new BufferedInputStream(is, 8192);
            bao = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int current;
            // read returns -1 at the end of the stream, and each shorter read appends only the
            // number of bytes it returned.
            while ((current = bis.read(data)) != -1) {
                bao.write(data, 0, current);
            }
            bao.close();
            bis.close();
        } catch (IOException e) {
            if (General.debug)
                e.printStackTrace();
        }
        // Decode whatever was read, even if the download stopped early
        if (bao != null) {
            byte[] imageBytes = bao.toByteArray();
            bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        return bm;
    }

    /**
     * Picks the drawable suffix from the exact densityDpi bucket: 480 (DENSITY_XXHIGH) gives
     * _xxhdpi, 320 gives _xhdpi and 240 gives _hdpi. Every other value falls to _mdpi, whether
     * lower, in between, or higher such as 640.
     */
    public static String Densidad(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();

        switch (m.densityDpi) {
            case DisplayMetrics.DENSITY_XXHIGH:
                return General.densityXXHDPI;
            case DisplayMetrics.DENSITY_XHIGH:
                return General.densityXHDPI;
            case DisplayMetrics.DENSITY_HIGH:
                return General.densityHDPI;
            default:
                return General.densityMDPI;
        }
    }

    /**
     * Scales bm to exactly newWidth by newHeight and stretches it if the aspect ratios differ;
     * height comes before width in the parameters. A 200 by 100 bitmap asked for height 50 and
     * width 100 gets a scale of 0.5 on both axes. Filtering is off, so pixels are sampled, not
     * smoothed.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Builds the dashboard from local counts and stored sync stamps: sent and pending counts for
     * orders and payments, and totals for clients, products and categories, each paired with its
     * last-sync time. An empty stamp is shown as N/A; any other stamp must be a plain millisecond
     * number, because Long.parseLong throws on anything else. The same date variable is reused for
     * each section and is always reassigned first.
     */
    public static DashBoard getDashBoard(Context context) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        DashBoard dashBoard = new DashBoard();

        Pedido pedido = new Pedido();
        PedidoEstadistica pedidoEstadistica = pedido.getEstadistica(context);

        String dateUpdate = pref.getPrefUrlPedidoLastDate();
        String date = "";
        if (!TextUtils.isEmpty(dateUpdate)) {
            // For example, a stamp stored by RecibirPedido as new Date().getTime() is rendered as
            // yyyy-MM-dd HH:mm:ss in the default zone.
            date = General.getFecha(Long.parseLong(dateUpdate), General.formatoFechaLarga);
        } else {
            date = "N/A";
        }
        dashBoard.setPedidos(String.valueOf(pedidoEstadistica.getEnviados()), String.valueOf(pedidoEstadistica.getPorenviar()), date);

        Cobro cobro = new Cobro();
        PedidoEstadistica cobroEstadistica = cobro.getEstadistica(context);
        String prefUrlPagoLastDate = pref.getPrefUrlPagoLastDate();
        if (!TextUtils.isEmpty(prefUrlPagoLastDate)) {
            date = General.getFecha(Long.parseLong(prefUrlPagoLastDate), General.formatoFechaLarga);
        } else {
            date = "N/A";
        }
        dashBoard.setCobros(String.valueOf(cobroEstadistica.getEnviados()), String.valueOf(cobroEstadistica.getPorenviar()), date);


        // The clients, products and categories stamps are only read here; the sync methods above
        // send them to the server but do not write them.
        String clientesLastDate = pref.getPrefClientesLastDate();
        if (!TextUtils.isEmpty(clientesLastDate)) {
            date = General.getFecha(Long.parseLong(clientesLastDate), General.formatoFechaLarga);
        } else {
            date = "N/A";
        }
        dashBoard.setClientes(String.valueOf(Cliente.getTotal(context)), date);

        String productoLastDate = pref.getPrefProductoLastDate();
        if (!TextUtils.isEmpty(productoLastDate)) {
            date = General.getFecha(Long.parseLong(productoLastDate), General.formatoFechaLarga);
        } else {
            date = "N/A";
        }
        dashBoard.setProductos(String.valueOf(Producto.getTotal(context)), date);

        String categoriaLastDate = pref.getPrefCategoriasLastDate();
        if (!TextUtils.isEmpty(categoriaLastDate)) {
            date = General.getFecha(Long.parseLong(categoriaLastDate), General.formatoFechaLarga);
        } else {
            date = "N/A";
        }
        dashBoard.setCategorias(String.valueOf(Categoria.getTotal(context)), date);

        return dashBoard;
    }

    /**
     * Linear search for the first adapter item equal to valor, using the item's equals. When
     * nothing matches it returns 0, the same result as a match at the first position, so a caller
     * cannot tell the two apart. A null item throws when equals is called on it.
     */
    public static int getValueSpinner(SpinnerAdapter spAdapter, String valor) {
        int count = spAdapter.getCount();
        int position = 0;
        for (int i = 0; i < count; ++i) {
            if (spAdapter.getItem(i).equals(valor)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Downloads the settings for this user type and seller and stores them in preferences: bank
     * names, limit flags, the show-without-stock flag and inventory settings. Each section is read
     * in its own try, so a missing section only sets the message to its exception text and the
     * other sections are still applied. There is no 401 branch, so any reply other than 200
     * returns its message and changes nothing.
     */
    public static String RecibirConfiguracion(Context context) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String base = pref.getPrefUrlBase();
        String urlConsultaConfiguracion = pref.getPrefUrlConfiguracion();
        String mensaje = "";

        if (base == null) {
            return context.getResources().getString(R.string.configurar_url_base);
        }
        if (urlConsultaConfiguracion == null) {
            return context.getResources().getString(R.string.configurar_url_configuracion);
        }
        List<NameValuePair> parametros = new ArrayList<>();
        parametros.add(new BasicNameValuePair("tipo", pref.getPrefTipoUser()));
        parametros.add(new BasicNameValuePair("vendedor", pref.getPrefCodVendedor()));
        JSONObject jsonObject = HttpClient.SendHttpPost(pref.getPrefUsuarioToken(), base + urlConsultaConfiguracion, parametros);
        if (jsonObject != null) {
            Integer result = 0;
            JSONObject jsonData = new JSONObject();
            try {
                result = (Integer) jsonObject.get("response");
                mensaje = (String) jsonObject.get("mensaje");
                if (result == 200) {
                    jsonData = jsonObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                mensaje = e.toString();
            }
            if (result == 200) {
                JSONArray lista = new JSONArray();
                try {
                    lista = jsonData.getJSONArray("bancos");
                } catch (JSONException e) {
                    mensaje = e.toString();
                }
                // The bank list is replaced only when the reply has at least one bank; an empty or
                // missing array keeps the stored banks.
                if (lista.length() > 0) {
                    pref.setBancos(new CustomArrayList<Bancos>());
                    for (int i = 0; i < lista.length(); i++) {
                        // An entry that is not an object leaves bancor null, and a bank with an
                        // empty name is still added.
                        JSONObject bancor = null;
                        try {
                            bancor = lista.getJSONObject(i);
                        } catch (JSONException e) {
                            mensaje = e.toString();
                        }
                        Bancos b = new Bancos();
                        String nombre = "";
                        if (bancor != null) {
                            try {
                                if (bancor.has(Bancos.FIELD_NOMBRE)) {
                                    nombre = bancor.getString("nombre");
                                }
                            } catch (JSONException e) {
                                mensaje = e.toString();
                            }
                        }
                        b.setNombre(nombre);
                        pref.agregarBanco(b);
                    }
                }

                JSONObject limiter = null;
                try {
                    limiter = jsonData.getJSONObject("limites");
                } catch (JSONException e) {
                    mensaje = e.toString();
                }

                if (limiter != null) {
                    Limites l = new Limites();
                    // The three flags share one try, so a missing credito also skips tolerancia
                    // and facturas, yet the partly filled Limites is still saved.
                    try {
                        l.setCredito(limiter.getBoolean("credito"));
                        l.setTolerancia(limiter.getBoolean("tolerancia"));
                        l.setFacturas(limiter.getBoolean("facturas"));
                    } catch (JSONException e) {
                        mensaje = e.toString();
                    }
                    pref.setLimites(l);
                }

                try {
                    // If the flag is missing, the stored value is left unchanged.
                    pref.setMostrar_sin_existencia(jsonData.getBoolean("mostrar_sin_existencia"));
                } catch (JSONException e) {
                    mensaje = e.toString();
                }

                JSONObject inventario = null;
                try {
                    inventario = jsonData.getJSONObject("inventario");
                } catch (JSONException e) {
                    mensaje = e.toString();
                }
                if (inventario != null) {
                    Inventario i = new Inventario();
                    try {
                        i.setExistencia(inventario.getBoolean("existencia"));
                    } catch (JSONException e) {
                        mensaje = e.toString();
                    }
                    pref.setInventario(i);
                }
                // Export() runs once, after all sections, whatever each of them managed to set.
                pref.Export();

            }
        }
        return mensaje;
    }

    /**
     * Asks the server for the document list, filtered by cliente when it is not null, and returns
     * the message together with the raw list. The list is null unless the reply is a 200, and a
     * 200 without a lista array gives an empty array. Only the documents URL is checked before the
     * call, and the message is logged at error level when debug is on.
     */
    public static Respuesta listaDocumento(Context context, String cliente) throws JSONException {
        Configuracion pref = Configuracion.GetInstance(context);
        String urlConsulta = pref.getPrefUrlDocumentos();
        String mensaje = "";
        String base = pref.getPrefUrlBase();
        JSONArray lista = null;
        if (urlConsulta == null) {
            mensaje = context.getResources().getString(R.string.no_config_url_consulta_documentos);
        } else {
            List<NameValuePair> parametros = new ArrayList<>();
            // A null cliente sends no parameter at all, not an empty one.
            if (cliente != null) {
                parametros.add(new BasicNameValuePair("cliente", cliente));
            }
            JSONObject jsonObject = HttpClient.SendHttpPost(pref.getPrefUsuarioToken(), base + urlConsulta, parametros);
            JSONObject jsonData = new JSONObject();
            if (jsonObject != null) {
                Integer result = 0;
                try {
                    result = (Integer) jsonObject.get("response");
                    mensaje = (String) jsonObject.get("mensaje");
                    if (result == 200) {
                        jsonData = jsonObject.getJSONObject("data");
                    }
                } catch (JSONException e) {
                    mensaje = e.toString();
                }

                if (result == 200) {
                    lista = new JSONArray();
                    try {
                        lista = jsonData.getJSONArray("lista");
                    } catch (JSONException e) {
                        mensaje = e.toString();
                    }
                }
            } else {
                mensaje = context.getResources().getString(R.string.error_recepcion_http);
            }
        }
        if (General.debug) {
            Log.e(LOGTAG, mensaje);
        }
        return new Respuesta(mensaje, lista);

    }

    /**
     * Replaces whatever is in content_frame with mFragment, tagged with its simple class name so
     * it can be found by that name. With addBackStack the transaction is recorded under the same
     * name, so Back restores the previous fragment. commit() schedules the change instead of
     * running it at once, and throws if called after the activity has saved its state.
     */
    public static void replaceFragment(FragmentActivity context, Fragment mFragment, boolean addBackStack) {
        if (addBackStack) {
            context.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mFragment, mFragment.getClass().getSimpleName())
                    .addToBackStack(mFragment.getClass().getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else {
            context.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mFragment, mFragment.getClass().getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();


        }
    }

    /**
     * Returns the helper from AdminSQLiteOpenHelper.getHelper, so callers here reach the database
     * through that one accessor.
     */
    public static AdminSQLiteOpenHelper openDatabase(Context context) {
        return AdminSQLiteOpenHelper.getHelper(context);
    }

    /**
     * Returns the stored sync-time preference, or the prefTime default when the preference is
     * unset; the initial 1000 is always overwritten. A non-numeric stored value makes
     * Long.parseLong throw NumberFormatException.
     */
    public static long getTimeSync(Context context) throws JSONException {

        Configuracion pref = Configuracion.GetInstance(context);
        long time = 1000;
        String prefTimeBase = pref.getPrefTimeBase();
        if (prefTimeBase != null) {
            time = Long.parseLong(prefTimeBase);
        } else {
            time = Long.parseLong(General.prefTime);
        }

        return time;
    }

    /**
     * Rounds through ActivityUtils.round to the given number of decimals and returns the plain
     * String.valueOf form, with no grouping and no currency.
     */
    public static String formatAmount(double amount, int decimal) {
        return String.valueOf(ActivityUtils.round(amount, decimal));
    }

    /**
     * Formats with the default locale's grouping and decimal separator, always with exactly
     * decimalPointerShow fraction digits, then inserts the result into the moneda string resource.
     * With two digits in an English locale, 1234.5 becomes 1,234.50; extra digits are rounded
     * half-even, NumberFormat's default.
     */
    public static String formatAmount(Context context, double amount) {
        NumberFormat nf = NumberFormat.getNumberInstance(java.util.Locale.getDefault());
        nf.setMaximumFractionDigits(General.decimalPointerShow);
        nf.setMinimumFractionDigits(General.decimalPointerShow);
        return context.getString(General.moneda, nf.format(amount));
    }
}
