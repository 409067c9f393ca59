/*
 * Home screen fragment that shows order, collection, client, product and category counts from
 * General.getDashBoard, and lets the user run a forced manual sync or start and stop the
 * background sync service. The start button opens the shared progress dialog and starts
 * SyncManualService. A broadcast receiver bound to General.syncIntentFilter reads the "MSG" extra:
 * "-CREATE-" and "-DESTROY-" relabel the stop button, while "-END-" reloads configuration, redraws
 * the counts on the UI thread and closes that dialog. onCreate creates the sync account before any
 * view exists, and the receiver lives from onActivityCreated to onDestroyView.
 */
package norverio.asoftventas.modulo.Portada;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.DashBoard;
import norverio.asoftventas.R;
import norverio.asoftventas.services.SyncManualService;
import norverio.asoftventas.services.SyncService;

import org.json.JSONException;

public class FragmentPortada extends BaseFragment {

    Button botonDetener;
    /**
     * Static, so the receiver dismisses whichever dialog the start button opened last, in any
     * instance; it is null until the first manual sync.
     */
    public static ProgressDialog pDialog;
    Context context;

    /**
     * Account returned by PortadaActivity.CreateSyncAccount in onCreate.
     */
    Account mAccount;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so sync messages that
     * arrive while the fragment is paused (e.g. screen off) still close the dialog.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no extras are ignored entirely.
            if((intent != null) && (intent.getExtras() != null)) {
                Bundle data = intent.getExtras();
                String message = "";
                // A missing or empty "MSG" is treated as "-END-", so a broadcast with only some
                // other extra, e.g. {"X": 1}, still refreshes the screen and closes the dialog.
                if(!TextUtils.isEmpty(data.getString("MSG"))) {
                    message = data.getString("MSG", "");
                } else {
                    message = "-END-";
                }

                // Service start and stop notices only relabel the stop button.
                if (message.equals("-CREATE-") || message.equals("-DESTROY-")) {
                    toogleStop();
                } else if (message.equals("-END-")) {
                    // Configuration is reloaded before the redraw is posted to the UI thread.
                    updateConfiguration();
                    // getActivity() returns null once the fragment is detached, so this call
                    // depends on the receiver being unregistered (onDestroyView) before that happens.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            updateScreen();
                        }
                    });
                    // The null check covers an "-END-" that arrives when the start button has
                    // never been pressed in this process.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            }
        }
    };

    public FragmentPortada() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The account is created each time the fragment is created; addAccountExplicitly returns
        // false without error when it already exists, so repeat calls still yield the same
        // Account.
        mAccount = PortadaActivity.CreateSyncAccount(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        return inflater.inflate(R.layout.fragment_portada, container, false);
    }


    /**
     * Labels the stop button from whether SyncService is running: running shows the stop text,
     * otherwise the start text. It needs botonDetener, which is only set in onActivityCreated when
     * a view exists.
     */
    private void toogleStop() {
        if (SyncService.isMyServiceRunning(getContext(), SyncService.class)) {
            botonDetener.setText(getString(R.string.boton_detener_sincronizacion));
        } else {
            botonDetener.setText(getString(R.string.boton_iniciar_sincronizacion));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a view no listeners are attached, but the receiver below is still registered.
        View view = this.getView();
        if (view != null) {
            Button botonIniciar = view.findViewById(R.id.botonIniciar);
            botonDetener = view.findViewById(R.id.botonDetener);

            botonIniciar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only one manual sync at a time; while SyncService reports it is running, the
                    // user gets an alert instead.
                    if (!SyncService.onIsRunning()) {

                        pDialog = new ProgressDialog(getActivity());
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
                        // Not cancelable, so the user cannot close it; only an "-END-" broadcast
                        // dismisses it.
                        pDialog.setCancelable(false);
                        pDialog.setMax(100);
                        pDialog.show();
                        Bundle settingsBundle = new Bundle();
                        // The flags are read by SyncManualService; "sync_broadcast" is set
                        // together with the dialog, which waits for the "-END-" broadcast.
                        settingsBundle.putBoolean("forzar_sync", true);
                        settingsBundle.putBoolean("sync_broadcast", true);

                        Intent svc = new Intent(getActivity(), SyncManualService.class);
                        svc.putExtras(settingsBundle);
                        getContext().startService(svc);
                    } else {
                        showAlert(getString(R.string.service_is_running));
                    }
                }
            });

            // Sets the initial label before any broadcast arrives.
            toogleStop();

            botonDetener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles SyncService and relabels at once; the "-CREATE-"/"-DESTROY-"
                    // broadcasts relabel it again when they arrive.
                    if (SyncService.isMyServiceRunning(getContext(), SyncService.class)) {
                        getContext().stopService(new Intent(getActivity(), SyncService.class));
                    } else {
                        getContext().startService(new Intent(getActivity(), SyncService.class));
                    }
                    toogleStop();
                }
            });
        }
        // Se registra con la vista y no en onResume, para que el -END- llegue aunque la pantalla esté en pausa
        context.registerReceiver(syncBroadcastReceiver, General.syncIntentFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        cambiarTitulo(getString(R.string.title_activity_portada));
        mostrarMenu(R.id.menu_item_home);
        // Counts are redrawn every time the fragment resumes, as well as after each "-END-"
        // broadcast.
        updateScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated on the same context, the activity
        // captured in onCreate.
        context.unregisterReceiver(syncBroadcastReceiver);
    }

    /**
     * Reads the dashboard once and copies each count into its TextView. It does nothing when there
     * is no view, and a JSONException is printed while the earlier texts stay as they were.
     */
    public void updateScreen() {
        View view = this.getView();
        if (view != null) {
            try {

                DashBoard dashboard = General.getDashBoard(context);

                TextView pedidos_enviados = view.findViewById(R.id.pedido_enviados);
                TextView pedidos_por_enviar = view.findViewById(R.id.pedido_por_enviar);
                TextView pedido_sincronizado = view.findViewById(R.id.pedido_sincronizado);

                pedidos_enviados.setText(dashboard.getPedidos().getEnviados());
                pedidos_por_enviar.setText(dashboard.getPedidos().getPorEnviar());
                pedido_sincronizado.setText(dashboard.getPedidos().getSincronizado());

                TextView cobros_enviados = view.findViewById(R.id.cobro_enviados);
                TextView cobros_por_enviar = view.findViewById(R.id.cobro_por_enviar);
                TextView cobro_sincronizado = view.findViewById(R.id.cobro_sincronizado);

                cobros_enviados.setText(dashboard.getCobros().getEnviados());
                cobros_por_enviar.setText(dashboard.getCobros().getPorEnviar());
                cobro_sincronizado.setText(dashboard.getCobros().getSincronizado());

                TextView clientes_registrados = view.findViewById(R.id.clientes_registrados);
                TextView clientes_sincronizado = view.findViewById(R.id.clientes_sincronizado);

                clientes_registrados.setText(dashboard.getClientes().getRegistrados());
                clientes_sincronizado.setText(dashboard.getClientes().getSincronizado());

                TextView productos_registrados = view.findViewById(R.id.productos_registrados);
                TextView productos_sincronizado = view.findViewById(R.id.productos_sincronizado);

                productos_registrados.setText(dashboard.getProductos().getRegistrados());
                productos_sincronizado.setText(dashboard.getProductos().getSincronizado());

                TextView categorias_registrados = view.findViewById(R.id.categorias_registrados);
                TextView categorias_sincronizado = view.findViewById(R.id.categorias_sincronizado);

                categorias_registrados.setText(dashboard.getCategorias().getRegistrados());
                categorias_sincronizado.setText(dashboard.getCategorias().getSincronizado());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
