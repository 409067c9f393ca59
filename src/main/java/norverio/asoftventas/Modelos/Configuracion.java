/*
 * Holds the app's settings in one shared object: seller and login data, sync dates and flags,
 * server endpoint paths, per-resource intervals and sync-type codes, plus limits, a bank list and
 * a stock display flag. The constructor fills it from the private file config.json through Import
 * and loadLocal. Export writes the whole state back to that file as one JSON object. setDataServer
 * replaces the endpoint, interval and sync-type fields from a server response but only in memory,
 * so a caller must call Export afterwards to keep them. GetInstance caches one instance, and its
 * reload overload drops the cache so the file is read again.
 */
package norverio.asoftventas.Modelos;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each persisted value is a private field paired with a public FIELD_ key, and both loadLocal and
 * Export use that key. Adding a setting therefore needs four changes to stay symmetric: the field,
 * its key, a default in loadLocal, and a put in Export.
 */
public class Configuracion {


    /**
     * Neither loadLocal nor Export touches this field. It lives only in memory and is lost when
     * GetInstance is called with reload set to true.
     */
    private Inventario inventario;
    /**
     * The FIELD_ strings are the JSON key names in config.json. Changing one means data saved
     * under the old name is no longer found by loadLocal, which then falls back to that setting's
     * default.
     */
    public static String FIELD_LIMITES = "limites";
    public static String FIELD_BANCOS = "bancos";
    public static String FIELD_MOSTRAR_SIN_EXISTENCIA = "mostrar_sin_existencia";
    /**
     * getBancos returns this as an ArrayList, so CustomArrayList is an ArrayList subtype. Export
     * relies on its toJSON to write the list, and loadLocal replaces the whole list rather than
     * adding to it.
     */
    public CustomArrayList<Bancos> bancos;
    /**
     * Export calls toJSON on this and loadLocal replaces it with a new instance. Three boolean
     * entries keyed by the Limites FIELD_ constants are read back.
     */
    public Limites limites;
    /**
     * The default depends on the path taken. With no file or an empty file, the constructor's true
     * stays. A file that lacks the key sets it to false in loadLocal.
     */
    public boolean mostrar_sin_existencia;
    private String prefEmailAddressVendedor;
    private String prefUsuario;
    private String prefUsuarioClave;
    private String prefTipoUser;
    private String prefUsuarioToken;
    private String prefCodVendedor;
    private String prefNameVendedor;
    private String prefA2Vendedor;
    /**
     * Stored as an int and written to JSON as a number. loadLocal reads it with getInt and uses 0
     * when the key is absent.
     */
    private int prefSyncStarted;   //Controla si se inicio esta seguro la sincronizacion la primera vez
    /**
     * Int flag handled the same way as prefSyncStarted: written as a number and defaulting to 0
     * when missing from the file.
     */
    private int prefSincronizacionInicial;
    /**
     * The last-date fields are opaque strings here. No format is checked, and each is "" when
     * absent from the file.
     */
    private String prefUrlPedidoLastDate;
    private String prefUrlPagoLastDate;
    private String prefClientesLastDate;
    private String prefProductoLastDate;
    private String prefCategoriasLastDate;
    private String prefDocumentosLastDate;
    private String licencia;
    /**
     * Endpoint paths are kept apart from this base value and this class never joins them.
     * setDataServer defaults the base to "" and the paths to strings that begin with "/".
     */
    private String prefUrlBase;
    private String prefUrlConfiguracion;

    private String prefUrlAcceso;
    private String prefUrlLogoff;
    /**
     * Kept as text, not a number. setDataServer defaults it to "60000", while loadLocal yields ""
     * when the key is missing.
     */
    private String prefTimeBase;

    private String prefUrlProducto;
    private String prefUrlCategorias;
    private String prefUrlClientes;
    private String prefUrlClientesUpdate;
    private String prefUrlDocumentos;
    private String prefUrlPedido;
    private String prefUrlPedidoRecepcion;
    private String prefUrlPedidoUpdate;
    private String prefUrlPago;
    private String prefUrlPagoRecepcion;
    private String prefUrlPagoUpdate;

    private String prefUrlForgotPassword;
    private String prefUrlConfirmForgotPassword;
    private String prefUrlUpdatePassword;

    //Tiempo en milisegundos de cada intento de enviar y/o comunicar al server
    private String prefProductoTime;
    private String prefCategoriasTime;
    private String prefClientesTime;
    private String prefDocumentosTime;
    private String prefUrlPedidoTime;
    private String prefUrlPagoTime;
    /**
     * Sync-type codes are free strings passed through unchanged. setDataServer defaults each to
     * "a", and loadLocal defaults each to "".
     */
    private String prefTipoSincronizacion;
    private String prefTipoSincronizacionClientes;
    private String prefTipoSincronizacionCategorias;
    private String prefTipoSincronizacionDocumentos;
    private String prefTipoSincronizacionPedido;
    private String prefTipoSincronizacionPago;
    /**
     * Returns the field itself rather than a copy, so changes made through the result change this
     * configuration and are saved by the next Export.
     */
    public ArrayList<Bancos> getBancos() {
        return bancos;
    }

    /**
     * Appends with no duplicate check, so the same bank name can appear twice. loadLocal calls
     * this once for each element of the saved array.
     */
    public void agregarBanco(Bancos b){
        bancos.add(b);
    }

    /**
     * The list must not be null by the time Export runs, because Export calls toJSON on it.
     */
    public void setBancos(CustomArrayList<Bancos> bancos) {
        this.bancos = bancos;
    }

    /**
     * Same rule as setBancos: Export calls toJSON on limites, so a null here makes Export fail.
     */
    public void setLimites(Limites limites) {
        this.limites = limites;
    }

    public Limites getLimites() {
        return limites;
    }

    //Evitar multiples variables autualizadas. llevar el mismo objeto en todos los demas
    private static Configuracion instance;

    /**
     * Used only for openFileInput and openFileOutput. The shared instance keeps whichever Context
     * was passed when it was created.
     */
    private Context context;

    //GetInstance
    public static Configuracion GetInstance(Context context) throws JSONException {
        if(instance == null){
            instance = new Configuracion(context);
        }
        return instance;
    }

    /**
     * With reload set to true the cached object is dropped and rebuilt from the file. Unsaved
     * in-memory changes are lost unless Export ran first, and code still holding the old reference
     * keeps seeing the old values.
     */
    public static Configuracion GetInstance(Context context, boolean reload) throws JSONException {
        //Forzar la obtencion del objeto de nuevo. Se setea a null para que se inicialice
        if(reload){
            instance = null;
        }
        return GetInstance(context);
    }

    /**
     * The constructor is public, so calling new directly builds a separate object that GetInstance
     * does not share. Defaults are assigned before Import so that a missing file leaves them in
     * place.
     */
    public Configuracion(Context c)  throws JSONException {
        this.bancos = new CustomArrayList<Bancos>();
        this.limites = new Limites();
        // true here applies only when no usable file exists. Once a file is parsed, loadLocal's
        // default of false applies instead.
        this.mostrar_sin_existencia = true;
        // Must come before Import, which opens the file through this context.
        this.context = c;
        // Can throw JSONException out of the constructor if the file holds text that is not a
        // valid JSON object.
        this.Import();
    }

    public boolean isMostrar_sin_existencia() {
        return mostrar_sin_existencia;
    }

    public void setMostrar_sin_existencia(boolean mostrar_sin_existencia) {
        this.mostrar_sin_existencia = mostrar_sin_existencia;
    }

    public Inventario getInventario() {
        return inventario;
    }

    public void setInventario(Inventario inventario) {
        this.inventario = inventario;
    }

