/*
 * Runs the first-time setup screen, where the user either starts a forced sync through
 * SyncManualService or skips it, and then moves on to MainActivity. The start button shows the
 * progress container and disables both buttons. Progress comes back as ACTION_FINISHED_SYNC
 * broadcasts, which syncBroadcastReceiver hands to finalizar. finalizar shows each intermediate
 * message and closes the screen on the -END- message or on a skip. The isRunning flag is the
 * shared state: it is set when the sync starts, saved and restored with the instance state, and
 * turned back into button and progress visibility by resumeForm.
 */
package norverio.asoftventas.modulo.PrimeraConfiguracion;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.BaseActivity;
import norverio.asoftventas.MainActivity;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.modulo.help.FragmentHelp;
import norverio.asoftventas.services.SyncManualService;

import org.json.JSONException;

public class PrimeraConfiguracionActivity extends BaseActivity {
    Context context = this;
    LinearLayout container_progress;
    CheckBox noDescargarImagen;
    Account mAccount;

    private boolean isRunning;
    private String CHECK_IMG="CHECK_IMG";
    private String RUNNING="RUNNING";

    public static final String ACTION_FINISHED_SYNC = "norverio.asoftventas.ACTION_FINISHED_SYNC";
    private static IntentFilter syncIntentFilter = new IntentFilter(ACTION_FINISHED_SYNC);

    /**
     * Every ACTION_FINISHED_SYNC broadcast goes to finalizar, which decides from its MSG extra
     * whether the screen stays open or closes.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finalizar(intent);

        }
    };

    /*CUANDO INICIA LA ACTIVIDAD POR PRIMERA VEZ*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = PortadaActivity.CreateSyncAccount(PrimeraConfiguracionActivity.this);
        setContentView(R.layout.activity_primera_configuracion);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // GINGERBREAD is API 9, so from API 10 upward the main thread gets a thread policy that
        // permits everything, and StrictMode raises no complaint about disk or network work on it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Button botonIniciar = findViewById(R.id.botonIniciar);
        Button botonSaltar = findViewById(R.id.botonSaltar);
        container_progress =findViewById(R.id.container_progress);


        botonIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar contenedor de progreso
                container_progress.setVisibility(View.VISIBLE);

                // Both flags travel as intent extras to SyncManualService. The click does not wait
                // for the service; results reach this screen only through the broadcast receiver.
                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean("forzar_sync",true);
                settingsBundle.putBoolean("sync_broadcast",true);


                Intent intentSivc = new Intent(getApplicationContext(), SyncManualService.class);
                intentSivc.putExtras(settingsBundle);
                startService(intentSivc);

                // With both buttons disabled and isRunning set, the user can neither start a
                // second sync nor skip while one runs; resumeForm reapplies this after recreation.
                botonIniciar.setEnabled(false);
                botonSaltar.setEnabled(false);
                isRunning=true;

            }
        });
        botonSaltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null intent is how finalizar tells a user skip apart from a sync broadcast.
                finalizar(null);
            }
        });

        noDescargarImagen= findViewById(R.id.noDescargarImagen);
        // Registrado hasta onDestroy, asi el -END- enviado mientras la pantalla esta en pausa
        // tambien la cierra.
        registerReceiver(syncBroadcastReceiver, syncIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeForm shows the state kept in isRunning.
        resumeForm();
    }

    @Override
    protected void onDestroy()  {
        super.onDestroy();
        unregisterReceiver(syncBroadcastReceiver);
    }

    /**
     * Handles both a sync broadcast and the skip button. A broadcast whose MSG is any text other
     * than -END- only replaces the progress text and keeps the screen open. The -END- message, a
     * broadcast without MSG, or a null intent all reach the final step, which hides the progress,
     * opens MainActivity and finishes.
     */
    public void finalizar(Intent intent){
        boolean isFinal=true;
        //intent del broadcast
        if(intent!= null && intent.getExtras() != null && intent.getExtras().getString("MSG")!=null) {
            String result = intent.getExtras().getString("MSG");
            if(!result.equals("-END-")) {
                isFinal = false;
                ((TextView) findViewById(R.id.textProgress)).setText(result);
            }
        }

        // Only the skip path records the initial-sync preference as 1 in this method; a broadcast
        // ending never writes it here. A JSONException from Export is printed and the screen still
        // closes.
        if(intent==null) {   // si intent es null entonces es una interaccion del usuario
            try {
                Configuracion config = Configuracion.GetInstance(getBaseContext());
                config.setPrefSincronizacionInicial(1);
                config.Export();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(isFinal){
            container_progress.setVisibility(View.GONE);
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.primera_configuracion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            startActivity(FragmentHelp.newInstance("primera_configuracion",getApplicationContext()));
        }

        // Returns true for every item, not only for help.
        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(CHECK_IMG, noDescargarImagen.isChecked());
        outState.putBoolean(RUNNING, isRunning);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            // A missing key gives false, which leaves the form unlocked.
            isRunning=savedInstanceState.getBoolean(RUNNING,false);
            noDescargarImagen.setChecked(savedInstanceState.getBoolean(CHECK_IMG,false));
        }else{
            isRunning=false;
        }

        // onRestoreInstanceState runs before onResume, so resumeForm runs once more there with the
        // same value.
        resumeForm();
    }

    private void resumeForm(){
        container_progress.setVisibility(isRunning?View.VISIBLE:View.GONE);

        Button botonIniciar = findViewById(R.id.botonIniciar);
        Button botonSaltar = findViewById(R.id.botonSaltar);

        botonIniciar.setEnabled(!isRunning);
        botonSaltar.setEnabled(!isRunning);
    }
}
