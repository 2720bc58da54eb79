/*
 * Finds the logout button and the setup layout in the activity's view tree, stores them in its
 * fields, and clears them again on unbind.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NoHiActivity_ViewBinding implements Unbinder {
  private NoHiActivity target;

  public NoHiActivity_ViewBinding(NoHiActivity target) {
    // With no source view given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public NoHiActivity_ViewBinding(NoHiActivity target, View source) {
    this.target = target;

    target.btLogout = Utils.findRequiredViewAsType(source, R.id.bt_logout, "field 'btLogout'", Button.class);
    target.llSetupHi = Utils.findRequiredViewAsType(source, R.id.ll_new_hi, "field 'llSetupHi'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NoHiActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btLogout = null;
    target.llSetupHi = null;
  }
}
