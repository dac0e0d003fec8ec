package app.ui.chat;

import android.content.Context;

import androidx.compose.runtime.MutableState;

/**
 * Both kinds call requestCameraCapture with the same context, launchers and state. The kind only
 * chooses the final flag.
 */
public final class ToggleRecordingAction implements Y4.a_2 {
    public final int kind;
    public final Context context;
    public final c.i launcher1;
    public final c.i launcher2;
    public final c.i launcher3;
    public final MutableState hasPermission;
    public final MutableState isRecording;

    public ToggleRecordingAction(Context context, c.i launcher1, c.i launcher2, c.i launcher3, MutableState hasPermission, MutableState isRecording, int kind) {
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
            // Kind 0 passes true. Any other kind, including unknown values, passes false.
            case 0:
                ChatScreenKt.requestCameraCapture(this.context, this.launcher1, this.launcher2, this.launcher3, this.hasPermission, this.isRecording, true);
                return J4.A_2.a;
            default:
                ChatScreenKt.requestCameraCapture(this.context, this.launcher1, this.launcher2, this.launcher3, this.hasPermission, this.isRecording, false);
                return J4.A_2.a;
        }
    }
}
