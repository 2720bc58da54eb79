/*
 * Overlays a rendered Android view onto WebRTC camera frames. postProcessCameraFrame turns the
 * frame's I420 buffer into NV21, then JPEG, then an ARGB bitmap. It draws the view's bitmap on top
 * through a matrix built from the frame rotation, the alignment fields and the scale. The result
 * goes back through NV21 into a new I420 frame that keeps the original rotation and timestamp. The
 * setters only change plain mutable fields, which postProcessCameraFrame reads on each call, so
 * changes take effect on the next processed frame; encodeYUV420SP and bitmapToNV21 perform the
 * ARGB-to-NV21 step.
 */
package com.cybenex.api2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.YuvImage
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.webrtc.NV21Buffer
import org.webrtc.VideoFrame

class FrameProcessor
{
    companion object
    {
        private val TAG = FrameProcessor::class.java.name

        // Created on first access, and Kotlin's default lazy is synchronized; the constructor
        // stays public, so other instances with their own settings can still exist.
        val instance : FrameProcessor by lazy {
            FrameProcessor()
        }

        // Writes one Y byte per pixel from index 0, then one V,U byte pair per sampled pixel
        // starting at width*height, so the array must hold width*height*3/2 bytes, as bitmapToNV21
        // allocates.
        fun encodeYUV420SP(yuv420sp: ByteArray, argb: IntArray, width: Int, height: Int) {
            val frameSize = width * height
            var yIndex = 0
            var uvIndex = frameSize
            var R: Int
            var G: Int
            var B: Int
            var Y: Int
            var U: Int
            var V: Int
            var index = 0
            for (j in 0 until height) {
                for (i in 0 until width) {
                    // Kotlin infix calls group left to right, so this is (pixel and 0xff0000) shr
                    // 16, and the alpha byte is ignored.
                    R = argb[index] and 0xff0000 shr 16
                    G = argb[index] and 0xff00 shr 8
                    B = argb[index] and 0xff shr 0

                    // well known RGB to YUV algorithm
                    Y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                    // Arithmetic binds tighter than shr, so 128 is added to each sum for rounding
                    // before the shift; white (255,255,255) gives Y = 235 and U = V = 128.
                    U = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                    V = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128

                    // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                    //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                    //    pixel AND every other scanline.
                    yuv420sp[yIndex++] = (if (Y < 0) 0 else if (Y > 255) 255 else Y).toByte()
                    // Chroma is taken only on even rows at an even running index, which for an
                    // even width means every other column; a 4x2 frame writes Y at 0..7 and VU
                    // pairs at 8..11, taken from pixels 0 and 2.
                    if (j % 2 == 0 && index % 2 == 0) {
                        yuv420sp[uvIndex++] = (if (V < 0) 0 else if (V > 255) 255 else V).toByte()
                        yuv420sp[uvIndex++] = (if (U < 0) 0 else if (U > 255) 255 else U).toByte()
                    }
                    index++
                }
            }
        }
    }

    enum class HorizontalAlign {LEFT, RIGHT, MIDDLE}
    enum class VerticalAlign {TOP, BOTTOM, MIDDLE}

    private var horizontal_align : HorizontalAlign = HorizontalAlign.LEFT
    private var vertical_align : VerticalAlign = VerticalAlign.BOTTOM
    private var scale = 1f
    private var scale_width_to_parent = false
    // Null disables processing, and postProcessCameraFrame then returns null.
    private var incrustationView: View? = null
    private var srcIncrustationViewBitmap: Bitmap? = null
    // Key made of rotation and view size for the last drawn bitmap, for example "90_200x50".
    private var lastConfigIncrustationViewBitmap = ""

    fun setIncrustationVerticalAlign(alignment: VerticalAlign) {
        vertical_align = alignment
    }

    fun setIncrustationHorizontalAlign(alignment: HorizontalAlign) {
        horizontal_align  = alignment
    }

    // With this mode set, scale is recomputed from the frame size and the view width on every
    // processed frame.
    fun setIncrustationScale_WidthFitToVideo() {
        scale_width_to_parent = true
    }

    // Turns off width fitting so that this fixed factor is not overwritten per frame.
    fun setIncrustationScale( scale: Float) {
        scale_width_to_parent = false
        this.scale = scale
    }

    /**
     * Set the view to add on the camera stream.
     *
     * This view must be constant size and constant layout.
     * It should not depend on the display configuration.
     *
     * The view is drawn into a bitmap that is laid over each camera frame.
     *
     * @param view the view to incrust or null to remove the old view
     */
    fun setIncrustationView(view: View?) {
        // Recycling first keeps the old view's drawing from being reused for the new view.
        resetIncrustationViewBitmap()
        incrustationView = view
    }

