/*
 * Holds two shared, untracked ComposableLambda instances built when the class loads from
 * CompositionLambda cases 28 and 29, each under its own integer key.
 */
package app.ui.newchat;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui.compose2.CompositionLambda;

public abstract class DialogComposables {

    public static final ComposableLambda confirmDialogLambda = ComposableLambdaKt.composableLambdaInstance(1202779565, false, new CompositionLambda(28));
    public static final ComposableLambda cancelDialogLambda = ComposableLambdaKt.composableLambdaInstance(214933664, false, new CompositionLambda(29));
}
