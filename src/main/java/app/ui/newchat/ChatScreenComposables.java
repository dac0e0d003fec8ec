package app.ui.newchat;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import ui.screens.group.GroupLambda;

public abstract class ChatScreenComposables {

    /**
     * The integer is the composable group key; changing it makes Compose treat the content as new.
     * false means the lambda is not tracked for restarts.
     */
    public static final ComposableLambda chatHeaderLambda = ComposableLambdaKt.composableLambdaInstance(-792492543, false, new ComposeLambdas(0));
    public static final ComposableLambda chatListLambda = ComposableLambdaKt.composableLambdaInstance(-645334484, false, new ComposeLambdas(1));
    public static final ComposableLambda chatInputLambda = ComposableLambdaKt.composableLambdaInstance(833772717, false, new ComposeLambdas(2));
    /**
     * The two preview lambdas come from GroupLambda cases 28 and 29. The others come from
     * ComposeLambdas cases 0 to 3.
     */
    public static final ComposableLambda chatPreviewLambda = ComposableLambdaKt.composableLambdaInstance(-217666224, false, new GroupLambda(28));
    public static final ComposableLambda chatEmptyLambda = ComposableLambdaKt.composableLambdaInstance(1442196965, false, new ComposeLambdas(3));
    public static final ComposableLambda chatPreviewEmptyLambda = ComposableLambdaKt.composableLambdaInstance(453840688, false, new GroupLambda(29));
}
