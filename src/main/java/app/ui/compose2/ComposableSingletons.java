/*
 * Holds eight composable lambdas as static fields. Each is created once when the class initialises
 * and then shared by every caller. Each one wraps a dispatcher object built from an integer and is
 * registered through composableLambdaInstance under its own fixed key.
 */
package app.ui.compose2;

import app.ui.chat.ComposableLambdaDispatcher;
import ui.screens.group.GroupLambdaDispatcher;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {

    /**
     * Every field passes false as the tracked argument, so the wrapper keeps no recompose scopes
     * of its own. The first integer is the group key Compose stores for that lambda.
     */
    public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-1743268863, false, new GroupLambdaDispatcher(4));
    public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(1830779011, false, new GroupLambdaDispatcher(5));
    public static final ComposableLambda thirdLambda = ComposableLambdaKt.composableLambdaInstance(1097211976, false, new ComposableLambdaDispatcher(25));
    public static final ComposableLambda fourthLambda = ComposableLambdaKt.composableLambdaInstance(-1721092539, false, new ComposableLambdaDispatcher(26));
    public static final ComposableLambda fifthLambda = ComposableLambdaKt.composableLambdaInstance(1865602948, false, new GroupLambdaDispatcher(6));
    public static final ComposableLambda sixthLambda = ComposableLambdaKt.composableLambdaInstance(1132035913, false, new ComposableLambdaDispatcher(27));
    public static final ComposableLambda seventhLambda = ComposableLambdaKt.composableLambdaInstance(-1301757503, false, new ComposableLambdaDispatcher(28));
    public static final ComposableLambda eighthLambda = ComposableLambdaKt.composableLambdaInstance(1615319827, false, new ComposableLambdaDispatcher(29));
}
