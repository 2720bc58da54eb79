/*
 * Compound layout that inflates one video player widget and plays a given URI over and over. Each
 * constructor calls initUI, which inflates the layout, binds the player field and then registers
 * this view as the player's prepared and completion listener. startVideo stops any current
 * playback before it loads and starts the new URI, and onCompletion restarts the same video.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.veltenix.appli.R;

public class HistoryVideoView extends RelativeLayout implements OnPreparedListener, OnCompletionListener {
    public static final String TAG = HistoryVideoView.class.getSimpleName();
    @BindView(R.id.vwVideoHistory)
    EMVideoView vwVideoHistory;

    public HistoryVideoView(Context context) {
        super(context);
        initUI();
    }

    public HistoryVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public HistoryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }


    private void initUI() {
        inflate(getContext(), R.layout.history_activity_video_view, this);
        // Binding has to follow inflation, since the player view only exists in this view's tree
        // once the layout is inflated, and the required lookup would fail before that.
        ButterKnife.bind(this);
        vwVideoHistory.setOnPreparedListener(this);
        vwVideoHistory.setOnCompletionListener(this);
    }

    public void startVideo(Uri uri) {
        // The uri must not be null, because it is dereferenced for this log line before the player
        // is touched.
        Log.i(TAG, "startVideo " + uri.toString());
        vwVideoHistory.stopPlayback();
        vwVideoHistory.setVideoURI(uri);
        vwVideoHistory.start();
    }


    @Override
    public void onPrepared() {
        Log.i(TAG, "onPrepared");
    }

    @Override
    public void onCompletion() {
        Log.i(TAG, "onCompletion");
        // Restarting on completion makes the video loop until stopPlayback or stopPreviousVideo is
        // called.
        vwVideoHistory.restart();
    }

    public void stopPreviousVideo() {
        if (vwVideoHistory.isPlaying()) {
            vwVideoHistory.stopPlayback();
        }
    }
}
