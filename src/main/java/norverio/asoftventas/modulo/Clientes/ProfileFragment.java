/*
 * Shows one client's name, surname, email and credit limit, loaded by id in onActivityCreated into
 * views bound with ButterKnife. The id comes from newInstance and is kept through
 * onSaveInstanceState, because it is held in a plain field and not in the arguments. The
 * geoposition action in the options menu stores the current location on the client, sets its sync
 * flag and updates its row through the content provider, reporting the result in a toast.
 */
package norverio.asoftventas.modulo.Clientes;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BaseFragment;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ProfileFragment extends BaseFragment {
    @BindView(R.id.profileNombre)
    TextView profileNombre;
    @BindView(R.id.profileApellido)
    TextView profileApellido;
    @BindView(R.id.profileEmail)
    TextView profileEmail;
    @BindView(R.id.profileLimiteCredito)
    TextView profileLimiteCredito;

    private String id;
    private Cliente cliente;
    private Location location;

    /**
     * Puts the id in a field instead of the arguments, so after recreation it comes back only from
     * the saved state.
     */
    public static ProfileFragment newInstance(String id) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.id = id;
        return fragment;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_cliente, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_geoposition) {
            // Nothing happens when no location is available, or when the client is missing or does
            // not exist.
            location = getLocationCurrent();
            if(location != null) {
                if (cliente != null && cliente.isExist()) {
                    cliente.setLng(location.getLongitude());
                    cliente.setLat(location.getLatitude());
                    cliente.setSync(1);
                    // Provider uri code CLIENTE_ID with the client id appended targets a single client
                    // row; zero updated rows shows the error toast.
                    int rowUpdated = getContext().getContentResolver().update(AsoftventasContentProvider.getUri(AsoftventasContentProvider.CLIENTE_ID)
                            .appendPath(String.valueOf(cliente.getId())).build(), cliente.Update(), null, null);
                    if (rowUpdated > 0) {
                        Toast.makeText(getActivity(), getString(R.string.geoposition_updated_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.geoposition_updated_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Returns true for every item, handled or not.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_cliente, container, false);
        // The views must be bound here, before onActivityCreated writes to them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When there is a saved state, its id takes the place of the field.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        }

        if (id != null) {
            // Loads the client by id, and shows the credit limit through String.valueOf.
            cliente = new Cliente(getContext(), id);
            profileNombre.setText(cliente.getNombre());
            profileApellido.setText(cliente.getApellido());
            profileEmail.setText(cliente.getCorreo());
            profileLimiteCredito.setText(String.valueOf(cliente.getLimite_credito()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK refreshes the stored location; the geoposition action
        // reads the location again anyway.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            location = getLocationCurrent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cambiarTitulo(getString(R.string.titulo_home_profile));
        ocultarMenu(R.id.menu_item_clientes);
        CheckEnableGPS();
    }
}
