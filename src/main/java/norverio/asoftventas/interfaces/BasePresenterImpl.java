/*
 * Shared helpers for presenters: loading the stored configuration through the protected context,
 * and parsing a server reply with Gson.
 */
package norverio.asoftventas.interfaces;

import android.content.Context;

import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.json.JsonGeneral;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;

public class BasePresenterImpl {

    /**
     * Must be set by the subclass before getPreference is called, since it is handed straight to
     * Configuracion.GetInstance.
     */
    protected Context context;

    protected Configuracion getPreference(){

        try{
            return Configuracion.GetInstance(context);
        } catch (JSONException e){
            e.printStackTrace();
        }

        // Reached when loading the configuration throws JSONException, so callers must check for
        // null.
        return null;
    }

    /**
     * The server's reply read as JsonGeneral; null when it is not JSON (an error page, say).
     */
    protected JsonGeneral leerRespuesta(String response){

        try{
            return new Gson().fromJson(response, JsonGeneral.class);
        } catch (JsonSyntaxException e){
            // Only JsonSyntaxException is caught; its stack trace is printed and the method falls
            // through to return null.
            e.printStackTrace();
        }

        return null;
    }

}
