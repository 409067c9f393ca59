/*
 * Styles the title of every dialog opened from a subclass once it starts. The title text is
 * centred and coloured with ColorPrimary, and the platform title divider, when found, gets the
 * same colour.
 */
package norverio.asoftventas.dialogs;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import norverio.asoftventas.R;

/**
 * Clase base para ventanas de tipo dialog
 */

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onStart() {

        super.onStart();

        TextView textTitulo = getDialog().findViewById(android.R.id.title);

        if (textTitulo != null) {
            textTitulo.setGravity(Gravity.CENTER);
            textTitulo.setTextColor(getColor(R.color.ColorPrimary));
        }

        // The divider id is looked up by name in the android package at run time; when no matching
        // view is found, the divider step is skipped.
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");

        View divider = getDialog().findViewById(dividerId);

        if (divider != null) {
            divider.setBackgroundColor(getColor(R.color.ColorPrimary));
        }
    }//onStart

    private int getColor(int id) {

        // From API 23 the colour is resolved against the context's theme; older levels use the
        // overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(id, getContext().getTheme());
        } else {
            return getResources().getColor(id);
        }
    }//getColor

}//BaseDialogFragment
