/*
 * Implements HomeScreen's effects and click handlers as classes that hold their inputs, so
 * remember can keep one instance per key. The two start checks write MutableState values that
 * HomeScreen reads. The actions navigate, open the location settings or request permissions.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.rentalio.app.core.LocationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlin.coroutines.Continuation

/** HomeScreen's start check: records whether location services are on. */
class LocationServiceCheck(
    private val context: Context,
    private val state: MutableState<Boolean>,
    private val continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reads the location setting once when the effect starts; this effect does not observe
        // later changes.
        state.value = LocationManager.isLocationEnabled(context)
    }
}

/** HomeScreen's start check: records whether both permissions are granted. */
@OptIn(ExperimentalPermissionsApi::class)
class PermissionStateEffect(
    private val permissionsState: MultiplePermissionsState,
    private val permissionsGranted: MutableState<Boolean>,
    private val continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Copies allPermissionsGranted at launch; this effect does not update it afterwards.
        permissionsGranted.value = permissionsState.allPermissionsGranted
    }
}

/** "Capture Screenshot": opens the camera route. */
class NavigateToCaptureAction(private val navController: NavController, private val kind: Int) : () -> Unit {
    override fun invoke() = navController.navigate(Screen.CameraCapture.route)
}

/** "Open Settings": opens the location settings, then checks the location service again. */
class OpenLocationSettingsAction(
    private val context: Context,
    private val state: MutableState<Boolean>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // startActivity returns immediately, so this reads the setting before the user can change
        // it in Settings.
        state.value = LocationManager.isLocationEnabled(context)
    }
}

/**
 * Kind 3: "Grant Permissions" asks for the permissions of a MultiplePermissionsState. Kind 8:
 * builds the Unit descriptor for UnitSerializer's lazy.
 */
@OptIn(ExperimentalPermissionsApi::class)
class RequestPermissionsAction<R>(private val target: Any, private val kind: Int) : () -> R {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): R = when (kind) {
        // Kind 8 returns a SerialDescriptor. Every other kind casts target to
        // MultiplePermissionsState, which throws ClassCastException for any other type. The result
        // is then cast unchecked to R.
        8 -> SerialDescriptors.buildSerialDescriptor("kotlin.Unit", StructureKind.OBJECT, arrayOf<SerialDescriptor>(), ElementDescriptorMapper(target, 6))
        else -> (target as MultiplePermissionsState).launchMultiplePermissionRequest()
    } as R
}
