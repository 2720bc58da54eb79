/*
 * Connects SubscriptionChangedActivity's four view fields and two click handlers to the views in
 * its layout. The constructor looks up each view by id and throws if one is missing or has the
 * wrong type. It keeps both button views so that unbind can later remove their listeners. unbind
 * may run once: it nulls the target first, so a second call throws.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SubscriptionChangedActivity_ViewBinding implements Unbinder {
  private SubscriptionChangedActivity target;

  private View view2131296385;

  private View view2131296384;

  @UiThread
  public SubscriptionChangedActivity_ViewBinding(SubscriptionChangedActivity target) {
    // This form searches the window's whole decor view, so it only finds the views after
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionChangedActivity_ViewBinding(final SubscriptionChangedActivity target,
      View source) {
    this.target = target;

    View view;
    target.ivPlanChanged = Utils.findRequiredViewAsType(source, R.id.ivPlanChanged, "field 'ivPlanChanged'", ImageView.class);
    target.tvPlanChanged = Utils.findRequiredViewAsType(source, R.id.tvPlanChanged4G, "field 'tvPlanChanged'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btSubscriptionIgnore, "field 'btSubscriptionIgnore' and method 'onIgnoreNext'");
    target.btSubscriptionIgnore = Utils.castView(view, R.id.btSubscriptionIgnore, "field 'btSubscriptionIgnore'", Button.class);
    // The Ignore button's view is kept only so unbind can detach its listener.
    view2131296385 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself after the
    // current one, so a quick double tap calls onIgnoreNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIgnoreNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSubscriptionChange, "field 'btSubscriptionChange' and method 'onChangeWifi'");
    target.btSubscriptionChange = Utils.castView(view, R.id.btSubscriptionChange, "field 'btSubscriptionChange'", Button.class);
    // The change button's view is kept for the same reason as the Ignore button's.
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeWifi();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionChangedActivity target = this.target;
    // Clearing target before the fields are nulled makes a repeated unbind fail fast instead of
    // touching an already released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlanChanged = null;
    target.tvPlanChanged = null;
    target.btSubscriptionIgnore = null;
    target.btSubscriptionChange = null;

    view2131296385.setOnClickListener(null);
    view2131296385 = null;
    view2131296384.setOnClickListener(null);
    view2131296384 = null;
  }
}
