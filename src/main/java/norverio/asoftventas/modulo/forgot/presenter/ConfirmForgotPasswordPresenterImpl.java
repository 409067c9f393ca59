/*
 * Runs the confirm step for ConfirmForgotPasswordActivityFragment. onForgot validates the inputs
 * on the calling thread, shows progress, then on a new thread reads the configuration and posts
 * usuario, clave and code to the base URL joined with the confirm path. The reply is parsed and
 * ends in onSuccess or onFailure. Both hide the progress and then either move the view on or show
 * an error message. Those last callbacks run on the worker thread. The context kept in the
 * inherited field supplies the error strings.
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
import norverio.asoftventas.modulo.forgot.ConfirmForgotPasswordActivityFragment;
import norverio.asoftventas.modulo.forgot.view.ConfirmForgotPasswordView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmForgotPasswordPresenterImpl extends BasePresenterImpl implements ConfirmForgotPasswordPresenter {

    /**
     * The screen that receives the field errors, progress changes, messages and the success
     * callback.
     */
    private ConfirmForgotPasswordView presenterView;

    public ConfirmForgotPasswordPresenterImpl(Context context, ConfirmForgotPasswordView view){
        this.context = context;
        this.presenterView = view;
    }

    @Override
    public void onForgot(final String username, final String password, final String code) {
        if (validateForgot(username, password, code)) {
            // The spinner is requested on the calling thread before the worker starts, so the form
            // is hidden while the request is pending.
            presenterView.showProgress();
            //we have to run this process in a background thread
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The configuration is read on the worker thread each time, so changed
                    // settings apply to the next request.
                    final Configuracion config = getPreference();
                    List<NameValuePair> postParameters = new ArrayList<>();
                    postParameters.add(new BasicNameValuePair("usuario", username));
                    postParameters.add(new BasicNameValuePair("clave", password));
                    postParameters.add(new BasicNameValuePair("code", code));
                    // The endpoint is the configured base string with this path appended by plain
                    // concatenation.
                    String SOAP_ACTION = config.getPrefUrlConfirmForgotPassword();
                    // An empty response is treated as a connection failure.
                    String response = HttpClient.SendHttpPostString(config.getPrefUrlBase() + SOAP_ACTION, postParameters);
                    if (!TextUtils.isEmpty(response)) {
                        JsonGeneral jsonGeneral = leerRespuesta(response);
                        // Success is recognised only when the JSON response field equals 200. Any
                        // other value, or a reply that is not JSON, is a failure, reported with
                        // the server's message or, if there is none, the generic connection error.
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
            // A new thread is started on each valid submit. The result comes back only through
            // onSuccess or onFailure.
            Thread thread = new Thread(r);
            thread.start();
        }
    }

    @Override
    public boolean validateForgot(String username, String password, String code) {
        // Every check runs even after one fails, so all field errors are set or cleared in one
        // pass. For example, an empty username and code with a password filled in mark both of
        // those fields, clear the password field, and return false.
        boolean isValidate = true;
        if (TextUtils.isEmpty(username)) {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_USERNAME, true);
            isValidate = false;
        } else {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_USERNAME, false);
        }
        if (TextUtils.isEmpty(password)) {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_PASSWORD, true);
            isValidate = false;
        } else {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_PASSWORD, false);
        }
        if (TextUtils.isEmpty(password)) {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_PASSWORD, true);
            isValidate = false;
        } else {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_PASSWORD, false);
        }
        if (TextUtils.isEmpty(code)) {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_CODE, true);
            isValidate = false;
        } else {
            presenterView.showError(ConfirmForgotPasswordActivityFragment.FIELD_CODE, false);
        }
        return isValidate;
    }

    @Override
    public void onSuccess() {
        // The progress is hidden before the view moves to the login screen.
        presenterView.hideProgress();
        presenterView.onForgot();
    }

    @Override
    public void onFailure(String mensaje) {
        // Hides the progress first so the form is visible again behind the message. The message is
        // either the server's text or the generic connection error.
        presenterView.hideProgress();
        presenterView.showMessage(Constanst.TYPE_MESSAGE_ERROR, mensaje);
    }
}
