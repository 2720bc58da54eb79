/*
 * Zoomable container that shows the render surface of one MediaStream at a time and acts as that
 * stream's handler. setMediaStream detaches any previous stream, registers this layout as handler
 * and adds the new stream's surface. Size and ratio callbacks post resizeVideo, which fits the
 * surface inside the layout and centers it. The ready callback sets videoReady and notifies the
 * listener, and setListener reports a readiness that happened earlier, so the listener learns of
 * it whichever comes first.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.cybenex.api2.wrapper.MediaStream;
import com.veltenix.appli.R;

public class MediaStreamLayout extends ZoomableRelativeLayout implements MediaStream.Handler {

    private static final String TAG = "MediaStreamLayout";
    //listeners
    private IMediaStreamLayoutListener mListener = null;

    //properties
    public MediaStream mMediaStream = null;
    /**
     * Set only by onVideoReady and reset to false in setMediaStream; setListener reads it to
     * report a readiness that came before any listener was set.
     */
    public boolean videoReady = false;

    //pinch
    ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), new OnPinchListener());
    private OnPinchListener pinchListener = new OnPinchListener();
    public MediaStreamLayout mediaStreamLayout = this;

    public MediaStreamLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(IMediaStreamLayoutListener listener) {
        mListener = listener;
        if (videoReady && null != listener) {
            listener.onVideoReady();
        }
    }

    public void removeMediaStream(MediaStream mediaStream) {
        // This is a reference comparison, so a late remove call for a stream that has already been
        // replaced leaves the current one in place.
        if (mMediaStream == mediaStream)
            removeMediaStream();
        else
            Log.w(TAG, "Try to remove a different mediaStream");
    }

    public void removeMediaStream() {
        if (null != mMediaStream) {
            mMediaStream.setHandler(null);
            mMediaStream = null;
        }
        // removeAllViews runs even when no stream is set, and it removes every child of this
        // layout, not only the render surface.
        removeAllViews();
    }

    public void setMediaStream(MediaStream mediaStream) {
        // A stream without video is ignored, and any current stream and its surface stay as they
        // are.
        if (!mediaStream.hasVideo()) {
            Log.w(TAG, "No video for mediaStream of " + mediaStream.getPeerId());
            return;
        }
        // A previous stream is detached and its render view removed first. Reset before
        // registering as handler so readiness always refers to the new stream.
        removeMediaStream();
        videoReady = false;
        mMediaStream = mediaStream;
        mMediaStream.setHandler(this);
        try {
            // addView throws IllegalStateException when the surface already has a parent; the
            // failure is only logged, and the stream stays registered as handler with videoReady
            // false.
            this.addView(mMediaStream.getRender());
        } catch (IllegalStateException exception) {
            Log.e(TAG, "addView failed !");
        }
    }

    // MediaStream.Handler

    @Override
    public void onVideoMutedRemotely(String peerId, MediaStream mediaStream, boolean muted) {
    }

    /**
     * Used to move the SurfaceView manually to the center of the parent.
     */
    private void resizeVideo()
    {
        int width = getWidth();
        int height = getHeight();
        SurfaceView surfaceView = mMediaStream != null ? mMediaStream.getRender() : null;
        if (surfaceView == null) {
            return;
        }

        float videoRatio = mMediaStream.getVideoRatio();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The surface is fitted by width first. For a 1000x1000 layout and a ratio of 1.5, the
        // height is 666, which fits, so the width stays 1000 and the top margin is (1000-666)/2 =
        // 167.
        int resizeHeight = (int) (width/videoRatio);
        int resizeWidth;
        // For a 1000x500 layout and a ratio of 1.5, the width-based height of 666 is too tall, so
        // the height becomes 500, the width 750 and the left margin 125.
        if (resizeHeight > height) {
            // Image is bigger than the main layout, resize based on height
            resizeHeight = height;
            resizeWidth = (int) (resizeHeight * videoRatio);
        } else {
            resizeWidth = width;
        }
        int topMargin = resizeHeight < height ? (height-resizeHeight)/2 : 0;
        int leftMargin = resizeWidth < width ? (width-resizeWidth)/2 : 0;
        lp.width = resizeWidth;
        lp.height = resizeHeight;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(leftMargin, topMargin, 0, 0);
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void onVideoRatioChange(String peerId, MediaStream mediaStream, float videoRatio) {
        Log.i(TAG, "video ratio change ratio:"+videoRatio);
        // Posting runs resizeVideo later on the UI thread, where the layout size is read and the
        // surface's layout params are set.
        this.post(this::resizeVideo);
    }

    @Override
    public void onVideoSizeChange(String peerId, MediaStream mediaStream, int width, int height) {
        Log.i(TAG, "video size change width:"+width+" height:"+height);
        this.post(this::resizeVideo);
    }

    @Override
    public void onVideoReady(String peerId, MediaStream mediaStream) {
        videoReady = true;
        if (null != mListener) {
            // The flag is set at once, but the listener runs later on the UI thread through the
            // view's message queue.
            this.post(mListener::onVideoReady);
        }
    }


   public interface IMediaStreamLayoutListener {
        void onVideoReady();
    }


    /**
     * Turns a pinch into step-by-step zoom on the child with id video_layout. Each onScale passes
     * the ratio of the current span to the previous one, anchored at the focus point where the
     * gesture began, and onScaleEnd releases the zoom.
     */
    private class OnPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float currentSpan;
        float startFocusX;
        float startFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            currentSpan = detector.getCurrentSpan();
            startFocusX = detector.getFocusX();
            startFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ZoomableRelativeLayout view = findViewById(R.id.video_layout);
            view.relativeScale(detector.getCurrentSpan() / currentSpan, startFocusX, startFocusY);
            // Storing the new span makes each factor relative to the last step: a span going from
            // 200 to 220 gives 1.1, then from 220 to 231 gives 1.05.
            currentSpan = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
           ZoomableRelativeLayout view = findViewById(R.id.video_layout);
           view.release();
        }
    }

}
