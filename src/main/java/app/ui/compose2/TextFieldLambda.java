/*
 * Re-invokes HomeScreenKt.FilterChip with the text, enabled flag, click callback, optional count
 * and modifier captured at construction. It adjusts the first flags word and passes the second one
 * unchanged.
 */
package app.ui.compose2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextFieldLambda implements Function2 {
    public final String text;
    public final boolean enabled;
    public final Function0 onClick;
    /**
     * Boxed, so a null count can be held and passed straight through to FilterChip.
     */
    public final Integer badgeCount;
    public final Modifier modifier;
    public final int updateFlags;
    public final int updateFlags1;

    public TextFieldLambda(String str, boolean z, Function0 composableFunction0, Integer num, Modifier modifier, int i, int i2) {
        this.text = str;
        this.enabled = z;
        this.onClick = composableFunction0;
        this.badgeCount = num;
        this.modifier = modifier;
        this.updateFlags = i;
        this.updateFlags1 = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // ORing 1 marks the call as forced before updateChangedFlags; saved flags 6 become 7.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.updateFlags | 1);
        Modifier modifier = this.modifier;
        int i = this.updateFlags1;
        // The Composer comes after the captured values, followed by the adjusted flags and then
        // updateFlags1 as stored.
        HomeScreenKt.FilterChip(this.text, this.enabled, this.onClick, this.badgeCount, modifier, composer, updateChangedFlags, i);
        return Unit.INSTANCE;
    }
}
