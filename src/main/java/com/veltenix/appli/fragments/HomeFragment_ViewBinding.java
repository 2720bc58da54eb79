/*
 * Binds views from an inflated home layout onto a HomeFragment's fields and wires three clickable
 * views to the fragment's handler methods. The constructor looks up each view by id, assigns the
 * typed ones to the target, and keeps each clickable view in its own field. unbind later uses
 * those fields to detach the listeners, and it also clears every view field. Construction happens
 * once per layout, and unbind may then be called exactly once, because a second call throws.
 */
package com.veltenix.appli.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.R;
import com.veltenix.appli.view.HomeHeaderView;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind runs, and null marks the binding as already cleared, which is
   * how unbind rejects a second call.
   */
  private HomeFragment target;

  /**
   * Kept only so unbind can remove the click listener from the notification button; the next two
   * fields do the same for the other two buttons.
   */
  private View view7f090163;

  private View view7f090138;

  private View view7f090144;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails when the id is absent from source or the view has another type, and the
    // quoted text names the field in that failure message.
    target.cvHomeHeader = Utils.findRequiredViewAsType(source, R.id.home_image_root, "field 'cvHomeHeader'", HomeHeaderView.class);
    target.ivPlayButton = Utils.findRequiredViewAsType(source, R.id.play_button_image, "field 'ivPlayButton'", ImageView.class);
    target.tvHeaderDate = Utils.findRequiredViewAsType(source, R.id.home_date, "field 'tvHeaderDate'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.home_image, "field 'ivHeader'", ImageView.class);
    target.svHome = Utils.findRequiredViewAsType(source, R.id.svHome, "field 'svHome'", NestedScrollView.class);
    target.circularSeekBar0 = Utils.findRequiredViewAsType(source, R.id.circualarSeekBar0, "field 'circularSeekBar0'", CircularSeekBar.class);
    target.timeTextView0 = Utils.findRequiredViewAsType(source, R.id.text_time_contact0, "field 'timeTextView0'", TextView.class);
    target.circularSeekBar1 = Utils.findRequiredViewAsType(source, R.id.circualarSeekBar1, "field 'circularSeekBar1'", CircularSeekBar.class);
    target.timeTextView1 = Utils.findRequiredViewAsType(source, R.id.text_time_contact1, "field 'timeTextView1'", TextView.class);
    target.ivVolumeOff = Utils.findRequiredViewAsType(source, R.id.iv_volume_off, "field 'ivVolumeOff'", ImageView.class);
    // The untyped lookup is enough here because only the click handler is wired and no field of
    // the fragment receives this view.
    view = Utils.findRequiredView(source, R.id.show_notif_btn, "method 'goToNotifActivity'");
    view7f090163 = view;
    // The debouncing listener ignores a click that arrives before the previous one has been reset
    // on the main thread, so a fast double tap reaches goToNotifActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToNotifActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo_garage, "method 'garageClick'");
    view7f090138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.garageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo_lumiere, "method 'lumiereClick'");
    view7f090144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lumiereClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before this.target is nulled, so the fields below can still
    // be cleared through it.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the fragment from holding views of a layout that no longer
    // exists.
    target.cvHomeHeader = null;
    target.ivPlayButton = null;
    target.tvHeaderDate = null;
    target.ivHeader = null;
    target.svHome = null;
    target.circularSeekBar0 = null;
    target.timeTextView0 = null;
    target.circularSeekBar1 = null;
    target.timeTextView1 = null;
    target.ivVolumeOff = null;

    // The listeners capture target, so each one is removed to drop that reference from the views.
    view7f090163.setOnClickListener(null);
    view7f090163 = null;
    view7f090138.setOnClickListener(null);
    view7f090138 = null;
    view7f090144.setOnClickListener(null);
    view7f090144 = null;
  }
}
