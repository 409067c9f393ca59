/*
 * Reports an operation's outcome: success, or failure carrying a message.
 */
package norverio.asoftventas.interfaces;

public interface BasePresenter {

    void onSuccess();
    void onFailure(String message);

}//BasePresenter
