/*
 * The contract for the first step: validateForgot checks the username, and onForgot sends it.
 */
package norverio.asoftventas.modulo.forgot.presenter;

import norverio.asoftventas.interfaces.BasePresenter;

public interface ForgotPasswordPresenter extends BasePresenter {

    void onForgot(String username);

    boolean validateForgot(String username);

}
