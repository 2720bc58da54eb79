package com.veltenix.appli.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltenix.appli.R;

/**
 * Holder of the sticky day header of the history list (layout history_header).
 */
public class HistoryHeaderHolder extends RecyclerView.ViewHolder {

    public final View allView;
    public final TextView header;
    public final View tvHistoryDelete;

    public HistoryHeaderHolder(View view) {
        super(view);
        allView = view;
        header = view.findViewById(R.id.header);
        tvHistoryDelete = view.findViewById(R.id.tvHistoryDelete);
    }
}
