/*
 * Base class for the app's screens. Each ir* method builds a target fragment, optionally puts one
 * or two string arguments in a Bundle, and swaps it in through General.replaceFragment with the
 * flag set to true. Other helpers cast the host activity to PortadaActivity or BaseActivity to
 * change the title, menu, configuration, messages and back arrow, so the host must be of that
 * type. It also picks the most accurate last known location after checking location permissions,
 * and offers to open location settings when no non-passive provider is enabled.
 */
package norverio.asoftventas;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.dialogs.BaseMessage;
import norverio.asoftventas.interfaces.ReturnDialogFragment;
import norverio.asoftventas.modulo.Carrito.CarritoFragment;
import norverio.asoftventas.modulo.Clientes.ClientesFragment;
import norverio.asoftventas.modulo.Clientes.DireccionesFragment;
import norverio.asoftventas.modulo.Clientes.ProfileFragment;
import norverio.asoftventas.modulo.Cobros.CobroFragment;
import norverio.asoftventas.modulo.Cobros.CrearCobroFragment;
import norverio.asoftventas.modulo.Cobros.DetalleCobroFragment;
import norverio.asoftventas.modulo.CuentasXPagar.CuentasXPagarFragment;
import norverio.asoftventas.modulo.Pedidos.DetallePedidoFragment;
import norverio.asoftventas.modulo.Pedidos.PedidoFragment;
import norverio.asoftventas.modulo.Pedidos.PedidosFragment;
import norverio.asoftventas.modulo.Portada.FragmentPortada;
import norverio.asoftventas.modulo.Portada.PortadaActivity;
import norverio.asoftventas.modulo.Productos.DetalleProductoFragment;
import norverio.asoftventas.modulo.Productos.ProductosFragment;
import norverio.asoftventas.modulo.help.FragmentHelp;

public class BaseFragment extends Fragment {

    /**
     * Set by subclasses; setEmptyView dereferences it, so it must be assigned before that call.
     */
    public ListView miLista;
    /**
     * Request code passed to requestPermissions when asking for the location permissions.
     */
    public static final int REQUEST_PERMISSION = 1;

