/*
 * Binds TestMyWifiActivity's tvInstallNow field to the install_now view as a CustomTextView. The
 * lookup throws if the view is missing or of another type, and unbind nulls the field and throws
 * on a second call.
 */
package com.veltenix.appli;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltenix.appli.view.CustomTextView;

public class TestMyWifiActivity_ViewBinding implements Unbinder {
  private TestMyWifiActivity target;

  @UiThread
  public TestMyWifiActivity_ViewBinding(TestMyWifiActivity target) {
    // Searches the window's decor view, so it only finds install_now after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestMyWifiActivity_ViewBinding(TestMyWifiActivity target, View source) {
    this.target = target;

    target.tvInstallNow = Utils.findRequiredViewAsType(source, R.id.install_now, "field 'tvInstallNow'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestMyWifiActivity target = this.target;
    // target is cleared before the field is nulled, so a second unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInstallNow = null;
  }
}
