/*
 * Holds two shared ComposableLambda instances built from ComposeLambdas cases 4 and 5, following
 * the cases 0 to 3 used by ChatScreenComposables.
 */
package app.ui.newchat;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ProfileComposables {

    public static final ComposableLambda profileHeaderLambda = ComposableLambdaKt.composableLambdaInstance(733400341, false, new ComposeLambdas(4));
    public static final ComposableLambda profileDetailLambda = ComposableLambdaKt.composableLambdaInstance(-1359121692, false, new ComposeLambdas(5));
}
