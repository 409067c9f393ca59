/*
 * Main activity that hosts a navigation drawer. selectItem turns each drawer item into a fragment
 * placed through General.replaceFragment, except help, which opens another activity. Launch extras
 * are read once in onCreate and, when present, passed as arguments to the client, collection,
 * receivables and order fragments. The chosen item is kept in mNavItemId and saved across
 * recreation, while portada counts title changes and decides the flag passed on each replacement.
 * The activity also handles log-off, exit, nested preference screens, the profile button, and
 * starting SyncService on resume when getPrefSyncStarted is 0.
 */
package norverio.asoftventas.modulo.Portada;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import norverio.asoftventas.BaseActivity;
import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.User;
import norverio.asoftventas.R;
import norverio.asoftventas.dialogs.BaseMessage;
import norverio.asoftventas.interfaces.ReturnDialogFragment;
import norverio.asoftventas.modulo.Categorias.CategoriasFragment;
import norverio.asoftventas.modulo.Clientes.ClientesFragment;
import norverio.asoftventas.modulo.Cobros.CobroFragment;
import norverio.asoftventas.modulo.Configuracion.MyPreferenceFragment;
import norverio.asoftventas.modulo.CuentasXPagar.CuentasXPagarFragment;
import norverio.asoftventas.modulo.Login.LoginActivity;
import norverio.asoftventas.modulo.Pedidos.PedidosFragment;
import norverio.asoftventas.modulo.Productos.ProductosFragment;
import norverio.asoftventas.modulo.help.FragmentHelp;
import norverio.asoftventas.modulo.profile.ProfileActivity;
import norverio.asoftventas.services.SyncService;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;

public class PortadaActivity extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        View.OnClickListener {
    /**
     * Bundle key under which mNavItemId is saved and restored.
     */
    private static final String NAV_ITEM_ID = "navItemId";
    /**
     * Gives the drawer's close animation time to run before the fragment swap in
     * onNavigationItemSelected.
     */
    private static final long DRAWER_CLOSE_DELAY_MS = 250;

    /**
     * Created on the UI thread with the no-argument constructor, so posted runnables run on the
     * main looper.
     */
    private final Handler mDrawerActionHandler = new Handler();
    private int mNavItemId;

    public Context context = this;
    /**
     * Item last passed to selectItem (home for unknown ids); before that, the "opcion" launch
     * extra.
     */
    public int opcion = 0;
    Bundle data;
    /**
     * Stays true unless the launch intent had extras; selectItem forwards extras to fragments only
     * when it is false.
     */
    boolean directo = true;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;

    /**
     * Builds the account from General.ACCOUNT and General.ACCOUNT_TYPE and adds it with no
     * password or user data. addAccountExplicitly returns false when the account already exists,
     * and the same Account is returned either way, which lets FragmentPortada call this on every
     * creation.
     */
    public static Account CreateSyncAccount(Context context) {
        // Create account, if it's missing. (Either first run, or user has deleted account.)
        Account newAccount = new Account(
                General.ACCOUNT, General.ACCOUNT_TYPE);
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        ACCOUNT_SERVICE);

        // Add the account and account type, no password or user data
        accountManager.addAccountExplicitly(newAccount, null, null);

