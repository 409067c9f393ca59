/*
 * Wires ActivityRegisterWebView's toolbar and webView fields to views found by id, by default
 * under the window's decor view. A missing or wrongly typed view fails at bind time, not at first
 * use. unbind nulls both fields and can run only once.
 */
package norverio.asoftventas.modulo.licencia;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import norverio.asoftventas.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityRegisterWebView_ViewBinding implements Unbinder {
  private ActivityRegisterWebView target;

  public ActivityRegisterWebView_ViewBinding(ActivityRegisterWebView target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityRegisterWebView_ViewBinding(ActivityRegisterWebView target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ActivityRegisterWebView target = this.target;
    // A second unbind call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webView = null;
  }
}
