/*
 * Chooses the first screen at launch from the stored licence. With no licence it opens
 * LicenciaActivity at once. Otherwise an AsyncTask posts the licence to the licence server off the
 * UI thread, and a 200 reply saves the licence and server data to configuration. onPostExecute
 * then opens the next screen and finishes the splash.
 */
package norverio.asoftventas.modulo.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.General;
import norverio.asoftventas.HttpClient;
import norverio.asoftventas.MainActivity;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.NameValuePair;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.licencia.LicenciaActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * This is set true before the background check starts, so it is true whenever onPostExecute
     * runs.
     */
    private boolean isLicense = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String licencia = "";

        try {
            licencia = Configuracion.GetInstance(SplashActivity.this).getLicencia();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.splash_activity);

        // getLicencia errors are only printed and leave licencia empty, which also sends the user
        // to LicenciaActivity.
        if(TextUtils.isEmpty(licencia)){
            startActivity(new Intent(getBaseContext(), LicenciaActivity.class));
            finish();
        }else{
            isLicense = true;
            new ListaAsincrona().execute();
        }

    }


    private class ListaAsincrona extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            return verificarLicencia();
        }

        @Override
        protected void onPostExecute(Boolean Status) {

            // A check that does not return 200 still opens MainActivity, because isLicense is
            // already true here.
            if(Status){
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            }else{
                if(isLicense){
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                }else{
                    startActivity(new Intent(getBaseContext(), LicenciaActivity.class));
                }
            }

            // finish removes the splash, so Back does not return to it.
            finish();
        }

    }

    private boolean verificarLicencia(){
        boolean statusRealizado = false;

        String licencia = "";

        try {
            licencia = Configuracion.GetInstance(SplashActivity.this).getLicencia();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //extras
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("licencia", licencia));

        //send extras
        JSONObject resultado = HttpClient.SendHttpPost(General.URL_LICENCIA, nameValuePairs);

        // Only an integer response of 200 marks success. A missing key, a non-integer value or any
        // other code returns false without touching configuration.
        if (resultado.has("response")) {
            try {
                int statusResponse = resultado.getInt("response");

                if (statusResponse == 200){
                    statusRealizado = true;

                    Configuracion config = Configuracion.GetInstance(this);
                    config.setLicencia(licencia);
                    config.setDataServer(resultado);
                    config.Export();

                    statusRealizado = true;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return statusRealizado;

    }

}
