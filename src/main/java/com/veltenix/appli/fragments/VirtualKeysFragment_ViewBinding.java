/*
 * Binds VirtualKeysFragment's list and floating button and sends button clicks to onFabClick.
 * unbind clears both fields and removes the button's listener, and it throws if the binding was
 * already cleared.
 */
package com.veltenix.appli.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.R;
import com.scalified.fab.ActionButton;

public class VirtualKeysFragment_ViewBinding implements Unbinder {
  private VirtualKeysFragment target;

  private View view7f09024a;

  public VirtualKeysFragment_ViewBinding(final VirtualKeysFragment target, View source) {
    this.target = target;

    View view;
    target.rvVirtualKey = Utils.findRequiredViewAsType(source, R.id.rvVirtualKey, "field 'rvVirtualKey'", RecyclerView.class);
    // One lookup serves both the field and the click handler, and castView then checks that the
    // view is an ActionButton.
    view = Utils.findRequiredView(source, R.id.fabVirtualKeys, "field 'fab' and method 'onFabClick'");
    target.fab = Utils.castView(view, R.id.fabVirtualKeys, "field 'fab'", ActionButton.class);
    // The button is kept so unbind can remove its listener even after target.fab has been set to
    // null.
    view7f09024a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
  }

  @Override
  public void unbind() {
    VirtualKeysFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvVirtualKey = null;
    target.fab = null;

    view7f09024a.setOnClickListener(null);
    view7f09024a = null;
  }
}
