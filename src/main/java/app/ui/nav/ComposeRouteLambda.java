/*
 * Function2 that takes a Composer and calls the navigation host composable with arguments captured
 * when it was built; the second argument is ignored. Each invoke passes the captured controller,
 * view model, strings, flags and clear-typing callback unchanged, then returns Unit.
 */
package app.ui.nav;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.navigation.NavHostController;

import com.tortara.app.ui.viewmodel.AuthViewModel;

public final class ComposeRouteLambda implements kotlin.jvm.functions.Function2 {
    public final NavHostController navController;

    public final AuthViewModel authViewModel;

    public final String txCreationFailed;

    public final String chatId;

    public final String txFailed;

    public final boolean chatSynced;

    public final boolean promptClearing;

    public final boolean isOneToOne;

    public final kotlin.jvm.functions.Function0 clearTypingState;
    /**
     * Bitmask of changed flags captured at creation; invoke sets bit 0 on it and passes it through
     * updateChangedFlags.
     */
    public final int changed;

    /**
     * Fields are not filled in parameter order: str goes to txCreationFailed, str2 to chatId, z to
     * chatSynced, z2 to promptClearing, str3 to txFailed and z3 to isOneToOne.
     */
    public ComposeRouteLambda(NavHostController navController, AuthViewModel authViewModel, String str, String str2, boolean z, boolean z2, String str3, boolean z3, kotlin.jvm.functions.Function0 composableFunction0, int changed) {
        this.navController = navController;
        this.authViewModel = authViewModel;
        this.txCreationFailed = str;
        this.chatId = str2;
        this.chatSynced = z;
        this.promptClearing = z2;
        this.txFailed = str3;
        this.isOneToOne = z3;
        this.clearTypingState = composableFunction0;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The argument order must match TypexNavHost's parameters. The low bit is set on the
        // captured changed flags before updateChangedFlags is applied; the last 0 says every
        // default parameter was given.
        com.tortara.app.ui.navigation.TypexNavHostKt.TypexNavHost(this.navController, this.authViewModel, this.txCreationFailed, this.chatId, this.chatSynced, this.promptClearing, this.txFailed, this.isOneToOne, this.clearTypingState, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), 0);
        // Function2 must return an Object, so the Unit singleton stands for no result.
        return Unit.INSTANCE;
    }
}
