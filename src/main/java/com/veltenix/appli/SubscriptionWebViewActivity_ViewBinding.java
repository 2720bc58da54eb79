/*
 * Binds SubscriptionWebViewActivity's single WebView field to the view with id wbSubscription. The
 * lookup throws if the view is missing or is not a WebView, and unbind nulls the field and refuses
 * a second call.
 */
package com.veltenix.appli;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubscriptionWebViewActivity_ViewBinding implements Unbinder {
  private SubscriptionWebViewActivity target;

  @UiThread
  public SubscriptionWebViewActivity_ViewBinding(SubscriptionWebViewActivity target) {
    // The decor view is only searched, so this form only works after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionWebViewActivity_ViewBinding(SubscriptionWebViewActivity target, View source) {
    this.target = target;

    target.wbSubscription = Utils.findRequiredViewAsType(source, R.id.wbSubscription, "field 'wbSubscription'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionWebViewActivity target = this.target;
    // target is nulled first, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wbSubscription = null;
  }
}
