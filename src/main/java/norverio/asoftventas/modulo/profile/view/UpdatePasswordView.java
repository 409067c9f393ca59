/*
 * View callbacks for the password screen: field errors, progress and completion.
 */
package norverio.asoftventas.modulo.profile.view;

import norverio.asoftventas.interfaces.BaseView;

public interface UpdatePasswordView extends BaseView {

    void showError(int id,boolean show);

    void showProgress();

    void hideProgress();

    void onUpdate();

}
