/*
 * Keeps direct references to the sub-views of one history list row, so the code that fills a row
 * does not have to look them up again.
 */
package com.veltenix.appli.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltenix.appli.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {

    public final View allView;
    public final RelativeLayout rootrl;
    public final TextView headerTitle;
    public final ImageButton headerDelete;
    public final RelativeLayout headerRl;
    public final TextView when;
    public final TextView resume;
    public final TextView detail;
    public final IconView icon;
    public final ImageView image;


    /**
     * Each field is looked up once here by id inside the given row view. findViewById returns null
     * for an id the row layout does not contain, so a row layout that lacks, for example, the
     * header views leaves those fields null.
     */
    public HistoryViewHolder(View view) {
        super(view);
        allView = view;
        rootrl = view.findViewById(R.id.root);
        headerTitle = view.findViewById(R.id.header_title);
        headerDelete = view.findViewById(R.id.header_delete);
        headerRl = view.findViewById(R.id.header);
        when = view.findViewById(R.id.history_when);
        resume = view.findViewById(R.id.history_resume);
        detail = view.findViewById(R.id.history_detail);
        icon = view.findViewById(R.id.history_icon);
        image = view.findViewById(R.id.history_image);
    }

}
