/*
 * Wires AreaSettingActivity's photo, selection view and three zone buttons from a view tree with
 * Butterknife, and routes each button's clicks to the matching activity handler. The constructor
 * must run before the activity uses these fields. unbind clears the fields and detaches the
 * listeners, and it may run only once.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.view.SelectMotionView;

public class AreaSettingActivity_ViewBinding implements Unbinder {
  private AreaSettingActivity target;

  private View btOkView;
  private View btEditView;
  private View btDeleteView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set or
   * the required lookups fail.
   */
  public AreaSettingActivity_ViewBinding(AreaSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if the id is missing or has the wrong type, and the quoted text
   * names the field in the error.
   */
  public AreaSettingActivity_ViewBinding(final AreaSettingActivity target, View source) {
    this.target = target;

    View view;
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btOk, "field 'btOk' and method 'onZoneOkClick'");
    target.btOk = Utils.castView(view, R.id.btOk, "field 'btOk'", Button.class);
    btOkView = view;
    // The debouncing listener filters out rapid repeat taps before it calls the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoneOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btEdit, "field 'btEdit' and method 'onZoneEdit'");
    target.btEdit = Utils.castView(view, R.id.btEdit, "field 'btEdit'", Button.class);
    btEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoneEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDelete, "field 'btDelete' and method 'onZoneDelete'");
    target.btDelete = Utils.castView(view, R.id.btDelete, "field 'btDelete'", Button.class);
    btDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoneDelete();
      }
    });
    target.cvSelectionMotionView = Utils.findRequiredViewAsType(source, R.id.cvSelectionMotionView, "field 'cvSelectionMotionView'", SelectMotionView.class);
  }

  @Override
  public void unbind() {
    AreaSettingActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.btOk = null;
    target.btEdit = null;
    target.btDelete = null;
    target.cvSelectionMotionView = null;

    // The listeners are removed through the kept View references. The anonymous listeners capture
    // target, so without this the views would keep the activity reachable.
    btOkView.setOnClickListener(null);
    btOkView = null;
    btEditView.setOnClickListener(null);
    btEditView = null;
    btDeleteView.setOnClickListener(null);
    btDeleteView = null;
  }
}
