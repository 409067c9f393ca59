package norverio.asoftventas.interfaces;

import android.content.Context;

import norverio.asoftventas.Modelos.Configuracion;

import org.json.JSONException;

public class BasePresenterImpl {

    protected Context context;

    /**
     * Returns null when the configuration cannot be parsed, so callers must check for null.
     */
    protected Configuracion getPreference(){

        try{
            return Configuracion.GetInstance(context);
        } catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }

}
