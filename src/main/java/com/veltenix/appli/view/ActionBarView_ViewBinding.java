/*
 * Connects an ActionBarView to its child views. The constructor looks up each required view under
 * the source root and casts it into the matching target field. For the three tappable views it
 * also installs a DebouncingOnClickListener that forwards to the target's handler. The fields
 * view2131296663, view2131297058 and view2131296661 keep those views so unbind can remove their
 * listeners.
 */
package com.veltenix.appli.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.R;

public class ActionBarView_ViewBinding implements Unbinder {
  private ActionBarView target;

  private View view2131296663;

  private View view2131296661;

  private View view2131297058;

  public ActionBarView_ViewBinding(ActionBarView target) {
    // Uses the target itself as the root for finding child views.
    this(target, target);
  }

  public ActionBarView_ViewBinding(final ActionBarView target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if a view is missing or has the wrong type, so the layout must
    // contain all four ids.
    target.tvActionBarTitle = Utils.findRequiredViewAsType(source, R.id.tvActionBarTitle, "field 'tvActionBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPlan, "field 'ivPlan' and method 'onPlanClick'");
    target.ivPlan = Utils.castView(view, R.id.ivPlan, "field 'ivPlan'", ImageView.class);
    view2131296663 = view;
    // The debouncing listener drops rapid repeat clicks before calling onPlanClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvUpgrade, "field 'tvUpgrade' and method 'onPlan'");
    target.tvUpgrade = Utils.castView(view, R.id.tvUpgrade, "field 'tvUpgrade'", TextView.class);
    view2131297058 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlan();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivOpenMenu, "field 'ivOpenMenu' and method 'onOpenMenu'");
    target.ivOpenMenu = Utils.castView(view, R.id.ivOpenMenu, "field 'ivOpenMenu'", ImageView.class);
    view2131296661 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenMenu();
      }
    });
  }

  @Override
  public void unbind() {
    ActionBarView target = this.target;
    // Unbinding twice throws. The target reference is cleared first, so a later call detects this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvActionBarTitle = null;
    target.ivPlan = null;
    target.tvUpgrade = null;
    target.ivOpenMenu = null;

    view2131296663.setOnClickListener(null);
    view2131296663 = null;
    view2131297058.setOnClickListener(null);
    view2131297058 = null;
    view2131296661.setOnClickListener(null);
    view2131296661 = null;
  }
}
