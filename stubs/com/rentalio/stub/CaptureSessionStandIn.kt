// Stand-in for the phone's camera sensor: completes CameraX's capture requests and hands ImageReader a JPEG frame.
package com.rentalio.stub

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.view.Surface
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers

/**
 * The sensor side of a capture session (LEGACY graphics): every request completes at once; a request aimed at an
 * ImageReader surface also puts one frame into that reader, with the capture result's timestamp matching it.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
class CaptureSessionStandIn : ShadowCameraCaptureSessionImpl() {
    @RealObject private lateinit var session: CameraCaptureSession

    /**
     * Completes the request once, whereas a real repeating request keeps producing results until
     * it is stopped.
     */
    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback) =
        captureBurstRequests(listOf(request), executor, callback)

    @Implementation
    override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback) =
        captureBurstRequests(listOf(request), executor, callback)

    @Implementation
    protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
        for (request in requests) {
            var timestamp = System.nanoTime()
            for (surface in request.targets) if (surface.javaClass.name.endsWith("\$FakeSurface")) { // ShadowImageReader's surface
                surface.unlockCanvasAndPost(surface.lockCanvas(null)) // queues one image, timestamped with the reader's count
                timestamp = ReflectionHelpers.getField<AtomicLong>(ReflectionHelpers.getField<Any>(surface, "this$0"), "imageCount").get()
            }
            val result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                .set(CaptureResult.CONTROL_AF_MODE, request.get(CaptureRequest.CONTROL_AF_MODE) ?: 0).build()
            ReflectionHelpers.setField(CaptureResult::class.java, result, "mRequest", request)
            executor.execute {
                // The timestamp also fills the frame number argument, where a real session counts
                // frames separately.
                callback.onCaptureStarted(session, request, timestamp, timestamp)
                callback.onCaptureCompleted(session, request, result)
            }
        }
        // Always 1, unlike camera2, which returns a new sequence id for each submission.
        return 1
    }

    /**
     * These do nothing, since every request has already completed when it was submitted.
     */
    @Implementation protected fun stopRepeating() {}
    @Implementation protected fun abortCaptures() {}
}

/** Gives ShadowImageReader's images one plane holding a JPEG of the reader's size. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class SurfaceImageStandIn : ShadowImageReader.ShadowSurfaceImage() {
    @Implementation
    protected fun getPlanes(): Array<Image.Plane> {
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        return arrayOf(object : Image.Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
    }
}
