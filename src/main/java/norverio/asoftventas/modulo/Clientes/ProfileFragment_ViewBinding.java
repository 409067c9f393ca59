/*
 * Connects ProfileFragment's four TextView fields to views in the inflated layout and clears them
 * on unbind. Each lookup requires the view to exist with the expected type and names the field in
 * its failure message; unbind works once and throws if the bindings are already cleared.
 */
package norverio.asoftventas.modulo.Clientes;

import android.view.View;
import android.widget.TextView;

import norverio.asoftventas.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.profileNombre = Utils.findRequiredViewAsType(source, R.id.profileNombre, "field 'profileNombre'", TextView.class);
    target.profileApellido = Utils.findRequiredViewAsType(source, R.id.profileApellido, "field 'profileApellido'", TextView.class);
    target.profileEmail = Utils.findRequiredViewAsType(source, R.id.profileEmail, "field 'profileEmail'", TextView.class);
    target.profileLimiteCredito = Utils.findRequiredViewAsType(source, R.id.profileLimiteCredito, "field 'profileLimiteCredito'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a second unbind fails the null check above.
    this.target = null;

    target.profileNombre = null;
    target.profileApellido = null;
    target.profileEmail = null;
    target.profileLimiteCredito = null;
  }
}
