/*
 * A composable restart callback that invokes one of two auth screens again with the two callbacks
 * and the AuthViewModel it captured: LoginScreen for kind 0 and RegisterContent for any other
 * kind.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.viewmodel.AuthViewModel;

public final class AuthScreenLambda implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final int changedBits;
    public final kotlin.jvm.functions.Function0 onLeftAction;
    public final kotlin.jvm.functions.Function0 onRightAction;
    public final AuthViewModel viewModel;

    /**
     * changed is the caller's change mask, stored so that a restart can hand it back; kind alone
     * selects which screen is redrawn.
     */
    public AuthScreenLambda(kotlin.jvm.functions.Function0 composableFunction0, kotlin.jvm.functions.Function0 composableFunction02, AuthViewModel authViewModel, int changed, int kind) {
        this.kind = kind;
        this.onLeftAction = composableFunction0;
        this.onRightAction = composableFunction02;
        this.viewModel = authViewModel;
        this.changedBits = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // The Integer in obj2 is unboxed but not used. The mask passed on is the stored
                // changedBits with bit 0 ORed in through updateChangedFlags, for example 4 becomes
                // 5.
                AuthScreenKt.LoginScreen(this.onLeftAction, this.onRightAction, this.viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), 0);
                return kotlin.Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                RegisterScreenKt.RegisterContent(this.onLeftAction, this.onRightAction, this.viewModel, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), 0);
                return kotlin.Unit.INSTANCE;
        }
    }
}
