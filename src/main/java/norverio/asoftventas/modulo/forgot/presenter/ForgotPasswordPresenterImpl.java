/*
 * Runs the first step for ForgotPasswordActivityFragment. onForgot validates the username on the
 * calling thread. A worker thread then shows progress, reads the configuration and posts usuario
 * to the base URL joined with the forgot path. A reply whose JSON response equals 200 leads to
 * onSuccess, which hides the progress and lets the view move to the confirm step. Anything else
 * leads to onFailure with the server message or the connection error string. Every callback after
 * validation runs on the worker thread.
 */
package norverio.asoftventas.modulo.forgot.presenter;

import android.content.Context;
import android.text.TextUtils;

import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.Constanst;
import norverio.asoftventas.HttpClient;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.NameValuePair;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.BasePresenterImpl;
import norverio.asoftventas.json.JsonGeneral;
import norverio.asoftventas.modulo.forgot.ForgotPasswordActivityFragment;
import norverio.asoftventas.modulo.forgot.view.ForgotPasswordView;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordPresenterImpl extends BasePresenterImpl implements ForgotPasswordPresenter {

    /**
     * The screen that receives the username error, progress changes, messages and the success
     * callback.
     */
    private ForgotPasswordView presenterView;

    public ForgotPasswordPresenterImpl(Context context, ForgotPasswordView view){
        this.context = context;
        this.presenterView = view;
    }

    @Override
    public void onForgot(final String username) {
        if (validateForgot(username)) {
            //we have to run this process in a background thread
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The progress request is made from the worker thread. The fragment posts it
                    // to the UI thread and skips it when detached.
                    presenterView.showProgress();
                    final Configuracion config = getPreference();
                    List<NameValuePair> postParameters = new ArrayList<>();
                    // The username is the only value sent at this step.
                    postParameters.add(new BasicNameValuePair("usuario", username));
                    String SOAP_ACTION = config.getPrefUrlForgotPassword();
                    // An empty response counts as a connection failure, handled in the last branch
                    // below.
                    String response = HttpClient.SendHttpPostString(config.getPrefUrlBase() + SOAP_ACTION, postParameters);
                    if (!TextUtils.isEmpty(response)) {
                        JsonGeneral jsonGeneral = leerRespuesta(response);
                        // A JSON response value of 200 means success. Otherwise the server message is
                        // shown, or the generic connection error when there is none (also for a
                        // reply that is not JSON).
                        if (jsonGeneral != null && jsonGeneral.response == 200) {
                            onSuccess();
                        } else {
                            if (jsonGeneral == null || TextUtils.isEmpty(jsonGeneral.message)) {
                                onFailure(context.getString(R.string.error_conexion));
                            } else {
                                onFailure(jsonGeneral.message);
                            }
                        }
                    } else {
                        onFailure(context.getString(R.string.error_conexion));
                    }
                }
            };
            // One thread is started per valid submit. An invalid username starts none and shows no
            // progress.
            Thread thread = new Thread(r);
            thread.start();
        }
    }

    @Override
    public boolean validateForgot(String username) {
        boolean isValidate = true;
        // On an empty name the field is flagged and nothing is sent. A filled name clears an
        // earlier error.
        if (TextUtils.isEmpty(username)) {
            presenterView.showError(ForgotPasswordActivityFragment.FIELD_USERNAME, true);
            isValidate = false;
        } else {
            presenterView.showError(ForgotPasswordActivityFragment.FIELD_USERNAME, false);
        }
        return isValidate;
    }

    @Override
    public void onSuccess() {
        // The progress is hidden first. The view then replaces itself with the confirm step.
        presenterView.hideProgress();
        presenterView.onForgot();
    }

    @Override
    public void onFailure(String mensaje) {
        // Brings the form back before the error message, so the user can fix the name and submit
        // again.
        presenterView.hideProgress();
        presenterView.showMessage(Constanst.TYPE_MESSAGE_ERROR, mensaje);
    }
}
