/*
 * A composable content callback that draws a SnackbarHost bound to the captured SnackbarHostState.
 * The four kinds differ only in the trace key and label passed when composition tracing is active,
 * so each screen that uses it gets its own trace entry.
 */
package app.ui.screens;

import androidx.compose.material3.SnackbarHostKt;
import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public final class SnackbarHostLambda implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final SnackbarHostState snackbarState;

    public SnackbarHostLambda(SnackbarHostState snackbarHostState, int kind) {
        this.kind = kind;
        this.snackbarState = snackbarHostState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object unit;
        Object result;
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = (Integer) obj2;
                // The body is skipped only when the low two bits of the mask equal 2 and the
                // composer allows skipping; otherwise it runs. For example a mask of 6 gives 6 & 3
                // = 2, which permits a skip, while 5 gives 1 and always draws.
                if ((intValue & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        // The start and end trace calls are each guarded by isTraceInProgress and
                        // always come in pairs, so with tracing off the body costs only the two
                        // checks.
                        ComposerKt.traceEventStart(-1857037913, intValue, -1, "com.tortara.app.ui.screens.auth.LoginScreen.<anonymous> (LoginScreen.kt:161)");
                    }
                    // Only the state is supplied. The modifier and snackbar slot are passed as
                    // null, and the final two masks tell SnackbarHost how to treat those
                    // arguments.
                    SnackbarHostKt.SnackbarHost(this.snackbarState, null, null, composer, 6, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                // Every case returns the same kotlin.Unit.INSTANCE value. result only carries it past the
                // switch.
                unit = kotlin.Unit.INSTANCE;
                result = unit;
                break;
            case 1:
                Composer composer2 = (Composer) obj;
                int intValue2 = (Integer) obj2;
                // Same skip rule and body as kind 0, with its own trace key and label.
                if ((intValue2 & 3) != 2 || !composer2.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-989562163, intValue2, -1, "com.tortara.app.ui.screens.auth.RegisterScreen.<anonymous> (RegisterScreen.kt:143)");
                    }
                    SnackbarHostKt.SnackbarHost(this.snackbarState, null, null, composer2, 6, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                unit = kotlin.Unit.INSTANCE;
                result = unit;
                break;
            case 2:
                Composer composer3 = (Composer) obj;
                int intValue3 = (Integer) obj2;
                // Same skip rule and body as kind 0, with its own trace key and label.
                if ((intValue3 & 3) != 2 || !composer3.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-18156216, intValue3, -1, "com.tortara.app.ui.screens.chat.ChatScreen.<anonymous> (ChatScreen.kt:443)");
                    }
                    SnackbarHostKt.SnackbarHost(this.snackbarState, null, null, composer3, 6, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                unit = kotlin.Unit.INSTANCE;
                result = unit;
                break;
            default:
                Composer composer4 = (Composer) obj;
                int intValue4 = (Integer) obj2;
                // Same skip rule and body as kind 0, with its own trace key and label; any kind
                // above 2 lands here.
                if ((intValue4 & 3) != 2 || !composer4.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-758695583, intValue4, -1, "com.tortara.app.ui.screens.profile.EditProfileScreen.<anonymous> (EditProfileScreen.kt:146)");
                    }
                    SnackbarHostKt.SnackbarHost(this.snackbarState, null, null, composer4, 6, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer4.skipToGroupEnd();
                }
                unit = kotlin.Unit.INSTANCE;
                result = unit;
                break;
        }
        return result;
    }
}
