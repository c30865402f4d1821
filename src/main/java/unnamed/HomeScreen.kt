/*
 * Shows one of three home states, depending on the camera and location permissions and on the
 * location service setting. Two one-shot LaunchedEffects write the start checks into remembered
 * state. The when block reads allPermissionsGranted live from the permissions state, and reads the
 * service flag from locationServiceEnabled. Each branch offers one remembered handler: go to
 * capture, request permissions, or open location settings.
 */
package unnamed

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun HomeScreen(navController: NavController, route: String, title: String) {
    // context keys the location check and the settings handler below.
    val context = LocalContext.current

    // allPermissionsGranted is true only when both camera and fine location are granted.
    val permissionsState = rememberMultiplePermissionsState(
        permissions = listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    )

    val permissionsGranted = remember { mutableStateOf(false) }
    // This starts false, so the location-off branch shows until LocationServiceCheck sets it to
    // true.
    val locationServiceEnabled = remember { mutableStateOf(false) }

    // The key is Unit, so this check runs once when HomeScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit, remember(context) { LocationServiceCheck(context, locationServiceEnabled, null) })

    // This also runs once. It is the only place here that receives permissionsGranted.
    LaunchedEffect(Unit, remember(permissionsState) { PermissionStateEffect(permissionsState, permissionsGranted, null) })



    // Primary is the accent colour, and Error and Text alias error and text.
    val primaryColor = AppColors.Primary
    val errorColor = AppColors.Error
    val textColor = AppColors.Text

    // Centres the chosen branch's content vertically and horizontally on the full screen.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Order matters here. A missing permission is reported before the location service, so the
        // last branch means the permissions are granted but location is off.
        when {
            // Reads allPermissionsGranted from the live permissions state, so a grant made through
            // Grant Permissions recomposes into this branch once location is also on.
            permissionsState.allPermissionsGranted && locationServiceEnabled.value -> {
                Text(
                    text = "Ready to Capture",
                    color = primaryColor,
                    fontSize = 28.sp,
                    fontFamily = FontFamily.Monospace
                )

                Spacer(modifier = Modifier.height(24.dp))

                // remember keeps one click handler per NavController instead of building a new one
                // on each recomposition.
                Button(
                    onClick = remember(navController) { NavigateToCaptureAction(navController, 0) },
                    modifier = Modifier.size(200.dp, 50.dp)
                ) {
                    Text("Capture Screenshot", fontFamily = FontFamily.Monospace)
                }
            }

            // Worked cases: permissions denied with location on shows this branch; permissions
            // granted with location off falls through to else.
            !permissionsState.allPermissionsGranted -> {
                Text(
                    text = "Permissions Required",
                    color = errorColor,
                    fontSize = 16.sp,
                    fontFamily = FontFamily.Monospace
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "Camera and Location permissions are required.",
                    color = textColor,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The handler is rebuilt only when permissionsState changes.
                Button(
                    onClick = remember(permissionsState) { RequestPermissionsAction(permissionsState, 3) }
                ) {
                    Text("Grant Permissions", fontFamily = FontFamily.Monospace)
                }
            }

            else -> {
                // locationServiceEnabled changes only at the start check and when Open Settings is
                // tapped, so this branch stays until one of those reads returns true.
                Text(
                    text = "Enable location service to use app",
                    color = errorColor,
                    fontSize = 16.sp,
                    fontFamily = FontFamily.Monospace
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "Go to Settings > Location > Turn On",
                    color = textColor,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The handler gets locationServiceEnabled as well as context. It is rebuilt only
                // when context changes.
                Button(
                    onClick = remember(context) { OpenLocationSettingsAction(context, locationServiceEnabled, 1) }
                ) {
                    Text("Open Settings", fontFamily = FontFamily.Monospace)
                }
            }
        }
    }
}