    //Preferencia de correo de vendedor para envío de documentos
    public static String FIELD_prefEmailAddressVendedor = "prefEmailAddressVendedor";
    public String getPrefEmailAddressVendedor() { return prefEmailAddressVendedor; }
    public void setPrefEmailAddressVendedor(String prefEmailAddressVendedor) { this.prefEmailAddressVendedor = prefEmailAddressVendedor; }
    //Preferencia de correo de vendedor para envío de documentos-fin

    //Usuario que se logueo
    public static String FIELD_prefUsuario = "prefUsuario";
    public String getPrefUsuario() { return prefUsuario; }
    public void setPrefUsuario(String prefUsuario) { this.prefUsuario = prefUsuario; }
    //Fin Usuario que se logueo

    //Clave del usuario que se logueo
    public static String FIELD_prefUsuarioClave = "prefUsuarioClave";
    public String getPrefUsuarioClave() { return prefUsuarioClave; }
    /**
     * Like every string setting, this value is written to config.json by Export exactly as given.
     */
    public void setPrefUsuarioClave(String prefUsuarioClave) { this.prefUsuarioClave = prefUsuarioClave; }
    //Fin Clave del usuario que se logueo

    //Tipo del usuario que se logueo
    public static String FIELD_prefTipoUser = "prefTipoUser";
    public String getPrefTipoUser() { return prefTipoUser; }
    public void setPrefTipoUser(String prefTipoUser) { this.prefTipoUser = prefTipoUser; }
    //Fin tipo del usuario que se logueo

    //Token con el que se loguea para futuras peticiones
    public static String FIELD_prefUsuarioToken = "prefUsuarioToken";
    public String getPrefUsuarioToken() { return prefUsuarioToken; }
    /**
     * The token is kept here and saved by Export. Nothing in this class sends it or checks that it
     * is still valid.
     */
    public void setPrefUsuarioToken(String prefUsuarioToken) { this.prefUsuarioToken = prefUsuarioToken; }
    //Fin Token con el que se loguea para futuras peticiones

    //Código del vendedor
    public static String FIELD_prefCodVendedor = "prefCodVendedor";
    public String getPrefCodVendedor() { return prefCodVendedor; }
    public void setPrefCodVendedor(String prefCodVendedor) { this.prefCodVendedor = prefCodVendedor; }
    //Fin Código del vendedor

    //Nombre del vendedor
    public static String FIELD_prefNameVendedor = "prefNameVendedor";
    public String getPrefNameVendedor() { return prefNameVendedor; }
    public void setPrefNameVendedor(String prefNameVendedor) { this.prefNameVendedor = prefNameVendedor; }
    //Fin Nombre del vendedor

    //Tipo de persona asociada al vendedor
    public static String FIELD_prefA2Vendedor = "prefA2Vendedor";
    public String getPrefA2Vendedor() { return prefA2Vendedor; }
    public void setPrefA2Vendedor(String prefA2Vendedor) { this.prefA2Vendedor = prefA2Vendedor; }
    //Fin Tipo de persona asociada al vendedor

    //Controla si se inicio la sincronizacion la primera vez
    public static String FIELD_prefSyncStarted = "prefSyncStarted";
    /**
     * Only memory changes. The new value reaches disk when Export is next called.
     */
    public int getPrefSyncStarted() { return prefSyncStarted; }
    public void setPrefSyncStarted(int prefSyncStarted) { this.prefSyncStarted = prefSyncStarted; }
    //Fin Controla si se inicio la sincronizacion la primera vez

    //Última fecha de petición de registros de pedidos
    public static String FIELD_prefUrlPedidoLastDate = "prefUrlPedidoLastDate";
    public String getPrefUrlPedidoLastDate() { return prefUrlPedidoLastDate; }
    public void setPrefUrlPedidoLastDate(String prefUrlPedidoLastDate) { this.prefUrlPedidoLastDate = prefUrlPedidoLastDate; }
    //Fin Última fecha de petición de registros de pedidos

    //Última fecha de petición de registros de cobros
    public static String FIELD_prefUrlPagoLastDate = "prefUrlPagoLastDate";
    public String getPrefUrlPagoLastDate() { return prefUrlPagoLastDate; }
    public void setPrefUrlPagoLastDate(String prefUrlPagoLastDate) { this.prefUrlPagoLastDate = prefUrlPagoLastDate; }
    //Fin Última fecha de petición de registros de cobros

    //Última fecha de petición de registros de clientes
    public static String FIELD_prefClientesLastDate = "prefClientesLastDate";
    public String getPrefClientesLastDate() { return prefClientesLastDate; }
    public void setPrefClientesLastDate(String prefClientesLastDate) { this.prefClientesLastDate = prefClientesLastDate; }
    //Fin Última fecha de petición de registros de clientes

    //Última fecha de petición de registros de productos
    public static String FIELD_prefProductoLastDate = "prefProductoLastDate";
    public String getPrefProductoLastDate() { return prefProductoLastDate; }
    public void setPrefProductoLastDate(String prefProductoLastDate) { this.prefProductoLastDate = prefProductoLastDate; }
    //Fin Última fecha de petición de registros de productos

    //Última fecha de petición de registros de categorías
    public static String FIELD_prefCategoriasLastDate = "prefCategoriasLastDate";
    public String getPrefCategoriasLastDate() { return prefCategoriasLastDate; }
    public void setPrefCategoriasLastDate(String prefCategoriasLastDate) { this.prefCategoriasLastDate = prefCategoriasLastDate; }
    //Fin Última fecha de petición de registros de categorías

    //Sincronización Inicial
    public static String FIELD_prefSincronizacionInicial = "prefSincronizacionInicial";
    public int getPrefSincronizacionInicial() { return prefSincronizacionInicial; }
    public void setPrefSincronizacionInicial(int prefSincronizacionInicial) { this.prefSincronizacionInicial = prefSincronizacionInicial; }
    //Fin Sincronización Inicial

    //Licencia
    public static String FIELD_licencia = "licencia";
    /**
     * Saved and loaded like the other strings, with "" as the default when the key is missing from
     * the file.
     */
    public String getLicencia() { return licencia; }
    public void setLicencia(String licencia) { this.licencia = licencia; }
    //Fin Licencia

    //Y el Url key para actualizar pago.
    public static String FIELD_prefUrlPagoUpdate = "prefUrlPagoUpdate";
    public String getPrefUrlPagoUpdate() { return prefUrlPagoUpdate; }
    /**
     * setDataServer sets this from sPago.prefUrlPagoUpdate, or to "/cobros/put/change" when that
     * key is absent.
     */
    public void setPrefUrlPagoUpdate(String prefUrlPagoUpdate) { this.prefUrlPagoUpdate = prefUrlPagoUpdate; }
    //Fin Y el Url key para actualizar pago.

    //El Url key para la recepción de cobros.
    public static String FIELD_prefUrlPagoRecepcion = "prefUrlPagoRecepcion";
    public String getPrefUrlPagoRecepcion() { return prefUrlPagoRecepcion; }
    public void setPrefUrlPagoRecepcion(String prefUrlPagoRecepcion) { this.prefUrlPagoRecepcion = prefUrlPagoRecepcion; }
    //Fin El Url key para la recepción de cobros.

    //El Url key para insertar un cobro
    public static String FIELD_prefUrlPago = "prefUrlPago";
    public String getPrefUrlPago() { return prefUrlPago; }
    public void setPrefUrlPago(String prefUrlPago) { this.prefUrlPago = prefUrlPago; }
    //Fin El Url key para insertar un cobro

    //Y el Url key para actualizar pedidos.
    public static String FIELD_prefUrlPedidoUpdate = "prefUrlPedidoUpdate";
    public String getPrefUrlPedidoUpdate() { return prefUrlPedidoUpdate; }
    public void setPrefUrlPedidoUpdate(String prefUrlPedidoUpdate) { this.prefUrlPedidoUpdate = prefUrlPedidoUpdate; }
    //Fin Y el Url key para actualizar pedidos.

