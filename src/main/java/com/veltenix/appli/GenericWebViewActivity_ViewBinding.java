/*
 * Binds the wbSubscription WebView of a GenericWebViewActivity from a view tree and clears it on
 * unbind. The one-argument constructor searches the activity window's decor view, and unbind works
 * only once because it clears the stored target.
 */
package com.veltenix.appli;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GenericWebViewActivity_ViewBinding implements Unbinder {
  private GenericWebViewActivity target;

  public GenericWebViewActivity_ViewBinding(GenericWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GenericWebViewActivity_ViewBinding(GenericWebViewActivity target, View source) {
    this.target = target;

    target.wbSubscription = Utils.findRequiredViewAsType(source, R.id.wbSubscription, "field 'wbSubscription'", WebView.class);
  }

  @Override
  public void unbind() {
    GenericWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wbSubscription = null;
  }
}
