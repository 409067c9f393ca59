/*
 * Contract for a screen requesting a password reset: progress display, completion callback and
 * per-field error toggling.
 */
package norverio.asoftventas.modulo.forgot.view;

import norverio.asoftventas.interfaces.BaseView;

public interface ForgotPasswordView extends BaseView {

    void showProgress();

    void hideProgress();
    void onForgot();

    void showError(int field, boolean show);

}
