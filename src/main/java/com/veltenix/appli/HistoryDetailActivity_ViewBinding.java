/*
 * Binds the activity's list view. The one-argument constructor searches the window's decor view,
 * and the view with id rv_history_detail must exist and be a RecyclerView. unbind clears the field
 * and throws if it is called a second time.
 */
package com.veltenix.appli;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryDetailActivity_ViewBinding implements Unbinder {
    private HistoryDetailActivity target;

    public HistoryDetailActivity_ViewBinding(HistoryDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HistoryDetailActivity_ViewBinding(HistoryDetailActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_history_detail,
                "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HistoryDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
