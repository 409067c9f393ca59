package norverio.asoftventas.modulo.licencia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.General;
import norverio.asoftventas.HttpClient;
import norverio.asoftventas.MainActivity;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.NameValuePair;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.help.FragmentHelp;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates a license typed as four parts, then opens MainActivity. Submitting joins the parts
 * and, only if they total 16 characters, swaps the form for a progress view and starts a
 * background task. The task posts the dash-joined license to the activation URL. On a 200 response
 * carrying data, it stores the license and the server response in Configuracion and exports them.
 * On the main thread the form then returns, and success starts MainActivity and finishes this
 * screen, while failure shows a toast. The demo link fills fixed parts and submits, and the
 * register link opens ActivityRegisterWebView.
 */
public class LicenciaActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.progressBar)
    public View progressView;

    @BindView(R.id.form)
    public View formView;

    /*region variables de enlace*/
    @BindView(R.id.txtLicenciaUno)
    public EditText txtLicenciaUno;
    @BindView(R.id.txtLicenciaDos)
    public EditText txtLicenciaDos;
    @BindView(R.id.txtLicenciaTres)
    public EditText txtLicenciaTres;
    @BindView(R.id.txtLicenciaCuatro)
    public EditText txtLicenciaCuatro;
    @BindView(R.id.btnSent)
    public AppCompatButton btnSent;
    @BindView(R.id.linkRegister)
    public TextView linkRegister;
    @BindView(R.id.linkDemo)
    public TextView linkDemo;
    /*endregion */

    /*region Ciclo de vida*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licencia_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        btnSent.setOnClickListener(this);
        linkRegister.setOnClickListener(this);
        linkDemo.setOnClickListener(this);
    }

    /**
     * Shows either the spinner or the form, never both, so no second submit can be tapped while a
     * request runs.
     */
    private void showProgress(final boolean mostrar) {
        progressView.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        formView.setVisibility(mostrar ? View.GONE : View.VISIBLE);
    }
    /*endregion */

    /*region Metodos heredados */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSent:
                sent();
                break;
            case R.id.linkRegister:
                startActivity(ActivityRegisterWebView.newInstance(this.getApplicationContext()));
                break;
            case R.id.linkDemo:
                // Splitting on dashes yields exactly four parts, one per field, so the indexes
                // below cannot overflow.
                String atmp[] = "1111-2222-3333-4444".split("-");
                txtLicenciaUno.setText(atmp[0]);
                txtLicenciaDos.setText(atmp[1]);
                txtLicenciaTres.setText(atmp[2]);
                txtLicenciaCuatro.setText(atmp[3]);
                // Goes through the same length check and request as the send button.
                sent();
                break;
        }

    }
    /*endregion */

    private void sent () {
        // Only the combined length is checked, not each part: parts of 4, 4, 4 and 4 characters
        // pass, as do 6, 2, 4 and 4. A total of 15 does nothing and shows no message.
        String licencia = txtLicenciaUno.getText().toString() + txtLicenciaDos.getText().toString()+
                txtLicenciaTres.getText().toString()+txtLicenciaCuatro.getText().toString();
        if (!TextUtils.isEmpty(licencia) && licencia.length() == 16) {
            showProgress(true);
            (new ListaAsincrona()).execute();
        }
    }

    private boolean sentLicencia() {
        // Unlike the 16-character check in sent(), the value sent and stored keeps dashes between
        // parts, for example "AAAA-BBBB-CCCC-DDDD".
        String licencia = txtLicenciaUno.getText().toString()+"-"+
                txtLicenciaDos.getText().toString()+"-"+
                txtLicenciaTres.getText().toString()+"-"+txtLicenciaCuatro.getText().toString();
        ArrayList<NameValuePair> parametro = new ArrayList<>();
        parametro.add(new BasicNameValuePair("licencia", licencia));
        // Blocking network call, which is why this runs only inside ListaAsincrona.doInBackground.
        JSONObject jsonObject = HttpClient.SendHttpPost(General.URL_LICENCIA_ACTIVAR, parametro);
        boolean result = false;
        // Success needs three things: a "response" key, a value of 200, and a "data" key. Any
        // other reply leaves result false.
        if (jsonObject.has("response")) {
            try {
                if (jsonObject.getInt("response") == 200) {
                    if (jsonObject.has("data")) {
                        result = true;
                        // The whole server reply, not just "data", is handed to setDataServer and
                        // persisted with the license.
                        Configuracion cfg = Configuracion.GetInstance(this);
                        cfg.setLicencia(licencia);
                        cfg.setDataServer(jsonObject);
                        cfg.Export();
                        result = true;
                    }
                }
            } catch (JSONException e) {
                // A non-integer "response" lands here and the method reports failure.
                e.printStackTrace();
            }
        }

        return result;
    }

    /*region Menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.licencia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            // The "clientes" key is passed to the help screen no matter which screen is current.
            startActivity(FragmentHelp.newInstance("clientes", getApplicationContext()));
        }
        // Returns true for every item, so no item falls through to the default handling.
        return true;
    }
    /*endregion */

    private class ListaAsincrona extends AsyncTask <Object, Object, Boolean> {


        /**
         * Inner class, so it calls the activity's methods directly and keeps the activity
         * referenced while it runs.
         */
        @Override
        protected Boolean doInBackground(Object... objects) {
           // Runs on a worker thread; the field reads and the HTTP post inside sentLicencia happen
           // off the UI thread.
           return sentLicencia();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so views can be touched here; the form comes
            // back before either outcome.
            showProgress(false);
            if (result) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                // Finishing removes the license screen, so back from MainActivity does not return
                // here.
                finish();
            }else {
                Toast.makeText(getBaseContext(), R.string.mensaje_error_licencia, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
