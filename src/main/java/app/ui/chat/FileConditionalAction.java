package app.ui.chat;

import java.io.File;

/**
 * condition wins: when it is true, onTrue runs whatever the file. Otherwise onFile runs for a
 * non-null file and onNoFile for null. Exactly one action runs per call.
 */
public final class FileConditionalAction implements Y4.a_2 {
    public final boolean condition;
    public final Y4.a_2 onTrue;
    public final File file;
    public final Y4.a_2 onFile;
    public final Y4.a_2 onNoFile;

    public FileConditionalAction(boolean condition, Y4.a_2 onTrue, File file, Y4.a_2 onFile, Y4.a_2 onNoFile) {
        this.condition = condition;
        this.onTrue = onTrue;
        this.file = file;
        this.onFile = onFile;
        this.onNoFile = onNoFile;
    }

    @Override
    public final Object invoke() {
        (this.condition ? this.onTrue : this.file != null ? this.onFile : this.onNoFile).invoke();
        return J4.A_2.a;
    }
}
