/*
 * Callbacks for viewing a client or opening its menu from a view.
 */
package norverio.asoftventas.interfaces;

import android.view.View;

import norverio.asoftventas.Modelos.Cliente;

public interface ActionsListClient {
    void onView(Cliente item);
    void onMenu(Cliente item, View v);
}
