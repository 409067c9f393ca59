/*
 * Stand-in of the licence server, for tests only; it is not the real licence server. It listens
 * on 127.0.0.1 and refuses every request at every path, including the licence check
 * (/public/api/licencia) and the activation (/public/api/licencia/activar): no key passes.
 * Nothing in the app points here; tests set General.URL_LICENCIA = getUrlLicencia() and
 * General.URL_LICENCIA_ACTIVAR = getUrlLicenciaActivar().
 *
 * SplashActivity / BaseSync / LicenciaActivity take a reply as valid only when getInt("response")
 * is 200 (activation also needs "data"). This answers {"response":403,"mensaje":...,"message":...}
 * without "data", which all three read as a refusal (BaseSync: "licence invalid").
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Licencias implements AutoCloseable {

    public static final String MENSAJE = "Licencia no válida o no registrada";

    private final HttpServer server;
    private final List<String> recibidas = new ArrayList<>();

    public Licencias(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (recibidas) {
                recibidas.add(ex.getRequestURI().getPath() + " " + cuerpo);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("response", 403);
            json.put("mensaje", MENSAJE);
            json.put("message", MENSAJE);
            byte[] salida = Json.write(json).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(403, salida.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(salida);
            }
        });
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getUrlLicencia() { return "http://127.0.0.1:" + getPort() + "/public/api/licencia"; }

    public String getUrlLicenciaActivar() { return getUrlLicencia() + "/activar"; }

    /** Requests seen so far, as "<path> <raw body>", e.g. "/public/api/licencia licencia=1111-2222-3333-4444". */
    public List<String> recibidas() {
        synchronized (recibidas) {
            return new ArrayList<>(recibidas);
        }
    }

    public void detener() { server.stop(0); }

    @Override
    public void close() { detener(); }

    public static void main(String[] args) throws IOException {
        Licencias l = new Licencias(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Licencias (siempre rechaza) en " + l.getUrlLicencia() + " y " + l.getUrlLicenciaActivar());
    }
}