    private fun resetIncrustationViewBitmap() {
        if(srcIncrustationViewBitmap == null) return
        srcIncrustationViewBitmap!!.recycle()
        srcIncrustationViewBitmap = null
    }

    fun postProcessCameraFrame(frame: VideoFrame?): VideoFrame? {
        if(incrustationView == null || frame == null)
            return null

        // From here on, the converted buffer has to be released on each exit path.
        val i420Buffer = frame.buffer.toI420() ?: return null

        val srcWidth = frame.buffer.width
        val srcHeight = frame.buffer.height
        val rotation = frame.rotation

        // create bitmap from view
        val srcIncrustationWidth = incrustationView!!.width
        val srcIncrustationHeight = incrustationView!!.height
        // Clearing the bitmap here makes the branch below run on each call, so the view is drawn
        // afresh with its current content for every frame.
        resetIncrustationViewBitmap()
        val currentConfigIncrustationViewBitmap = "" + rotation + "_" + srcIncrustationWidth + "x" +srcIncrustationHeight
        if (srcIncrustationViewBitmap == null || lastConfigIncrustationViewBitmap != currentConfigIncrustationViewBitmap)
        {
            // A view that has not been laid out (zero width or height) gets no bitmap, and the
            // frame is then dropped below.
            if (srcIncrustationWidth > 0 && srcIncrustationHeight > 0)
            {
                resetIncrustationViewBitmap()
                lastConfigIncrustationViewBitmap = currentConfigIncrustationViewBitmap
                srcIncrustationViewBitmap = Bitmap.createBitmap(srcIncrustationWidth, srcIncrustationHeight, Bitmap.Config.ARGB_8888)
                // Lays the view out again at its current bounds so that draw uses them.
                incrustationView!!.layout(incrustationView!!.left, incrustationView!!.top, incrustationView!!.right, incrustationView!!.bottom)
                incrustationView!!.draw(Canvas(srcIncrustationViewBitmap!!))
            }
        }
        if(srcIncrustationViewBitmap == null)
        {
            i420Buffer.release()
            return null
        }

        // create bitmap from i420 frame
        val bitmap = i420ToBitmap(i420Buffer, srcWidth, srcHeight)
        i420Buffer.release()
        if(bitmap == null) {
            return null
        }

        // incrust bitmap
        val incrustedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        var canvas = Canvas(incrustedBitmap)
        canvas.drawBitmap(bitmap, null, Rect(0, 0, bitmap.width, bitmap.height), Paint())

        bitmap.recycle()

        var matrix = Matrix()
        // The overlay is turned against the frame rotation so it looks upright once the frame is
        // shown rotated: 90 gives 270, and 0 gives 0. Rotations other than 0, 90, 180 and 270
        // match no branch below and leave x and y at 0.
        var mirror_angle = (360 - rotation) % 360
        var x = 0f
        var y = 0f

        if (scale_width_to_parent)
        {
            when(rotation)
            {
                // At 90 or 270 the view's width lies along the frame's height; for example, a
                // 200-wide view on a 640x480 frame gets 3.2 at rotation 0 and 2.4 at rotation 90.
                0, 180 -> scale = srcWidth.toFloat() / srcIncrustationWidth.toFloat()
                90, 270 -> scale = srcHeight.toFloat() / srcIncrustationWidth.toFloat()
            }
        }

        // (x, y) is where the view's top-left corner lands, in raw frame coordinates before
        // rotation.
        if (vertical_align == FrameProcessor.VerticalAlign.TOP) {
            when(rotation)
            {
                0 -> {x = 0f; y = 0f}
                90 -> {x = 0f; y = srcHeight.toFloat()}
                180 -> {x = srcWidth.toFloat(); y = srcHeight.toFloat()}
                270 -> {x = srcWidth.toFloat(); y = 0f}
            }
        }
        else if (vertical_align == FrameProcessor.VerticalAlign.BOTTOM) {
            when(rotation)
            {
                // With a 640x480 frame, a 200x50 view and scale 1, y = 430, so the overlay spans
                // rows 430 to 480.
                0 -> {x = 0f; y = srcHeight - scale * srcIncrustationHeight}
                90 ->  {x = srcWidth - scale * srcIncrustationHeight; y = srcHeight.toFloat()}
                180 -> {x = srcWidth.toFloat(); y = scale * srcIncrustationHeight}
                270 -> {x = scale * srcIncrustationHeight; y = 0f}
            }
        }
        else if (vertical_align == VerticalAlign.MIDDLE) {
            when (rotation) {
                0 -> {
                    x = 0f
                    y = (srcHeight - scale * srcIncrustationHeight) / 2
                }
                90 -> {
                    x = (srcWidth - scale * srcIncrustationHeight) / 2
                    y = srcHeight.toFloat()
                }
                180 -> {
                    x = srcWidth.toFloat()
                    y = (srcHeight + scale * srcIncrustationHeight) / 2
                }
                270 -> {
                    x = (srcWidth + scale * srcIncrustationHeight) / 2
                    y = 0f
                }
            }
        }


        if (horizontal_align == FrameProcessor.HorizontalAlign.RIGHT) {
            when(rotation)
            {
                // Shifts along the axis that the rotated view's width follows: x at 0 and 180, y
                // at 90 and 270. At rotation 0, a 200-wide view on a 640-wide frame moves x by
                // 440.
                0 -> x += srcWidth - scale * srcIncrustationWidth
                90 -> y -= srcHeight - scale * srcIncrustationWidth
                180 -> x -= srcWidth - scale * srcIncrustationWidth
                270 -> y += srcHeight - scale * srcIncrustationWidth
            }
        } else if (horizontal_align == FrameProcessor.HorizontalAlign.MIDDLE) {
            when(rotation)
            {
                0 -> x += (srcWidth - scale * srcIncrustationWidth) / 2
                90 -> y -= (srcHeight - scale * srcIncrustationWidth) / 2
                180 -> x -= (srcWidth - scale * srcIncrustationWidth) / 2
                270 -> y += (srcHeight - scale * srcIncrustationWidth) / 2
            }
        }

        // Pre-calls act on the view first: each point is rotated about the view's top-left corner,
        // then scaled, then moved to (x, y). At rotation 90 with scale 1, a 200x50 view anchored
        // at (0, 480) covers x 0 to 50 and y 280 to 480.
        matrix.setTranslate(x, y)
        matrix.preScale(scale, scale)
        matrix.preRotate(mirror_angle.toFloat()) // counterclockwise

        canvas.drawBitmap(srcIncrustationViewBitmap!!, matrix, Paint())
        val bitmapNV21 = bitmapToNV21(incrustedBitmap, incrustedBitmap.width, incrustedBitmap.height)
        incrustedBitmap.recycle()

        // Wraps the NV21 bytes with no release callback and converts them to I420; the input frame
        // itself is not released here.
        val nv21Frame = NV21Buffer(bitmapNV21, srcWidth, srcHeight, null).toI420() ?: return null
        return VideoFrame(nv21Frame, frame.rotation, frame.timestampNs)
    }

