/*
 * The first step of the password reset: the user enters a username and the button passes it to
 * ForgotPasswordPresenterImpl. That presenter validates the name, posts it on a worker thread and
 * calls back here. While the request runs, the form is hidden and the spinner shown. On success
 * this fragment is replaced in contentFrame by ConfirmForgotPasswordActivityFragment, which
 * receives the username under FIELD_EXTRA_USERNAME so its field starts filled.
 */
package norverio.asoftventas.modulo.forgot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.forgot.presenter.ForgotPasswordPresenter;
import norverio.asoftventas.modulo.forgot.presenter.ForgotPasswordPresenterImpl;
import norverio.asoftventas.modulo.forgot.view.ForgotPasswordView;
import norverio.asoftventas.utilities.ActivityUtils;

import com.google.android.material.textfield.TextInputEditText;

public class ForgotPasswordActivityFragment extends BaseFragment implements ForgotPasswordView, View.OnClickListener{

    private ForgotPasswordPresenter forgotPresenter;
    /**
     * The key is the view id itself, so the presenter's showError calls land on the matching case.
     */
    public static final int FIELD_USERNAME = R.id.field_username;
    /**
     * ConfirmForgotPasswordActivityFragment reads its arguments with this same key, so both sides
     * must use the same value.
     */
    public static String FIELD_EXTRA_USERNAME = "username";
    View progressBar, form_forgot_password;
    TextInputEditText field_username;
    AppCompatButton btn_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View dialogView = getView();
        // The presenter gets the activity as its context and this fragment as its view.
        forgotPresenter = new ForgotPasswordPresenterImpl(getActivity(), this);
        if (dialogView != null) {
            progressBar = dialogView.findViewById(R.id.progress);
            form_forgot_password = dialogView.findViewById(R.id.form_forgot_password);
            field_username = dialogView.findViewById(R.id.field_username);
            btn_login = dialogView.findViewById(R.id.btn_login);

            btn_login.setOnClickListener(this);

            addBack(true);
        }
    }

    @Override
    public void showProgress() {
        // The presenter calls this from its worker thread. When the fragment is no longer
        // attached, nothing is posted.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                form_forgot_password.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        Activity activity = getActivity();
        if (activity == null) return;
        // Restores the form and removes the spinner on the UI thread. The presenter calls this
        // before onForgot or showMessage.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                form_forgot_password.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onForgot() {
        // Tras volver atras con la peticion en curso el fragmento ya no tiene a donde ir.
        if (getFragmentManager() == null) return;
        ConfirmForgotPasswordActivityFragment confirmForgotPasswordActivityFragment = new ConfirmForgotPasswordActivityFragment();
        Bundle bundle = new Bundle();
        // The username is read again from the field, which stays hidden while the request runs,
        // and is handed to the next step as an argument.
        bundle.putString(FIELD_EXTRA_USERNAME, field_username.getText().toString());
        confirmForgotPasswordActivityFragment.setArguments(bundle);
        // The confirm fragment takes this one's place in the same container that the activity
        // uses.
        ActivityUtils.replaceFragment(getFragmentManager(), confirmForgotPasswordActivityFragment, R.id.contentFrame);
    }

    @Override
    public void showError(int field, boolean show) {
        // Only the username field exists on this screen, so any other id is ignored.
        switch (field) {
            case R.id.field_username:
                field_username.setError(show ? getString(R.string.required_field) : null);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(int type, String message) {
        super.showMessage(type, message);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                hideKeyboard();
                // Only the username text goes to the presenter, which checks it and sends it.
                forgotPresenter.onForgot(field_username.getText().toString());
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
        return getString(R.string.title_fragment_forgot_password);
    }
}
