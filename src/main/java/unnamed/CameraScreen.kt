/*
 * Captures a photo with CameraX, shows it for review, and uploads it together with a location fix.
 * CameraScreen owns the captured bytes and a preview bitmap. While either is null it shows
 * CameraCaptureScreen, which binds preview and capture, runs a timed focus, zoom and exposure-lock
 * sequence, and returns the encoded bytes through onCapture. Once both are set it shows
 * ImagePreviewScreen, whose Upload button asks LocationHelper for coordinates, calls
 * UploadService, and navigates to the gallery on success. readUprightImageBytes separately applies
 * a file's EXIF orientation, forces portrait and re-encodes the image as JPEG, using the rotate
 * extension at the end.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.launch

/**
 * Binds the back camera to the given lifecycle and lets the user take one still. onCameraReady
 * fires once the automatic focus, zoom and exposure steps have finished, about 3.5 s after
 * binding. onCapture receives a copy of the captured image's first plane, and the caller decides
 * what to show next.
 */
@Composable
fun CameraCaptureScreen(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    onCameraReady: (ImageCapture, Camera) -> Unit,
    onCapture: (ByteArray) -> Unit
) {
    // True keeps the snap button disabled. It stays true until the camera is bound and is set back
    // to true when a capture starts. Only a capture error sets it to false again.
    val captureBlocked = remember { androidx.compose.runtime.mutableStateOf(true) } // true while capturing is not possible
    // Status text is shown only in the idle branch of the overlay. Binding, capture start and both
    // error paths all rewrite it.
    val statusText = remember { androidx.compose.runtime.mutableStateOf("Initializing camera...") }
    val statusColor = remember { androidx.compose.runtime.mutableStateOf<Color>(AppColors.text) }
    // Drives the spinner branch, which takes priority over both the location warning and the snap
    // button.
    val isCapturing = remember { androidx.compose.runtime.mutableStateOf(false) }
    // Filled during binding, before the focus sequence runs. The button stays disabled while it is
    // null.
    val imageCapture = remember { androidx.compose.runtime.mutableStateOf<ImageCapture?>(null) }
    val camera = remember { androidx.compose.runtime.mutableStateOf<Camera?>(null) }
    // Holds the view created by the AndroidView factory. The camera effect is keyed on this value,
    // so moving from null to the created view restarts that effect with a usable surface.
    val previewView = remember { androidx.compose.runtime.mutableStateOf<PreviewView?>(null) }
    // Starts true, so the camera UI shows until the first poll says otherwise.
    val isLocationEnabled = remember { androidx.compose.runtime.mutableStateOf(true) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Camera Preview
        AndroidView(
            factory = { ctx ->
                previewView.value = PreviewView(ctx).apply {
                    // COMPATIBLE makes PreviewView render through a TextureView rather than a
                    // SurfaceView.
                    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                }
                previewView.value!!
            },
            modifier = Modifier.fillMaxSize()
        )
        
        // Poll whether location services are enabled
        androidx.compose.runtime.LaunchedEffect(Unit) {
            // Loops until the effect is cancelled when the screen leaves composition. The delay is
            // the cancellation point.
            while (true) {
                // Only the GPS provider is checked, so a device with only network location enabled
                // counts as disabled.
                isLocationEnabled.value = (context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                kotlinx.coroutines.delay(1000)
            }
        }

        // Initialize Camera on Load
        androidx.compose.runtime.LaunchedEffect(previewView.value) {
             // On the first run this is still null, because the factory has not stored the view
             // yet. The effect then does nothing and waits for the key to change.
             val pv = previewView.value
             if (pv != null) {
                 val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
                 // The listener runs on the main executor once the provider future completes.
                 // launch uses the effect's own scope, so the delays below are cancelled if the
                 // screen leaves.
                 cameraProviderFuture.addListener({
                     launch {
                         try {
                             // get() returns at once here, because the listener only runs after
                             // the future has completed.
                             val cameraProvider = cameraProviderFuture.get()
                             // Clears earlier bindings on this provider, so a restart of the
                             // effect rebinds from scratch instead of adding a second set of use
                             // cases.
                             cameraProvider.unbindAll()
                             
                             // The 16:9 target applies to the preview only. The capture use case
                             // keeps its default ratio.
                             val preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build().also {
                                 it.setSurfaceProvider(pv.surfaceProvider)
                             }
                             val builtImageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
                             
                             // Save reference to image capture for button action
                             imageCapture.value = builtImageCapture
                             
                             val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                             
                             // Opening and closing of the camera now follow lifecycleOwner. If
                             // binding throws, for example when no back camera exists, the catch
                             // block runs and the button stays disabled.
                             val boundCamera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, builtImageCapture)
                             
                             // --- 3-STEP AUTOMATION ---
                             val cameraControl = boundCamera.cameraControl

                             // STEP 1: Tap Center for Autofocus (Give time to init)
                             kotlinx.coroutines.delay(500)
                             
                             // Targets the centre of the view in view pixels. For example, a 1080
                             // x 2340 view gives the point (540, 1170).
                             val point = previewView.value?.meteringPointFactory?.createPoint(previewView.value!!.width/2f, previewView.value!!.height/2f)
                             if (point != null) {
                                 // One action covers autofocus, auto-exposure and
                                 // auto-white-balance at the same point. CameraX drops the action
                                 // by itself after 4 s if it is not cancelled first.
                                 val action = androidx.camera.core.FocusMeteringAction.Builder(
                                     point, 
                                     androidx.camera.core.FocusMeteringAction.FLAG_AF or 
                                     androidx.camera.core.FocusMeteringAction.FLAG_AE or 
                                     androidx.camera.core.FocusMeteringAction.FLAG_AWB
                                 ).setAutoCancelDuration(4, java.util.concurrent.TimeUnit.SECONDS).build()
                                 
                                 // The returned future is not awaited. The fixed delay below is
                                 // the only wait before zooming.
                                 cameraControl.startFocusAndMetering(action)
                                 
                                 // Wait 2s for focus convergence
                                 kotlinx.coroutines.delay(2000)
                                 
                                 // STEP 2: Set Fixed Zoom (1.1x)
                                 cameraControl.setZoomRatio(1.1f)
                                 
                                 // Wait for zoom anim
                                 kotlinx.coroutines.delay(1000)

                                 // STEP 3: Lock Exposure (Freeze it!)
                                 cameraControl.cancelFocusAndMetering() // Stop AF to freeze lens
                                 
                                 // Camera2 interop exposes raw capture request keys that
                                 // CameraControl itself does not offer.
                                 val camera2Control = androidx.camera.camera2.interop.Camera2CameraControl.from(cameraControl)
                                 
                                 // CONTROL_AE_LOCK set to true holds auto-exposure at its current
                                 // values for later frames and captures.
                                 val locks = androidx.camera.camera2.interop.CaptureRequestOptions.Builder()
                                     .setCaptureRequestOption(android.hardware.camera2.CaptureRequest.CONTROL_AE_LOCK, true)
                                     .build()
                                     
                                 camera2Control.setCaptureRequestOptions(locks)
                             }
                             
                             // Reached whether or not a metering point was made. The total wait
                             // before this is 500 + 2000 + 1000 = 3500 ms.
                             statusText.value = "Ready to Snap"
                             statusColor.value = AppColors.ok
                             captureBlocked.value = false // Enable Capture Button
                             
                             // The parent callback runs before the local camera state is set, and
                             // both run only after the lock sequence.
                             onCameraReady(builtImageCapture, boundCamera)
                             camera.value = boundCamera
                             
                         } catch (e: Exception) {
                             // captureBlocked stays true here, so the button remains disabled after
                             // a bind failure.
                             statusText.value = "Camera Error: ${e.message}"
                             // If the exception has no message, the text reads "Camera Error:
                             // null".
                             statusColor.value = AppColors.error
                         }
                     }
                 }, androidx.core.content.ContextCompat.getMainExecutor(context))
                 // Keeps the effect's scope open for the launch above until the screen leaves
                 // composition.
                 kotlinx.coroutines.awaitCancellation()
             }
        }

        // UI Overlay
        Column(
            modifier = Modifier
                .padding(16.dp)
                .padding(bottom = 36.dp)
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The branch order sets priority: capturing first, then the location warning, then the
            // normal status and button.
            if (isCapturing.value) {
                CircularProgressIndicator(modifier = Modifier.padding(bottom = 16.dp), color = AppColors.accent)
                Text("Capturing...", color = AppColors.accent, fontSize = 14.sp, fontFamily = FontFamily.Monospace)
            } else if (!isLocationEnabled.value) {
                Text("Location Disabled", color = AppColors.error, fontSize = 14.sp, fontFamily = FontFamily.Monospace)
                Spacer(modifier = Modifier.height(8.dp))
                Text("Enable Location Services to capture", color = AppColors.muted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                Spacer(modifier = Modifier.height(16.dp))
                // The recheck runs right after the settings screen is launched, before the user
                // can change anything there. The one-second poll is what picks up the change
                // later.
                Button(
                    onClick = {
                        context.startActivity(android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        isLocationEnabled.value = (context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                    }
                ) {
                    Text("Open Settings", fontFamily = FontFamily.Monospace, fontSize = 14.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                }
            } else {
                Text(statusText.value, color = statusColor.value, fontSize = 24.sp, fontFamily = FontFamily.Monospace)
                
                // onClick checks captureBlocked and imageCapture again, in addition to the enabled
                // condition below.
                Button(
                    onClick = {
                        if (!captureBlocked.value) { // "Ready" State
                             if (imageCapture.value != null) {
                                 // Both flags are set before takePicture, so the button is
                                 // disabled at once and a second tap cannot start another capture.
                                 isCapturing.value = true
                                 captureBlocked.value = true
                                 statusText.value = "SPACE - Tap to Snap"
                                 
                                 // Callbacks run on the main executor, so the Compose state writes
                                 // inside them happen on the main thread.
                                 imageCapture.value?.takePicture(
                                     androidx.core.content.ContextCompat.getMainExecutor(context),
                                     object : ImageCapture.OnImageCapturedCallback() {
                                         override fun onCaptureSuccess(image: ImageProxy) {
                                             android.util.Log.d("CameraCapture", "🌆 Capture Success! Rotation: ${image.imageInfo.rotationDegrees}")
                                             isCapturing.value = false
                                             // With in-memory capture in the default JPEG format,
                                             // the first plane holds the whole encoded image, so
                                             // copying it yields a decodable byte array.
                                             val buffer = image.planes[0].buffer
                                             val bytes = ByteArray(buffer.remaining())
                                             buffer.get(bytes)
                                             // The bytes are copied out before close, because
                                             // closing hands the buffer back to ImageCapture.
                                             image.close()
                                             // captureBlocked stays true on success; the parent
                                             // swaps this screen out for the preview.
                                             onCapture(bytes)
                                         }

                                         // Clears both flags, so the button becomes usable again
                                         // and the user can retry.
                                         override fun onError(exception: ImageCaptureException) {
                                             isCapturing.value = false
                                             captureBlocked.value = false
                                             statusText.value = "Capture Error: ${exception.message}"
                                             statusColor.value = AppColors.error
                                         }
                                     }
                                 )
                             }
                        }
                    },
                    modifier = Modifier.padding(top = 16.dp).size(width = 200.dp, height = 50.dp),
                    enabled = !captureBlocked.value && !isCapturing.value && imageCapture.value != null && isLocationEnabled.value
                ) {
                      // The label follows captureBlocked alone: "wasd" while blocked and "snap"
                      // when ready.
                      Text(
                          if (captureBlocked.value) "wasd" else "snap",
                          fontFamily = FontFamily.Monospace,
                          fontSize = 14.sp,
                          textAlign = androidx.compose.ui.text.style.TextAlign.Center
                      )
                }
            }
        }
    }
}

/**
 * Chooses between capture and review by whether both imageBytes and previewBitmap are set.
 * sessionId and uploadUrl are passed through to UploadService and to the gallery route.
 */
@Composable
fun CameraScreen(
    navController: NavController,
    uploadUrl: String,
    sessionId: String
) {
    val context = LocalContext.current
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
    // Set from onCameraReady. Upload goes ahead only when this is non-null.
    val imageCapture = remember { androidx.compose.runtime.mutableStateOf<ImageCapture?>(null) }
    val camera = remember { androidx.compose.runtime.mutableStateOf<Camera?>(null) }
    val isCameraReady = remember { androidx.compose.runtime.mutableStateOf(false) }
    // Holds the full encoded capture that is uploaded. previewBitmap is only a smaller decoded
    // copy for display.
    val imageBytes = remember { androidx.compose.runtime.mutableStateOf<ByteArray?>(null) }
    val previewBitmap = remember { androidx.compose.runtime.mutableStateOf<android.graphics.Bitmap?>(null) }
    val isUploading = remember { androidx.compose.runtime.mutableStateOf(false) }
    // An empty string means no upload has been tried yet. ImagePreviewScreen reads this text to
    // decide whether Upload is enabled.
    val uploadStatus = remember { androidx.compose.runtime.mutableStateOf("") }
    val uploadStatusColor = remember { androidx.compose.runtime.mutableStateOf<Color>(AppColors.neutral) }

    // Both values must be non-null. If decoding fails, previewBitmap stays null, so the capture
    // branch is still shown even though bytes were stored.
    if (imageBytes.value != null && previewBitmap.value != null) {
        ImagePreviewScreen(
            bitmap = previewBitmap.value!!,
            isUploading = isUploading.value,
            uploadStatus = uploadStatus.value,
            uploadStatusColor = uploadStatusColor.value,
            onRetake = {
                imageBytes.value = null
                previewBitmap.value = null
                uploadStatus.value = ""
            },
            onUpload = {
                isUploading.value = true
                uploadStatus.value = "Uploading..."
                uploadStatusColor.value = AppColors.accent
                
                val currentCapture = imageCapture.value
                if (currentCapture != null) {
                    // 1. Get Location from Context
                    LocationHelper.getLocation(context) { lat, lon, err ->
                        if (lat == null || lon == null) {
                            // Without coordinates nothing is sent. The error text is cut to its
                            // first 30 characters, and a null error prints as "null".
                            isUploading.value = false
                            uploadStatus.value = "Location Error: ${err?.take(30)}"
                            uploadStatusColor.value = AppColors.error
                            // Returns from the location callback only, so the upload coroutine
                            // below is never launched.
                            return@getLocation
                        }
                        
                        // 2. Upload
                        coroutineScope.launch {
                            // Sends the original captured bytes, not the downsampled and rotated
                            // preview bitmap.
                            UploadService.uploadImage(sessionId, uploadUrl, imageBytes.value!!, lat, lon) { success, msg ->
                                isUploading.value = false
                                // This message decides whether Upload is enabled again:
                                // ImagePreviewScreen enables it only if the text contains "Failed"
                                // or, in any case, "error".
                                uploadStatus.value = msg
                                uploadStatusColor.value = if (success) AppColors.ok else AppColors.error
                                
                                // The short delay keeps the success message on screen for 500 ms
                                // before navigating.
                                if (success) {
                                    // Navigate to the gallery
                                    kotlinx.coroutines.delay(500)
                                    // popUpTo with inclusive removes the camera route from the
                                    // back stack, so going back from the gallery does not return
                                    // here.
                                    navController.navigate(Screen.ImageGallery.createRoute(sessionId)) {
                                        popUpTo(Screen.CameraCapture.route) { inclusive = true }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )

    } else {
        CameraCaptureScreen(
            context = context,
            lifecycleOwner = lifecycleOwner,
            onCameraReady = { capture, boundCamera ->
                imageCapture.value = capture
                camera.value = boundCamera
                isCameraReady.value = true
            },
            onCapture = { bytes ->
                imageBytes.value = bytes
                val options = android.graphics.BitmapFactory.Options().apply {
                    // Decodes at half width and half height, a quarter of the pixels. For example,
                    // 4000 x 3000 becomes 2000 x 1500.
                    inSampleSize = 2 
                }
                val originalBitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                if (originalBitmap != null) {
                    val matrix = android.graphics.Matrix()
                    // A fixed 90-degree clockwise turn is used. The rotation reported by the
                    // capture is only logged, not applied. For example, 2000 x 1500 becomes 1500 x
                    // 2000.
                    matrix.postRotate(90f) 
                    previewBitmap.value = android.graphics.Bitmap.createBitmap(
                        originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, 
                        matrix, true
                    )
                }
            }
        )
    }
}

/**
 * Shows the captured bitmap with Upload and Retake buttons. Apart from a local GPS poll, all state
 * comes from the caller, which also owns what the buttons do.
 */
@Composable
fun ImagePreviewScreen(
    bitmap: android.graphics.Bitmap,
    isUploading: Boolean,
    uploadStatus: String,
    uploadStatusColor: Color,
    onRetake: () -> Unit,
    onUpload: () -> Unit
) {
    val context = LocalContext.current
    val isLocationEnabled = remember { androidx.compose.runtime.mutableStateOf(true) }
    
    // Poll whether location services are enabled
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Same one-second GPS poll as the capture screen. It stops when this screen leaves
        // composition.
        while (true) {
            isLocationEnabled.value = (context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
            kotlinx.coroutines.delay(1000)
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Crop fills the screen and trims whichever edges overflow the view's aspect ratio.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = "Captured image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier
                .padding(16.dp)
                .padding(bottom = 36.dp)
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Priority order: the upload spinner, then the location warning, then the last status
            // message.
            if (isUploading) {
                CircularProgressIndicator(modifier = Modifier.padding(bottom = 16.dp), color = AppColors.accent)
                Text("Uploading...", color = AppColors.accent, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            } else if (!isLocationEnabled.value) {
                 Text("Location Disabled - Cannot Upload", color = AppColors.error, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            } else if (uploadStatus.isNotEmpty()) {
                Text(uploadStatus, color = uploadStatusColor, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            }

            if (!isUploading) {
                // Enabled before any attempt or after a failed one. For example, "Location Error:
                // timeout" matches "error" ignoring case, so retry is allowed. "Failed" is matched
                // case-sensitively. Any other message keeps the button disabled.
                Button(
                    onClick = onUpload,
                    modifier = Modifier.size(width = 200.dp, height = 50.dp),
                    enabled = (isLocationEnabled.value && (uploadStatus.isEmpty() || uploadStatus.contains("Failed") || uploadStatus.contains("error", ignoreCase = true)))
                ) {
                    Text("Upload Image", fontFamily = FontFamily.Monospace, fontSize = 14.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                }

                // Retake is always enabled while not uploading. It clears the bytes, the bitmap
                // and the status in the parent.
                Button(
                    onClick = onRetake,
                    modifier = Modifier.size(width = 200.dp, height = 50.dp)
                ) {
                    Text("Retake Photo", fontFamily = FontFamily.Monospace, fontSize = 14.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Returns the file's image turned upright and re-encoded as JPEG. If decoding yields null or any
 * step throws, the raw file bytes are returned unchanged. Transpose, transverse and unknown
 * orientations fall to the else branch and get no correction.
 */
fun readUprightImageBytes(file: File): ByteArray {
    var bytes = file.readBytes()
    try {
        // A missing orientation tag reads as ORIENTATION_NORMAL, so the image is only subject to
        // the portrait check.
        val orientation = ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Decodes at full resolution, with no sampling.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bitmap != null) {
            val orientedBitmap: Bitmap = when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                    val matrix = Matrix()
                    // The negative x-scale around the centre mirrors the image in place, with no
                    // shift out of bounds.
                    matrix.setScale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> bitmap.rotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    val matrix = Matrix()
                    matrix.setScale(1f, -1f, bitmap.width / 2f, bitmap.height / 2f)
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> bitmap.rotate(90f)
                ExifInterface.ORIENTATION_ROTATE_270 -> bitmap.rotate(270f)
                else -> bitmap
            }
            // Landscape images are turned to portrait
            val uprightBitmap = if (orientedBitmap.width > orientedBitmap.height) orientedBitmap.rotate(90f) else orientedBitmap
            // Re-encoding writes no EXIF data, so the returned bytes carry no orientation tag to
            // apply again. For example, a 4000 x 3000 NORMAL image comes out as 3000 x 4000, while
            // a ROTATE_90 one is already portrait after the turn and gets no extra rotation.
            val outputStream = ByteArrayOutputStream()
            // Quality 95 on a scale of 0 to 100.
            uprightBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
            val jpegBytes = outputStream.toByteArray()
            outputStream.close()
            // Replaced only after the whole re-encode has succeeded. An exception before this
            // point leaves the file bytes in place.
            bytes = jpegBytes
        }
    } catch (e: Exception) {
        // Keep the original file bytes
    }
    return bytes
}

/**
 * Rotates about the origin. createBitmap shifts the result so it fits its new bounds, so 90 and
 * 270 degrees swap width and height, and filtering smooths the resampled pixels.
 */
fun android.graphics.Bitmap.rotate(degrees: Float): android.graphics.Bitmap {
    val matrix = android.graphics.Matrix()
    matrix.postRotate(degrees)
    return android.graphics.Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
