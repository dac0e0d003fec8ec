/*
 * Re-runs HomeScreenKt.AddContactBottomSheet with the values captured at construction: a sheet
 * state, a contact list, an expanded flag, four callbacks and a flags word. When Compose invokes
 * it with a Composer, it calls the sheet again with the same values, so the sheet can be redrawn
 * without rebuilding its caller.
 */
package app.ui.compose2;

import androidx.compose.material3.SheetState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BottomSheetLambda implements Function2 {
    public final SheetState sheetState;
    public final List contacts;
    public final boolean expanded;
    public final Function1 header;
    public final Function2 onDismiss;
    public final Function0 onConfirm;
    public final Function2 onSelect;
    public final int updateFlags;

    public BottomSheetLambda(SheetState sheetState, List list, boolean z, Function1 composableFunction1, Function2 composableSlot, Function0 composableFunction0, Function2 composableSlot2, int i) {
        this.sheetState = sheetState;
        this.contacts = list;
        this.expanded = z;
        this.header = composableFunction1;
        this.onDismiss = composableSlot;
        this.onConfirm = composableFunction0;
        this.onSelect = composableSlot2;
        this.updateFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        SheetState sheetState = this.sheetState;
        List list = this.contacts;
        boolean z = this.expanded;
        Function1 composableFunction1 = this.header;
        Function2 composableSlot = this.onDismiss;
        Function0 composableFunction0 = this.onConfirm;
        Function2 composableSlot2 = this.onSelect;
        // ORing 1 into the saved flags before updateChangedFlags sets the lowest bit, which asks
        // the callee to recompose rather than skip. For example, saved flags 6 become 7, and 7
        // stays 7.
        HomeScreenKt.AddContactBottomSheet(sheetState, list, z, composableFunction1, composableSlot, composableFunction0, composableSlot2, composer, RecomposeScopeImplKt.updateChangedFlags(this.updateFlags | 1));
        return Unit.INSTANCE;
    }
}
