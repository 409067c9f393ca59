package norverio.asoftventas.modulo.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.R;

/**
 * Pantalla de ayuda. Muestra la página assets/ayuda.html en la sección del tema recibido, o desde
 * el principio cuando el tema es null.
 */
public class FragmentHelp
        extends AppCompatActivity {

    public static final String EXTRA_TOPIC = "topic";
    public static final String URL_AYUDA = "file:///android_asset/ayuda.html";

    /*region Constructor y metodo de creacion */
    public static Intent newInstance(String topic, Context context) {
        Intent intent = new Intent(context, FragmentHelp.class);
        intent.putExtra(EXTRA_TOPIC, topic);
        return intent;
    }
    /*endregion */

    Toolbar toolbar;
    WebView webView;

    /********
     * CICLO DE VIDA
     ********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        setSupportActionBar(toolbar);

        String topic = getIntent().getStringExtra(EXTRA_TOPIC);
        webView.loadUrl(topic == null ? URL_AYUDA : URL_AYUDA + "#" + topic);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
