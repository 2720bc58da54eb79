/*
 * Shows the video call. onCreate keeps the screen awake, records the session id for
 * ClosingManager, shows the last stored picture as a placeholder and registers with the
 * application's conference listener, taking over any stream that arrived early. The remote video
 * layout reports readiness through onVideoReady, which hides the picture. While started, the
 * screen listens on EventBus and closes when the stream disconnects. Hang-up and Back both close
 * the session; onDestroy unhooks from the listener and releases the stream and view bindings.
 */
package com.veltenix.appli;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.cybenex.api2.wrapper.MediaStream;
import com.veltenix.appli.addedbyfenotek.CybenexConferenceListener;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.service.ClosingManager;
import com.veltenix.appli.utils.FileUtils;
import com.veltenix.appli.utils.WakeLockUtils;
import com.veltenix.appli.view.MediaStreamLayout;

import java.io.File;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The call with the Hi: its video (the remote MediaStream that CybenexConferenceListener hands
 * over), with mute and hang-up buttons. The last home picture (IMAGE_NAME_EXTRA) shows until the
 * video is ready.
 */
public class VideoActivity extends AppCompatActivity implements MediaStreamLayout.IMediaStreamLayoutListener {

    /** True while this screen exists; ClosingManager then also closes the session on the server. */
    public static boolean active = false;

    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;
    @Inject
    SharedPreferencesManager sharedPreferencesManager;
    @BindView(R.id.ivMuted)
    ImageView ivMuted;
    @BindView(R.id.ivHangup)
    ImageView ivHangup;
    View lineButtons;
    /**
     * Not assigned in this class; onCreate and onDestroy touch it only when it is non-null.
     */
    public MediaStreamLayout mRemoteVideoLayout;
    private ImageView ivVideoPreview;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so ClosingManager sees the screen as alive from the start of creation.
        active = true;
        MainApplication.getComponent().inject(this);
        WakeLockUtils.setWakeLockActivity(getWindow());
        setContentView(R.layout.video_activity);
        unbinder = ButterKnife.bind(this);
        ivVideoPreview = findViewById(R.id.ivVideoPreview);

        // Only a present session id overwrites the stored one, so a launch without it keeps the
        // previous id.
        String vuid = getIntent().getStringExtra("VUID");
        if (vuid != null) {
            ClosingManager.vuid = vuid;
        }
        String imageName = getIntent().getStringExtra("IMAGE_NAME_EXTRA");
        if (imageName != null) {
            File imageFile = FileUtils.getImageFile(imageName);
            // A missing image file leaves the placeholder empty.
            if (imageFile.exists()) {
                Glide.with(this).load(imageFile).into(ivVideoPreview);
            }
        }

        CybenexConferenceListener listener = MainApplication.getApplication().cybenexConferenceListener;
        if (listener != null) {
            // Lets the listener reach this screen, e.g. to hand over streams that arrive later.
            listener.mVideoActivity = this;
            if (mRemoteVideoLayout != null) {
                mRemoteVideoLayout.setListener(this);
                // A stream that arrived before this screen was kept by the listener.
                if (listener.mediaStream != null) {
                    mRemoteVideoLayout.setMediaStream(listener.mediaStream);
                    // Cleared after handing over, so one stream is given to only one layout.
                    listener.mediaStream = null;
                }
            }
        }
        // Sets the first icon from the current mute state.
        updateMuteIcon();
    }

    @Override
    public void onVideoReady() {
        ivVideoPreview.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so STREAM_DISCONNECTED is handled only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConferenceEvent(VeltenixEvent event) {
        if (event.getType() == VeltenixEvent.VeltenixEventType.STREAM_DISCONNECTED) {
            finish();
        }
    }

    @OnClick(R.id.ivMuted)
    public void onMuteClicked() {
        MediaStream local = localStream();
        if (local != null) {
            // Flips the local audio; with no local stream nothing changes, but the icon is still
            // refreshed.
            local.muteAudio(!local.isAudioMute());
        }
        updateMuteIcon();
    }

    @OnClick(R.id.ivHangup)
    public void onHangUpClick() {
        // The server session is closed before finishing; Back calls this too, so leaving the
        // screen always hangs up.
        ClosingManager.get().closeSession();
        finish();
    }

    @Override
    public void onBackPressed() {
        onHangUpClick();
    }

    @Override
    protected void onDestroy() {
        active = false;
        CybenexConferenceListener listener = MainApplication.getApplication().cybenexConferenceListener;
        // Clears the listener's link only if it still points here, so a newer video screen that
        // registered meanwhile keeps its link.
        if (listener != null && listener.mVideoActivity == this) {
            listener.mVideoActivity = null;
        }
        if (mRemoteVideoLayout != null) {
            // The stream is released before the views are unbound.
            mRemoteVideoLayout.removeMediaStream();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    private MediaStream localStream() {
        CybenexConferenceListener listener = MainApplication.getApplication().cybenexConferenceListener;
        return listener != null ? listener.localMediaStream : null;
    }

    private void updateMuteIcon() {
        MediaStream local = localStream();
        // No local stream counts as not muted.
        boolean muted = local != null && local.isAudioMute();
        ivMuted.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
    }
}
