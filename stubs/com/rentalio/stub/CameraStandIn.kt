// Stand-in for the phone's camera: a back camera "0" for CameraX's real camera2 backend under Robolectric.
// Host.prepare() installs it; the session and surface stand-ins are in CaptureSessionStandIn.kt and TextureViewStandIn.kt.
package com.rentalio.stub

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics as CC
import android.hardware.camera2.CameraManager
import android.util.Size
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

object CameraStandIn {
    fun install(context: Context) {
        val manager = context.getSystemService(CameraManager::class.java)
        shadowOf(manager).addCamera("0", characteristics(CC.LENS_FACING_BACK))
    }

    /**
     * Only the keys set below are present, while a real device reports many more characteristics.
     */
    private fun characteristics(facing: Int) = ShadowCameraCharacteristics.newCameraCharacteristics().also { c ->
        val s = shadowOf(c)
        s.set(CC.LENS_FACING, facing)
        s.set(CC.INFO_SUPPORTED_HARDWARE_LEVEL, CC.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        s.set(CC.SENSOR_ORIENTATION, 90)
        s.set(CC.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 640, 480))
        val map = StreamConfigurationMapBuilder.newBuilder()
        for (f in intArrayOf(0x21 /* BLOB=JPEG */, 0x23 /* YUV_420_888 */, 0x22 /* IMPLEMENTATION_DEFINED=PRIVATE */))
            for (size in listOf(Size(640, 480), Size(640, 360), Size(320, 240))) map.addOutputSize(f, size)
        s.set(CC.SCALER_STREAM_CONFIGURATION_MAP, map.build())
    }
}
