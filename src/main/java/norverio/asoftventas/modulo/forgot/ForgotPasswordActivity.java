/*
 * Hosts the reset screens in contentFrame below a toolbar used as the action bar. The first-step
 * fragment is added only when the container holds no fragment, so a recreated activity keeps what
 * the fragment manager restored instead of adding another copy.
 */
package norverio.asoftventas.modulo.forgot;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.BaseActivity;
import norverio.asoftventas.R;
import norverio.asoftventas.utilities.ActivityUtils;

public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        Toolbar tb_menu = findViewById(R.id.toolbar);
        setSupportActionBar(tb_menu);

        // A fragment already in the container after recreation is found here, which skips the add
        // below.
        ForgotPasswordActivityFragment forgotPasswordActivityFragment = (ForgotPasswordActivityFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (forgotPasswordActivityFragment == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), new ForgotPasswordActivityFragment(), R.id.contentFrame);
        }
    }

    /**
     * Every menu item, the up arrow included, acts as back and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
