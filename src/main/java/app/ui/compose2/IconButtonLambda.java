/*
 * Re-invokes HomeScreenKt.CallChoiceButton with an icon, label, brush, click callback, modifier
 * and enabled flag captured at construction. It takes a Composer and an Integer, adjusts the first
 * saved flags word and passes the second one unchanged.
 */
package app.ui.compose2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconButtonLambda implements Function2 {
    public final ImageVector icon;
    public final String label;
    public final Brush brush;
    public final Function0 onClick;
    public final Modifier modifier;
    public final boolean enabled;
    public final int updateFlags;
    /**
     * Passed to CallChoiceButton as the last argument exactly as stored, unlike updateFlags, which
     * goes through updateChangedFlags first.
     */
    public final int updateFlags1;

    public IconButtonLambda(ImageVector imageVector, String str, Brush brush, Function0 composableFunction0, Modifier modifier, boolean z, int i, int i2) {
        this.icon = imageVector;
        this.label = str;
        this.brush = brush;
        this.onClick = composableFunction0;
        this.modifier = modifier;
        this.enabled = z;
        this.updateFlags = i;
        this.updateFlags1 = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Setting the lowest bit asks CallChoiceButton to recompose instead of skipping; for
        // example, 0 becomes 1 before the adjustment.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.updateFlags | 1);
        ImageVector imageVector = this.icon;
        String str = this.label;
        Brush brush = this.brush;
        Function0 composableFunction0 = this.onClick;
        Modifier modifier = this.modifier;
        boolean z = this.enabled;
        int i = this.updateFlags1;
        // The Composer comes after the six captured values, and the two flag words come last in
        // the order adjusted, then raw.
        HomeScreenKt.CallChoiceButton(imageVector, str, brush, composableFunction0, modifier, z, composer, updateChangedFlags, i);
        return Unit.INSTANCE;
    }
}
