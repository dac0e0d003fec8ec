/*
 * Writes a captured int into a MutableIntState when invoked and returns Unit. Both mode branches
 * call setIntValue with the same value, so repeated calls leave the state at that value.
 */
package app.ui.compose;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetIntStateAction implements Function0<Unit> {

    public final int mode;

    public final int value;

    public final MutableIntState state;

    /**
     * Mode is the last argument but is stored first.
     */
    public SetIntStateAction(int value, MutableIntState mutableIntState, int mode) {
        this.mode = mode;
        this.value = value;
        this.state = mutableIntState;
    }

    @Override // Function0
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                this.state.setIntValue(this.value);
                break;
            default:
                this.state.setIntValue(this.value);
                break;
        }
        return result;
    }
}