    /**
     * With a null selection the list opens with no arguments; otherwise the value arrives under
     * the key "seleccion".
     */
    public void irClientes(String seleccion) {

        Fragment fragment = new ClientesFragment();

        if (seleccion != null) {
            try {
                Bundle args = new Bundle();
                args.putString("seleccion", seleccion);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    public void irProductos(String id) {

        Fragment fragment = new ProductosFragment();

        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("id", id);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    /**
     * The client id is stored under the key "cliente" here, not "id".
     */
    public void irCobros(String id) {

        Fragment fragment = new CobroFragment();

        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("cliente", id);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    public void irCrearCobro(String id) {

        Fragment fragment = new CrearCobroFragment();

        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("id", id);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    /**
     * Like irCobros, this passes the id under "cliente".
     */
    public void irDocumentos(String id) {

        Fragment fragment = new CuentasXPagarFragment();

        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("cliente", id);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    public void irPedidos(String id) {

        Fragment fragment = new PedidosFragment();

        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("id", id);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    public void irPortada() {
        replaceFragment(new FragmentPortada());
    }

    /**
     * Starts a new activity from the intent that FragmentHelp.newInstance builds, instead of
     * replacing a fragment.
     */
    public void irAyuda(String constant) {

        getActivity().startActivity(FragmentHelp.newInstance( constant, getContext()) );
    }

    public void irCarrito() {
        replaceFragment( new CarritoFragment() );
    }

    public void irPedido() {
        replaceFragment( new PedidoFragment() );
    }

    public void irDetalleProducto(String id) {

        Fragment fragment = new DetalleProductoFragment();

        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("id", id);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    /**
     * Both non-null arguments go in the same Bundle, so the fragment receives "id" and "tipo"
     * together.
     */
    public void irDetallePedido(String id, String tipo) {

        Fragment fragment = new DetallePedidoFragment();

        // If both values are null, the fragment gets no arguments at all.
        try {
            Bundle args = new Bundle();
            if (id != null) {
                args.putString("id", id);
                fragment.setArguments(args);
            }

            if (tipo != null) {
                args.putString("tipo", tipo);
                fragment.setArguments(args);
            }

        } catch (Exception e) {
            if (General.debug)
                Log.e(General.LOGTAG, e.toString());
        }

        replaceFragment(fragment);
    }

    public void irDetalleCobro(String id) {

        Fragment fragment = new DetalleCobroFragment();

        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("id", id);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    public void irDirecciones(String id, String seleccion) {

        Fragment fragment = new DireccionesFragment();

        // Arguments are set only when id is non-null; seleccion is then stored under "tipo" even
        // if it is null, and it is dropped when id is null.
        if (id != null) {
            try {
                Bundle args = new Bundle();
                args.putString("id", id);
                args.putString("tipo", seleccion);
                fragment.setArguments(args);
            } catch (Exception e) {
                if (General.debug)
                    Log.e(General.LOGTAG, e.toString());
            }
        }

        replaceFragment(fragment);
    }

    /**
     * Unlike the other navigation methods, this one lets ProfileFragment.newInstance build its own
     * arguments.
     */
    public void goProfile(String username) {
        replaceFragment(ProfileFragment.newInstance(username));
    }

    private void replaceFragment(Fragment fragment) {

        General.replaceFragment(getActivity(), fragment, true);
    }

    public void cambiarTitulo(String titulo) {

        // Throws ClassCastException if the host is not a PortadaActivity; the same holds for
        // ocultarMenu, mostrarMenu and regresar.
        PortadaActivity mainActivity = (PortadaActivity) getActivity();
        mainActivity.setActionBarTitle(titulo);
    }

    public void ocultarMenu(int tipo) {

        // Hides the menu first and then marks the entry for tipo as checked.
        PortadaActivity mainActivity = (PortadaActivity) getActivity();
        mainActivity.ocultarMenu();
        mainActivity.checkMenu(tipo);
    }

    public void mostrarMenu(int tipo) {

        PortadaActivity mainActivity = (PortadaActivity) getActivity();
        mainActivity.mostrarMenu();
        mainActivity.checkMenu(tipo);
    }

    public Configuracion getCFG() {
        BaseActivity mainActivity = (BaseActivity) getActivity();
        return mainActivity.getCFG();
    }

    public void regresar() {
        PortadaActivity mainActivity = (PortadaActivity) getActivity();
        mainActivity.regresar();
    }

    /**
     * Does nothing before onCreateView has returned a view, because getView is null then.
     */
    protected void setEmptyView() {

        View view = getView();
        if (view != null) {
            miLista.setEmptyView(view.findViewById(R.id.empty));
        }
    }

    public void showConfirm(String title, String msg, final ReturnDialogFragment listener) {

        BaseMessage.showConfirm(getFragmentManager(), title, msg, listener);
    }

    public void showAlert(final String msg) {

        // Posted to the UI thread, so it can be called from a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike getCFG, it does nothing when the host is not a BaseActivity, and it discards the
     * returned configuration.
     */
    public void updateConfiguration() {
        FragmentActivity activity = getActivity();

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).getCFG();
        }
    }

    /**
     * Returns true when either fine or coarse location is granted. Only when both are missing does
     * it request both and return false; the user's answer comes back later through the activity's
     * permission callback, so this call still returns false.
     */
    private boolean getPermission() {

        boolean status = true;

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            status = false;
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, REQUEST_PERMISSION);
        }

        return status;
    }

    /**
     * Returns null when permission is missing or when no enabled provider has a last fix.
     */
    public Location getLocationCurrent() {

        if (!getPermission())
            return null;

        LocationManager mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller accuracy value means a tighter radius in meters, so the most precise fix
            // wins regardless of its age. Example: gps at 12 m beats network at 40 m.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Any enabled provider other than passive, such as network alone, counts as on, so the prompt
     * appears only when none is.
     */
    public void CheckEnableGPS() {

        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = lm.getProviders(true);

        boolean activo = false;

        for (String provider : providers) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER))
                continue;

            // Once one provider is found enabled, the remaining ones are not queried.
            if (!activo) {
                activo = lm.isProviderEnabled(provider);
            }
        }

        if (!activo) {

            ReturnDialogFragment listener = new ReturnDialogFragment() {

                @Override
                public void OnStartAcceptFragment() {

                }

                // Expects args[0] to be the confirm dialog; it is dismissed before the system
                // location settings screen opens.
                @Override
                public void OnReturnDialogFragment(Object... args) {
                    ((Dialog) args[0]).dismiss();
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            };

            showConfirm(getString(R.string.confirmation_enable_gps),
                    getString(R.string.message_enable_gps), listener
            );
        }
    }

    /**
     * Does nothing when the fragment has no view; action is one of the Constanst TYPE_MESSAGE_*
     * codes and picks the snackbar color.
     */
    public void showMessage(int action, String message) {
        View view = getView();
        if (view != null) {
            BaseActivity mainActivity = (BaseActivity) getActivity();
            mainActivity.message(view, message, action );
        }
    }

    /**
     * Title that addBack shows; subclasses can override it.
     */
    public String getTitle() {
        return getString(R.string.title_activity_login);
    }

    protected void addBack(boolean mostrar) {
        BaseActivity mainActivity = (BaseActivity) getActivity();
        mainActivity.addBack(mostrar, getTitle());
    }

    /**
     * Acts only when some view has focus; flag 0 hides the keyboard with no extra conditions.
     */
    protected void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
