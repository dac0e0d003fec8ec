package app.ui.compose

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted

@OptIn(ExperimentalPermissionsApi::class)
suspend fun CameraPermissionCheck(permissionState: PermissionState) {
    // Requests the camera permission unless it is already granted
    if (!permissionState.status.isGranted) {
        // No dialog appears when already granted; the outcome shows up later in
        // permissionState.status.
        permissionState.launchPermissionRequest()
    }
}
