/*
 * Keeps the arguments of HomeScreenKt.HomeScreen: a modifier, a one-argument content function, two
 * no-argument callbacks, a two-argument callback, the view model and a flags word. When invoked
 * with a Composer, it calls HomeScreen again with them.
 */
package app.ui.compose2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.tortara.app.ui.viewmodel.HomeViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class HomeScreenLambda implements Function2 {
    public final Modifier modifier;
    public final Function1 content;
    public final Function0 onDismiss;
    public final Function2 onSelect;
    public final Function0 onClick;
    public final HomeViewModel viewModel;
    public final int updateFlags;

    public HomeScreenLambda(Modifier modifier, Function1 composableFunction1, Function0 composableFunction0, Function2 composableSlot, Function0 composableFunction02, HomeViewModel homeViewModel, int i) {
        this.modifier = modifier;
        this.content = composableFunction1;
        this.onDismiss = composableFunction0;
        this.onSelect = composableSlot;
        this.onClick = composableFunction02;
        this.viewModel = homeViewModel;
        this.updateFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // ORing 1 sets the force bit, so HomeScreen redraws rather than skipping; saved flags 2
        // become 3.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.updateFlags | 1);
        Function0 composableFunction0 = this.onClick;
        HomeViewModel homeViewModel = this.viewModel;
        // The argument order must match HomeScreen's parameter list exactly, since two parameters
        // share the Function0 type and swapping them would still compile.
        HomeScreenKt.HomeScreen(this.modifier, this.content, this.onDismiss, this.onSelect, composableFunction0, homeViewModel, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
