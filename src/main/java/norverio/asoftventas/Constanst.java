/*
 * Message type codes that BaseActivity.message maps to snackbar colors.
 */
package norverio.asoftventas;

public class Constanst {
    public static final int TYPE_MESSAGE_ALERT   = 1;
    public static final int TYPE_MESSAGE_WARNING = 2;
    public static final int TYPE_MESSAGE_ERROR   = 3;
    public static final int TYPE_MESSAGE_SUCCESS   = 4;
}
