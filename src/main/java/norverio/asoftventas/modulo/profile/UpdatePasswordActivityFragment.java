/*
 * Lets the user set a new password by typing it twice. The button hides the keyboard and hands
 * both texts to UpdatePasswordPresenterImpl. The presenter reports back through this view:
 * show/hideProgress swap form and spinner, showError flags a field, and onUpdate saves the new
 * password. Saving stores the confirmation text as the user's password preference in
 * Configuracion, exports it and closes the host activity.
 */
package norverio.asoftventas.modulo.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.R;
import norverio.asoftventas.modulo.profile.presenter.UpdatePasswordPresenter;
import norverio.asoftventas.modulo.profile.presenter.UpdatePasswordPresenterImpl;
import norverio.asoftventas.modulo.profile.view.UpdatePasswordView;

import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;

public class UpdatePasswordActivityFragment extends BaseFragment
        implements UpdatePasswordView, View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_password, container, false);
    }

    /**
     * Assigned in onActivityCreated; they are null before that, and stay null if getView() returns
     * null there.
     */
    View progressBar, form_update_password;

    TextInputEditText field_password, field_password_confirmation;

    /**
     * showError's type is one of the two field view ids, or 1 for "passwords differ".
     */
    public final static int FIELD_PASSWORD = R.id.field_password, FIELD_PASSWORD_CONFIRMATION = R.id.field_password_confirmation,
            FIELD_PASSWORD_NO_MATCH =1;

    AppCompatButton btn_update;

    private UpdatePasswordPresenter updatePasswordPresenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created even when the view lookup below is skipped, so clicks must not
        // arrive before the views exist.
        updatePasswordPresenter = new UpdatePasswordPresenterImpl(getActivity(), this);

        View view = getView();
        if (view != null){
            progressBar = view.findViewById(R.id.progress);
            form_update_password = view.findViewById(R.id.form_update_password);

            field_password = view.findViewById(R.id.field_password);
            field_password_confirmation = view.findViewById(R.id.field_password_confirmation);

            btn_update = view.findViewById(R.id.btn_update);
            btn_update.setOnClickListener(this);
            addBack(true);
        }
    }

    @Override
    public void showProgress() {

        // Posts to the UI thread so the presenter may call this from a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                form_update_password.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void hideProgress() {
        Activity activity = getActivity();
        // Returns silently if the fragment was detached while the request ran, instead of touching
        // a missing activity.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                form_update_password.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onUpdate() {
        // Tras volver atras con la peticion en curso el fragmento ya no tiene actividad.
        if (getActivity() == null) return;
        Configuracion configuracion =   getCFG();
        // Only the confirmation field is read; it is saved as the password without comparing it to
        // the first field here.
        configuracion.setPrefUsuarioClave(field_password_confirmation.getText().toString());
        try {
            configuracion.Export();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closes the host activity, such as ProfileActivity, rather than popping just this
        // fragment.
        getActivity().finish();
    }

    @Override
    public void showError(int type, boolean show) {
        switch (type){
            // Passing show=false clears the error text, so the presenter can reset a field after a
            // valid retry.
            case FIELD_PASSWORD:
                field_password.setError(show ? getString(R.string.required_field) : null);
                break;
            case FIELD_PASSWORD_CONFIRMATION:
                field_password_confirmation.setError( show? getString(R.string.required_field) : null);
                break;
            case FIELD_PASSWORD_NO_MATCH:
                // Focus moves to the first field so the user retypes from there.
                field_password.requestFocus();
                field_password.setError(show ? getString(R.string.password_no_match) : null);
                break;
        }
    }

    @Override
    public void showMessage(int type, String message) {
        super.showMessage(type, message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_update:
                // Hides the keyboard before the request so the progress view is not covered.
                hideKeyboard();
                updatePasswordPresenter.onUpdate(field_password.getText().toString(), field_password_confirmation.getText().toString());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, not only at creation in onActivityCreated.
        addBack(true);
    }



    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_confirm_update_password);
    }
}
