/*
 * Re-runs one of four composables that take an object and a boolean. invoke switches on kind,
 * casts target to the type that branch needs, and forwards flag and the stored flags with bit 0
 * set through updateChangedFlags. Kinds 0 and 1 take target first, and kinds 2 and up take the
 * boolean first. A target of the wrong type throws ClassCastException at the cast.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.domain.model.Chat;
import app.ui.screens.AppLockScreenKt;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking one of several composables
 * taking one object and one boolean; {@link #kind} selects which one.
 */
public final class ComposeTypedDispatcher implements Function2 {

    public final int kind;

    public final Object target;

    public final boolean flag;

    public final int flags;

    /**
     * The two constructors differ only in whether the boolean comes before or after the object.
     * Both fill the same fields, so the order a caller uses has no effect on which branch runs.
     */
    public ComposeTypedDispatcher(Object target, boolean flag,
                                   int flags, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.flags = flags;
    }

    public ComposeTypedDispatcher(boolean flag, Object target,
                                   int flags, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        // 0 to 2 have cases; any other value reaches PatternLock, with target as its Function1.
        switch (kind) {
            case 0:
                DialogButtons.ChatItemRow(
                    (Chat) target, flag, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            case 1:
                DialogButtons.DialogText(
                    (String) target, flag, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            
            case 2:
                // AppLockOverlay takes the boolean first and one further int after the flags,
                // passed as 0.
                AppLockScreenKt.AppLockOverlay(
                    flag, (AppLockViewModel) target, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1), 0);
                return Unit.INSTANCE;
            
            default:
                AppLockScreenKt.PatternLock(
                    flag, (Function1) target, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
        }
    }
}
