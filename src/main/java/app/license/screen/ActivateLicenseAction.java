package app.license.screen;

import androidx.compose.runtime.MutableState;

import com.tortara.app.licensing.LicenseManager;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Click handler for activation. It captures all six inputs and the UI states so the background
 * work can read and update them.
 */
public final class ActivateLicenseAction implements Function0<Unit> {
    public final CoroutineScope scope;
    public final MutableState loading;
    public final MutableState error;
    public final LicenseManager manager;
    public final String input1;
    public final String input2;
    public final String input3;
    public final String input4;
    public final String input5;
    public final String input6;
    public final MutableState state;

    public ActivateLicenseAction(CoroutineScope scope, MutableState loading, MutableState error, LicenseManager manager, String input1, String input2, String input3, String input4, String input5, String input6, MutableState state) {
        this.scope = scope;
        this.loading = loading;
        this.error = error;
        this.manager = manager;
        this.input1 = input1;
        this.input2 = input2;
        this.input3 = input3;
        this.input4 = input4;
        this.input5 = input5;
        this.input6 = input6;
        this.state = state;
    }

    @Override
    public final Unit invoke() {
        // Loading is set and any earlier error is cleared before the work starts. Until
        // activateAndReportStatus changes them, the screen shows progress and no stale message.
        this.loading.setValue(Boolean.TRUE);
        this.error.setValue("");
        // activateAndReportStatus gets the key state, the error and loading states and the six
        // messages in their stored order.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> LicenseStatusCoroutineKt.activateAndReportStatus(this.manager, this.state, this.error, this.loading, this.input1, this.input2, this.input3, this.input4, this.input5, this.input6, continuation));
        return Unit.INSTANCE;
    }
}
