/*
 * Zero-argument callback that writes fixed values into two captured MutableState objects, chosen
 * by kind. Kind 0 writes "menu" and null, kind 3 writes false and true, and kind 4 clears the
 * second state conditionally. Kinds 1, 2, 5 and every other value write false and an empty string.
 * Each call returns Unit.
 */
package app.ui.compose;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback that resets a pair of captured states; {@link #kind} selects
 * which values are written.
 */
public final class ResetStateAction implements Function0 {

    public final int kind;

    public final MutableState first;

    public final MutableState second;

    /**
     * The third argument, gen, becomes kind.
     */
    public ResetStateAction(MutableState first, MutableState second, int gen) {
        this.kind = gen;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke() {
        // Cases ending in break reach the final return, so they give the same Unit result as the
        // cases that return at once.
        switch (kind) {
            case 0:
                first.setValue("menu");
                second.setValue(null);
                break;
            case 1:
                first.setValue(false);
                second.setValue("");
                return Unit.INSTANCE;
            case 2:
                first.setValue(false);
                second.setValue("");
                break;
            case 3:
                first.setValue(false);
                second.setValue(true);
                return Unit.INSTANCE;
            // First must hold a non-null Boolean here; any other value makes the cast or the
            // unboxing throw.
            case 4:
                // Clears the second state only while the first is false.
                if ((boolean) first.getValue() != true)
                    second.setValue(null);
                break;
            case 5:
                first.setValue(false);
                second.setValue("");
                return Unit.INSTANCE;
            default:
                // This branch writes the same pair as kinds 1, 2 and 5: false into first, then an
                // empty string into second.
                first.setValue(false);
                second.setValue("");
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
