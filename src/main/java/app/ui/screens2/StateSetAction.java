/*
 * Writes a fixed constant into a captured MutableState, with the constant chosen by kind, so one
 * class serves many open, close and clear callbacks. Kinds 0 to 2 write true, kinds 3 to 14 write
 * false, and 15 or any other value, negative values included, writes null. The state is raw-typed,
 * so nothing checks that the written value fits what readers of the state expect.
 */
package app.ui.screens2;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateSetAction implements Function0 {

    /**
     * Selects which value {@link #invoke()} writes into the state.
     */
    public final int kind;
    /**
     * Callers must pair each kind with a state that can hold its value: Boolean for kinds 0 to 14,
     * and a nullable type for the rest.
     */
    public final MutableState state;

    public StateSetAction(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object invoke() {
        // Example: kind 2 writes true, kind 9 writes false, and kind 20 reaches the default branch
        // and writes null.
        switch (kind) {
            case 0: {
                this.state.setValue(true);
                return Unit.INSTANCE;
            }
            case 1: {
                this.state.setValue(true);
                return Unit.INSTANCE;
            }
            case 2: {
                this.state.setValue(true);
                return Unit.INSTANCE;
            }
            case 3: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 4: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 5: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 6: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 7: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 8: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 9: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 10: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 11: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 12: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 13: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 14: {
                this.state.setValue(false);
                return Unit.INSTANCE;
            }
            case 15: {
                // Case 15 and the default branch both write null, so every kind from 15 up gives
                // the same result.
                this.state.setValue(null);
                return Unit.INSTANCE;
            }
            default: {
                this.state.setValue(null);
                return Unit.INSTANCE;
            }
        }
    }
}
