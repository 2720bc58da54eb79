/*
 * Binds the seven weekday checkboxes of a RecurringDaysView by id, checking that each one is a
 * CheckBox, and sets all seven to null on unbind. The one-argument constructor uses the target as
 * its own source.
 */
package com.veltenix.appli.view;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltenix.appli.R;

public class RecurringDaysView_ViewBinding implements Unbinder {
  private RecurringDaysView target;

  @UiThread
  public RecurringDaysView_ViewBinding(RecurringDaysView target) {
    this(target, target);
  }

  @UiThread
  public RecurringDaysView_ViewBinding(RecurringDaysView target, View source) {
    this.target = target;

    // If an id is missing or its view has another type, the lookup throws during construction with
    // the field name in the message. A layout that drops a checkbox therefore fails when binding,
    // not later on first use.
    target.cbSunday = Utils.findRequiredViewAsType(source, R.id.cbSunday, "field 'cbSunday'", CheckBox.class);
    target.cbMonday = Utils.findRequiredViewAsType(source, R.id.cbMonday, "field 'cbMonday'", CheckBox.class);
    target.cbTuesday = Utils.findRequiredViewAsType(source, R.id.cbTuesday, "field 'cbTuesday'", CheckBox.class);
    target.cbWednesday = Utils.findRequiredViewAsType(source, R.id.cbWednesday, "field 'cbWednesday'", CheckBox.class);
    target.cbThursday = Utils.findRequiredViewAsType(source, R.id.cbThursday, "field 'cbThursday'", CheckBox.class);
    target.cbFriday = Utils.findRequiredViewAsType(source, R.id.cbFriday, "field 'cbFriday'", CheckBox.class);
    target.cbSaturday = Utils.findRequiredViewAsType(source, R.id.cbSaturday, "field 'cbSaturday'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecurringDaysView target = this.target;
    // A second unbind throws, since the first call cleared the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbSunday = null;
    target.cbMonday = null;
    target.cbTuesday = null;
    target.cbWednesday = null;
    target.cbThursday = null;
    target.cbFriday = null;
    target.cbSaturday = null;
  }
}
