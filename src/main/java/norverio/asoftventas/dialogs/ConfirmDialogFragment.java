package norverio.asoftventas.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.ReturnDialogFragment;

/**
 *  Mensaje con opciones Aceptar y cancelar
 */

public class ConfirmDialogFragment extends BaseDialogFragment {

    public static final String TAG = "utilities.dialogs.ConfirmDialogFragment";

    /**
     * Held only in a field, not in the arguments, so it is null after the fragment is recreated
     * from saved state; onActivityCreated then closes the dialog.
     */
    private ReturnDialogFragment onReturnDialogFragment;

    public static ConfirmDialogFragment newInstance(String title, String message, ReturnDialogFragment onReturnDialogFragment) {

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        fragment.setOnReturnDialogFragment(onReturnDialogFragment);

        Bundle args = new Bundle();
        args.putString("title", title);
        // String.valueOf turns a null message into the text "null" instead of storing null.
        args.putString("message", String.valueOf(message));

        fragment.setArguments(args);

        return fragment;
    }//newInstance

    public void setOnReturnDialogFragment(ReturnDialogFragment onReturnDialogFragment) {
        this.onReturnDialogFragment = onReturnDialogFragment;
    }//setOnReturnDialogFragment


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.confirmation_dialog, container, false);

        String title = getArguments().getString("title");
        // The title is set on the dialog window, which BaseDialogFragment.onStart then centres and
        // colours.
        getDialog().setTitle(title);

        return vista;
    }//onCreateView

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Recreado tras un giro o una restauración ya no tiene a quién avisar: se cierra en vez de
        // fallar al aceptar
        if (onReturnDialogFragment == null) dismiss();

        View view = getView();

        if (view != null) {

            // Runs after the view exists, so the message and buttons are bound here instead of in
            // onCreateView.
            String message = getArguments().getString("message");
            ((TextView) view.findViewById(R.id.message)).setText(message);

            view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The start hook always runs before the result callback, and the dialog is
                    // passed as the only result; the dialog closes only after both return.
                    onReturnDialogFragment.OnStartAcceptFragment();
                    onReturnDialogFragment.OnReturnDialogFragment(getDialog());

                    dismiss();
                }
            });

            view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes without notifying the callback.
                    dismiss();
                }
            });
        }

    }//onActivityCreated
}//ConfirmDialogFragment
