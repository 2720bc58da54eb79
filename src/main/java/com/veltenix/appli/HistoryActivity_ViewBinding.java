/*
 * ButterKnife binding for HistoryActivity: the constructor looks up the three annotated views by
 * ID under the given root and casts them, and unbind clears them again. The single-argument
 * constructor uses the window's decor view as its root, so it must run after setContentView.
 */
package com.veltenix.appli;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltenix.appli.view.HistoryHeaderView;
import com.veltenix.appli.view.HistoryImageView;
import com.veltenix.appli.view.HistoryVideoView;

public class HistoryActivity_ViewBinding implements Unbinder {
    private HistoryActivity target;

    @UiThread
    public HistoryActivity_ViewBinding(HistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the ID is
        // missing or the view has another type.
        target.cvHistoryImageView = Utils
                .findRequiredViewAsType(source, R.id.cvHistoryImageView, "field 'cvHistoryImageView'", HistoryImageView.class);
        target.cvHistoryVideoView = Utils
                .findRequiredViewAsType(source, R.id.cvHistoryVideoView, "field 'cvHistoryVideoView'", HistoryVideoView.class);
        target.cvHistoryHeaderView = Utils
                .findRequiredViewAsType(source, R.id.cvHistoryHeaderView, "field 'cvHistoryHeaderView'", HistoryHeaderView.class);
    }

    @Override
    public void unbind() {
        HistoryActivity target = this.target;
        // A second unbind throws because the target was already cleared; setting the fields to
        // null lets the views be released along with the layout.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cvHistoryImageView = null;
        target.cvHistoryVideoView = null;
        target.cvHistoryHeaderView = null;
    }
}
