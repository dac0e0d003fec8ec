package mainscreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart lambda that calls NavBarIcon again with the captured mode, enabled, title and modifier.
 * It ignores the incoming changed value and forces the body by setting bit 0 of flags.
 */
public final class MainContentSection implements Function2 {
    public final int mode;
    public final boolean enabled;
    public final String title;
    public final Modifier modifier;
    public final int flags;

    public MainContentSection(int mode, boolean enabled, String title, Modifier modifier, int flags) {
        this.mode = mode;
        this.enabled = enabled;
        this.title = title;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Integer) changedArg).intValue();
        MainScreenKt.NavBarIcon(this.mode, this.enabled, this.title, this.modifier, (Composer) composerArg, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
        return Unit.INSTANCE;
    }
}
