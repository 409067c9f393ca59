package norverio.asoftventas.interfaces;

/**
 * Callbacks for the accept action of a dialog.
 */
public interface ReturnDialogFragment {
    void OnReturnDialogFragment(Object... result);
    void OnStartAcceptFragment();

}
