/*
 * Part of the replacement of the app's backend, written for running and testing the app here
 * (not the real backend). Reads one request body the way the app's HttpClient writes it:
 *  - form bodies are URL-encoded: key=value parts joined with '&', split on the first '='
 *    of each part, key and value decoded as UTF-8 ("a+b%26" gives "a b&");
 *  - multipart/form-data (okhttp MultipartBody.FORM): text parts become fields, parts with a
 *    filename become files.
 * Repeated keys (products_id[] ...) keep every value in order.
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Peticion {

    /** One file part of a multipart body. */
    static final class Archivo {
        final String campo, nombre, tipo;
        final byte[] datos;

        Archivo(String campo, String nombre, String tipo, byte[] datos) {
            this.campo = campo;
            this.nombre = nombre;
            this.tipo = tipo;
            this.datos = datos;
        }
    }

    final String ruta;
    final String token;
    final Map<String, List<String>> campos = new LinkedHashMap<>();
    final List<Archivo> archivos = new ArrayList<>();

    Peticion(String ruta, String token, String contentType, byte[] cuerpo) {
        this.ruta = ruta;
        this.token = token;
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase().startsWith("multipart/")) {
            multipart(ct, cuerpo);
        } else {
            formulario(new String(cuerpo, StandardCharsets.UTF_8));
        }
    }

    /** First value of a field, or "" when it was not sent. */
    String get(String clave) {
        List<String> v = campos.get(clave);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    boolean tiene(String clave) { return campos.containsKey(clave); }

    List<String> todos(String clave) {
        List<String> v = campos.get(clave);
        return v == null ? new ArrayList<>() : v;
    }

    private void agregar(String clave, String valor) {
        campos.computeIfAbsent(clave, k -> new ArrayList<>()).add(valor);
    }

    private void formulario(String texto) {
        if (texto.isEmpty()) return;
        for (String parte : texto.split("&", -1)) {
            int eq = parte.indexOf('=');
            if (eq < 0) agregar(URLDecoder.decode(parte, StandardCharsets.UTF_8), "");
            else agregar(URLDecoder.decode(parte.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(parte.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void multipart(String contentType, byte[] cuerpo) {
        String limite = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) limite = p.substring(9).replace("\"", "");
        }
        if (limite == null) return;
        // ISO-8859-1 maps every byte to one char, so indexes in the text are byte offsets.
        String todo = new String(cuerpo, StandardCharsets.ISO_8859_1);
        String delim = "--" + limite;
        int pos = todo.indexOf(delim);
        while (pos >= 0) {
            int inicio = pos + delim.length();
            if (todo.startsWith("--", inicio)) break;              // closing delimiter
            inicio = todo.indexOf("\r\n", inicio) + 2;
            int fin = todo.indexOf("\r\n" + delim, inicio);
            if (fin < 0) break;
            parte(todo.substring(inicio, fin));
            pos = fin + 2;
        }
    }

    private void parte(String parte) {
        int sep = parte.indexOf("\r\n\r\n");
        String cabeceras = sep < 0 ? parte : parte.substring(0, sep);
        String contenido = sep < 0 ? "" : parte.substring(sep + 4);
        String nombre = null, archivo = null, tipo = "";
        for (String linea : cabeceras.split("\r\n")) {
            String l = linea.toLowerCase();
            if (l.startsWith("content-disposition:")) {
                nombre = atributo(linea, "name");
                archivo = atributo(linea, "filename");
            } else if (l.startsWith("content-type:")) {
                tipo = linea.substring(13).trim();
            }
        }
        if (nombre == null) return;
        byte[] bytes = contenido.getBytes(StandardCharsets.ISO_8859_1);
        nombre = new String(nombre.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        if (archivo != null) {
            archivo = new String(archivo.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            archivos.add(new Archivo(nombre, archivo, tipo, bytes));
        } else {
            agregar(nombre, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** Value of name="..." / filename="..." in a Content-Disposition line. */
    private static String atributo(String linea, String clave) {
        for (String p : linea.split(";")) {
            p = p.trim();
            if (p.startsWith(clave + "=")) {
                String v = p.substring(clave.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }
}
