package norverio.asoftventas.interfaces;

/**
 * What a screen offers its presenter for user feedback.
 */
public interface BaseView {

    /**
     * Enseñar un mensaje en el dispositivo
     *
     * @param s Recurso del mensaje
     * @param message Texto del mensaje
     *
     */
    void showMessage(int type, String message);


}