    //El Url key para la recepción de pedidos.
    public static String FIELD_prefUrlPedidoRecepcion = "prefUrlPedidoRecepcion";
    public String getPrefUrlPedidoRecepcion() { return prefUrlPedidoRecepcion; }
    /**
     * setDataServer sets this from sPedido.prefUrlPedidoRecepcion, or to "/pedidos" when that key
     * is absent.
     */
    public void setPrefUrlPedidoRecepcion(String prefUrlPedidoRecepcion) { this.prefUrlPedidoRecepcion = prefUrlPedidoRecepcion; }
    //Fin El Url key para la recepción de pedidos.

    //El Url key para insertar pedidos
    public static String FIELD_prefUrlPedido = "prefUrlPedido";
    public String getPrefUrlPedido() { return prefUrlPedido; }
    public void setPrefUrlPedido(String prefUrlPedido) { this.prefUrlPedido = prefUrlPedido; }
    //Fin El Url key para insertar pedidos

    //El Url key para recepción de documentos
    public static String FIELD_prefUrlDocumentos = "prefUrlDocumentos";
    public String getPrefUrlDocumentos() { return prefUrlDocumentos; }
    public void setPrefUrlDocumentos(String prefUrlDocumentos) { this.prefUrlDocumentos = prefUrlDocumentos; }
    //Fin El Url key para recepción de documentos

    //El Url key para recepción de clientes
    public static String FIELD_prefUrlClientes = "prefUrlClientes";
    public String getPrefUrlClientes() { return prefUrlClientes; }
    public void setPrefUrlClientes(String prefUrlClientes) { this.prefUrlClientes = prefUrlClientes; }
    //Fin El Url key para recepción de clientes

    //El Url key para recepción de Categorías
    public static String FIELD_prefUrlCategorias = "prefUrlCategorias";
    public String getPrefUrlCategorias() { return prefUrlCategorias; }
    public void setPrefUrlCategorias(String prefUrlCategorias) { this.prefUrlCategorias = prefUrlCategorias; }
    //Fin El Url key para recepción de Categorías

    //El Url key para recepción de productos
    public static String FIELD_prefUrlProducto = "prefUrlProducto";
    public String getPrefUrlProducto() { return prefUrlProducto; }
    public void setPrefUrlProducto(String prefUrlProducto) { this.prefUrlProducto = prefUrlProducto; }
    //Fin El Url key para recepción de productos

    //El Url key para logout
    public static String FIELD_prefUrlLogoff = "prefUrlLogoff";
    public String getPrefUrlLogoff() { return prefUrlLogoff; }
    /**
     * setDataServer reads this from sAcceso.prefUrlLogoff. It uses "/logoff" when the key is
     * absent or when the whole sAcceso object is missing.
     */
    public void setPrefUrlLogoff(String prefUrlLogoff) { this.prefUrlLogoff = prefUrlLogoff; }
    //Fin El Url key para logout

    //El Url key para login
    public static String FIELD_prefUrlAcceso = "prefUrlAcceso";
    public String getPrefUrlAcceso() { return prefUrlAcceso; }
    /**
     * setDataServer uses "/login" when the server sends no value, while loadLocal uses "" when the
     * saved file has no value.
     */
    public void setPrefUrlAcceso(String prefUrlAcceso) {
        this.prefUrlAcceso = prefUrlAcceso;
    }
    //Fin El Url key para login

    //El Url key para obtener la configuración
    public static String FIELD_prefUrlConfiguracion = "prefUrlConfiguracion";

    public String getPrefUrlConfiguracion() { return prefUrlConfiguracion; }
    /**
     * setDataServer reads this from data.prefUrlConfiguracion and defaults it to "/configuracion".
     */
    public void setPrefUrlConfiguracion(String prefUrlConfiguracion) {
        this.prefUrlConfiguracion = prefUrlConfiguracion;
    }
    //Fin El Url key para obtener la configuración

    //Tiempo en el que inicia la sincronización en tiempo real
    public static String FIELD_prefTimeBase = "prefTimeBase";
    public String getPrefTimeBase() { return prefTimeBase; }
    public void setPrefTimeBase(String prefTimeBase) {
        this.prefTimeBase = prefTimeBase;
    }
    //Fin Tiempo en el que inicia la sincronización en tiempo real

    //URL base del servidor.
    public static String FIELD_prefUrlBase = "prefUrlBase";

    public String getPrefUrlBase() { return prefUrlBase; }
    /**
     * Written as received from the server with no trailing-slash handling, so its format depends
     * on the response.
     */
    public void setPrefUrlBase(String prefUrlBase) {
        this.prefUrlBase = prefUrlBase;
    }
    //Fin URL base del servidor.

    //Tiempo en milisegundos de cada intento de enviar y/o comunicar al server
    public static String FIELD_prefUrlPagoTime = "prefUrlPagoTime";  //Tiempo entre los serviciors de recepcion de cobros
    /**
     * The server key read into this value by setDataServer, sPago.prefUrlPagoTime, has the same
     * name as the file key.
     */
    public String getPrefUrlPagoTime() { return prefUrlPagoTime; }
    public void setPrefUrlPagoTime(String prefUrlPagoTime) {
        this.prefUrlPagoTime = prefUrlPagoTime;
    }

    /**
     * setDataServer reads this interval from the key sPedido.prefUrlPedidoTime into its local
     * prefPedidoTime, then passes it to setPrefUrlPedidoTime.
     */
    public static String FIELD_prefUrlPedidoTime = "prefUrlPedidoTime";  //Tiempo entre los serviciors de recepcion de pedidos
    public String getPrefUrlPedidoTime() {
        return prefUrlPedidoTime;
    }
    public void setPrefUrlPedidoTime(String prefUrlPedidoTime) {
        this.prefUrlPedidoTime = prefUrlPedidoTime;
    }

    /**
     * setDataServer reads this from sDocumentos.prefDocumentosTime and defaults it to "60000".
     */
    public static String FIELD_prefDocumentosTime = "prefDocumentosTime";  //Tiempo entre los serviciors de recepcion de documentos
    public String getPrefDocumentosTime() {
        return prefDocumentosTime;
    }
    public void setPrefDocumentosTime(String prefDocumentosTime) {
        this.prefDocumentosTime = prefDocumentosTime;
    }

    /**
     * setDataServer reads this from sClientes.prefClientesTime and defaults it to "60000".
     */
    public static String FIELD_prefClientesTime = "prefClientesTime";  //Tiempo entre los serviciors de recepcion de clientes
    public String getPrefClientesTime() {
        return prefClientesTime;
    }
    public void setPrefClientesTime(String prefClientesTime) {
        this.prefClientesTime = prefClientesTime;
    }

    /**
     * setDataServer reads this from sCategorias.prefCategoriasTime and defaults it to "60000".
     */
    public static String FIELD_prefCategoriasTime = "prefCategoriasTime";  //Tiempo entre los serviciors de recepcion de categorías
    public String getPrefCategoriasTime() {
        return prefCategoriasTime;
    }
    public void setPrefCategoriasTime(String prefCategoriasTime) {
        this.prefCategoriasTime = prefCategoriasTime;
    }

    /**
     * setDataServer reads this from sProductos.prefProductoTime and defaults it to "60000".
     */
    public static String FIELD_prefProductoTime = "prefProductoTime";  //Tiempo entre los serviciors de recepcion de productos
    public String getPrefProductoTime() {
        return prefProductoTime;
    }
    public void setPrefProductoTime(String prefProductoTime) {
        this.prefProductoTime = prefProductoTime;
    }

