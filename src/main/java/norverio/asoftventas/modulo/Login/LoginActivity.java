package norverio.asoftventas.modulo.Login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.BaseActivity;
import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.HttpClient;
import norverio.asoftventas.MainActivity;
import norverio.asoftventas.NameValuePair;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.forgot.ForgotPasswordActivity;
import norverio.asoftventas.modulo.help.FragmentHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interfaz de apertura del app
 * Establece las preferencias de uso del aplicativo
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{

    // Para generar la comunicación con el servidor
    public static ProgressDialog pDialog;  // muestra mensaje en pantalla, cuadro de dialogo de progreso

    AppCompatEditText login;
    AppCompatEditText  clave;
    Spinner tipoUsuario;
    AppCompatButton btnLogin;
    AppCompatButton btnCancel;
    String[] tipoUserValues;

    final Context context = this;
    final Handler handle = new Handler();

    String error = ""; // Mensaje mostrado al usuario tras el intento de acceso

    String prefUrlAcceso = "";
    String prefUrlBase = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        PreferenceManager.setDefaultValues(context, R.xml.configuracion,false);
        prefUrlBase = configuration.getPrefUrlBase();

        // Recoge el valor de los control, formulario
        login = findViewById(R.id.campoLogin);
        clave = findViewById(R.id.campoClave);
        tipoUsuario = findViewById(R.id.tipoUsuario);
        btnLogin = findViewById(R.id.login);
        btnCancel = findViewById(R.id.cancel);
        final TextView linkForgotPassword = findViewById(R.id.link_forgot_password);
        btnLogin.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        tipoUserValues = getResources().getStringArray(R.array.tipoUserValues);

        login.setOnFocusChangeListener(this);
        clave.setOnFocusChangeListener(this);

        linkForgotPassword.setOnClickListener(this);
        tipoUsuario.setSelection(1 );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_help:
                startActivity(FragmentHelp.newInstance("clientes",getApplicationContext()));
                break;
            case R.id.action_exit:
                finish();
                break;
        }

        return true;
    }

    protected  void login( ){

        Thread thread = new Thread(){
            public void run() {
                String sessionId = "";
                String vendors_id = "",  vendors_name = "",  vendors_a2 ="", vendors_emailautdress = "";
                // Parámetros de acceso enviados al servidor
                List<NameValuePair> parametros = new ArrayList<>();
                parametros.add(new BasicNameValuePair("usuario",login.getText().toString()));
                parametros.add(new BasicNameValuePair("clave",clave.getText().toString()));
                parametros.add(new BasicNameValuePair("tipo",tipoUserValues[tipoUsuario.getSelectedItemPosition()]));

                prefUrlAcceso = configuration.getPrefUrlAcceso();
                JSONObject json = HttpClient.SendHttpPost(prefUrlBase + prefUrlAcceso, parametros);

                //Lectura de la respuesta obtenida del servidor
                //datos recuperados en objeto json jSon
                if (json != null) {
                    Integer status = 0;
                    try {
                        status = (Integer) json.get("response");
                        error = (String) json.get("mensaje");

                        if (json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            sessionId = data.getString("sessionid");
                            vendors_id = data.getString("vendors_id");
                            vendors_name = data.getString("vendors_name");
                            vendors_a2 = data.getString("vendors_a2");
                            vendors_emailautdress = data.getString("vendors_email_address");
                        }
                    } catch (JSONException e) {
                        // Una respuesta incompleta no inicia sesion aunque traiga 200
                        status = 0;
                        error = e.toString();
                    }

                    //Si la respuesta es exitosa se cierra la presente ventana y se llama a la siguiente
                    if (status == 200) {                                                // si la respuesta es correcta

                        Intent intent = new Intent(context, MainActivity.class);        // Main Activity Menu Principal

                        // Recoge los datos del usuario que ingreso
                        configuration.setPrefUsuario(login.getText().toString());
                        configuration.setPrefUsuarioClave(clave.getText().toString());
                        configuration.setPrefTipoUser(tipoUserValues[tipoUsuario.getSelectedItemPosition()]);
                        configuration.setPrefUsuarioToken(sessionId);
                        configuration.setPrefCodVendedor(vendors_id);
                        configuration.setPrefNameVendedor(vendors_name);
                        configuration.setPrefA2Vendedor(vendors_a2);
                        configuration.setPrefEmailAddressVendedor(vendors_emailautdress);

                        try {
                            configuration.Export();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        startActivity(intent);                                          // Realiza el llamado a la clase declarada
                        LoginActivity.this.finish();                                    // Finaliza la activiad luego ed realizar el request o alojarse en una nueva intent.
                    }

                } else {
                    error = getResources().getString(R.string.error_conexion);
                }

                pDialog.dismiss();
                handle.post(proceso);
            }
        };


        thread.start();
    }



    //Método proceso utilizado por thread para ejecutar el mensaje de error encontrado.
    final Runnable proceso = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
        }
    };

    /**************************************************************************************************************/

    //Proceso de verificación de autenticidad.
    public void enviar(){
        boolean cancel = false;

        //Verificación de datos ingresados de login
        if (login.getText().toString().equals("")) { //Si el campo de usuario se encuentra vacio, error
            login.setError(getResources().getString(R.string.ingresar_usuario));
            cancel = true;
        }else{
            login.setError(null);
        }
        if (clave.getText().toString().equals("")) { //Si el campo de clave se encuentra vacio, error
            clave.setError(getResources().getString(R.string.ingresar_clave));
            cancel = true;
        }else{
            clave.setError(null);
        }

        //Verificar variable cancel para saber si quedaron errores.
        if(cancel==false){
            iniciarLogin();
        }
    }

    //Método de inicialización del proceso de login
    public void iniciarLogin(){
        //Mensaje de actividad en proceso en la pantalla usuario
        pDialog = new ProgressDialog( this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(true);
        pDialog.setMax(100);
        pDialog.show();

        //Función login enviada por hilo declarado
        login();
    }

    //Método de cancelación para limpiar los datos ingresados en el proceso.
    public void cancelar() {
        login.setText("");
        login.setError(null);
        clave.setText("");
        clave.setError(null);
        login.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int iId = v.getId();
        switch (iId){
            case R.id.login:
                enviar();
                break;
            case R.id.cancel:
                cancelar();

                break;
            case R.id.link_forgot_password:
                Intent intentForget = new Intent(this,ForgotPasswordActivity.class);
                startActivity(intentForget);
                break;
        }
    }

    //Se determina el event en el cual se encuentra el edit text del login y clave donde se indica error

    @Override
    public void onFocusChange(View v,boolean hasFocus ){
        int iId = v.getId();
        switch (iId){
            case R.id.campoLogin:
                if(!TextUtils.isEmpty(login.getError())){
                    if(hasFocus) //Si obtiene el foco.
                        login.setError(null);
                }
                break;
            case R.id.campoClave:
                if(!TextUtils.isEmpty(clave.getError())){
                    if(hasFocus) //Si obtiene el foco.
                        clave.setError(null);
                }
                break;
            default:
                break;
        }
    }
}
