package mainscreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.viewmodel.MainViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * Restart lambda for mainScreen. It holds every argument of the earlier call so a recomposition
 * can replay the call exactly.
 */
public final class MainScreenLayout implements Function2 {
    public final Function2 topBar;
    public final Function4 onTabSelected;
    public final Function0 onSettings;
    public final Function0 onNavigate;
    public final Function0 onRestore;
    public final Function0 onBack;
    public final Function0 onRefresh;
    public final MainViewModel viewModel;
    public final int flags;

    public MainScreenLayout(Function2 topBar, Function4 onTabSelected, Function0 onSettings, Function0 onNavigate, Function0 onRestore, Function0 onBack, Function0 onRefresh, MainViewModel mainViewModel, int flags) {
        this.topBar = topBar;
        this.onTabSelected = onTabSelected;
        this.onSettings = onSettings;
        this.onNavigate = onNavigate;
        this.onRestore = onRestore;
        this.onBack = onBack;
        this.onRefresh = onRefresh;
        this.viewModel = mainViewModel;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Integer) changedArg).intValue();
        // The arguments must stay in MainScreen's parameter order; the last 0 says no parameter is
        // defaulted. Setting bit 0 of the stored
        // flags forces the body to run instead of being skipped, and the incoming changed value is
        // not used.
        MainScreenKt.MainScreen(this.topBar, this.onTabSelected, this.onSettings, this.onNavigate, this.onRestore, this.onBack, this.onRefresh, this.viewModel, (Composer) composerArg, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1), 0);
        return Unit.INSTANCE;
    }
}
