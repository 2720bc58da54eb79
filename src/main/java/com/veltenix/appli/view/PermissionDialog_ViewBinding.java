/*
 * Connects a PermissionDialog to its views by assigning the logo and title fields by id and
 * hooking the upgrade button to onUpgradeClick. It keeps the button so that unbind can detach the
 * listener. unbind clears the fields and the listener and may run only once.
 */
package com.veltenix.appli.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.R;

public class PermissionDialog_ViewBinding implements Unbinder {
  private PermissionDialog target;

  private View upgradePlanView;

  @UiThread
  public PermissionDialog_ViewBinding(PermissionDialog target) {
    // With no source given, views are searched from the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionDialog_ViewBinding(final PermissionDialog target, View source) {
    this.target = target;

    target.ivPermissionLogo = Utils.findRequiredViewAsType(source, R.id.ivPermissionLogo, "field 'ivPermissionLogo'", ImageView.class);
    target.tvPermissionTitle = Utils.findRequiredViewAsType(source, R.id.tvPermissionTitle, "field 'tvPermissionTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btUpgradePlan, "method 'onUpgradeClick'");
    upgradePlanView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so rapid repeat taps
    // do not each call onUpgradeClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgradeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionDialog target = this.target;
    // A second unbind call throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPermissionLogo = null;
    target.tvPermissionTitle = null;

    upgradePlanView.setOnClickListener(null);
    upgradePlanView = null;
  }
}
