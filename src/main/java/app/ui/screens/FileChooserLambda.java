/*
 * A no-argument callback that launches a captured activity-result launcher with a MIME filter
 * chosen by kind: any type as a plain string for kind 0, any type inside a String array for kind
 * 1, and image types for kind 2 and above.
 */
package app.ui.screens;

public final class FileChooserLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final androidx.activity.compose.ManagedActivityResultLauncher launcher;

    public FileChooserLambda(androidx.activity.compose.ManagedActivityResultLauncher activityLauncher, int kind) {
        this.kind = kind;
        this.launcher = activityLauncher;
    }

    @Override
    public final kotlin.Unit invoke() {
        String[] strArr;
        switch (this.kind) {
            case 0:
                this.launcher.launch("*/*");
                return kotlin.Unit.INSTANCE;
            case 1:
                // The argument's shape must match the launcher's input type, so kind 1 belongs
                // with a launcher that takes a String array, and the other kinds with one that
                // takes a single String.
                strArr = new String[]{"*/*"};
                this.launcher.launch(strArr);
                return kotlin.Unit.INSTANCE;
            case 2:
                this.launcher.launch("image/*");
                return kotlin.Unit.INSTANCE;
            default:
                this.launcher.launch("image/*");
                return kotlin.Unit.INSTANCE;
        }
    }
}
