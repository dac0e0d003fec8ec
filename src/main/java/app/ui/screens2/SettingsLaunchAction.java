/*
 * Launches one of two settings coroutines in the captured scope when invoked: kind 0 runs the
 * clear-cache coroutine and every other kind runs the reset-encryption coroutine. Both get the
 * same view model, context and MutableState, and invoke returns Unit at once without waiting for
 * the launched job.
 */
package app.ui.screens2;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.SettingsViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsLaunchAction implements Function0 {

    /**
     * Selects which coroutine {@link #invoke()} launches.
     */
    public final int kind;
    public final CoroutineScope scope;
    public final SettingsViewModel viewModel;
    public final Context context;
    /**
     * Shared with both coroutines; this class itself never reads or writes it.
     */
    public final MutableState state;

    public SettingsLaunchAction(CoroutineScope scope, SettingsViewModel viewModel, Context context, MutableState state, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.viewModel = viewModel;
        this.context = context;
        this.state = state;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                // The fields are copied to locals so that the lambda captures their values rather
                // than this.
                SettingsViewModel viewModel = this.viewModel;
                MutableState state = this.state;
                Context context = this.context;
                // EmptyCoroutineContext adds nothing to the scope's context, and
                // CoroutineStart.DEFAULT schedules the body at once rather than lazily.
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ClearCacheCoroutineKt.clearCacheCoroutine(viewModel, context, state, c));
                return Unit.INSTANCE;
            }
            default: {
                SettingsViewModel viewModel = this.viewModel;
                MutableState state = this.state;
                Context context = this.context;
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ResetEncryptionCoroutineKt.resetEncryptionCoroutine(viewModel, context, state, c));
                return Unit.INSTANCE;
            }
        }
    }
}
