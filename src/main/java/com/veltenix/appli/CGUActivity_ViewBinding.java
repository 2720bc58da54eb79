/*
 * Binds CGUActivity's checkbox, WebView and button from a view tree and sends button clicks
 * through a debouncing listener to onCGUClick. The activity's onCreate relies on these fields
 * being set right after ButterKnife.bind. unbind nulls them, detaches the click listener and
 * throws if it runs twice.
 */
package com.veltenix.appli;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CGUActivity_ViewBinding implements Unbinder {
  private CGUActivity target;

  /**
   * Kept so unbind can detach the listener, which captures target, after the target's fields are
   * nulled.
   */
  private View btCGUView;

  public CGUActivity_ViewBinding(CGUActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CGUActivity_ViewBinding(final CGUActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btCGU, "field 'btCGU' and method 'onCGUClick'");
    target.btCGU = Utils.castView(view, R.id.btCGU, "field 'btCGU'", Button.class);
    btCGUView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCGUClick();
      }
    });
    target.cbCGU = Utils.findRequiredViewAsType(source, R.id.cbCGU, "field 'cbCGU'", CheckBox.class);
    target.wvCGU = Utils.findRequiredViewAsType(source, R.id.wvCGU, "field 'wvCGU'", WebView.class);
  }

  @Override
  public void unbind() {
    CGUActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btCGU = null;
    target.cbCGU = null;
    target.wvCGU = null;

    // Cleared after the fields so the button view no longer references the activity through the
    // anonymous listener.
    btCGUView.setOnClickListener(null);
    btCGUView = null;
  }
}
