/*
 * ButterKnife binding that finds the activity's views in the given root, assigns them to its
 * fields and wires the next button to onNextClick through a debouncing listener. The one-argument
 * constructor binds against the window's decor view. unbind clears the fields and the click
 * listener; it may run once, and a second call throws.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class AddressActivity_ViewBinding implements Unbinder {
  private AddressActivity target;

  private View view2131296380;

  public AddressActivity_ViewBinding(AddressActivity target) {
    // The decor view is the window's root, so every id in the content layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  public AddressActivity_ViewBinding(final AddressActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, and
    // names the field in the message.
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'etFirstName'", EditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'etLastName'", EditText.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btNextAddress, "field 'btNextAddress' and method 'onNextClick'");
    target.btNextAddress = Utils.castView(view, R.id.btNextAddress, "field 'btNextAddress'", Button.class);
    view2131296380 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
    // onNextClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    target.ciStepIndicator = Utils.findRequiredViewAsType(source, R.id.step_indicator, "field 'ciStepIndicator'", CircleIndicator.class);
  }

  @Override
  public void unbind() {
    AddressActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFirstName = null;
    target.etLastName = null;
    target.tvAddress = null;
    target.btNextAddress = null;
    target.ciStepIndicator = null;

    // The listener is removed from the kept button view, so the button no longer references the
    // activity.
    view2131296380.setOnClickListener(null);
    view2131296380 = null;
  }
}