    // Copies the Y rows without their stride padding, then interleaves V and U samples row by row
    // into NV21 order; absolute ByteBuffer reads leave the plane positions unchanged.
    private fun i420ToYuvImage(i420Frame: VideoFrame.I420Buffer) : YuvImage {
        val frameSize: Int = i420Frame.width * i420Frame.height
        val chromaStride: Int = i420Frame.strideV
        val chromaWidth: Int = i420Frame.width / 2
        val chromaHeight: Int = i420Frame.height / 2

        val nv21Buffer = ByteArray(frameSize * 3 / 2)
        var dst = 0
        for (pos in 0 until i420Frame.height) {
            for (src in 0 until i420Frame.width) {
                nv21Buffer[dst++] = i420Frame.dataY.get(src + pos * i420Frame.strideY)
            }
        }
        for (pos in 0 until chromaHeight) {
            for (src in 0 until chromaWidth) {
                nv21Buffer[dst++] = i420Frame.dataV.get(src + pos * chromaStride)
                nv21Buffer[dst++] = i420Frame.dataU.get(src + pos * i420Frame.strideU)
            }
        }

        return YuvImage(nv21Buffer, ImageFormat.NV21, i420Frame.width, i420Frame.height, null)
    }

    private fun i420ToBitmap(i420Buffer: VideoFrame.I420Buffer, width:Int, height:Int) : Bitmap? {
        var image = i420ToYuvImage(i420Buffer)

        var stream = ByteArrayOutputStream()
        // JPEG at quality 80 is lossy, so every processed frame loses some detail, even outside
        // the overlay.
        image?.compressToJpeg(Rect(0, 0, width, height),80,stream)
        try
        {
            stream.close()
        }
        catch (ex: IOException)
        {
            ex.printStackTrace()
            // A failed close drops the frame.
            return null
        }

        // decodeByteArray returns null when the bytes cannot be decoded, and
        // postProcessCameraFrame then returns null as well.
        return BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
    }

    // Reads pixels row-major with stride equal to width, so width and height must not exceed the
    // bitmap's own size.
    fun bitmapToNV21(bmp : Bitmap, width:Int, height:Int) : ByteArray {
        val argb = IntArray(width * height)
        bmp.getPixels(argb, 0, width, 0, 0, width, height)
        val yuv = ByteArray(width * height * 3 / 2)
        encodeYUV420SP(yuv, argb, width, height)
        return yuv
    }
}
