/*
 * Long-running started service that repeats a sync pass on a fresh worker thread and reports each
 * step in one status notification. onStartCommand starts the chain once. Each pass checks the
 * license through BaseSync, runs the same steps as the manual service with an interruption check
 * before each one, shows a finished notification, and posts the next sync() to a main-thread
 * handler after a configured delay. The static instance and isRunning let other code query state,
 * and the "-CREATE-" and "-DESTROY-" broadcasts mark the lifecycle. onDestroy interrupts the
 * current worker and drops pending posts, which ends the chain.
 */
package norverio.asoftventas.services;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import norverio.asoftventas.General;
import norverio.asoftventas.MainActivity;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.PublisProgress;

import org.json.JSONException;

public class SyncService extends Service {
    private static final String TAG = "SyncService";
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service object is
     * alive.
     */
    private static SyncService instance = null;
    Bundle extras = null;
    Thread backgroundThread;
    /**
     * True only while a pass's thread body runs; it is false again between passes while the next
     * one waits on the handler.
     */
    boolean isRunning=false;
    /**
     * Bound to the main looper so delayed posts outlive the worker thread that made them.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    protected Context context;

    protected String mensaje="";

    public static boolean isInstanceCreated() {
        return instance != null;
    }//met. isInstanceCreated

    /**
     * True only during an active pass; a live service waiting for its next pass reports false.
     */
    public static boolean onIsRunning() {
        return isInstanceCreated() && instance.isRunning;
    }//met. onIsRunning

    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");
        instance = this;

