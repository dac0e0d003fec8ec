package app.ui.compose;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback over three captured states: kind 0 switches to pattern mode and
 * clears the other two; any other kind, unless the first state is true,
 * clears the pattern and increments the counter.
 */
public final class PatternStateAction implements Function0 {
    public final int kind;

    public final MutableState error;
    public final MutableState pattern;
    public final MutableState counter;

    public PatternStateAction(MutableState error, MutableState pattern,
                               MutableState counter, int kind) {
        this.kind = kind;
        this.error = error;
        this.pattern = pattern;
        this.counter = counter;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                error.setValue("pattern");
                pattern.setValue((Object) null);
                counter.setValue(null);
                return Unit.INSTANCE;

            default:
                // error must hold a non-null Boolean here. counter must hold a Number; it is read
                // as an int and grows by one, so 2 becomes 3, wrapping at Integer.MAX_VALUE.
                if (!(Boolean) error.getValue()) {
                    pattern.setValue(null);
                    counter.setValue(((Number)counter.getValue()).intValue() + 1);
                }
                return Unit.INSTANCE;
        }
    }
}