        return newAccount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portada);


        // permitAll lifts StrictMode's thread checks, so disk and network work on the main thread
        // is not flagged on these SDK levels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        data = getIntent().getExtras();
        if (data != null) {
            try {
                // getInt yields 0 when the key is absent, so any extras bundle, even one without
                // "opcion", sets directo to false.
                opcion = data.getInt("opcion");
                directo = false;
            } catch (Exception e) {
                if (General.debug) Log.e(General.LOGTAG, e.toString());
            }
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // A fresh start always opens home; a recreated activity returns to the saved item.
        if (savedInstanceState == null) {
            mNavItemId = R.id.menu_item_home;
        } else {
            mNavItemId = savedInstanceState.getInt(NAV_ITEM_ID);
        }

        navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        // findItem needs mNavItemId to be an item in the drawer menu; the help item is never
        // stored there.
        navigationView.getMenu().findItem(mNavItemId).setChecked(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close);

        // Setup drawer view
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Called here and again in onPostCreate, once the restored drawer state is known.
        mDrawerToggle.syncState();

        // The initial fragment is loaded here; this call also overwrites opcion with the item id.
        selectItem(mNavItemId);

        View headerView = navigationView.getHeaderView(0);
        if (headerView != null) {
            User user = new User(configuration.getPrefNameVendedor(), configuration.getPrefEmailAddressVendedor());
            TextView textViewUser = headerView.findViewById(R.id.menuHeaderUser);
            TextView textViewEmail = headerView.findViewById(R.id.menuHeaderEmail);
            if(textViewUser != null) textViewUser.setText(user.getName());
            if(textViewEmail != null) textViewEmail.setText(user.getEmail());
        }
    }

    /**
     * Creates the fragment for a drawer item and places it. With launch extras, clients get
     * "seleccion" and collections and receivables get "cliente"; orders get the "cliente" value
     * under the key "id". For example, extras {"cliente": "C01"} with the cobros item give a
     * CobroFragment with cliente=C01. Unknown ids fall back to home and reset opcion.
     */
    private void selectItem(int itemId) {
        opcion = itemId;
        Fragment fragment;
        switch (itemId) {
            case R.id.menu_item_categories:{
                fragment = new CategoriasFragment();
                break;
            }
            case R.id.menu_item_clientes:{
                fragment = new ClientesFragment();
                // Unlike the other cases, "seleccion" is forwarded even when it is null.
                if (data != null && !directo) {
                    try {
                        String idCliente = data.getString("seleccion");
                        Bundle args = new Bundle();
                        args.putString("seleccion", idCliente);
                        fragment.setArguments(args);
                    } catch (Exception e) {
                        if (General.debug) Log.e(General.LOGTAG, e.toString());
                    }
                }
                break;
            }
            case R.id.menu_item_cobros: {
                fragment = new CobroFragment();
                if (data != null && !directo) {
                    try {
                        String codCliente = data.getString("cliente");
                        if (codCliente != null) {
                            Bundle args = new Bundle();
                            args.putString("cliente", codCliente);
                            fragment.setArguments(args);
                        }
                    } catch (Exception e) {
                        if (General.debug) Log.e(General.LOGTAG, e.toString());
                    }
                }
                break;
            }
            case R.id.menu_item_cxc: {
                fragment = new CuentasXPagarFragment();
                if (data != null && !directo) {
                    try {
                        String codCliente = data.getString("cliente");
                        if (codCliente != null) {
                            Bundle args = new Bundle();
                            args.putString("cliente", codCliente);
                            fragment.setArguments(args);
                        }
                    } catch (Exception e) {
                        if (General.debug) Log.e(General.LOGTAG, e.toString());
                    }
                }
                break;
            }
            case R.id.menu_item_configuracion: fragment = new MyPreferenceFragment(); break;
            case R.id.menu_item_help: {
                startActivity(FragmentHelp.newInstance(null, getApplicationContext()));
                // Returning skips the replacement, so the current fragment stays on screen.
                return;
            }
            case R.id.menu_item_pedidos: {
                fragment = new PedidosFragment();
                if (data != null && !directo) {
                    try {
                        String codCliente = data.getString("cliente");
                        if (codCliente != null) {
                            Bundle args = new Bundle();
                            args.putString("id", codCliente);
                            fragment.setArguments(args);
                        }
                    } catch (Exception e) {
                        if (General.debug) Log.e(General.LOGTAG, e.toString());
                    }
                }
                break;
            }
            case R.id.menu_item_productos:{
                fragment = new ProductosFragment();
                break;
            }
            default: {
                opcion = R.id.menu_item_home;
                fragment = new FragmentPortada();
            }
        }

        // The flag is false only while portada is still -1, that is before any fragment has called
        // setActionBarTitle; every later replacement passes true.
        if (portada == -1) {
            General.replaceFragment(this, fragment, false);
        } else {
            General.replaceFragment(this, fragment, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.portada, menu);

        return true;
    }

    /**
     * Returns true only when the drawer toggle consumed the tap; log-off and exit return false.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_logoff: {
                final PortadaActivity portadaActivity = this;
                // Nothing changes until the user accepts; the work runs in OnReturnDialogFragment.
                BaseMessage.showConfirm(portadaActivity.getSupportFragmentManager(), getString(R.string.confirmation_logoff), getString(R.string.message_confirmation_logoff), new ReturnDialogFragment() {
                    @Override
                    public void OnStartAcceptFragment() {
                    }

                    @Override
                    public void OnReturnDialogFragment(Object... object) {
                        try {
                            Configuracion configuracion = Configuracion.GetInstance(getApplicationContext());
                            // Clears the token and seller fields, then Export persists them, so
                            // the next start has no signed-in seller.
                            configuracion.setPrefUsuarioToken("");
                            configuracion.setPrefCodVendedor(""); //Dato importante para identificar al usuario.
                            configuracion.setPrefNameVendedor(""); //Dato importante para identificar al usuario.
                            configuracion.setPrefA2Vendedor("");
                            configuracion.setPrefEmailAddressVendedor("");
                            configuracion.Export();
                        } catch (JSONException e){
                            e.printStackTrace();
                        }

                        // Sync is stopped before returning to login, so it does not keep running
                        // with the cleared settings.
                        if (SyncService.isMyServiceRunning(getApplicationContext(),SyncService.class)){
                            stopService(new Intent(getApplicationContext(), SyncService.class));
                        }

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        portadaActivity.finish();
                    }
                });
                break;
            }
            case R.id.action_exit: {
                finish();
                break;
            }
            default: {
                // The toolbar's home button ends up here and opens or closes the drawer.
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Runs the base back handling directly, without going through this class's onBackPressed.
     */
    public void regresar() {
        super.onBackPressed();
    }

    /**
     * -1 until the first setActionBarTitle call; selectItem compares it with -1.
     */
    int portada = -1;

    /**
     * Each call raises portada by one, e.g. the first fragment to set its title moves it from -1
     * to 0, and later selections pass true to replaceFragment.
     */
    public void setActionBarTitle(String titulo) {
        portada++;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titulo);
        }
    }

    /**
     * Swaps the drawer icon for a back arrow whose tap runs onBackPressed; ActionBarDrawerToggle
     * uses that listener only while the drawer indicator is disabled, so mostrarMenu only has to
     * re-enable it.
     */
    public void ocultarMenu() {
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_back);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    });
    }

    public void mostrarMenu() {
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * menuItem must be an item in the drawer menu.
     */
    public void checkMenu(int menuItem) {
        navigationView.getMenu().findItem(menuItem).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a value of 0 starts SyncService, and only when it is not already running; any other
        // value leaves the service as it is.
        int sync_started = getCFG().getPrefSyncStarted();
        if (sync_started == 0) {
            if (!SyncService.isMyServiceRunning(getApplicationContext(), SyncService.class)) {
                startService(new Intent(getApplicationContext(), SyncService.class));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // Handle navigation view item clicks here.
        menuItem.setChecked(true);
        // Kept so onSaveInstanceState can restore the current drawer item; la ayuda no se guarda,
        // porque abre otra actividad y deja la pantalla como está.
        if (menuItem.getItemId() != R.id.menu_item_help) mNavItemId = menuItem.getItemId();

        // The drawer closes first and the fragment swap follows after DRAWER_CLOSE_DELAY_MS.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mDrawerActionHandler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 selectItem(menuItem.getItemId());
                                             }
                                         },
                DRAWER_CLOSE_DELAY_MS
        );

        // Returning false tells NavigationView not to mark the item; it is checked by hand above.
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The item is saved before super so it goes into the same bundle that onCreate and
        // onRestoreInstanceState read.
        outState.putInt(NAV_ITEM_ID, mNavItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the same value onCreate already read from the saved bundle.
            mNavItemId = savedInstanceState.getInt(NAV_ITEM_ID);
        }
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MyPreferenceFragment mPrefsFragment = new MyPreferenceFragment();
        Bundle args = new Bundle();
        // ARG_PREFERENCE_ROOT makes the new fragment show the nested screen, and the back-stack
        // entry named by its key returns to the parent screen on back.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        mPrefsFragment.setArguments(args);
        ft.replace(R.id.content_frame, mPrefsFragment, preferenceScreen.getKey());
        ft.addToBackStack(preferenceScreen.getKey());
        ft.commit();
        // Shows the back arrow in place of the drawer icon while a nested preference screen is
        // open.
        ocultarMenu();
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Only the edit-profile button is handled; taps on other views do nothing.
            case R.id.btn_edit_profile: {
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
