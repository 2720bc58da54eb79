package com.veltenix.appli.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltenix.appli.HistoryActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.model.History;
import com.veltenix.appli.utils.HiDateUtils;

/**
 * Top of the history screen: what happened and when, with share and download buttons for its
 * picture or video.
 */
public class HistoryHeaderView extends LinearLayout {

    private final IconView icon;
    private final TextView resume;
    private final TextView when;
    private final TextView detail;
    private final View share;
    private final View download;
    private Uri shareUri;
    private boolean isImage;

    public HistoryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.history_header_view, this);
        icon = findViewById(R.id.history_icon);
        resume = findViewById(R.id.history_resume);
        when = findViewById(R.id.history_when);
        detail = findViewById(R.id.history_detail);
        share = findViewById(R.id.btHistoryShare);
        download = findViewById(R.id.btHistoryDownload);
        share.setOnClickListener(v -> share());
        // The host downloads the video of its current event.
        download.setOnClickListener(v -> ((HistoryActivity) getContext()).downloadCurrentVideo());
        initShareUI(false, null, false);
    }

    public void showUI(History history) {
        // The same types as HistoryActivity shows as a picture.
        isImage = history.getType() == 0 || history.getType() == 6 || history.getType() == 7;
        icon.setText(history.getIcon());
        resume.setText(history.getResume());
        when.setText(HiDateUtils.getDayMonthFormattedDate(history.getDate()) + " " + HiDateUtils.getFormattedTime(history.getDate()));
        detail.setText(history.getDetail());
    }

    /**
     * Share is offered when canShare and uri is set (a content Uri is sent as the file, any other
     * as a link); download when canDownload.
     */
    public void initShareUI(boolean canShare, Uri uri, boolean canDownload) {
        shareUri = canShare ? uri : null;
        share.setVisibility(shareUri != null ? VISIBLE : GONE);
        download.setVisibility(canDownload ? VISIBLE : GONE);
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if ("content".equals(shareUri.getScheme())) {
            intent.setType(isImage ? "image/jpeg" : HistoryActivity.MP4_MIME_TYPE);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareUri.toString());
        }
        getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.history_share)));
    }
}
