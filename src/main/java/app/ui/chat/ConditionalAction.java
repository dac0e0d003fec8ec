/*
 * Runs one of two callbacks, picked by a flag fixed when the action is built rather than when it
 * runs.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ConditionalAction implements Function0 {
    public final boolean condition;
    public final Function0 onTrue;
    public final Function0 onFalse;

    public ConditionalAction(Function0 onTrue, Function0 onFalse, boolean condition) {
        this.condition = condition;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    @Override
    public final Object invoke() {
        (this.condition ? this.onTrue : this.onFalse).invoke();
        // The chosen callback's result is discarded; Unit is always returned.
        return Unit.INSTANCE;
    }
}
