/*
 * Holds four shared ComposableLambda instances. Each is built once, when the class loads, from a
 * ComposeLambdas whose constructor argument picks its content, and each is registered under its
 * own fixed integer key.
 */
package app.ui.newchat;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ChatScreenComposables {

    /**
     * The false argument creates each lambda untracked.
     */
    public static final ComposableLambda chatHeaderLambda = ComposableLambdaKt.composableLambdaInstance(-792492543, false, new ComposeLambdas(0));
    public static final ComposableLambda chatListLambda = ComposableLambdaKt.composableLambdaInstance(-645334484, false, new ComposeLambdas(1));
    public static final ComposableLambda chatInputLambda = ComposableLambdaKt.composableLambdaInstance(833772717, false, new ComposeLambdas(2));
    /**
     * These come from ComposeLambdas cases 0 to 3.
     */
    public static final ComposableLambda chatEmptyLambda = ComposableLambdaKt.composableLambdaInstance(1442196965, false, new ComposeLambdas(3));
}
