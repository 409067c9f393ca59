/*
 * Replacement of the app's backend, written for running and testing the app here; it is not
 * the real backend, which cannot be had. It serves every path the app calls (defaults of
 * Configuracion.setDataServer) on 127.0.0.1, starts from seed.json and keeps its state in memory.
 *
 * Wire rules taken from the app (HttpClient, General, LoginActivity, the forgot/profile presenters):
 *  - bodies are URL-encoded key=value&... or multipart/form-data (/cobros/put);
 *  - replies are {"response": int, "mensaje": text, "message": text, "data": ...}; the app reads
 *    only "response" in the body (never the HTTP status), the HTTP status just mirrors it;
 *  - the token travels in the header "authorization-asoftventas", except for the two acks and
 *    /profile/update_password, which send it as the form field "LfId"; a token this server did
 *    not give out (or gave out before expirarTokens()) answers 401.
 *
 * Start: javac -d /tmp/b stubs/backend/*.java && java -cp /tmp/b backend.Backend 8080 [8081]
 * (the second port also starts the licence stand-in, see Licencias).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend implements AutoCloseable {

    public static final String HEADER_TOKEN = "authorization-asoftventas";

    private static final Set<String> RUTAS = Set.of("/login", "/logoff", "/forgot", "/forgot/confirm",
            "/profile/update_password", "/categorias", "/productos", "/clientes", "/clientes/update",
            "/documentos", "/configuracion", "/pedidos/put", "/pedidos", "/pedidos/put/change",
            "/cobros/put", "/cobros", "/cobros/put/change");

    /** Status ids the app sends in orders_status (Pedido.ESTADO_PENDIENTE_ID) and their text. */
    private static final Map<String, String> ESTADOS = Map.of("2", "Pendiente");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final List<Map<String, Object>> usuarios, categorias, productos, clientes, documentos, pedidos, cobros;
    private final Map<String, Object> configuracion;
    private final List<Map<String, Object>> acuses = new ArrayList<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();   // token -> usuario
    private final Map<String, String> codigos = new HashMap<>();               // usuario -> código
    private final Map<Integer, List<byte[]>> fotos = new HashMap<>();          // cobro id -> fotos
    private String ultimoCodigo;
    private int siguientePedido, siguienteCobro, logins;
    private boolean log;

    private static final class Respuesta {
        final int codigo;
        final String mensaje;
        final Object data;

        Respuesta(int codigo, String mensaje, Object data) {
            this.codigo = codigo;
            this.mensaje = mensaje;
            this.data = data;
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default seed.json. */
    public Backend(int port) throws IOException {
        this(port, null);
    }

    /** Same, with the seed read from the given file (null = look for the default one). */
    @SuppressWarnings("unchecked")
    public Backend(int port, Path seedFile) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(leerSeed(seedFile));
        usuarios = lista(seed, "usuarios");
        categorias = lista(seed, "categorias");
        productos = lista(seed, "productos");
        clientes = lista(seed, "clientes");
        documentos = lista(seed, "documentos");
        pedidos = lista(seed, "pedidos");
        cobros = lista(seed, "cobros");
        configuracion = (Map<String, Object>) seed.get("configuracion");
        siguientePedido = 1 + pedidos.stream().mapToInt(p -> entero(p.get("orders_id"))).max().orElse(900);
        siguienteCobro = 1 + cobros.stream().mapToInt(c -> entero(c.get("id"))).max().orElse(500);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> lista(Map<String, Object> seed, String clave) {
        Object v = seed.get(clave);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    /** -Dbackend.seed=FILE, else backend/seed.json on the classpath, else stubs/backend/seed.json. */
    private static String leerSeed(Path seedFile) throws IOException {
        if (seedFile == null && System.getProperty("backend.seed") != null) {
            seedFile = Paths.get(System.getProperty("backend.seed"));
        }
        if (seedFile == null) {
            try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            for (String p : new String[]{"stubs/backend/seed.json", "backend/seed.json", "seed.json"}) {
                if (Files.exists(Paths.get(p))) { seedFile = Paths.get(p); break; }
            }
            if (seedFile == null) throw new IOException("seed.json no encontrado (use -Dbackend.seed=...)");
        }
        return Files.readString(seedFile, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ HTTP

    private void atender(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            Peticion p = new Peticion(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst(HEADER_TOKEN),
                    ex.getRequestHeaders().getFirst("Content-Type"), cuerpo);
            synchronized (this) {
                r = responder(p);
            }
        } catch (IllegalArgumentException e) {          // also NumberFormatException, bad JSON
            r = new Respuesta(400, "Datos inválidos: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            r = new Respuesta(500, "Error interno: " + e, null);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("response", r.codigo);
        json.put("mensaje", r.mensaje);
        json.put("message", r.mensaje);
        if (r.data != null) json.put("data", r.data);
        byte[] salida = Json.write(json).getBytes(StandardCharsets.UTF_8);
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.codigo);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.codigo, salida.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(salida);
        }
    }

    private Respuesta responder(Peticion p) {
        if (!RUTAS.contains(p.ruta)) return new Respuesta(404, "Ruta no encontrada: " + p.ruta, null);
        switch (p.ruta) {
            case "/login": return login(p);
            case "/logoff":
                tokens.remove(p.token);
                return new Respuesta(200, "Sesión cerrada", null);
            case "/forgot": return olvido(p);
            case "/forgot/confirm": return confirmarOlvido(p);
            case "/profile/update_password": return cambiarClave(p);
            case "/pedidos/put/change": return acuse(p, pedidos, "orders_id");
            case "/cobros/put/change": return acuse(p, cobros, "id");
        }
        Map<String, Object> usuario = p.token == null ? null : tokens.get(p.token);
        if (usuario == null) return sinSesion();
        int vendedor = entero(usuario.get("vendors_id"));
        switch (p.ruta) {
            case "/categorias": return listado("Categorías", Json.copy(categorias));
            case "/productos": return listado("Productos", Json.copy(productos));
            case "/clientes": return listado("Clientes", clientesDe(vendedor));
            case "/clientes/update": return actualizarCliente(p, vendedor);
            case "/documentos": return listado("Documentos", documentosDe(vendedor, p));
            case "/configuracion": return new Respuesta(200, "Configuración", Json.copy(configuracion));
            case "/pedidos/put": return guardarPedido(p, vendedor);
            case "/pedidos": return listado("Pedidos", pedidosPorEntregar(vendedor));
            case "/cobros/put": return guardarCobro(p, vendedor);
            default: return listado("Cobros", cobrosPorEntregar(vendedor));   // "/cobros"
        }
    }

    private static Respuesta sinSesion() {
        return new Respuesta(401, "Sesión no válida o expirada, inicie sesión de nuevo", null);
    }

    private static Respuesta listado(String que, List<Map<String, Object>> lista) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lista", lista);
        return new Respuesta(200, que + ": " + lista.size(), data);
    }

    // ------------------------------------------------------------------ acceso

    private Map<String, Object> usuario(String nombre) {
        for (Map<String, Object> u : usuarios) if (u.get("usuario").equals(nombre)) return u;
        return null;
    }

    private Respuesta login(Peticion p) {
        Map<String, Object> u = usuario(p.get("usuario"));
        if (u == null || !u.get("clave").equals(p.get("clave")) || !u.get("tipo").equals(p.get("tipo"))) {
            return new Respuesta(403, "Usuario, clave o tipo de usuario incorrectos", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        logins++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sessionid", token);
        data.put("api-linkfuve", token);
        data.put("vendors_id", String.valueOf(u.get("vendors_id")));
        data.put("vendors_name", u.get("vendors_name"));
        data.put("vendors_a2", u.get("vendors_a2"));
        data.put("vendors_email_address", u.get("vendors_email_address"));
        return new Respuesta(200, "Bienvenido, " + u.get("vendors_name"), data);
    }

    private Respuesta olvido(Peticion p) {
        Map<String, Object> u = usuario(p.get("usuario"));
        if (u == null) return new Respuesta(404, "El usuario no existe", null);
        ultimoCodigo = String.format("%06d", random.nextInt(1_000_000));
        codigos.put(p.get("usuario"), ultimoCodigo);
        return new Respuesta(200, "Se envió un código de verificación a " + u.get("vendors_email_address"), null);
    }

    private Respuesta confirmarOlvido(Peticion p) {
        Map<String, Object> u = usuario(p.get("usuario"));
        String codigo = codigos.get(p.get("usuario"));
        if (u == null || codigo == null || !codigo.equals(p.get("code"))) {
            return new Respuesta(403, "El código de verificación no es válido", null);
        }
        if (p.get("clave").isEmpty()) return new Respuesta(400, "La clave no puede estar vacía", null);
        u.put("clave", p.get("clave"));
        codigos.remove(p.get("usuario"));
        return new Respuesta(200, "Su clave fue cambiada", null);
    }

    private Respuesta cambiarClave(Peticion p) {
        Map<String, Object> u = tokens.get(p.get("LfId"));
        if (u == null) return sinSesion();
        if (p.get("clave").isEmpty()) return new Respuesta(400, "La clave no puede estar vacía", null);
        u.put("clave", p.get("clave"));
        return new Respuesta(200, "Su clave fue cambiada", null);
    }

    /** Acks: LfId=<token>&<clave>=<server id>&campos=<field>&<field>=<value>. */
    private Respuesta acuse(Peticion p, List<Map<String, Object>> lista, String clave) {
        Map<String, Object> u = tokens.get(p.get("LfId"));
        if (u == null) return sinSesion();
        int vendedor = entero(u.get("vendors_id"));
        Map<String, Object> registro = null;
        for (Map<String, Object> r : lista) {
            if (String.valueOf(r.get(clave)).equals(p.get(clave)) && entero(r.get("vendedor")) == vendedor) registro = r;
        }
        if (registro == null) return new Respuesta(404, "Registro no encontrado: " + p.get(clave), null);
        for (String campo : p.get("campos").split(",")) {
            if (campo.isEmpty()) continue;
            String valor = p.get(campo);
            registro.put(campo, valor.matches("-?\\d+") ? Integer.parseInt(valor) : valor);
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("ruta", p.ruta);
            a.put(clave, p.get(clave));
            a.put("campo", campo);
            a.put("valor", valor);
            a.put("vendedor", vendedor);
            acuses.add(a);
        }
        return new Respuesta(200, "Registro actualizado", null);
    }

    // ------------------------------------------------------------------ clientes y documentos

    private Map<String, Object> cliente(int id, int vendedor) {
        for (Map<String, Object> c : clientes) {
            if (entero(c.get("id")) == id && entero(c.get("vendedor")) == vendedor) return c;
        }
        return null;
    }

    private List<Map<String, Object>> clientesDe(int vendedor) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : clientes) {
            if (entero(c.get("vendedor")) != vendedor) continue;
            Map<String, Object> copia = Json.copy(c);
            copia.remove("vendedor");
            l.add(copia);
        }
        return l;
    }

    private Respuesta actualizarCliente(Peticion p, int vendedor) {
        Map<String, Object> c = cliente(entero(p.get("id")), vendedor);
        if (c == null) return new Respuesta(404, "Cliente no encontrado: " + p.get("id"), null);
        double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
        c.put("lat", lat);
        c.put("lng", lng);
        return new Respuesta(200, "Ubicación del cliente actualizada", null);
    }

    /** The app sends no vendor here (only the token); "cliente" narrows to one client if sent. */
    private List<Map<String, Object>> documentosDe(int vendedor, Peticion p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> d : documentos) {
            int cli = entero(d.get("cliente"));
            if (cliente(cli, vendedor) == null) continue;
            if (p.tiene("cliente") && cli != entero(p.get("cliente"))) continue;
            l.add(Json.copy(d));
        }
        return l;
    }

    // ------------------------------------------------------------------ pedidos

    private static final String[] DIRECCION = {"name", "company", "street_address", "suburb", "city",
            "postcode", "state", "country", "telephone", "fax", "email_address"};

    private Respuesta guardarPedido(Peticion p, int vendedor) {
        int idApp = entero(p.get("orders_id"));
        int idCliente = entero(p.get("customers_id"));
        if (cliente(idCliente, vendedor) == null) return new Respuesta(404, "Cliente no encontrado: " + idCliente, null);
        List<String> ids = p.todos("products_id[]");
        String[] columnas = {"products_model[]", "products_name[]", "products_price[]", "products_tax[]",
                "final_price[]", "products_quantity[]"};
        for (String c : columnas) {
            if (p.todos(c).size() != ids.size()) return new Respuesta(400, "Líneas del pedido incompletas: " + c, null);
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> it = new LinkedHashMap<>();
            it.put("products_id", entero(ids.get(i)));
            it.put("products_model", p.todos("products_model[]").get(i));
            it.put("products_name", p.todos("products_name[]").get(i));
            it.put("products_price", Double.parseDouble(p.todos("products_price[]").get(i)));
            it.put("products_tax", Double.parseDouble(p.todos("products_tax[]").get(i)));
            it.put("final_price", Double.parseDouble(p.todos("final_price[]").get(i)));
            it.put("products_quantity", entero(p.todos("products_quantity[]").get(i)));
            items.add(it);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orders_id", 0);
        o.put("id_app", idApp);
        o.put("vendedor", vendedor);
        o.put("sync", 0);              // sent by the device itself: nothing to hand back to it
        o.put("tipo", p.get("tipo"));
        o.put("date_purchased", p.get("date_purchased"));
        o.put("orders_status", ESTADOS.getOrDefault(p.get("orders_status"), p.get("orders_status")));
        o.put("tipo_orden", p.get("tipo_orden"));
        o.put("customers_id", idCliente);
        o.put("customers_name", p.get("customers_name"));
        o.put("customers_email_address", p.get("customers_email_address"));
        for (String pre : new String[]{"delivery_", "billing_"}) {
            for (String c : DIRECCION) o.put(pre + c, p.get(pre + c));
        }
        o.put("vendedor_id", p.get("vendedor_id"));
        o.put("lat", p.tiene("lat") ? Double.parseDouble(p.get("lat")) : 0.0);
        o.put("lng", p.tiene("lng") ? Double.parseDouble(p.get("lng")) : 0.0);
        o.put("items", items);
        o.put("subtotal", p.tiene("sub-total") ? Double.parseDouble(p.get("sub-total")) : 0.0);
        o.put("impuesto", p.tiene("impuesto") ? Double.parseDouble(p.get("impuesto")) : 0.0);
        o.put("total", p.tiene("total") ? Double.parseDouble(p.get("total")) : 0.0);

        Map<String, Object> previo = yaEnviado(pedidos, vendedor, idApp);
        if (previo != null) {          // the same order sent again: keep one copy, stock already taken
            o.put("orders_id", previo.get("orders_id"));
            previo.clear();
            previo.putAll(o);
        } else {
            o.put("orders_id", siguientePedido++);
            pedidos.add(o);
            if (existencia()) descontarExistencia(items);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orders_id", o.get("orders_id"));
        data.put("id_app", idApp);
        return new Respuesta(200, "Pedido recibido con el número " + o.get("orders_id"), data);
    }

    @SuppressWarnings("unchecked")
    private boolean existencia() {
        Object inv = configuracion.get("inventario");
        return inv instanceof Map && Boolean.TRUE.equals(((Map<String, Object>) inv).get("existencia"));
    }

    @SuppressWarnings("unchecked")
    private void descontarExistencia(List<Object> items) {
        for (Object x : items) {
            Map<String, Object> it = (Map<String, Object>) x;
            for (Map<String, Object> pr : productos) {
                if (entero(pr.get("id")) == entero(it.get("products_id"))) {
                    pr.put("cantidad", Math.max(0, entero(pr.get("cantidad")) - entero(it.get("products_quantity"))));
                }
            }
        }
    }

    /** The vendor's orders not yet acknowledged (sync != 0), in the shape General.RecibirPedido reads. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> pedidosPorEntregar(int vendedor) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : pedidos) {
            if (entero(o.get("vendedor")) != vendedor || entero(o.get("sync")) == 0) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id_app", entero(o.get("id_app")));
            r.put("orders_id", String.valueOf(o.get("orders_id")));
            r.put("customers_id", entero(o.get("customers_id")));
            r.put("customers_name", o.get("customers_name"));
            r.put("customers_email_address", o.get("customers_email_address"));
            for (String pre : new String[]{"delivery_", "billing_"}) {
                for (String c : DIRECCION) r.put(pre + c, o.get(pre + c));
            }
            r.put("orders_status", o.get("orders_status"));
            r.put("date_purchased", o.get("date_purchased"));
            r.put("order_vendedor", vendedor);
            r.put("subtotal", String.valueOf(numero(o.get("subtotal"))));
            r.put("total", String.valueOf(numero(o.get("total"))));
            r.put("impuesto", String.valueOf(numero(o.get("impuesto"))));
            r.put("tipo", o.get("tipo_orden"));
            List<Object> items = new ArrayList<>();
            for (Object x : (List<Object>) o.get("items")) {
                Map<String, Object> it = (Map<String, Object>) x, s = new LinkedHashMap<>();
                s.put("products_id", entero(it.get("products_id")));
                s.put("products_model", it.get("products_model"));
                s.put("products_name", it.get("products_name"));
                s.put("products_price", numero(it.get("products_price")));
                s.put("products_quantity", entero(it.get("products_quantity")));
                items.add(s);
            }
            r.put("items", items);
            l.add(r);
        }
        return l;
    }

    // ------------------------------------------------------------------ cobros

    private Respuesta guardarCobro(Peticion p, int vendedor) {
        int idApp = entero(p.get("id_app"));
        int idCliente = entero(p.get("cliente"));
        if (cliente(idCliente, vendedor) == null) return new Respuesta(404, "Cliente no encontrado: " + idCliente, null);
        Object items = p.get("items").trim().isEmpty() ? new ArrayList<>() : Json.parse(p.get("items"));
        if (!(items instanceof List)) return new Respuesta(400, "items debe ser una lista JSON", null);
        List<Object[]> abonos = new ArrayList<>();          // {documento, monto}, checked before any change
        for (Object x : (List<?>) items) {
            if (!(x instanceof Map)) return new Respuesta(400, "items debe tener objetos {documento, monto}", null);
            Map<?, ?> it = (Map<?, ?>) x;
            abonos.add(new Object[]{String.valueOf(it.get("documento")), numero(it.get("monto"))});
        }
        List<byte[]> archivos = new ArrayList<>();
        List<Object> nombres = new ArrayList<>();
        for (Peticion.Archivo a : p.archivos) {
            archivos.add(a.datos);
            nombres.add(a.nombre);
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", 0);
        c.put("id_app", idApp);
        c.put("vendedor", vendedor);
        c.put("vendedor_enviado", p.get("vendedor"));
        c.put("tipo", p.get("tipo"));
        c.put("cliente", idCliente);
        c.put("tipo_pago", p.get("tipo_pago"));
        c.put("banco", p.get("banco"));
        c.put("referencia", p.get("referencia"));
        c.put("monto", numero(p.get("monto")));
        c.put("fecha", p.get("fecha"));
        c.put("items", items);
        c.put("fotos", archivos.size());
        c.put("fotos_nombres", nombres);
        c.put("enviado", 1);           // held by the server; handed back by /cobros until acknowledged

        Map<String, Object> previo = yaEnviado(cobros, vendedor, idApp);
        if (previo != null) {          // the same cobro sent again: keep one copy, balances already paid
            c.put("id", previo.get("id"));
            previo.clear();
            previo.putAll(c);
        } else {
            c.put("id", siguienteCobro++);
            cobros.add(c);
            for (Object[] a : abonos) abonar(idCliente, (String) a[0], (Double) a[1]);
        }
        fotos.put(entero(c.get("id")), archivos);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", c.get("id"));
        data.put("id_app", idApp);
        return new Respuesta(200, "Cobro recibido con el número " + c.get("id") + " (" + archivos.size() + " fotos)", data);
    }

    /** Lowers the document's balance by the amount paid; a paid-off document is no longer overdue. */
    private void abonar(int idCliente, String numero, double monto) {
        for (Map<String, Object> d : documentos) {
            if (d.get("numero").equals(numero) && entero(d.get("cliente")) == idCliente) {
                double saldo = Math.max(0, Math.round((numero(d.get("saldo")) - monto) * 10000) / 10000.0);
                d.put("saldo", saldo);
                if (saldo == 0) d.put("vencida", 0);
            }
        }
    }

    /** The vendor's cobros not yet acknowledged (enviado != 0), in the shape General.RecibirCobro reads. */
    private List<Map<String, Object>> cobrosPorEntregar(int vendedor) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : cobros) {
            if (entero(c.get("vendedor")) != vendedor || entero(c.get("enviado")) == 0) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            for (String k : new String[]{"id", "id_app", "cliente", "tipo_pago", "banco", "referencia", "monto", "fecha", "enviado"}) {
                r.put(k, c.get(k));
            }
            l.add(r);
        }
        return l;
    }

    // ------------------------------------------------------------------ helpers

    private static int entero(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        return Integer.parseInt(String.valueOf(o).trim());
    }

    private static double numero(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        return Double.parseDouble(String.valueOf(o).trim());
    }

    private static Map<String, Object> buscar(List<Map<String, Object>> l, String clave, Object valor) {
        for (Map<String, Object> m : l) if (String.valueOf(m.get(clave)).equals(String.valueOf(valor))) return Json.copy(m);
        return null;
    }

    /** The order or cobro this vendor already sent under this device id (the held map itself), or null. */
    private static Map<String, Object> yaEnviado(List<Map<String, Object>> l, int vendedor, int idApp) {
        for (Map<String, Object> m : l) if (entero(m.get("vendedor")) == vendedor && entero(m.get("id_app")) == idApp) return m;
        return null;
    }

    // ------------------------------------------------------------------ for tests (copies)

    public int getPort() { return server.getAddress().getPort(); }

    /** What the app's prefUrlBase should be: http://127.0.0.1:port (paths start with '/'). */
    public String getUrlBase() { return "http://127.0.0.1:" + getPort(); }

    /** Forgets every token given out, so the next call with one answers 401. */
    public synchronized void expirarTokens() { tokens.clear(); }

    /** How many successful /login calls were answered (interactive and automatic re-login). */
    public synchronized int logins() { return logins; }

    /** The last code /forgot gave out (what the e-mail would have delivered), or null. */
    public synchronized String ultimoCodigo() { return ultimoCodigo; }

    /** The user's current password (after /forgot/confirm or /profile/update_password). */
    public synchronized String clave(String usuario) {
        Map<String, Object> u = usuario(usuario);
        return u == null ? null : (String) u.get("clave");
    }

    /** Every order held: the seeded one plus those from /pedidos/put (server id "orders_id", device id "id_app", "vendedor", "sync", addresses, "items", "subtotal", "impuesto", "total", ...). */
    public synchronized List<Map<String, Object>> pedidos() { return Json.copy(pedidos); }

    /** Every cobro held: "id", "id_app", "vendedor", "cliente", "tipo_pago", "banco", "referencia", "monto", "fecha", "items", "fotos" (count), "fotos_nombres", "enviado". */
    public synchronized List<Map<String, Object>> cobros() { return Json.copy(cobros); }

    /** The photo files received with cobro id (server id), in order. */
    public synchronized List<byte[]> fotos(int idCobro) { return new ArrayList<>(fotos.getOrDefault(idCobro, List.of())); }

    /** Acks received at /pedidos/put/change and /cobros/put/change: {ruta, orders_id|id, campo, valor, vendedor}. */
    public synchronized List<Map<String, Object>> acuses() { return Json.copy(acuses); }

    /** A client as held (with "lat"/"lng" once /clientes/update stored them), or null. */
    public synchronized Map<String, Object> cliente(int id) { return buscar(clientes, "id", id); }

    /** {lat, lng} of a client, or null when it has none. */
    public synchronized double[] posicion(int idCliente) {
        Map<String, Object> c = buscar(clientes, "id", idCliente);
        return c == null || !c.containsKey("lat") ? null : new double[]{numero(c.get("lat")), numero(c.get("lng"))};
    }

    public synchronized Map<String, Object> documento(String numero) { return buscar(documentos, "numero", numero); }

    public synchronized Map<String, Object> producto(int id) { return buscar(productos, "id", id); }

    public synchronized Map<String, Object> configuracion() { return Json.copy(configuracion); }

    /** Changes one key of what /configuracion answers (e.g. "limites" to a Map), for tests. */
    public synchronized void setConfiguracion(String clave, Object valor) { configuracion.put(clave, valor); }

    public void detener() { server.stop(0); }

    @Override
    public void close() { detener(); }

    public static void main(String[] args) throws IOException {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        b.log = true;
        System.out.println("Backend (sustituto para pruebas) en " + b.getUrlBase());
        if (args.length > 1) {
            Licencias l = new Licencias(Integer.parseInt(args[1]));
            System.out.println("Licencias (siempre rechaza) en " + l.getUrlLicencia() + " y " + l.getUrlLicenciaActivar());
        }
    }
}
