/*
 * Binds MenuView's list field and sends clicks on the view with id ajouterUnhi to AddNewHi through
 * a debouncing click listener. unbind clears the field and removes that click listener.
 */
package com.veltenix.appli.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.R;

public class MenuView_ViewBinding implements Unbinder {
  private MenuView target;

  /**
   * The clicked view is kept so that unbind can remove its listener, which holds a reference to
   * the target.
   */
  private View addNewHiView;

  @UiThread
  public MenuView_ViewBinding(MenuView target) {
    this(target, target);
  }

  @UiThread
  public MenuView_ViewBinding(final MenuView target, View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ajouterUnhi, "method 'AddNewHi'");
    addNewHiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.AddNewHi();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuView target = this.target;
    // A second unbind throws, because the first one set the stored target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    addNewHiView.setOnClickListener(null);
    addNewHiView = null;
  }
}
