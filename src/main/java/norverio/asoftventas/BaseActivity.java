/*
 * Base activity that loads the shared Configuracion on create and offers snackbar messages colored
 * by type and an action-bar back arrow with a title. getCFG reloads the field from
 * Configuracion.GetInstance; on a JSONException it keeps the previous value, which is null before
 * the first successful load.
 */
package norverio.asoftventas;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import norverio.asoftventas.Modelos.Configuracion;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;

public class BaseActivity extends AppCompatActivity {

    protected Configuracion configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getCFG();
    }

    public Configuracion getCFG() {
        try {
            configuration = Configuracion.GetInstance( this );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configuration;
    }

    public void message(View v, String msg, int action) {

        Snackbar snackbar = Snackbar.make(v, msg, Snackbar.LENGTH_SHORT);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        // The action parameter is reused to hold a color resource id: 1 (alert) gives blue, 3
        // (error) red, 2 (warning) yellow, and any other value, including TYPE_MESSAGE_SUCCESS,
        // gives green.
        switch (action) {
            case Constanst.TYPE_MESSAGE_ALERT:
                action = R.color.message_blue;
                break;
            case Constanst.TYPE_MESSAGE_ERROR:
                action = R.color.message_red;
                break;
            case Constanst.TYPE_MESSAGE_WARNING:
                action = R.color.message_yellow;
                break;
            default:
                action = R.color.message_green;
                break;
        }

        layout.setBackgroundColor(ContextCompat.getColor(v.getContext(), action));

        snackbar.show();
    }

    public void addBack(boolean mostrar, String titulo) {

        ActionBar actionBar = getSupportActionBar();

        // If there is no action bar, for example with a theme that has none, nothing changes.
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(mostrar);
            actionBar.setDefaultDisplayHomeAsUpEnabled(mostrar);
            actionBar.setTitle(titulo);
        }
    }
}
