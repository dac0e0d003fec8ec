/*
 * A composable restart callback that invokes authField again with every argument it captured, in
 * authField's parameter order, plus the composer supplied at recomposition.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

public final class ComposeContentWrapper implements kotlin.jvm.functions.Function2 {
    public final int changedBits;
    public final String title;
    public final boolean enabled;
    public final kotlin.jvm.functions.Function0 onClick;
    public final String subtitle;
    public final ImageVector icon;
    public final kotlin.jvm.functions.Function1 onAction;
    /**
     * Passed unchanged as authField's last argument, unlike changedBits, which has bit 0 set
     * before it is forwarded.
     */
    public final int defaultBits;
    public final int extraFlags;
    public final Modifier modifier;
    public final int variant;

    /**
     * The constructor's parameter order differs from the field order, with variant and extraFlags
     * coming after enabled and the two callbacks split around them. invoke rebuilds authField's
     * order from the named fields.
     */
    public ComposeContentWrapper(String str, kotlin.jvm.functions.Function1 composableFunction1, String str2, ImageVector imageVector, boolean z, int variant, int extraFlags, kotlin.jvm.functions.Function0 composableFunction0, Modifier modifier, int changed, int defaults) {
        this.title = str;
        this.onAction = composableFunction1;
        this.subtitle = str2;
        this.icon = imageVector;
        this.enabled = z;
        this.variant = variant;
        this.extraFlags = extraFlags;
        this.onClick = composableFunction0;
        this.modifier = modifier;
        this.changedBits = changed;
        this.defaultBits = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // The Integer unboxed from obj2 goes unused; the change mask comes from the stored
        // changedBits instead.
        AuthComponentsKt.authField(this.title, this.onAction, this.subtitle, this.icon, this.enabled, this.variant, this.extraFlags, this.onClick, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), this.defaultBits);
        return kotlin.Unit.INSTANCE;
    }
}
