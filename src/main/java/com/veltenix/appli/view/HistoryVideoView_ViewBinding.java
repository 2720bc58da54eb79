/*
 * Assigns HistoryVideoView's player field from the view with id vwVideoHistory and checks that it
 * is an EMVideoView; unbind clears the field again. Without a separate source the target view is
 * searched itself, and a second unbind throws because the stored target is already null.
 */
package com.veltenix.appli.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.veltenix.appli.R;

public class HistoryVideoView_ViewBinding implements Unbinder {
    private HistoryVideoView target;

    @UiThread
    public HistoryVideoView_ViewBinding(HistoryVideoView target) {
        this(target, target);
    }

    @UiThread
    public HistoryVideoView_ViewBinding(HistoryVideoView target, View source) {
        this.target = target;

        target.vwVideoHistory = Utils.findRequiredViewAsType(source, R.id.vwVideoHistory, "field 'vwVideoHistory'", EMVideoView.class);
    }

    @Override
    public void unbind() {
        HistoryVideoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vwVideoHistory = null;
    }
}
