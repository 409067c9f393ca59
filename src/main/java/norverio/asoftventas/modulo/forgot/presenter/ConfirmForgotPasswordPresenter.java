/*
 * The contract for the confirm step: onForgot sends the request, and validateForgot checks the
 * three inputs and flags each field.
 */
package norverio.asoftventas.modulo.forgot.presenter;

import norverio.asoftventas.interfaces.BasePresenter;

public interface ConfirmForgotPasswordPresenter extends BasePresenter {

    void onForgot(String username, String password, String codigo);

    boolean validateForgot(String username, String password, String codigo);

}
