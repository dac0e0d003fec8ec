package app.ui.screens;

/**
 * Kinds 0 and 1 accept any file type. Kinds 2 and above accept images only.
 */
public final class FileChooserLambda implements Y4.a_2 {
    public final int kind;
    public final c.i launcher;

    public FileChooserLambda(c.i activityLauncher, int kind) {
        this.kind = kind;
        this.launcher = activityLauncher;
    }

    @Override
    public final Object invoke() {
        String[] strArr;
        switch (this.kind) {
            case 0:
                this.launcher.s("*/*");
                return J4.A_2.a;
            // Kind 1 passes the type inside a one-element array, so its launcher must take a
            // String array, not a single string.
            case 1:
                strArr = new String[]{"*/*"};
                this.launcher.s(strArr);
                return J4.A_2.a;
            case 2:
                this.launcher.s("image/*");
                return J4.A_2.a;
            default:
                this.launcher.s("image/*");
                return J4.A_2.a;
        }
    }
}
