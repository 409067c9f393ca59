package norverio.asoftventas;

/**
 * Par clave/valor de los parámetros enviados por HttpClient. El valor es un String, un Double o,
 * en los envíos multipart, un File.
 */
public class BasicNameValuePair extends NameValuePair {

    private String key;
    private Object value;

    public BasicNameValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
