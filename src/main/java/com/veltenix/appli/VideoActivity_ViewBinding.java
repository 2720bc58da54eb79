/*
 * Links a VideoActivity to views found under a root view and wires its two click handlers. It also
 * sets two optional view fields. The constructor fills the activity's view fields and keeps the
 * two clickable views. unbind then nulls those fields and detaches the listeners, and it may run
 * only once per binding.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.view.MediaStreamLayout;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  /**
   * Holds the mute view so unbind can detach its click listener.
   */
  private View view7f090194;

  private View view7f090190;

  public VideoActivity_ViewBinding(VideoActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout has no ivMuted view. castView then fails if that view
    // is not an ImageView.
    view = Utils.findRequiredView(source, R.id.ivMuted, "field 'ivMuted' and method 'onMuteClicked'");
    target.ivMuted = Utils.castView(view, R.id.ivMuted, "field 'ivMuted'", ImageView.class);
    view7f090194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHangup, "field 'ivHangup' and method 'onHangUpClick'");
    target.ivHangup = Utils.castView(view, R.id.ivHangup, "field 'ivHangup'", ImageView.class);
    view7f090190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHangUpClick();
      }
    });
    // These two fields are optional. If the layout lacks either view, the field is set to null
    // rather than failing.
    target.lineButtons = source.findViewById(R.id.lineButtons);
    target.mRemoteVideoLayout = Utils.findOptionalViewAsType(source, R.id.video_layout, "field 'mRemoteVideoLayout'", MediaStreamLayout.class);
  }

  @Override
  public void unbind() {
    VideoActivity target = this.target;
    // A second unbind call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMuted = null;
    target.ivHangup = null;
    target.lineButtons = null;
    target.mRemoteVideoLayout = null;

    // Clearing the listeners drops the anonymous listeners, which hold a reference to the
    // activity.
    view7f090194.setOnClickListener(null);
    view7f090194 = null;
    view7f090190.setOnClickListener(null);
    view7f090190 = null;
  }
}
