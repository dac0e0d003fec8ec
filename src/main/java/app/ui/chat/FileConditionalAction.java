/*
 * Runs exactly one of three callbacks: onTrue when the flag is set, otherwise onFile if a file is
 * present, otherwise onNoFile.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.io.File;

public final class FileConditionalAction implements Function0 {
    public final boolean condition;
    public final Function0 onTrue;
    public final File file;
    public final Function0 onFile;
    public final Function0 onNoFile;

    public FileConditionalAction(boolean condition, Function0 onTrue, File file, Function0 onFile, Function0 onNoFile) {
        this.condition = condition;
        this.onTrue = onTrue;
        this.file = file;
        this.onFile = onFile;
        this.onNoFile = onNoFile;
    }

    @Override
    public final Object invoke() {
        (this.condition ? this.onTrue : this.file != null ? this.onFile : this.onNoFile).invoke();
        // Example: condition false with a null file runs onNoFile; condition true runs onTrue even
        // when a file is set.
        return Unit.INSTANCE;
    }
}
