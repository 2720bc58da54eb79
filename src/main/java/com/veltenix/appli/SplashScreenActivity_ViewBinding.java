/*
 * ButterKnife binding that looks up the chooser layout, spinner and button by id under a root view
 * and stores them in the activity's fields; unbind clears them again.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity target;

  public SplashScreenActivity_ViewBinding(SplashScreenActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run, as it
    // does in onCreate before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type makes findRequiredViewAsType throw, with the quoted field
    // name in the message.
    target.llChooseHi = Utils.findRequiredViewAsType(source, R.id.ll_choose_hi, "field 'llChooseHi'", LinearLayout.class);
    target.spinnerSplash = Utils.findRequiredViewAsType(source, R.id.spinner_splash, "field 'spinnerSplash'", Spinner.class);
    target.btnChooseHiSpinner = Utils.findRequiredViewAsType(source, R.id.btn_choose_hi_in_spinner, "field 'btnChooseHiSpinner'", Button.class);
  }

  @Override
  public void unbind() {
    SplashScreenActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llChooseHi = null;
    target.spinnerSplash = null;
    target.btnChooseHiSpinner = null;
  }
}
