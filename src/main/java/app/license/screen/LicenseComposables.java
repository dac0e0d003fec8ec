/*
 * Holds five composable lambda singletons built once when the class loads. Each wraps a HomeLambda
 * or ContentLambda, is registered with its own fixed integer key, and is created untracked through
 * the false argument.
 */
package app.license.screen;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import content.ContentLambda;

import home.HomeLambda;

public abstract class LicenseComposables {
    /**
     * Each key is a constant identity for the runtime, so changing one makes the lambda look new
     * to it.
     */
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(1213353422, false, new HomeLambda(1));
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(-1820693921, false, new ContentLambda(7));
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(677431666, false, new HomeLambda(2));
    public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(2093872664, false, new ContentLambda(8));
    public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(-947963681, false, new ContentLambda(9));
}
