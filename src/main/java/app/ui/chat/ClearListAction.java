/*
 * Empties a snapshot state list when invoked, so composables reading it see an empty list at their
 * next recomposition.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import androidx.compose.runtime.snapshots.SnapshotStateList;

public final class ClearListAction implements Function0 {
    public final int kind;
    public final SnapshotStateList items;

    public ClearListAction(SnapshotStateList items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        // Both branches clear the list, so kind has no effect on the outcome; clearing an already
        // empty list does nothing.
        switch (this.kind) {
            case 0:
                this.items.clear();
                break;
            default:
                this.items.clear();
                break;
        }
        return Unit.INSTANCE;
    }
}