   //tipos de sincronización
    public static String FIELD_prefTipoSincronizacion = "prefTipoSincronizacion";  //Indica el tipo principal de sincronización
    /**
     * setDataServer reads this main code from data.prefTipoSincronizacion at the top level, not
     * from a nested section.
     */
    public String getPrefTipoSincronizacion() {
        return prefTipoSincronizacion;
    }
    public void setPrefTipoSincronizacion(String prefTipoSincronizacion) {
        this.prefTipoSincronizacion = prefTipoSincronizacion;
    }

    /**
     * Comes from sClientes.prefTipoSincronizacionClientes and defaults to "a" when the key is
     * missing.
     */
    public static String FIELD_prefTipoSincronizacionClientes = "prefTipoSincronizacionClientes";  //Indica el tipo de sincronización de clientes
    public String getPrefTipoSincronizacionClientes() {return prefTipoSincronizacionClientes;}
    public void setPrefTipoSincronizacionClientes(String prefTipoSincronizacionClientes) {
        this.prefTipoSincronizacionClientes = prefTipoSincronizacionClientes;
    }

    /**
     * setDataServer always sets this to "a" and never reads it from the response. Only loadLocal
     * can give it another value, taken from the saved file.
     */
    public static String FIELD_prefTipoSincronizacionCategorias = "prefTipoSincronizacionCategorias";  //Indica el tipo de sincronización de categorías
    public String getPrefTipoSincronizacionCategorias() {
        return prefTipoSincronizacionCategorias;
    }
    public void setPrefTipoSincronizacionCategorias(String prefTipoSincronizacionCategorias) {
        this.prefTipoSincronizacionCategorias = prefTipoSincronizacionCategorias;
    }

    /**
     * Comes from sDocumentos.prefTipoSincronizacionDocumentos and defaults to "a".
     */
    public static String FIELD_prefTipoSincronizacionDocumentos = "prefTipoSincronizacionDocumentos";  //Indica el tipo de sincronización de documentos
    public String getPrefTipoSincronizacionDocumentos() {
        return prefTipoSincronizacionDocumentos;
    }
    public void setPrefTipoSincronizacionDocumentos(String prefTipoSincronizacionDocumentos) {
        this.prefTipoSincronizacionDocumentos = prefTipoSincronizacionDocumentos;
    }

    /**
     * Comes from sPedido.prefTipoSincronizacionPedido and defaults to "a".
     */
    public static String FIELD_prefTipoSincronizacionPedido = "prefTipoSincronizacionPedido";  //Indica el tipo de sincronización de pedidos
    public String getPrefTipoSincronizacionPedido() { return prefTipoSincronizacionPedido; }
    public void setPrefTipoSincronizacionPedido(String prefTipoSincronizacionPedido) {
        this.prefTipoSincronizacionPedido = prefTipoSincronizacionPedido;
    }

    /**
     * Comes from sPago.prefTipoSincronizacionPago and defaults to "a".
     */
    public static String FIELD_prefTipoSincronizacionPago = "prefTipoSincronizacionPago";  //Indica el tipo de sincronización de cobros
    public String getPrefTipoSincronizacionPago() {
        return prefTipoSincronizacionPago;
    }
    public void setPrefTipoSincronizacionPago(String prefTipoSincronizacionPago) {
        this.prefTipoSincronizacionPago = prefTipoSincronizacionPago;
    }



    //Última fecha de petición de registros de Documentos
    public static String FIELD_prefDocumentosLastDate = "prefDocumentosLastDate";
    public String getPrefDocumentosLastDate() { return prefDocumentosLastDate; }
    /**
     * loadLocal restores this with "" as the default. Nothing else in this class changes it.
     */
    public void setPrefDocumentosLastDate(String prefDocumentosLastDate) { this.prefDocumentosLastDate = prefDocumentosLastDate; }
    //Fin Última fecha de petición de registros de Documentos

    //El Url key para actualizar clientes
    public static String FIELD_prefUrlClientesUpdate = "prefUrlClientesUpdate";
    public String getPrefUrlClientesUpdate() { return prefUrlClientesUpdate; }
    /**
     * setDataServer takes this from sClientes.prefUrlClientesUpdate and defaults it to
     * "/clientes/update". loadLocal defaults it to "".
     */
    public void setPrefUrlClientesUpdate(String prefUrlClientesUpdate) { this.prefUrlClientesUpdate = prefUrlClientesUpdate; }
    //Fin El Url key para actualizar clientes

    //El Url key para entrar a olvido de contraseña
    public static String FIELD_prefUrlForgotPassword = "prefUrlForgotPassword";
    public String getPrefUrlForgotPassword() { return prefUrlForgotPassword; }
    /**
     * Both loadLocal and setDataServer default this to "/forgot", so it is never empty after
     * either one runs unless a value is given explicitly.
     */
    public void setPrefUrlForgotPassword(String prefUrlForgotPassword) {
        this.prefUrlForgotPassword = prefUrlForgotPassword;
    }
    //Fin El Url key para entrar a olvido de contraseña

    //El Url key para confirmar cambio de contraseña
    public static String FIELD_prefUrlConfirmForgotPassword = "prefUrlConfirmForgotPassword";
    public String getPrefUrlConfirmForgotPassword() { return prefUrlConfirmForgotPassword; }
    public void setPrefUrlConfirmForgotPassword(String prefUrlConfirmForgotPassword) {
        this.prefUrlConfirmForgotPassword = prefUrlConfirmForgotPassword;
    }
    //Fin El Url key para confirmar cambio de contraseña

    //El Url key para actualizar contraseña
    public static String FIELD_prefUrlUpdatePassword = "prefUrlUpdatePassword";
    public String getPrefUrlUpdatePassword() { return prefUrlUpdatePassword; }
    public void setPrefUrlUpdatePassword(String prefUrlUpdatePassword) {
        this.prefUrlUpdatePassword = prefUrlUpdatePassword;
    }
    //Fin El Url key para actualizar contraseña