        // Enviamos el broadcast
        Intent intent = new Intent("norverio.asoftventas.ACTION_FINISHED_SYNC");
        intent.putExtra("MSG", "-CREATE-");
        getApplicationContext().sendBroadcast(intent);
    }//met. onCreate

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Earlier extras are kept when the system restarts the service with a null intent.
        if(intent!= null && intent.getExtras()!= null){
            extras=intent.getExtras();
        }
        // context must be set before sync() runs, since the worker and notificar both use it.
        context=getApplicationContext();

        Log.i(TAG, "Service onStartCommand");
        // Solo el primer inicio arranca la cadena; cada pase programa el siguiente.
        if(backgroundThread==null) sync();

        // START_STICKY has the system recreate the service after killing it. The new instance has
        // no backgroundThread, so the chain starts again.
        return Service.START_STICKY;
    }//met. onStartCommand

    /**
     * Every call starts a new thread and overwrites backgroundThread; onStartCommand calls it only
     * on the first start and each pass posts the next call, so one chain runs and onDestroy
     * interrupts its current thread.
     */
    public void sync(){
        backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning=true;

                ContentResolver cr = getContentResolver();

                try {
                    BaseSync Bs=new BaseSync(getApplicationContext(), true, false,new PublisProgress() {
                        @Override
                        public void OnpublishProgress(String msg) {
                            mensaje=msg;
                            publishProgress();
                        }
                    });
                    boolean permitir=false;
                    // A pass that is already interrupted skips the check, so permitir stays false
                    // and no sync step runs.
                    if(!backgroundThread.isInterrupted()) permitir=Bs.verificarLicencia();

                    if(permitir) {
                        // isInterrupted only reads the flag without clearing it, so once onDestroy
                        // interrupts the thread, every later check here fails and the remaining
                        // steps are skipped.
                        if(!backgroundThread.isInterrupted()) Bs.sincronizarProductos(cr,backgroundThread);
                        if(!backgroundThread.isInterrupted()) Bs.sincronizarCategorias(cr,backgroundThread);
                        if(!backgroundThread.isInterrupted()) {
                            mensaje=context.getString(R.string.recibiendo_clientes);
                            publishProgress();
                            mensaje=Bs.enviarClientes();
                            publishProgress();
                            Bs.sincronizarClientes(cr,backgroundThread);
                        }
                        if(!backgroundThread.isInterrupted()) Bs.sincronizarDocumentos(cr,backgroundThread);
                        if(!backgroundThread.isInterrupted()) {
                            mensaje=context.getString(R.string.sincronizando_pedidos);
                            publishProgress();
                            mensaje=Bs.enviarPedido();
                            publishProgress();
                        }
                        if(!backgroundThread.isInterrupted()) {
                            mensaje=context.getString(R.string.recibiendo_pedidos);
                            publishProgress();
                            mensaje=Bs.recibirPedido();
                            publishProgress();
                        }
                        if(!backgroundThread.isInterrupted()) {
                            mensaje=context.getString(R.string.sincronizando_cobros);
                            publishProgress();
                            mensaje = Bs.enviarCobro();
                            publishProgress();
                        }
                        if(!backgroundThread.isInterrupted()) {
                            mensaje=Bs.recibirCobro();
                            publishProgress();
                        }
                        if(!backgroundThread.isInterrupted()){
                            mensaje=Bs.recibirConfiguracion();
                            publishProgress();
                        }
                    }else{
                        // Without a license, this publishes whatever mensaje holds at this point,
                        // which may be a text BaseSync set through the callback during
                        // verification.
                        publishProgress();
                    }
                } catch (JSONException | RemoteException e) {
                    // A failure skips the remaining steps, but the finished notification and the
                    // rescheduling below still happen.
                    e.printStackTrace();
                }
                // notificar recognises this exact text and shows a full progress bar instead of a
                // spinning one.
                mensaje=context.getString(R.string.sincronizacion_finalizada);
                notificar(mensaje);

                // Programa la siguiente sincronizacion si el hilo no fue interrumpido
                if(!backgroundThread.isInterrupted()) {
                    // postDelayed takes milliseconds, so General.prefTime is the fallback delay in
                    // milliseconds, kept only if getTimeSync throws.
                    long delay = Long.parseLong(General.prefTime);
                    try {
                        delay = General.getTimeSync(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The next pass is posted to the main looper, so it is not tied to this thread
                    // and later starts a new one; onDestroy removes it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sync();
                        }
                    }, delay);
                }

                // This is cleared after the next pass is posted, so onIsRunning reads false during
                // the wait.
                isRunning=false;
            }
        });
        backgroundThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        // Returning null means clients cannot bind; the service only works when started.
        return null;
    }//met. onBind

    @Override
    public void onDestroy() {
        instance = null;

        // Enviamos el broadcast
        Intent intent = new Intent("norverio.asoftventas.ACTION_FINISHED_SYNC");
        intent.putExtra("MSG", "-DESTROY-");
        // context is still null if onStartCommand never ran, and then the "-DESTROY-" broadcast is
        // skipped.
        if(context != null)
            context.sendBroadcast(intent);

        if(backgroundThread!=null)
            backgroundThread.interrupt();
        // A null token removes every pending post, including a queued sync(), so no new pass
        // starts after destruction.
        handler.removeCallbacksAndMessages(null);
    }//met. onDestroy
    public void publishProgress(){
        notificar(mensaje);
    }

    protected void notificar(String msg){
        // Creating the channel before each notification ensures it exists on API 26+, where
        // notifications need a registered channel.
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"norverio.asoftventas.SYNC")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getApplicationContext().getString(R.string.estado_sincronizacion))
                .setContentText(msg);

        Intent intento= new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack

        stackBuilder.addNextIntent(intento);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it instead of creating another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);

        // The fixed id 1000 below makes each message replace the same notification instead of
        // adding a new one.
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // For example, the text sincronizacion_finalizada gives a full 100-of-100 bar, while any
        // other message shows an indeterminate bar.
        if (msg.equals(context.getString(R.string.sincronizacion_finalizada))){
            builder.setProgress(100,100,false);
        }else{
            // Establecer progreso
            builder.setProgress(0,0,true);
        }

        // Mostrar barra de progreso
        manager.notify(1000, builder.build());
    }//met. notificar

    /**
     * Passing Integer.MAX_VALUE asks for every running service entry, and a service counts as
     * running when its class name matches exactly.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        // Obtiene el administrador de actividades
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        // Recorre los servicios activos y compara por nombre de clase
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Vendedores";
            String description = null;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This channel id must match the one passed to the builder in notificar, or the
            // notification has no channel; "Vendedores" is the name users see in the system
            // settings.
            NotificationChannel channel = new NotificationChannel("norverio.asoftventas.SYNC", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
