// Stand-in for the phone's display surface: gives a TextureView (CameraX's preview) its SurfaceTexture under Robolectric.
package com.rentalio.stub

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.util.ReflectionHelpers

/** Robolectric draws no hardware layer, so a TextureView never gets its SurfaceTexture: hand one out as soon as a listener is set. */
@Implements(TextureView::class)
class TextureViewStandIn : ShadowTextureView() {
    @RealObject private lateinit var view: TextureView

    @Implementation
    protected fun setSurfaceTextureListener(listener: TextureView.SurfaceTextureListener?) {
        ReflectionHelpers.setField(view, "mListener", listener)
        // Android reports availability, with the view's own size, only once the view is drawn;
        // this posts a new 1×1 texture instead.
        if (listener != null) Handler(Looper.getMainLooper()).post { listener.onSurfaceTextureAvailable(SurfaceTexture(false), 1, 1) }
    }
}