    /**
     * Importar la configuración desde un archivo .json
     * @throws JSONException
     */
    private void Import() throws JSONException {
        // Stays "" when the file is missing or cannot be read. The parse step below is then
        // skipped and the constructor defaults remain.
        String jsonString = "";

        try {
            // Reads from the app's private files directory. It throws FileNotFoundException until
            // Export has written the file at least once, such as on first launch.
            InputStream inputStream = context.openFileInput("config.json");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so the lines are joined directly. This is
                // lossless for JSON, where a line break can only be whitespace between tokens.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                jsonString = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            // The error is only logged. The method goes on with an empty string, so a missing file
            // is not an error for callers.
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        
        // An empty file is treated the same as a missing one: nothing is parsed and the defaults
        // stay.
        if(!jsonString.equals("")){
            // JSONException from malformed content is not caught here. It propagates through the
            // constructor to GetInstance.
            final JSONObject Jobject = new JSONObject(jsonString);
            loadLocal(Jobject);
        }
    }

    /**
     * Cargar la configuración desde el objeto json leído del archivo
     * @param Jobject Objeto json con la configuración guardada en .json
     * @throws JSONException
     */
    private void loadLocal(JSONObject Jobject) throws JSONException {
        // A fresh Limites is used, so any flag absent from the file keeps the Limites default
        // instead of a value from an earlier load.
        this.limites = new Limites();
        if(Jobject.has(Configuracion.FIELD_LIMITES)){
            final JSONObject Jobject_limites = Jobject.getJSONObject(Configuracion.FIELD_LIMITES);

            // getBoolean throws JSONException when the stored value cannot be read as a boolean,
            // which aborts the whole load.
            if(Jobject_limites.has(Limites.FIELD_TOLERANCIA)){
                this.limites.setTolerancia(Jobject_limites.getBoolean(Limites.FIELD_TOLERANCIA));
            }
            if(Jobject_limites.has(Limites.FIELD_CREDITO)){
                this.limites.setCredito(Jobject_limites.getBoolean(Limites.FIELD_CREDITO));
            }
            if(Jobject_limites.has(Limites.FIELD_FACTURAS)){
                this.limites.setFacturas(Jobject_limites.getBoolean(Limites.FIELD_FACTURAS));
            }
        }

        // Replaces the list made by the constructor. Each array element must hold the
        // Bancos.FIELD_NOMBRE key, or getString throws and loading stops.
        this.bancos = new CustomArrayList<Bancos>();
        if(Jobject.has(Configuracion.FIELD_BANCOS)){
            final JSONArray JArray_bancos = Jobject.getJSONArray(Configuracion.FIELD_BANCOS);
            for (int j = 0; j < JArray_bancos.length(); j++) {
                final JSONObject ban = JArray_bancos.getJSONObject(j);
                this.agregarBanco(new Bancos(ban.getString(Bancos.FIELD_NOMBRE)));
            }
        }

        // Worked case: a file containing only {"prefUsuario":"x"} sets this to false, even though
        // a fresh object without a file has true.
        this.mostrar_sin_existencia = ( Jobject.has(Configuracion.FIELD_MOSTRAR_SIN_EXISTENCIA) ?
                Jobject.getBoolean(Configuracion.FIELD_MOSTRAR_SIN_EXISTENCIA) : false);

        // Each string setting follows the same pattern: it takes the stored value when the key
        // exists and "" otherwise, so no string field is left null after a load.
        this.prefUsuario = ( Jobject.has(Configuracion.FIELD_prefUsuario) ?
                Jobject.getString(Configuracion.FIELD_prefUsuario) : "");
        this.prefUsuarioClave = ( Jobject.has(Configuracion.FIELD_prefUsuarioClave) ?
                Jobject.getString(Configuracion.FIELD_prefUsuarioClave) : "");
        this.prefTipoUser = ( Jobject.has(Configuracion.FIELD_prefTipoUser) ?
                Jobject.getString(Configuracion.FIELD_prefTipoUser) : "");

        this.prefUsuarioToken = ( Jobject.has(Configuracion.FIELD_prefUsuarioToken) ?
                Jobject.getString(Configuracion.FIELD_prefUsuarioToken) : "");
        this.prefCodVendedor = ( Jobject.has(Configuracion.FIELD_prefCodVendedor) ?
                Jobject.getString(Configuracion.FIELD_prefCodVendedor) : "");
        this.prefNameVendedor = ( Jobject.has(Configuracion.FIELD_prefNameVendedor) ?
                Jobject.getString(Configuracion.FIELD_prefNameVendedor) : "");
        this.prefA2Vendedor = ( Jobject.has(Configuracion.FIELD_prefA2Vendedor) ?
                Jobject.getString(Configuracion.FIELD_prefA2Vendedor) : "");
        this.prefEmailAddressVendedor = ( Jobject.has(Configuracion.FIELD_prefEmailAddressVendedor) ?
                Jobject.getString(Configuracion.FIELD_prefEmailAddressVendedor) : "");

        // getInt reads the number that Export wrote. A missing key gives 0.
        this.prefSyncStarted = ( Jobject.has(Configuracion.FIELD_prefSyncStarted) ?
                Jobject.getInt(Configuracion.FIELD_prefSyncStarted) : 0);

        this.prefUrlPedidoLastDate = ( Jobject.has(Configuracion.FIELD_prefUrlPedidoLastDate) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPedidoLastDate) : "");
        this.prefUrlPagoLastDate = ( Jobject.has(Configuracion.FIELD_prefUrlPagoLastDate) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPagoLastDate) : "");
        this.prefClientesLastDate = ( Jobject.has(Configuracion.FIELD_prefClientesLastDate) ?
                Jobject.getString(Configuracion.FIELD_prefClientesLastDate) : "");
        this.prefProductoLastDate = ( Jobject.has(Configuracion.FIELD_prefProductoLastDate) ?
                Jobject.getString(Configuracion.FIELD_prefProductoLastDate) : "");
        this.prefCategoriasLastDate = ( Jobject.has(Configuracion.FIELD_prefCategoriasLastDate) ?
                Jobject.getString(Configuracion.FIELD_prefCategoriasLastDate) : "");
        this.prefDocumentosLastDate = ( Jobject.has(Configuracion.FIELD_prefDocumentosLastDate) ?
                Jobject.getString(Configuracion.FIELD_prefDocumentosLastDate) : "");

        this.prefSincronizacionInicial = ( Jobject.has(Configuracion.FIELD_prefSincronizacionInicial) ?
                Jobject.getInt(Configuracion.FIELD_prefSincronizacionInicial) : 0);

        this.licencia = ( Jobject.has(Configuracion.FIELD_licencia) ?
                Jobject.getString(Configuracion.FIELD_licencia) : "");

