/*
 * Runs one sync pass on the IntentService worker thread, choosing which data groups to sync from
 * boolean extras on the start intent. onHandleIntent resets the flags, reads the extras, then
 * drives a BaseSync through the selected steps in a fixed order. Every status text passes through
 * the shared mensaje field and goes out as a broadcast on the ACTION_FINISHED_SYNC action under
 * the MSG extra. When the intent has no extras nothing runs and no broadcast is sent; otherwise a
 * final "-END-" message always follows the steps.
 */
package norverio.asoftventas.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.PublisProgress;

import org.json.JSONException;

// IntentService permite ejecutar una tarea en una hebra de fondo
public class SyncManualService extends IntentService {

    /**
     * Application context, assigned at the start of each sync pass and used for string lookups in
     * the steps.
     */
    protected Context context;
    /**
     * Last status text; both BaseSync's callback and the steps below write it before
     * publishProgress sends it.
     */
    protected String mensaje="";
    protected boolean force_sync=false;
    protected boolean
            sync_all=true,
            sync_producto=false,
            sync_categorias=false,
            sync_clientes=false,
            sync_documentos=false,
            sync_pedidos=false,
            sync_cobros=false,
            sync_broadcast=false;


    public SyncManualService() {
        super("SyncManualService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            ContentResolver cr = getContentResolver();
            // The flags are reset on every intent because the same service instance can handle
            // several queued intents. sync_broadcast is the one flag left out, so it keeps an
            // earlier intent's value when this intent lacks the key.
            sync_all=true;
            force_sync=false;
            sync_producto=false;
            sync_categorias=false;
            sync_clientes=false;
            sync_documentos=false;
            sync_pedidos=false;
            sync_cobros=false;
            Bundle b = intent.getExtras();
            if(b != null){
                // Checking for null tells an absent key from an explicit false, so absent keys
                // keep the defaults above. For example, an intent with only
                // forzar_sync_clientes=true still syncs everything because sync_all stays true;
                // the caller must also pass forzar_sync_todos=false to sync clients alone.
                if (b.get("forzar_sync_todos") != null){
                    sync_all=b.getBoolean("forzar_sync_todos");
                }
                if (b.get("forzar_sync") != null){
                    force_sync=b.getBoolean("forzar_sync");
                }
                if (b.get("forzar_sync_productos") != null){
                    sync_producto=b.getBoolean("forzar_sync_productos");
                }
                if (b.get("forzar_sync_categorias") != null){
                    sync_categorias=b.getBoolean("forzar_sync_categorias");
                }
                if (b.get("forzar_sync_clientes") != null){
                    sync_clientes=b.getBoolean("forzar_sync_clientes");
                }
                if (b.get("forzar_sync_documentos") != null){
                    sync_documentos=b.getBoolean("forzar_sync_documentos");
                }
                if (b.get("forzar_sync_pedidos") != null){
                    sync_pedidos=b.getBoolean("forzar_sync_pedidos");
                }
                if (b.get("forzar_sync_cobros") != null){
                    sync_cobros=b.getBoolean("forzar_sync_cobros");
                }
                if (b.get("sync_broadcast") != null){
                    sync_broadcast=b.getBoolean("sync_broadcast");
                }

                try {
                    context=getApplicationContext();

                    // BaseSync's own progress messages go through this callback into mensaje and
                    // out as broadcasts; null is passed as the thread argument to each sincronizar
                    // call.
                    BaseSync Bs=new BaseSync(context, force_sync, sync_broadcast, new PublisProgress() {
                        @Override
                        public void OnpublishProgress(String msg) {
                            mensaje=msg;
                            publishProgress();
                        }
                    });

                    if(sync_all || sync_producto) Bs.sincronizarProductos(cr,null);
                    if(sync_all || sync_categorias) Bs.sincronizarCategorias(cr,null);
                    // Clients are sent first, publishing the text enviarClientes returns, and only
                    // then received.
                    if(sync_all || sync_clientes){
                        mensaje=context.getString(R.string.recibiendo_clientes);
                        publishProgress();
                        mensaje=Bs.enviarClientes();
                        publishProgress();
                        Bs.sincronizarClientes(cr,null);
                    }
                    if(sync_all || sync_documentos) Bs.sincronizarDocumentos(cr,null);
                    if(sync_all || sync_pedidos){
                        mensaje=context.getString(R.string.sincronizando_pedidos);
                        publishProgress();
                        mensaje=Bs.enviarPedido();
                        publishProgress();
                        mensaje=context.getString(R.string.recibiendo_pedidos);
                        publishProgress();
                        mensaje=Bs.recibirPedido();
                        publishProgress();
                    }
                    if(sync_all || sync_cobros){
                        mensaje=context.getString(R.string.sincronizando_cobros);
                        publishProgress();
                        mensaje=Bs.enviarCobro();
                        publishProgress();
                        mensaje=Bs.recibirCobro();
                        publishProgress();
                    }
                    // Configuration is only fetched on a full sync, never for a selective one.
                    if(sync_all){

                        mensaje=Bs.recibirConfiguracion();
                        publishProgress();
                    }

                } catch (JSONException | RemoteException e) {
                    // A JSON or remote failure skips the remaining steps, but the block below
                    // still runs and sends "-END-".
                    e.printStackTrace();
                }
                try {
                    // Only a full sync marks the initial synchronization as done; a failed Export
                    // is logged and the end broadcast still goes out.
                    if(sync_all) {
                        Configuracion conf = Configuracion.GetInstance(getApplicationContext());
                        conf.setPrefSincronizacionInicial(1);
                        try {
                            conf.Export();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intento= new Intent("norverio.asoftventas.ACTION_FINISHED_SYNC");
                    intento.putExtra("MSG", "-END-");
                    getApplicationContext().sendBroadcast(intento);
                }catch (Exception err){
                    // Any other failure here is logged only in debug builds, and in that case the
                    // "-END-" broadcast may not be sent.
                    if(General.debug) Log.e(General.LOGTAG, err.getMessage());
                }
            }
        }
    }
    public void publishProgress(){
        notificar(mensaje);
    }

    /**
     * Receivers tell the lifecycle markers such as "-END-" apart from progress text by the MSG
     * value alone, since both use the same action.
     */
    protected void notificar(String msg){
        // Enviamos el broadcast
        Intent intent = new Intent("norverio.asoftventas.ACTION_FINISHED_SYNC");
        intent.putExtra("MSG", msg);

        getApplicationContext().sendBroadcast(intent);
    }
}
