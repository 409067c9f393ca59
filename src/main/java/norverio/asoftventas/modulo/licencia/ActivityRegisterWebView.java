/*
 * Shows a registration web page inside the app behind a toolbar with a back icon. A spinner dialog
 * blocks the screen from creation until the WebView reports the page finished, and any menu or
 * toolbar selection closes the screen.
 */
package norverio.asoftventas.modulo.licencia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ActivityRegisterWebView
        extends AppCompatActivity {

    /*region Constructor y metodo de creacion */
    public static Intent newInstance(Context context) {
        // Only builds the explicit intent; callers start it themselves, as LicenciaActivity does
        // from its register link.
        Intent intent = new Intent(context, ActivityRegisterWebView.class);
        return intent;
    }
    /*endregion */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webView)
    WebView webView;


    /**
     * Static, so every instance shares it; each onCreate replaces it with a dialog tied to the
     * newest activity.
     */
    public static ProgressDialog pDialog;

    /********
     * CICLO DE VIDA
     ********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);
        ButterKnife.bind(this);
        setTitle(getString(R.string.title_activity_register));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        setSupportActionBar(toolbar);

        // Not cancelable, so the user cannot dismiss it while the page loads; only onPageFinished
        // below hides it.
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.mensaje_cargando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);
        pDialog.show();

        // Setting a client also keeps link navigation inside this WebView, and gives the hook that
        // hides the spinner.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pDialog.hide();
            }
        });
        // Fixed address; nothing here reads it from configuration.
        webView.loadUrl("http://register.example/#getapp");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the toolbar navigation icon, ends the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
