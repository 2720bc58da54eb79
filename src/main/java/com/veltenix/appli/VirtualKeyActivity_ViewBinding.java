/*
 * ButterKnife view binding for VirtualKeyActivity. The constructor looks up each required view in
 * the source view, casts it into the activity's fields and attaches debounced click listeners that
 * call the activity's handlers for the start date, start time, delete and confirm controls. unbind
 * reverses this once: it nulls the fields, detaches the four listeners and drops its own
 * references, and throws if called again.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.view.VirtualKeyRecurringView;
import com.veltenix.appli.view.VirtualKeyTemporaryView;

public class VirtualKeyActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; it doubles as the flag that the bindings are still
   * live.
   */
  private VirtualKeyActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners after the activity fields
   * are cleared.
   */
  private View viewTvStartDate;

  private View viewTvStartTime;

  private View viewBtKeyDelete;

  private View viewBtKeyConfirm;

  @UiThread
  public VirtualKeyActivity_ViewBinding(VirtualKeyActivity target) {
    // The activity form searches the window's decor view, so the ids may sit anywhere in the
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VirtualKeyActivity_ViewBinding(final VirtualKeyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.etLabel, "field 'etLabel'", EditText.class);
    target.swRecurring = Utils.findRequiredViewAsType(source, R.id.swRecurring, "field 'swRecurring'", Switch.class);
    target.cvRecurringView = Utils.findRequiredViewAsType(source, R.id.cvRecurringView, "field 'cvRecurringView'", VirtualKeyRecurringView.class);
    // The layout id is spelled swtemporary while the field is swTemporary; both must keep these
    // spellings to match.
    target.swTemporary = Utils.findRequiredViewAsType(source, R.id.swtemporary, "field 'swTemporary'", Switch.class);
    target.cvTemporary = Utils.findRequiredViewAsType(source, R.id.cvTemporary, "field 'cvTemporary'", VirtualKeyTemporaryView.class);
    target.swButton1 = Utils.findRequiredViewAsType(source, R.id.swButton1, "field 'swButton1'", Switch.class);
    target.swButton2 = Utils.findRequiredViewAsType(source, R.id.swButton2, "field 'swButton2'", Switch.class);
    target.tvIsActive = Utils.findRequiredViewAsType(source, R.id.tvIsActive, "field 'tvIsActive'", TextView.class);
    // Found once and then cast, so the same view serves as the field and carries the click
    // listener.
    view = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'startingDate'");
    target.tvStartDate = Utils.castView(view, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    viewTvStartDate = view;
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // runs startingDate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startingDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvStartTime, "field 'tvStartTime' and method 'startingTime'");
    target.tvStartTime = Utils.castView(view, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
    viewTvStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startingTime();
      }
    });
    // Same pattern as the date and time views, with onKeyDelete as the handler.
    view = Utils.findRequiredView(source, R.id.btKeyDelete, "field 'btKeyDelete' and method 'onKeyDelete'");
    target.btKeyDelete = Utils.castView(view, R.id.btKeyDelete, "field 'btKeyDelete'", Button.class);
    viewBtKeyDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btKeyConfirm, "field 'btKeyConfirm' and method 'createVirtualKey'");
    target.btKeyConfirm = Utils.castView(view, R.id.btKeyConfirm, "field 'btKeyConfirm'", Button.class);
    viewBtKeyConfirm = view;
    // Confirm runs createVirtualKey, with the same debouncing as the other buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createVirtualKey();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VirtualKeyActivity target = this.target;
    // A second unbind throws; target is cleared first, so the guard holds even if a later step
    // fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etLabel = null;
    target.swRecurring = null;
    target.cvRecurringView = null;
    target.swTemporary = null;
    target.cvTemporary = null;
    target.swButton1 = null;
    target.swButton2 = null;
    target.tvIsActive = null;
    target.tvStartDate = null;
    target.tvStartTime = null;
    target.btKeyDelete = null;
    target.btKeyConfirm = null;

    // Removing each listener ends the view's link to the listener, which holds the activity.
    viewTvStartDate.setOnClickListener(null);
    viewTvStartDate = null;
    viewTvStartTime.setOnClickListener(null);
    viewTvStartTime = null;
    viewBtKeyDelete.setOnClickListener(null);
    viewBtKeyDelete = null;
    viewBtKeyConfirm.setOnClickListener(null);
    viewBtKeyConfirm = null;
  }
}
