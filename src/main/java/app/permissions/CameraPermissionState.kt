package app.permissions

/** The camera permission request in progress; the launcher is cleared when its effect ends. */
class CameraPermissionState {
    var launcher: Any? = null
}
