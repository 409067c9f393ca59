/*
 * Sends POST requests through one shared OkHttpClient and returns the response as a JSONObject or
 * as raw text. Form posts go through formulario, which URL-encodes each pair; multipart posts send
 * File values as file parts and all other values as text. Overloads that take a key send it in the
 * authorization-asoftventas header. Calls block on execute, so they must run off the main thread,
 * and the Send* wrappers catch IOException and JSON errors and return an empty object or an empty
 * string instead.
 */
package norverio.asoftventas;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "HttpClient";
    /**
     * Every body from doPostRequest is sent as a form.
     */
    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * One client shared by every call, so connections and threads are pooled; it is public and
     * mutable, so replacing it affects all later requests.
     */
    public static OkHttpClient client = new OkHttpClient();

    public static String doPostRequest(String url, String form) throws IOException {
        // The body is sent as given; SendHttpPost and SendHttpPostString encode keys and values.
        RequestBody body = RequestBody.create(form, FORM_URLENCODED);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // execute blocks until the reply arrives; a non-2xx status is not treated as an error, and
        // its body text is returned as is.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Same as the overload above, plus the key sent in the authorization-asoftventas header.
     */
    public static String doPostRequest(String key, String url, String form) throws IOException {
        RequestBody body = RequestBody.create(form, FORM_URLENCODED);
        Request request = new Request.Builder()
                .url(url)
                .addHeader( "authorization-asoftventas", key )
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Every pair must be a BasicNameValuePair, and values that are not a File are cast to String,
     * so a Double value throws ClassCastException.
     */
    public static String doPostFileRequest(String key, String url, List<NameValuePair> args) throws IOException {

        MultipartBody.Builder mps = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (NameValuePair p : args) {

            BasicNameValuePair obj = (BasicNameValuePair) p;

            if (obj.getValue() instanceof File) {
                final File file = (File) obj.getValue();
                // The part's content type comes from the file extension through getMimeType.
                mps.addFormDataPart(obj.getKey(), file.getName(), RequestBody.create(file, MediaType.parse(getMimeType(file))));
            } else {
                mps.addFormDataPart(obj.getKey(), (String) obj.getValue());
            }
        }

        MultipartBody multipartBody = mps.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("authorization-asoftventas", key)
                .post(multipartBody)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts the pairs as a form (see formulario).
     */
    public static JSONObject SendHttpPost(String URL, List<NameValuePair> nameValuePairs) {

        String strResult = "";

        try {
            // Only the URL is logged; the body holds passwords and tokens.
            Log.e(TAG, URL);
            strResult = HttpClient.doPostRequest(URL, formulario(nameValuePairs));

        } catch (IOException e) {

            if (!TextUtils.isEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
        }

        // Logs the full response text, which is empty when the request failed.
        Log.e(TAG, "Mensaje: " + strResult);

        //parse json data
        JSONObject json = new JSONObject();

        // An empty or non-JSON reply leaves the empty JSONObject, so a failed request and an empty
        // reply both return {}.
        if (!TextUtils.isEmpty(strResult)) {
            try {

                json = new JSONObject(strResult);

            } catch (JSONException e) {

                if (!TextUtils.isEmpty(e.getMessage()))
                    Log.e(TAG, e.getMessage());
            }
        }

        return json;
    }

    /**
     * Same as the overload above, but sends controlKey as the authorization header.
     */
    public static JSONObject SendHttpPost(String controlKey, String URL, List<NameValuePair> nameValuePairs) {

        String strResult = "";

        try {
            Log.e(TAG, URL);
            strResult = HttpClient.doPostRequest(controlKey, URL, formulario(nameValuePairs));

        } catch (IOException e) {

            if (!TextUtils.isEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
        }

        Log.e(TAG, "Mensaje: " + strResult);

        //parse json data
        JSONObject json = new JSONObject();

        if (!TextUtils.isEmpty(strResult)) {
            try {

                json = new JSONObject(strResult);

            } catch (JSONException e) {

                if (!TextUtils.isEmpty(e.getMessage()))
                    Log.e(TAG, e.getMessage());
            }
        }

        return json;
    }

    /**
     * Joins pairs as key=value with & between them, each key and value URL-encoded (UTF-8), so a
     * value holding &, = or + reaches the server as typed.
     */
    private static String formulario(List<NameValuePair> nameValuePairs) {

        final StringBuilder output = new StringBuilder();

        int indice = 0;

        for (NameValuePair p : nameValuePairs) {

            BasicNameValuePair obj = (BasicNameValuePair) p;
            output.append(codificar(obj.getKey()));
            output.append("=");
            output.append(codificar(obj.getValue()));

            // The separator goes only between pairs. Example: a=1 and b=x&y give a=1&b=x%26y, with
            // no trailing &.
            if( indice < nameValuePairs.size() - 1 ) {
                output.append( "&" );
            }

            indice++;
        }

        return output.toString();
    }

    /**
     * URL-encodes a form key or value in UTF-8; a Double or null goes as its text.
     */
    private static String codificar(Object texto) {
        try {
            // URLEncoder turns a space into + and é into %C3%A9.
            return URLEncoder.encode(String.valueOf(texto), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM must always support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String getMimeType(File file) {

        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        if (type == null) {
            type = "*/*";
        }

        return type;
    }

    /**
     * Multipart version of SendHttpPost; unlike the form wrappers, it does not log the URL before
     * sending.
     */
    public static JSONObject SendHttpPostFile(String controlKey, String URL, List<NameValuePair> nameValuePairs) {

        String strResult = "";

        try {
            strResult = HttpClient.doPostFileRequest(controlKey, URL, nameValuePairs);

        } catch (IOException e) {

            if (!TextUtils.isEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
        }

        Log.e(TAG, "Mensaje: " + strResult);

        //parse json data
        JSONObject json = new JSONObject();

        if (!TextUtils.isEmpty(strResult)) {
            try {

                json = new JSONObject(strResult);

            } catch (JSONException e) {

                if (!TextUtils.isEmpty(e.getMessage()))
                    Log.e(TAG, e.getMessage());
            }
        }

        return json;
    }

    /**
     * Returns the raw response text, or "" when the request throws.
     */
    public static String SendHttpPostString(String URL, List<NameValuePair> nameValuePairs) {

        String strResult = "";

        try {
            Log.e(TAG, URL);
            strResult = HttpClient.doPostRequest(URL, formulario(nameValuePairs));

        } catch (IOException e) {

            if (!TextUtils.isEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
        }

        Log.e(TAG, "Mensaje: " + strResult);

        return strResult;
    }
}
