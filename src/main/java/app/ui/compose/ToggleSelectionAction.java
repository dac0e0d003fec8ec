/*
 * Toggles one Int in a MutableState holding a List when invoked, then returns Unit. If the list
 * contains the item, a new list without it is stored; otherwise a new list with it appended. Both
 * mode branches perform this same toggle, and each write replaces the list rather than changing
 * it.
 */
package app.ui.compose;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ToggleSelectionAction implements Function0<Unit> {

    public final int mode;

    public final int item;

    public final MutableState selection;

    public ToggleSelectionAction(int item, MutableState mutableState, int mode) {
        this.mode = mode;
        this.item = item;
        this.selection = mutableState;
    }

    @Override // Function0
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                MutableState state = this.selection;
                // With item 3, [1, 3] becomes [1] and [1] becomes [1, 3]. CollectionsKt.minus
                // drops only the first match, so [3, 3] becomes [3].
                if (((List) state.getValue()).contains(Integer.valueOf(this.item))) {
                    state.setValue(CollectionsKt.minus((List) state.getValue(), Integer.valueOf(this.item)));
                    break;
                } else {
                    state.setValue(CollectionsKt.plus((List) state.getValue(), Integer.valueOf(this.item)));
                    break;
                }
            default:
                MutableState state2 = this.selection;
                // Same membership test as mode 0; the state must hold a List, or the cast throws.
                if (((List) state2.getValue()).contains(Integer.valueOf(this.item))) {
                    state2.setValue(CollectionsKt.minus((List) state2.getValue(), Integer.valueOf(this.item)));
                    break;
                } else {
                    state2.setValue(CollectionsKt.plus((List) state2.getValue(), Integer.valueOf(this.item)));
                    break;
                }
        }
        return result;
    }
}