        // Endpoint paths default to "" on this path. The non-empty defaults such as "/productos"
        // exist only in setDataServer, so an older file without these keys yields empty paths
        // until setDataServer runs.
        this.prefUrlBase = ( Jobject.has(Configuracion.FIELD_prefUrlBase) ?
                Jobject.getString(Configuracion.FIELD_prefUrlBase) : "");
        this.prefTimeBase = ( Jobject.has(Configuracion.FIELD_prefTimeBase) ?
                Jobject.getString(Configuracion.FIELD_prefTimeBase) : "");
        this.prefUrlConfiguracion = ( Jobject.has(Configuracion.FIELD_prefUrlConfiguracion) ?
                Jobject.getString(Configuracion.FIELD_prefUrlConfiguracion) : "");
        this.prefUrlAcceso = ( Jobject.has(Configuracion.FIELD_prefUrlAcceso) ?
                Jobject.getString(Configuracion.FIELD_prefUrlAcceso) : "");
        this.prefUrlLogoff = ( Jobject.has(Configuracion.FIELD_prefUrlLogoff) ?
                Jobject.getString(Configuracion.FIELD_prefUrlLogoff) : "");
        this.prefUrlProducto = ( Jobject.has(Configuracion.FIELD_prefUrlProducto) ?
                Jobject.getString(Configuracion.FIELD_prefUrlProducto) : "");
        this.prefUrlCategorias = ( Jobject.has(Configuracion.FIELD_prefUrlCategorias) ?
                Jobject.getString(Configuracion.FIELD_prefUrlCategorias) : "");
        this.prefUrlClientes = ( Jobject.has(Configuracion.FIELD_prefUrlClientes) ?
                Jobject.getString(Configuracion.FIELD_prefUrlClientes) : "");
        this.prefUrlClientesUpdate = ( Jobject.has(Configuracion.FIELD_prefUrlClientesUpdate) ?
                Jobject.getString(Configuracion.FIELD_prefUrlClientesUpdate) : "");
        this.prefUrlDocumentos = ( Jobject.has(Configuracion.FIELD_prefUrlDocumentos) ?
                Jobject.getString(Configuracion.FIELD_prefUrlDocumentos) : "");
        this.prefUrlPedido = ( Jobject.has(Configuracion.FIELD_prefUrlPedido) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPedido) : "");
        this.prefUrlPedidoRecepcion = ( Jobject.has(Configuracion.FIELD_prefUrlPedidoRecepcion) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPedidoRecepcion) : "");
        this.prefUrlPedidoUpdate = ( Jobject.has(Configuracion.FIELD_prefUrlPedidoUpdate) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPedidoUpdate) : "");
        this.prefUrlPago = ( Jobject.has(Configuracion.FIELD_prefUrlPago) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPago) : "");
        this.prefUrlPagoRecepcion = ( Jobject.has(Configuracion.FIELD_prefUrlPagoRecepcion) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPagoRecepcion) : "");
        this.prefUrlPagoUpdate = ( Jobject.has(Configuracion.FIELD_prefUrlPagoUpdate) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPagoUpdate) : "");

        this.prefProductoTime = ( Jobject.has(Configuracion.FIELD_prefProductoTime) ?
                Jobject.getString(Configuracion.FIELD_prefProductoTime) : "");
        this.prefCategoriasTime = ( Jobject.has(Configuracion.FIELD_prefCategoriasTime) ?
                Jobject.getString(Configuracion.FIELD_prefCategoriasTime) : "");
        this.prefClientesTime = ( Jobject.has(Configuracion.FIELD_prefClientesTime) ?
                Jobject.getString(Configuracion.FIELD_prefClientesTime) : "");
        this.prefDocumentosTime = ( Jobject.has(Configuracion.FIELD_prefDocumentosTime) ?
                Jobject.getString(Configuracion.FIELD_prefDocumentosTime) : "");
        this.prefUrlPedidoTime = ( Jobject.has(Configuracion.FIELD_prefUrlPedidoTime) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPedidoTime) : "");
        this.prefUrlPagoTime = ( Jobject.has(Configuracion.FIELD_prefUrlPagoTime) ?
                Jobject.getString(Configuracion.FIELD_prefUrlPagoTime) : "");
        this.prefTipoSincronizacion = ( Jobject.has(Configuracion.FIELD_prefTipoSincronizacion) ?
                Jobject.getString(Configuracion.FIELD_prefTipoSincronizacion) : "");
        this.prefTipoSincronizacionClientes = ( Jobject.has(Configuracion.FIELD_prefTipoSincronizacionClientes) ?
                Jobject.getString(Configuracion.FIELD_prefTipoSincronizacionClientes) : "");
        this.prefTipoSincronizacionCategorias = ( Jobject.has(Configuracion.FIELD_prefTipoSincronizacionCategorias) ?
                Jobject.getString(Configuracion.FIELD_prefTipoSincronizacionCategorias) : "");
        this.prefTipoSincronizacionDocumentos = ( Jobject.has(Configuracion.FIELD_prefTipoSincronizacionDocumentos) ?
                Jobject.getString(Configuracion.FIELD_prefTipoSincronizacionDocumentos) : "");
        this.prefTipoSincronizacionPedido = ( Jobject.has(Configuracion.FIELD_prefTipoSincronizacionPedido) ?
                Jobject.getString(Configuracion.FIELD_prefTipoSincronizacionPedido) : "");
        this.prefTipoSincronizacionPago = ( Jobject.has(Configuracion.FIELD_prefTipoSincronizacionPago) ?
                Jobject.getString(Configuracion.FIELD_prefTipoSincronizacionPago) : "");
        // These three paths get the same literals that setDataServer uses as defaults, so they
        // stay usable even with a file saved before the keys existed.
        this.prefUrlForgotPassword = ( Jobject.has(Configuracion.FIELD_prefUrlForgotPassword) ?
                Jobject.getString(Configuracion.FIELD_prefUrlForgotPassword) : "/forgot");
        this.prefUrlConfirmForgotPassword = ( Jobject.has(Configuracion.FIELD_prefUrlConfirmForgotPassword) ?
                Jobject.getString(Configuracion.FIELD_prefUrlConfirmForgotPassword) : "/forgot/confirm");
        this.prefUrlUpdatePassword = ( Jobject.has(Configuracion.FIELD_prefUrlUpdatePassword) ?
                Jobject.getString(Configuracion.FIELD_prefUrlUpdatePassword) : "/profile/update_password");
    }

    /**
     * Exportar la configuración actual a un archivo .json
     * @throws JSONException
     */
    public void Export() throws JSONException {
        // The whole object is rebuilt from the current fields and then replaces the file's
        // content. Nothing is merged with what was saved before.
        JSONObject Jobject = new JSONObject();
        Jobject.put(Configuracion.FIELD_MOSTRAR_SIN_EXISTENCIA, this.mostrar_sin_existencia);
        // limites and bancos are serialized through their own toJSON methods. Either one being
        // null makes this call fail before anything is written.
        Jobject.put(Configuracion.FIELD_LIMITES, this.limites.toJSON());
        Jobject.put(Configuracion.FIELD_BANCOS, this.bancos.toJSON());
        // With org.json, putting a null value removes the key. So a string never set, for example
        // on an object built without a file, is left out and comes back as "" from loadLocal.
        Jobject.put(Configuracion.FIELD_prefUsuario, this.prefUsuario);
        Jobject.put(Configuracion.FIELD_prefUsuarioClave, this.prefUsuarioClave);
        Jobject.put(Configuracion.FIELD_prefTipoUser, this.prefTipoUser);
        Jobject.put(Configuracion.FIELD_prefUsuarioToken, this.prefUsuarioToken);
        Jobject.put(Configuracion.FIELD_prefCodVendedor, this.prefCodVendedor);
        Jobject.put(Configuracion.FIELD_prefNameVendedor, this.prefNameVendedor);
        Jobject.put(Configuracion.FIELD_prefA2Vendedor, this.prefA2Vendedor);
        Jobject.put(Configuracion.FIELD_prefEmailAddressVendedor, this.prefEmailAddressVendedor);
        // Ints are written as JSON numbers, matching the getInt calls in loadLocal.
        Jobject.put(Configuracion.FIELD_prefSyncStarted, this.prefSyncStarted);
        Jobject.put(Configuracion.FIELD_prefUrlPedidoLastDate, this.prefUrlPedidoLastDate);
        Jobject.put(Configuracion.FIELD_prefUrlPagoLastDate, this.prefUrlPagoLastDate);
        Jobject.put(Configuracion.FIELD_prefClientesLastDate, this.prefClientesLastDate);
        Jobject.put(Configuracion.FIELD_prefProductoLastDate, this.prefProductoLastDate);
        Jobject.put(Configuracion.FIELD_prefCategoriasLastDate, this.prefCategoriasLastDate);
        Jobject.put(Configuracion.FIELD_prefDocumentosLastDate, this.prefDocumentosLastDate);
        Jobject.put(Configuracion.FIELD_prefSincronizacionInicial, this.prefSincronizacionInicial);
        Jobject.put(Configuracion.FIELD_licencia, this.licencia);

        Jobject.put(Configuracion.FIELD_prefUrlBase, this.prefUrlBase);
        Jobject.put(Configuracion.FIELD_prefTimeBase, this.prefTimeBase);
        Jobject.put(Configuracion.FIELD_prefUrlConfiguracion, this.prefUrlConfiguracion);
        Jobject.put(Configuracion.FIELD_prefUrlAcceso, this.prefUrlAcceso);
        Jobject.put(Configuracion.FIELD_prefUrlLogoff, this.prefUrlLogoff);
        Jobject.put(Configuracion.FIELD_prefUrlProducto, this.prefUrlProducto);
        Jobject.put(Configuracion.FIELD_prefUrlCategorias, this.prefUrlCategorias);
        Jobject.put(Configuracion.FIELD_prefUrlClientes, this.prefUrlClientes);
        Jobject.put(Configuracion.FIELD_prefUrlClientesUpdate, this.prefUrlClientesUpdate);
        Jobject.put(Configuracion.FIELD_prefUrlDocumentos, this.prefUrlDocumentos);
        Jobject.put(Configuracion.FIELD_prefUrlPedido, this.prefUrlPedido);
        Jobject.put(Configuracion.FIELD_prefUrlPedidoRecepcion, this.prefUrlPedidoRecepcion);
        Jobject.put(Configuracion.FIELD_prefUrlPedidoUpdate, this.prefUrlPedidoUpdate);
        Jobject.put(Configuracion.FIELD_prefUrlPago, this.prefUrlPago);
        Jobject.put(Configuracion.FIELD_prefUrlPagoRecepcion, this.prefUrlPagoRecepcion);
        Jobject.put(Configuracion.FIELD_prefUrlPagoUpdate, this.prefUrlPagoUpdate);

        Jobject.put(Configuracion.FIELD_prefProductoTime, this.prefProductoTime);
        Jobject.put(Configuracion.FIELD_prefCategoriasTime, this.prefCategoriasTime);
        Jobject.put(Configuracion.FIELD_prefClientesTime, this.prefClientesTime);
        Jobject.put(Configuracion.FIELD_prefDocumentosTime, this.prefDocumentosTime);
        Jobject.put(Configuracion.FIELD_prefUrlPedidoTime, this.prefUrlPedidoTime);
        Jobject.put(Configuracion.FIELD_prefUrlPagoTime, this.prefUrlPagoTime);
        Jobject.put(Configuracion.FIELD_prefTipoSincronizacion, this.prefTipoSincronizacion);
        Jobject.put(Configuracion.FIELD_prefTipoSincronizacionClientes, this.prefTipoSincronizacionClientes);
        Jobject.put(Configuracion.FIELD_prefTipoSincronizacionCategorias, this.prefTipoSincronizacionCategorias);
        Jobject.put(Configuracion.FIELD_prefTipoSincronizacionDocumentos, this.prefTipoSincronizacionDocumentos);
        Jobject.put(Configuracion.FIELD_prefTipoSincronizacionPedido, this.prefTipoSincronizacionPedido);
        Jobject.put(Configuracion.FIELD_prefTipoSincronizacionPedido, this.prefTipoSincronizacionPedido);
        Jobject.put(Configuracion.FIELD_prefTipoSincronizacionPago, this.prefTipoSincronizacionPago);
        Jobject.put(Configuracion.FIELD_prefUrlForgotPassword, this.prefUrlForgotPassword);
        Jobject.put(Configuracion.FIELD_prefUrlConfirmForgotPassword, this.prefUrlConfirmForgotPassword);
        Jobject.put(Configuracion.FIELD_prefUrlUpdatePassword, this.prefUrlUpdatePassword);

        // Writing happens only after every put succeeds. A JSONException in the puts leaves the
        // existing file untouched.
        writeToFile(Jobject.toString());
    }

    /**
     * Escribir el texto dado en el archivo config.json
     * @param data Contenido a guardar
     */
    private void writeToFile(String data) {
        try {
            // MODE_PRIVATE replaces the file's previous content rather than appending. The writer
            // and the reader in Import both use the platform default charset, so text round-trips
            // on the same device.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.json", Context.MODE_PRIVATE));
            outputStreamWriter.write("");
            outputStreamWriter.write(data);
            // close also flushes the buffered text to the file.
            outputStreamWriter.close();
        }
        catch (IOException e) {
            // The failure is only logged. Export returns normally, so its caller cannot tell that
            // nothing was saved.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Setear los valores de configuración obtenidos del servidor
     * @param Jobject Objeto json con la respuesta del servidor
     * {
     *  "data": {
     *  "status": null
     *  "sAcceso": {
     *      "prefUrlAcceso": "/acceso",
     *      "prefUrlLogoff": "/logoff"
     *   },
     *  "prefUrlBase": "http://203.0.113.10:52101/api",
     *  "prefUrlConfiguracion": "/configuracion",
     *  "prefTimeBase": "60000",
     *  "sDocumentos": {
     *      "prefUrlDocumentos": "/documentos",
     *      "prefDocumentosTime": "60000"
     *   },
     *  "sPedido": {
     *      "prefUrlPedido": "/pedidos/put",
     *      "prefUrlPedidoRecepcion": "/pedidos",
     *      "prefUrlPedidoUpdate": "/pedidos/put/change",
     *      "prefUrlPedidoTime": "60000"
     *  }
     *  "sClientes": {
     *      "prefUrlClientes": "/clientes",
     *      "prefClientesTime": "60000"
     *  },
     *  "sProductos": {
     *      "prefUrlProducto": "/productos",
     *      "prefProductoTime": "60000"
     *  },
     *  "sCategorias": {
     *      "prefUrlCategorias": "/categorias",
     *      "prefCategoriasTime": "60000"
     *  },
     *  "sPago": {
     *      "prefUrlPago": "/cobros/put",
     *      "prefUrlPagoRecepcion": "/cobros",
     *      "prefUrlPagoUpdate": "/cobros/put/change"
     *  },
     *  },
     *  "message": "OK. Archivo encontrado."
     * }
     */
    public void setDataServer(JSONObject Jobject) throws JSONException {
        // A response without "data" changes nothing, and no error is raised.
        if(Jobject.has("data")){
            JSONObject data = Jobject.getJSONObject("data");
            String aux;
            // The aux pattern picks the response value when present, otherwise a default. Here the
            // base defaults to "", so a response without it clears any earlier base.
            if(data.has("prefUrlBase")){
                aux = data.getString("prefUrlBase");
            }else{
                aux = "";
            }
            String prefUrlBase = aux;

            // Worked case: a response with no prefTimeBase stores "60000" as text.
            if(data.has("prefTimeBase")){
                aux = data.getString("prefTimeBase");
            }else{
                aux = "60000";
            }
            String prefTimeBase = aux;

            if(data.has("prefUrlConfiguracion")){
                aux = data.getString("prefUrlConfiguracion");
            }else{
                aux = "/configuracion";
            }
            String prefUrlConfiguracion = aux;

            String prefTipoSincronizacion;
            // Read from the top level of data, unlike the per-resource codes, which come from
            // nested objects.
            if(data.has("prefTipoSincronizacion")){
                prefTipoSincronizacion = data.getString("prefTipoSincronizacion");
            }else{
                prefTipoSincronizacion = "a";
            }

            // Both values are assigned in each branch of the sAcceso check below, which satisfies
            // Java's definite-assignment rule before the setters run.
            String prefUrlAcceso;
            String prefUrlLogoff;

            //Todos los valores por default
            String prefUrlProducto = "/productos";
            String prefUrlCategorias = "/categorias";
            String prefUrlClientes = "/clientes";
            String prefUrlClientesUpdate = "/clientes/update";
            String prefUrlDocumentos = "/documentos";
            String prefUrlPedido = "/pedidos/put";
            String prefUrlPedidoRecepcion = "/pedidos";
            String prefUrlPedidoUpdate = "/pedidos/put/change";
            String prefUrlPago = "/cobros/put";
            String prefUrlPagoRecepcion = "/cobros";
            String prefUrlPagoUpdate = "/cobros/put/change";

            //Links de olvido de contraseña
            String prefUrlForgotPassword = "/forgot";
            String prefUrlConfirmForgotPassword = "/forgot/confirm";
            String prefUrlUpdatePassword = "/profile/update_password";

            //Tiempo de cada request
            String prefProductoTime = "60000";
            String prefCategoriasTime = "60000";
            String prefClientesTime = "60000";
            String prefDocumentosTime = "60000";
            String prefPedidoTime = "60000";
            String prefPagoTime = "60000";

            //Tipo de que tipo se va la sincronización
            String prefTipoSincronizacionClientes = "a";

            String prefTipoSincronizacionDocumentos = "a";
            String prefTipoSincronizacionPedido = "a";
            String prefTipoSincronizacionPago = "a";
            // When sAcceso is present but lacks a key, the same defaults apply as when it is
            // missing: "/login" and "/logoff".
            if(data.has("sAcceso")){
                JSONObject sAcceso = data.getJSONObject("sAcceso");

                if(sAcceso.has("prefUrlAcceso")){
                    aux = sAcceso.getString("prefUrlAcceso");
                }else{
                    aux = "/login";
                }
                prefUrlAcceso = aux;

                if(sAcceso.has("prefUrlLogoff")){
                    aux = sAcceso.getString("prefUrlLogoff");
                }else{
                    aux = "/logoff";
                }
                prefUrlLogoff = aux;

                // Each optional key replaces its default only when present, so a partial sAcceso
                // keeps defaults for the rest.
                if(sAcceso.has("prefUrlForgotPassword")){
                    prefUrlForgotPassword = sAcceso.getString("prefUrlForgotPassword");
                }

                if(sAcceso.has("prefUrlConfirmForgotPassword")){
                    prefUrlConfirmForgotPassword = sAcceso.getString("prefUrlConfirmForgotPassword");
                }

                if(sAcceso.has("prefUrlUpdatePassword")){
                    prefUrlUpdatePassword = sAcceso.getString("prefUrlUpdatePassword");
                }
            }else{
                prefUrlAcceso = "/login";
                prefUrlLogoff = "/logoff";
            }

            // Each section is optional, and each key inside it is optional too. getJSONObject
            // throws JSONException if a section exists but is not an object.
            if(data.has("sProductos")){
                JSONObject sProductos = data.getJSONObject("sProductos");

                if(sProductos.has("prefUrlProducto")){
                    prefUrlProducto = sProductos.getString("prefUrlProducto");
                }
                if(sProductos.has("prefProductoTime")){
                    prefProductoTime = sProductos.getString("prefProductoTime");
                }
            }
            if(data.has("sCategorias")){
                JSONObject sCategorias = data.getJSONObject("sCategorias");

                if(sCategorias.has("prefUrlCategorias")){
                    prefUrlCategorias = sCategorias.getString("prefUrlCategorias");
                }
                if(sCategorias.has("prefCategoriasTime")){
                    prefCategoriasTime = sCategorias.getString("prefCategoriasTime");
                }
            }
            // The clients section is the only one here with an update path as well as a sync-type
            // code.
            if(data.has("sClientes")){
                JSONObject sClientes = data.getJSONObject("sClientes");

                if(sClientes.has("prefUrlClientes")){
                    prefUrlClientes = sClientes.getString("prefUrlClientes");
                }
                if(sClientes.has("prefUrlClientesUpdate")){
                    prefUrlClientesUpdate = sClientes.getString("prefUrlClientesUpdate");
                }
                if(sClientes.has("prefClientesTime")){
                    prefClientesTime = sClientes.getString("prefClientesTime");
                }
                if(sClientes.has("prefTipoSincronizacionClientes")){
                    prefTipoSincronizacionClientes = sClientes.getString("prefTipoSincronizacionClientes");
                }
            }
            if(data.has("sDocumentos")){
                JSONObject sDocumentos = data.getJSONObject("sDocumentos");

                if(sDocumentos.has("prefUrlDocumentos")){
                    prefUrlDocumentos = sDocumentos.getString("prefUrlDocumentos");
                }
                if(sDocumentos.has("prefDocumentosTime")){
                    prefDocumentosTime = sDocumentos.getString("prefDocumentosTime");
                }
                if(sDocumentos.has("prefTipoSincronizacionDocumentos")){
                    prefTipoSincronizacionDocumentos = sDocumentos.getString("prefTipoSincronizacionDocumentos");
                }
            }
            // The interval key inside sPedido is prefUrlPedidoTime, and its value is held in the
            // local prefPedidoTime until the setters run.
            if(data.has("sPedido")){
                JSONObject sPedido = data.getJSONObject("sPedido");

                if(sPedido.has("prefUrlPedido")){
                    prefUrlPedido = sPedido.getString("prefUrlPedido");
                }
                if(sPedido.has("prefUrlPedidoRecepcion")){
                    prefUrlPedidoRecepcion = sPedido.getString("prefUrlPedidoRecepcion");
                }
                if(sPedido.has("prefUrlPedidoUpdate")){
                    prefUrlPedidoUpdate = sPedido.getString("prefUrlPedidoUpdate");
                }
                if(sPedido.has("prefUrlPedidoTime")){
                    prefPedidoTime = sPedido.getString("prefUrlPedidoTime");
                }
                if(sPedido.has("prefTipoSincronizacionPedido")){
                    prefTipoSincronizacionPedido = sPedido.getString("prefTipoSincronizacionPedido");
                }
            }
            // The pago interval key is prefUrlPagoTime, the same name Export uses in the file. It
            // is held in the local prefPagoTime.
            if(data.has("sPago")){
                JSONObject sPago = data.getJSONObject("sPago");

                if(sPago.has("prefUrlPago")){
                    prefUrlPago = sPago.getString("prefUrlPago");
                }
                if(sPago.has("prefUrlPagoRecepcion")){
                    prefUrlPagoRecepcion = sPago.getString("prefUrlPagoRecepcion");
                }
                if(sPago.has("prefUrlPagoUpdate")){
                    prefUrlPagoUpdate = sPago.getString("prefUrlPagoUpdate");
                }
                if(sPago.has("prefUrlPagoTime")){
                    prefPagoTime = sPago.getString("prefUrlPagoTime");
                }
                if(sPago.has("prefTipoSincronizacionPago")){
                    prefTipoSincronizacionPago = sPago.getString("prefTipoSincronizacionPago");
                }
            }
            // All fields are assigned only after the whole response has been read. A JSONException
            // thrown while reading therefore leaves every field unchanged, instead of leaving some
            // updated and others not.
            this.setPrefUrlBase(prefUrlBase);
            this.setPrefTimeBase(prefTimeBase);
            this.setPrefUrlConfiguracion(prefUrlConfiguracion);
            this.setPrefUrlAcceso(prefUrlAcceso);
            this.setPrefUrlLogoff(prefUrlLogoff);
            this.setPrefUrlProducto(prefUrlProducto);
            this.setPrefUrlCategorias(prefUrlCategorias);
            this.setPrefUrlClientes(prefUrlClientes);
            this.setPrefUrlClientesUpdate(prefUrlClientesUpdate);
            this.setPrefUrlDocumentos(prefUrlDocumentos);
            this.setPrefUrlPedido(prefUrlPedido);
            this.setPrefUrlPedidoRecepcion(prefUrlPedidoRecepcion);
            this.setPrefUrlPedidoUpdate(prefUrlPedidoUpdate);
            this.setPrefUrlPago(prefUrlPago);
            this.setPrefUrlPagoRecepcion(prefUrlPagoRecepcion);
            this.setPrefUrlPagoUpdate(prefUrlPagoUpdate);
            this.setPrefProductoTime(prefProductoTime);
            this.setPrefCategoriasTime(prefCategoriasTime);
            this.setPrefClientesTime(prefClientesTime);
            this.setPrefDocumentosTime(prefDocumentosTime);
            this.setPrefUrlPedidoTime(prefPedidoTime);
            this.setPrefUrlPagoTime(prefPagoTime);
            this.setPrefTipoSincronizacion(prefTipoSincronizacion);
            this.setPrefTipoSincronizacionClientes(prefTipoSincronizacionClientes);
            // Fixed value, unlike the other per-resource codes; sCategorias is read only for its
            // path and interval.
            this.setPrefTipoSincronizacionCategorias("a");
            this.setPrefTipoSincronizacionDocumentos(prefTipoSincronizacionDocumentos);
            this.setPrefTipoSincronizacionPedido(prefTipoSincronizacionPedido);
            this.setPrefTipoSincronizacionPago(prefTipoSincronizacionPago);
            this.setPrefUrlForgotPassword(prefUrlForgotPassword);
            this.setPrefUrlConfirmForgotPassword(prefUrlConfirmForgotPassword);
            // Ends with memory updated only. Export must be called for these values to survive a
            // reload or a restart.
            this.setPrefUrlUpdatePassword(prefUrlUpdatePassword);
        }
    }

}
