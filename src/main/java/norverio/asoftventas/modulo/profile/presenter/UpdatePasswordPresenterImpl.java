/*
 * Checks a new password against its confirmation, then posts it with the stored user token to the
 * configured server on a background thread and reports the outcome to the view. onUpdate calls
 * validate first and shows progress. The worker ends in onSuccess or onFailure, and both of them
 * hide progress.
 */
package norverio.asoftventas.modulo.profile.presenter;

import android.content.Context;
import android.text.TextUtils;

import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.Constanst;
import norverio.asoftventas.HttpClient;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.BasePresenterImpl;
import norverio.asoftventas.json.JsonGeneral;
import norverio.asoftventas.modulo.profile.UpdatePasswordActivityFragment;
import norverio.asoftventas.modulo.profile.view.UpdatePasswordView;

import java.util.ArrayList;
import java.util.List;

public class UpdatePasswordPresenterImpl extends BasePresenterImpl implements UpdatePasswordPresenter{

    private UpdatePasswordView presenterView;

    /**
     * Stores the context in the inherited field, which the worker thread later uses to load error
     * strings.
     */
    public UpdatePasswordPresenterImpl(Context context, UpdatePasswordView view) {
        this.context = context;
        this.presenterView = view;
    }

    @Override
    public void onUpdate(String password, String passwordConfirmation) {
        if(validate(password,passwordConfirmation)){
            presenterView.showProgress();
            final String password_answer = password;
            final Runnable updatePassword = new Runnable() {

                @Override
                public void run() {
                    JsonGeneral json_general = null;

                    Configuracion config = getPreference();
                    String URL_UPDATE_PASSWORD_full = config.getPrefUrlUpdatePassword();

                    //extras
                    List extras = new ArrayList();
                    // The server receives the user token under LfId and the new password under
                    // clave.
                    extras.add(new BasicNameValuePair("LfId", config.getPrefUsuarioToken()));
                    extras.add(new BasicNameValuePair("clave", password_answer));

                    //send extras & parse result
                    String result = HttpClient.SendHttpPostString(config.getPrefUrlBase()+URL_UPDATE_PASSWORD_full, extras);
                    // A failure comes from an empty reply, a reply that parses to null, or a
                    // response code other than 200, and each of these ends in onFailure. The
                    // server's own message replaces the generic connection error only when it is
                    // present.
                    if (!TextUtils.isEmpty(result)) {
                        json_general = leerRespuesta(result);
                        if (json_general != null && json_general.response == 200) {
                            // onSuccess and onFailure run on this worker thread, so the view
                            // methods they call are invoked from it rather than from the UI
                            // thread.
                            onSuccess();
                        } else {
                            if (json_general == null || TextUtils.isEmpty(json_general.message)) {
                                onFailure(context.getString(R.string.error_conexion));
                            } else {
                                onFailure(json_general.message);
                            }
                        }
                    } else {
                        onFailure(context.getString(R.string.error_conexion));
                    }
                }

            };
            Thread updatePasswordThread = new Thread(updatePassword);
            updatePasswordThread.start();
        }

    }

    @Override
    public boolean validate(String password, String passwordConfirmation) {
        // Both empty checks always run, so each field's error indicator is set or cleared in one
        // pass.
        boolean validate = true;
        if (TextUtils.isEmpty(password)){
            presenterView.showError(R.id.field_password,true);
            validate = false;
        }
        else {
            presenterView.showError(R.id.field_password,false);
        }

        if(TextUtils.isEmpty(passwordConfirmation)){
            presenterView.showError(R.id.field_password_confirmation,true);
            validate = false;
        }
        else
            presenterView.showError(R.id.field_password_confirmation,false);

        // The mismatch check runs only when both fields are filled. For "abc" and "abd", both
        // empty errors are cleared, the no-match error is shown and false is returned at once. If
        // either field is empty, the no-match indicator is left as it was.
        if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordConfirmation)){
            if(!password.equals(passwordConfirmation)){
                presenterView.showError(UpdatePasswordActivityFragment.FIELD_PASSWORD_NO_MATCH,true);
                return false;
            }else {
                presenterView.showError(UpdatePasswordActivityFragment.FIELD_PASSWORD_NO_MATCH,false);
            }
        }
        return validate;
    }

    @Override
    public void onSuccess() {
        presenterView.hideProgress();
        presenterView.onUpdate();
    }

    @Override
    public void onFailure(String message) {
        presenterView.hideProgress();
        presenterView.showMessage(Constanst.TYPE_MESSAGE_ERROR,message);
    }


}
