/*
 * Hosts the password update screen under a toolbar. After inflating the general layout, it adds
 * UpdatePasswordActivityFragment to the content frame only when none is there yet. Any menu
 * selection, including the toolbar navigation icon, acts as back.
 */
package norverio.asoftventas.modulo.profile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.BaseActivity;
import norverio.asoftventas.R;
import norverio.asoftventas.utilities.ActivityUtils;

public class ProfileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general);

        // Set up the toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        UpdatePasswordActivityFragment updatePasswordActivityFragment = (UpdatePasswordActivityFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is added only on first creation and two are never stacked.
        if (updatePasswordActivityFragment == null) {
            // Create the update password fragment
            updatePasswordActivityFragment = new UpdatePasswordActivityFragment();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), updatePasswordActivityFragment, R.id.contentFrame);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every menu item; which item it was is never checked.
        onBackPressed();
        return true;
    }


}
