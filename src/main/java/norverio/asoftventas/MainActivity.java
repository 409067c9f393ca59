/*
 * Decides which screen opens at launch. It reads the stored user token and the initial-sync flag
 * from Configuracion, then opens login when there is no token, first-time setup when the sync flag
 * is 0, or the main screen otherwise, and finishes itself in every case.
 */
package norverio.asoftventas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.modulo.Login.LoginActivity;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.modulo.PrimeraConfiguracion.PrimeraConfiguracionActivity;

import org.json.JSONException;

public class MainActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These defaults stay in place if reading the configuration throws JSONException, so that
        // failure falls through to the login screen.
        String token = "";
        int sync = 0;
        try {
            Configuracion configuracion = Configuracion.GetInstance(MainActivity.this, true);
            token = configuracion.getPrefUsuarioToken();
            sync = configuracion.getPrefSincronizacionInicial();

        } catch (JSONException e) {
            e.printStackTrace(); }

        // SI NO HAY TOKEN, mostrar login
        if (TextUtils.isEmpty(token)){
            startActivity(new Intent(this, LoginActivity.class));
        }
        // SINO, SI HAY TOKEN, PERO ESTA PENDIENTE la sincronizacion inicial, mostrar primera configuracion
        else if (sync == 0) {
            startActivity(new Intent(this, PrimeraConfiguracionActivity.class));
        }
        else{
            Intent portada = new Intent(this, PortadaActivity.class);
            // The main screen is always opened with an "opcion" extra of -1 from this path.
            portada.putExtra("opcion", -1);
            startActivity(portada);
        }
        // Finishing removes this routing activity from the back stack, so pressing back on the
        // opened screen does not return here.
        this.finish();
    }
}
