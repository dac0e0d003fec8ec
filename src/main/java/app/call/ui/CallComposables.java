/*
 * Holds three shared composable lambda instances, each created once when the class loads and each
 * dispatching to a different case of one switch class by index.
 */
package app.call.ui;

import app.serialization.ComposableLambdaSwitch;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class CallComposables {
    /**
     * The integer is the group key and false turns off tracking; indices 11, 12 and 13 pick the
     * branch each instance runs.
     */
    public static final ComposableLambda ongoingCallLambda = 
        ComposableLambdaKt.composableLambdaInstance(
            690439859,
            false, 
            new ComposableLambdaSwitch(11)
    );

    public static final ComposableLambda incomingCallLambda = 
        ComposableLambdaKt.composableLambdaInstance(
            531203785,
            false, 
            new ComposableLambdaSwitch(12)
    );

    public static final ComposableLambda conferenceLambda = 
        ComposableLambdaKt.composableLambdaInstance(
            -1234012736,
            false, 
            new ComposableLambdaSwitch(13)
    );
}
