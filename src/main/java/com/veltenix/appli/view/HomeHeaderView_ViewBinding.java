/*
 * Fills the three bound fields of a HomeHeaderView from views found by id and clears them again on
 * unbind. The one-argument constructor searches the target view itself.
 */
package com.veltenix.appli.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltenix.appli.R;

public class HomeHeaderView_ViewBinding implements Unbinder {
  private HomeHeaderView target;

  @UiThread
  public HomeHeaderView_ViewBinding(HomeHeaderView target) {
    this(target, target);
  }

  @UiThread
  public HomeHeaderView_ViewBinding(HomeHeaderView target, View source) {
    this.target = target;

    // The play button is looked up as a plain View with no type check, while the date and image
    // lookups also check that the views are a TextView and an ImageView.
    target.playButtonImage = Utils.findRequiredView(source, R.id.play_button_image, "field 'playButtonImage'");
    target.dateView = Utils.findRequiredViewAsType(source, R.id.home_date, "field 'dateView'", TextView.class);
    target.bigImageView = Utils.findRequiredViewAsType(source, R.id.home_image, "field 'bigImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeHeaderView target = this.target;
    // Unbinding a second time throws, since the first call sets the stored target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playButtonImage = null;
    target.dateView = null;
    target.bigImageView = null;
  }
}
