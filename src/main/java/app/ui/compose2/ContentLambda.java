/*
 * Function of a Composer and an Integer. It calls HomeScreenKt.FilterChips again with the filter,
 * action callback, title resource id and modifier it captured, so that part of the home screen can
 * be re-invoked on its own.
 */
package app.ui.compose2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
    public final ContactFilter item;
    public final Function1 onAction;
    public final int titleRes;
    public final Modifier modifier;
    public final int updateFlags;

    public ContentLambda(ContactFilter contactFilter, Function1 composableFunction1, int i, Modifier modifier, int i2) {
        this.item = contactFilter;
        this.onAction = composableFunction1;
        this.titleRes = i;
        this.modifier = modifier;
        this.updateFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The lowest bit is set before updateChangedFlags so FilterChips recomposes instead of
        // skipping; saved flags 4 become 5.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.updateFlags | 1);
        ContactFilter contactFilter = this.item;
        Function1 composableFunction1 = this.onAction;
        int i = this.titleRes;
        Modifier modifier = this.modifier;
        HomeScreenKt.FilterChips(contactFilter, composableFunction1, i, modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
