/*
 * Presenter contract for changing the password: validate both entries, then send the update.
 */
package norverio.asoftventas.modulo.profile.presenter;

import norverio.asoftventas.interfaces.BasePresenter;

public interface UpdatePasswordPresenter extends BasePresenter {

    void onUpdate(String password, String passwordConfirmation);

    boolean validate(String password, String passwordConfirmation);
}
