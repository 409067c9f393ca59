/*
 * The second step of the password reset: a form with username, new password and code, whose
 * username is prefilled from the arguments that ForgotPasswordActivityFragment passes in. The
 * button hands the three texts to ConfirmForgotPasswordPresenterImpl. The presenter validates
 * them, sends the request on its own thread, and calls back into this view through showError,
 * showProgress, hideProgress, showMessage and onForgot. The views and the presenter are set up
 * only in onActivityCreated, so none of the callbacks can run before it. On success the login
 * screen is opened and the host activity is finished.
 */
package norverio.asoftventas.modulo.forgot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.Login.LoginActivity;
import norverio.asoftventas.modulo.forgot.presenter.ConfirmForgotPasswordPresenter;
import norverio.asoftventas.modulo.forgot.presenter.ConfirmForgotPasswordPresenterImpl;
import norverio.asoftventas.modulo.forgot.view.ConfirmForgotPasswordView;

import com.google.android.material.textfield.TextInputEditText;

public class ConfirmForgotPasswordActivityFragment extends BaseFragment implements ConfirmForgotPasswordView, View.OnClickListener {

    private ConfirmForgotPasswordPresenter forgotPresenter;
    /**
     * These field keys are the layout's view ids themselves, so the ids the presenter passes to
     * showError match the case labels there directly.
     */
    public static final int FIELD_USERNAME = R.id.field_username;
    public static final int FIELD_PASSWORD = R.id.field_password;
    public static final int FIELD_CODE = R.id.field_code;
    View progressBar, form_forgot_password;
    TextInputEditText field_username, field_password, field_code;
    AppCompatButton btn_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_confirm_forgot_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View dialogView = getView();
        // The presenter is built even if no view exists. It gets the activity as its context,
        // which it later uses for error strings.
        forgotPresenter = new ConfirmForgotPasswordPresenterImpl(getActivity(), this);
        if (dialogView != null) {
            progressBar = dialogView.findViewById(R.id.progress);
            form_forgot_password = dialogView.findViewById(R.id.form_forgot_password);
            field_username = dialogView.findViewById(R.id.field_username);
            field_password = dialogView.findViewById(R.id.field_password);
            field_code = dialogView.findViewById(R.id.field_code);
            btn_login = dialogView.findViewById(R.id.btn_login);

            Bundle bundle = getArguments();
            if (bundle != null) {
                // The username is copied only when the argument holds a non-empty string under the
                // key the first step writes.
                if (!TextUtils.isEmpty(bundle.getString(ForgotPasswordActivityFragment.FIELD_EXTRA_USERNAME))) {
                    field_username.setText(bundle.getString(ForgotPasswordActivityFragment.FIELD_EXTRA_USERNAME));
                }
            }

            // The button click is routed to onClick below.
            btn_login.setOnClickListener(this);

            // addBack(true) is applied here and again in onResume, so it holds each time the
            // fragment comes back to the front.
            addBack(true);
        }
    }

    @Override
    public void showProgress() {
        // Posting to the UI thread lets a caller on another thread request the spinner.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                form_forgot_password.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        // Tras volver atras con la peticion en curso el fragmento ya no tiene actividad.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                form_forgot_password.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called after the server accepts the code. It starts the login screen and finishes the
     * hosting activity, so back does not return to the reset flow; if the user already left the
     * screen, there is nothing to finish.
     */
    @Override
    public void onForgot() {
        Activity activity = getActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void showError(int field, boolean show) {
        // The field is picked by view id. With show true it gets the required-field error text,
        // with false its error is cleared, and unknown ids are ignored.
        switch (field) {
            case R.id.field_username:
                field_username.setError(show ? getString(R.string.required_field) : null);
                break;
            case R.id.field_password:
                field_password.setError(show ? getString(R.string.required_field) : null);
                break;
            case R.id.field_code:
                field_code.setError(show ? getString(R.string.required_field) : null);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(int type, String message) {
        // Messages, including server errors from the presenter, are left to BaseFragment.
        super.showMessage(type, message);

    }

    @Override
    public void onClick(View view) {
        // Only the button registered in onActivityCreated is acted on.
        switch (view.getId()) {
            case R.id.btn_login:
                hideKeyboard();
                // The current texts are passed as they are. Emptiness checks and the request are
                // the presenter's job.
                forgotPresenter.onForgot(field_username.getText().toString(), field_password.getText().toString(), field_code.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addBack(true);
    }

    @Override
    public String getTitle() {
        // The title comes from a string resource, so it follows the device language.
        return getString(R.string.title_fragment_confirm_forgot_password);
    }
}
