/*
 * Starts a capture request by calling requestCameraCapture with the context, three result
 * launchers and two state holders exactly as captured. Kind only sets the final boolean, true for
 * kind 0 and false for any other kind.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import androidx.activity.compose.ManagedActivityResultLauncher;
import kotlin.Unit;

import android.content.Context;

import androidx.compose.runtime.MutableState;

public final class ToggleRecordingAction implements Function0 {
    public final int kind;
    public final Context context;
    public final ManagedActivityResultLauncher launcher1;
    public final ManagedActivityResultLauncher launcher2;
    /**
     * All three launchers share one type, so swapping them in the constructor compiles but sends
     * each request to the wrong launcher.
     */
    public final ManagedActivityResultLauncher launcher3;
    public final MutableState hasPermission;
    /**
     * The state holders are passed by reference, so requestCameraCapture works on the same objects
     * the screen reads.
     */
    public final MutableState isRecording;

    public ToggleRecordingAction(Context context, ManagedActivityResultLauncher launcher1, ManagedActivityResultLauncher launcher2, ManagedActivityResultLauncher launcher3, MutableState hasPermission, MutableState isRecording, int kind) {
        this.kind = kind;
        this.context = context;
        this.launcher1 = launcher1;
        this.launcher2 = launcher2;
        this.launcher3 = launcher3;
        this.hasPermission = hasPermission;
        this.isRecording = isRecording;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ChatScreenKt.requestCameraCapture(this.context, this.launcher1, this.launcher2, this.launcher3, this.hasPermission, this.isRecording, true);
                return Unit.INSTANCE;
            default:
                ChatScreenKt.requestCameraCapture(this.context, this.launcher1, this.launcher2, this.launcher3, this.hasPermission, this.isRecording, false);
                return Unit.INSTANCE;
        }
    }
}
