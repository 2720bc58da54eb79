/*
 * Binds the image view field of a HistoryImageView by looking up its id in a source view, and
 * clears that field again on unbind. The one-argument constructor searches the target itself, and
 * each binding can be unbound only once.
 */
package com.veltenix.appli.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltenix.appli.R;

public class HistoryImageView_ViewBinding implements Unbinder {
    private HistoryImageView target;

    @UiThread
    public HistoryImageView_ViewBinding(HistoryImageView target) {
        this(target, target);
    }

    @UiThread
    public HistoryImageView_ViewBinding(HistoryImageView target, View source) {
        this.target = target;

        target.ivHistoryImage = Utils.findRequiredViewAsType(source, R.id.ivHistoryImage, "field 'ivHistoryImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        HistoryImageView target = this.target;
        // A second unbind call throws here, because the first call set the stored target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivHistoryImage = null;
    }
}
