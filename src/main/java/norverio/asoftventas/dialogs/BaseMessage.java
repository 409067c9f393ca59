package norverio.asoftventas.dialogs;

import androidx.fragment.app.FragmentManager;

import norverio.asoftventas.interfaces.ReturnDialogFragment;

/**
 *  Clase para gestionar los mensajes que se envian al usuario
 */

public class BaseMessage {

    /**
     * Demostrar mensaje con opciones Aceptar y cancelar
     * @param fragmentManager
     * @param title
     * @param message
     * @param onReturnDialogFragment
     */
    public static void showConfirm(FragmentManager fragmentManager, String title, String message, ReturnDialogFragment onReturnDialogFragment) {

        // The fixed tag lets callers find the shown dialog through the fragment manager.
        ConfirmDialogFragment.newInstance(title, message, onReturnDialogFragment)
                .show(fragmentManager, ConfirmDialogFragment.TAG);

    }//showConfirm


}//BaseMessage
