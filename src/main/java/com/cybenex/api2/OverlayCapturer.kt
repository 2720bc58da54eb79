/*
 * Wraps an optional camera VideoCapturer and registers itself as that camera's observer, so camera
 * frames reach the downstream WebRTC observer only through this class. Each camera frame goes to
 * frameProcessor.postProcessCameraFrame. A returned frame is forwarded and released; otherwise the
 * raw frame is forwarded. When the camera is off or absent, a main-looper Handler emits a still
 * NV21 frame about every 1000/fps ms. That frame is built from signaling's no-camera image
 * resource, or from zero-filled bytes. initialize must run before startCapture so that observer
 * and context are set, and enableCamera and stopCapture switch or halt both sources.
 */
package com.cybenex.api2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.TimeUnit
import org.webrtc.CapturerObserver
import org.webrtc.NV21Buffer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame

class OverlayCapturer(
    var cameraCapturer: VideoCapturer?,
    var frameProcessor: FrameProcessor,
    var signaling: Signaling?) :
    VideoCapturer, CapturerObserver{

    /**
     * Capture format shared by the camera, resume and the frame generator. startCapture and
     * changeCaptureFormat overwrite it.
     */
    private var width: Int = 640
    private var height: Int = 480
    private var fps: Int = 30
    private var cameraOn: Boolean = true
    private var observer: CapturerObserver? = null
    private var started: Boolean = false
    private var context: Context? = null
    private var minWidth: Int = 0
    private var minHeight: Int = 0
    /**
     * Rotation of the latest camera frame, reused on generated frames so they keep the same
     * orientation after the camera is switched off.
     */
    private var rotation: Int = 0
    /**
     * NV21 needs width*height*3/2 bytes, so the 640x480 default gives 460800. generateBlackFrame
     * replaces this buffer.
     */
    private var videoBuffer: ByteArray = ByteArray(width * height * 3 / 2) { 0 }

    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper?,
        context: Context?,
        observer: CapturerObserver?
    ) {
        this.observer = observer
        this.context = context
        cameraCapturer?.initialize(surfaceTextureHelper, context, this)
        // cameraOn starts true; without a camera it is cleared, so startCapture runs the generator.
        if (cameraCapturer == null) {
            cameraOn = false
        }
    }

    override fun onCapturerStarted(started: Boolean) {
        Log.d("============>>", "onCapturerStarted started: $started")
    }

    override fun onCapturerStopped() {
        Log.d("============>>", "onCapturerStopped")
    }

    /**
     * Only the camera is restarted or stopped here. When cameraOn is false the generator is left
     * running.
     */
    fun resume() {
        if (started && cameraOn && cameraCapturer != null) {
            cameraCapturer?.startCapture(width, height, fps)
        }
    }

    fun pause() {
        if (started && cameraOn && cameraCapturer != null) {
           cameraCapturer?.stopCapture()
        }
    }

    /**
     * Rotation is recorded before processing so that later generated frames match the last camera
     * frame.
     */
    override fun onFrameCaptured(frame: VideoFrame?) {
        var processedVideoFrame: VideoFrame? = null
        frame?.let {
            rotation = it.rotation
        }

        processedVideoFrame = frameProcessor.postProcessCameraFrame(frame)

        processedVideoFrame?.let { videoFrame ->

            observer?.onFrameCaptured(videoFrame)

            // The processed frame is released once the observer has had it. The incoming frame is
            // not released here.
            videoFrame.release()
        }

        if (processedVideoFrame == null) {
            observer?.onFrameCaptured(frame)
        }
    }

    fun enableCamera(enable: Boolean) {
        Log.d("OverlayCapturer", "enableCamera cameraOn:"+cameraOn + ", enable:"+enable)
        // The guard stops a second post of generateFrameCallback, which would start a second
        // self-reposting loop and double the frame rate.
        if (cameraOn != enable) {
            cameraOn = enable
            if (enable) {
                disableFrameGenerator()
                cameraCapturer?.startCapture(width, height, fps)
            } else {
                cameraCapturer?.stopCapture()
                enableFrameGenerator()
            }
        }
    }

    /**
     * cameraOn is set first because startCapture reads it to choose between the camera and the
     * generator.
     */
    fun startCapture(width: Int, height: Int, fps: Int, withCamera: Boolean) {
        cameraOn = withCamera
        startCapture(width, height, fps)
    }

    /**
     * Reads only the bounds, fills a zero target side from the aspect ratio, decodes with an
     * integer sample size, then centres the result on a black bitmap of the target size. For
     * example, a 1920x1080 image with a 640x480 target gives scale min(3.0, 2.25) = 2, a 960x540
     * decode and offsets (-160, -30), so the edges are cropped.
     */
    private fun getResizedBitmap(resourceId: Int, maxWidth: Int, maxHeight: Int): Bitmap {
        // Decode image size
        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        BitmapFactory.decodeResource(context?.getResources(), resourceId, o)
        var width = o.outWidth
        var height = o.outHeight
        var finalWidth = maxWidth
        var finalHeight = maxHeight
        val ratio = width.toFloat() / height.toFloat()
        when {
            finalWidth == 0 -> finalWidth = (finalHeight * ratio).toInt()
            finalHeight == 0 -> finalHeight = (finalWidth / ratio).toInt()
        }
        // Find the sample size.
        var scale = 1
        if (width > finalWidth || height > finalHeight) {
            scale = Math.min(width / finalWidth.toFloat(), height / finalHeight.toFloat()).toInt()
        }
        o.inJustDecodeBounds = false
        o.inSampleSize = scale
        val decodedBitmap = BitmapFactory.decodeResource(context?.getResources(), resourceId, o)
        width = finalWidth
        height = finalHeight

        val offsetLeft = (width - decodedBitmap.width) / 2
        val offsetTop = (height - decodedBitmap.height) / 2

        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)

        canvas.drawColor(Color.BLACK)

        canvas.drawBitmap(
            decodedBitmap, null,
            Rect(
                offsetLeft, offsetTop, offsetLeft + decodedBitmap.width, offsetTop
                        + decodedBitmap.height
            ), null
        )
        return newBitmap
    }

    /**
     * Turns the bitmap's ARGB pixels into NV21 via FrameProcessor.encodeYUV420SP. Returns null
     * when the resource id is 0 or decoding throws, so the caller falls back to zero bytes.
     */
    private fun getNoCameraImageNV21Data(w: Int, h: Int): ByteArray? {
        try {
            val noCameraImageResourceId = signaling?.noCameraImage ?: 0

            if (noCameraImageResourceId != 0) {
                val b = getResizedBitmap(noCameraImageResourceId, w, h)
                val size = w * h
                val argbData = IntArray(size)
                b.getPixels(argbData, 0, w, 0, 0,w, h)
                val yuvData = ByteArray(size * 3 / 2)
                FrameProcessor.encodeYUV420SP(yuvData, argbData, w, h)
                b.recycle()
                return yuvData
            }
        } catch (e: Exception) {
            Log.e("getNoCameraImageNV21Data", "Cannot load image from resources")
        }
        return null
    }

    private var noVideoFrameBuffer: NV21Buffer? = null

    fun generateBlackFrame() {
        // The cached buffer is rebuilt only when it is missing or the capture size has changed.
        // Each tick wraps the same NV21Buffer in a new VideoFrame.
        if (noVideoFrameBuffer == null || noVideoFrameBuffer?.height != height || noVideoFrameBuffer?.width != width) {
            val imgData = getNoCameraImageNV21Data(width, height)
            videoBuffer = imgData ?:  ByteArray(width * height * 3 / 2) { 0 }
            noVideoFrameBuffer = NV21Buffer(videoBuffer, width, height, null)
        }

        // Timestamp is elapsedRealtime milliseconds converted to nanoseconds.
        val videoFrame = VideoFrame(noVideoFrameBuffer, rotation, TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()))

        observer?.onFrameCaptured(videoFrame)
    }

    private val generatorHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself after integer 1000/fps ms, so 30 fps gives 33 ms. fps must be nonzero or the
     * division throws.
     */
    private val generateFrameCallback: Runnable = object : Runnable {
        override fun run() {
            generateBlackFrame()
            generatorHandler.postDelayed(this, 1000 / fps.toLong())
        }
    }

    private fun enableFrameGenerator() {
        generatorHandler.post(generateFrameCallback)
    }

    private fun disableFrameGenerator() {
        generatorHandler.removeCallbacks(generateFrameCallback)
    }

    /**
     * The format is stored before either source starts so that the generator and later resume
     * calls use it.
     */
    override fun startCapture(width: Int, height: Int, fps: Int) {
        this.width = width
        this.height = height
        this.fps = fps
        started = true
        if (cameraOn) {
            cameraCapturer?.startCapture(width, height, fps)
        } else {
            enableFrameGenerator()
        }

        observer?.onCapturerStarted(started)
        Log.d("OverlayCapturer", "startCapture: " + width + "*" + height + "," + fps + " fps cameraOn:"+cameraOn)
    }

    /**
     * Both sources are stopped whatever cameraOn is. removeCallbacks does nothing if the callback
     * was never posted.
     */
    override fun stopCapture() {
        started = false
        cameraCapturer?.stopCapture()
        disableFrameGenerator()
        Log.d("OverlayCapturer", "stopCapture")

        observer?.onCapturerStopped()
    }

    /**
     * A running generator picks up the new size on its next tick, because generateBlackFrame
     * compares dimensions.
     */
    override fun changeCaptureFormat(width: Int, height: Int, fps: Int) {
        this.width = width
        this.height = height
        this.fps = fps

        cameraCapturer?.changeCaptureFormat(width, height, fps)
    }

    override fun dispose() {
        cameraCapturer?.dispose()
    }

    override fun isScreencast(): Boolean {
        return false
    }

    fun setMinSize(minWidth: Int, minHeight: Int) {
        this.minWidth = minWidth
        this.minHeight = minHeight
    }
}
