package app.ui.compose2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import J4.Unit;
import Y4.Function1;
import Y4.Function2;

/**
 * Restart block for FilterChips. It re-runs the chips with the captured item, action, title
 * resource and modifier when its scope is invalidated.
 */
public final class ContentLambda implements Function2 {
    public final ItemData item;
    public final Function1 onAction;
    public final int titleRes;
    public final Modifier modifier;
    public final int updateFlags;

    public ContentLambda(ItemData itemData, Function1 composableFunction1, int i, Modifier modifier, int i2) {
        this.item = itemData;
        this.onAction = composableFunction1;
        this.titleRes = i;
        this.modifier = modifier;
        this.updateFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Bit 0 forces the restart. The adjusted flags go after the composer, matching the
        // FilterChips parameter order.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.updateFlags | 1);
        ItemData itemData = this.item;
        Function1 composableFunction1 = this.onAction;
        int i = this.titleRes;
        Modifier modifier = this.modifier;
        HomeScreenKt.FilterChips(itemData, composableFunction1, i, modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
