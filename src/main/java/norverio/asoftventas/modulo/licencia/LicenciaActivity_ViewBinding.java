/*
 * Binds the ten view fields of LicenciaActivity by id, by default looking under the window's decor
 * view. It throws at bind time if any required view is missing or of the wrong type. unbind nulls
 * every field and refuses a second call. The activity's onCreate depends on this running before it
 * uses toolbar, btnSent or the links.
 */
package norverio.asoftventas.modulo.licencia;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LicenciaActivity_ViewBinding implements Unbinder {
  private LicenciaActivity target;

  public LicenciaActivity_ViewBinding(LicenciaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LicenciaActivity_ViewBinding(LicenciaActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // progressView and formView are declared as plain View, so they are looked up without a type
    // cast.
    target.progressView = Utils.findRequiredView(source, R.id.progressBar, "field 'progressView'");
    target.formView = Utils.findRequiredView(source, R.id.form, "field 'formView'");
    target.txtLicenciaUno = Utils.findRequiredViewAsType(source, R.id.txtLicenciaUno, "field 'txtLicenciaUno'", EditText.class);
    target.txtLicenciaDos = Utils.findRequiredViewAsType(source, R.id.txtLicenciaDos, "field 'txtLicenciaDos'", EditText.class);
    target.txtLicenciaTres = Utils.findRequiredViewAsType(source, R.id.txtLicenciaTres, "field 'txtLicenciaTres'", EditText.class);
    target.txtLicenciaCuatro = Utils.findRequiredViewAsType(source, R.id.txtLicenciaCuatro, "field 'txtLicenciaCuatro'", EditText.class);
    target.btnSent = Utils.findRequiredViewAsType(source, R.id.btnSent, "field 'btnSent'", AppCompatButton.class);
    target.linkRegister = Utils.findRequiredViewAsType(source, R.id.linkRegister, "field 'linkRegister'", TextView.class);
    target.linkDemo = Utils.findRequiredViewAsType(source, R.id.linkDemo, "field 'linkDemo'", TextView.class);
  }

  @Override
  public void unbind() {
    LicenciaActivity target = this.target;
    // Clearing target first makes any later unbind throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressView = null;
    target.formView = null;
    target.txtLicenciaUno = null;
    target.txtLicenciaDos = null;
    target.txtLicenciaTres = null;
    target.txtLicenciaCuatro = null;
    target.btnSent = null;
    target.linkRegister = null;
    target.linkDemo = null;
  }
}
