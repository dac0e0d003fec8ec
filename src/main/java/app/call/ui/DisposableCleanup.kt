/*
 * Undoes a call-screen side effect when a Compose DisposableEffect is disposed, choosing the step
 * by kind. Kinds 0 and 1 match CallSideEffect's constants and clear keepScreenOn or release the
 * proximity wake lock. Kinds 2 to 4 release a launcher or remove a registration, and any other
 * value clears a CameraPermissionState's launcher. resource is cast to the type its kind expects,
 * so the pair must agree.
 */
package app.call.ui

import android.os.PowerManager
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import app.launcher.CallbackRegistration
import app.launcher.LauncherHolder
import app.launcher.Registration
import app.permissions.CameraPermissionState
import kotlin.jvm.internal.Ref

internal class DisposableCleanup(
    private val resource: Any,
    private val kind: Int,
) : DisposableEffectResult {
    /**
     * The scope is accepted but not stored; only the wake lock ref is kept.
     */
    constructor(scope: DisposableEffectScope, wakeLockRef: Ref.ObjectRef<*>) : this(
        resource = wakeLockRef,
        kind = KIND_PROXIMITY_WAKE_LOCK,
    )

    override fun dispose() {
        when (kind) {
            KIND_KEEP_SCREEN_ON -> {
                val view = resource as View
                view.keepScreenOn = false
            }

            KIND_PROXIMITY_WAKE_LOCK -> {
                val ref = resource as Ref.ObjectRef<*>
                // The ref may hold null or a lock that its timeout already let go; isHeld avoids a
                // second release, and runCatching drops any exception from release.
                runCatching {
                    (ref.element as? PowerManager.WakeLock)?.let { wakeLock ->
                        if (wakeLock.isHeld) {
                            wakeLock.release()
                        }
                    }
                }
            }

            KIND_LAUNCHER_HOLDER -> {
                val launcher = (resource as LauncherHolder).launcher
                val result = if (launcher != null) {
                    launcher.release()
                    Unit
                } else {
                    null
                }
                // When the holder has no launcher, dispose throws IllegalStateException instead of
                // doing nothing.
                result ?: error("Launcher has not been initialized")
            }

            KIND_REGISTRATION -> {
                (resource as Registration).remove()
            }

            KIND_CALLBACK_REGISTRATION -> {
                (resource as CallbackRegistration).remove()
            }

            else -> {
                (resource as CameraPermissionState).launcher = null
            }
        }
    }

    companion object {
        const val KIND_KEEP_SCREEN_ON: Int = 0
        const val KIND_PROXIMITY_WAKE_LOCK: Int = 1
        const val KIND_LAUNCHER_HOLDER: Int = 2
        const val KIND_REGISTRATION: Int = 3
        const val KIND_CALLBACK_REGISTRATION: Int = 4
    }
}
