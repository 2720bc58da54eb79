/*
 * Looks up BLEConnectionActivity's two layout sections and its checkbox in a view tree and assigns
 * them to the activity's fields, and unbind nulls those fields again. No click handlers are
 * attached, so unbind has no listeners to remove.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BLEConnectionActivity_ViewBinding implements Unbinder {
  private BLEConnectionActivity target;

  /**
   * Uses the decor view, so setContentView must have run first or the required lookups throw.
   */
  public BLEConnectionActivity_ViewBinding(BLEConnectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BLEConnectionActivity_ViewBinding(BLEConnectionActivity target, View source) {
    this.target = target;

    target.llStandard = Utils.findRequiredViewAsType(source, R.id.llStandard, "field 'llStandard'", LinearLayout.class);
    target.llQrCode = Utils.findRequiredViewAsType(source, R.id.llQrCode, "field 'llQrCode'", LinearLayout.class);
    target.cbBackButtonNotAccessible = Utils.findRequiredViewAsType(source, R.id.cbBackButtonNotAccessible, "field 'cbBackButtonNotAccessible'", CheckBox.class);
  }

  @Override
  public void unbind() {
    BLEConnectionActivity target = this.target;
    // Guards against a second unbind, which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llStandard = null;
    target.llQrCode = null;
    target.cbBackButtonNotAccessible = null;
  }
}
