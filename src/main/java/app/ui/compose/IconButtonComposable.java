/*
 * Captures the full argument list of GlassIconButton.glassIconButton and replays that call with a
 * given Composer, returning Unit. Both an ImageVector and a Painter are held and forwarded as they
 * are, so choosing between them is left to glassIconButton. The defaults mask is passed on
 * unchanged, while the changed mask gets bit 0 set and goes through updateChangedFlags.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconButtonComposable implements Function2 {

    public final Function0 onClick;

    public final String contentDescription;

    public final Modifier modifier;

    public final ImageVector icon;

    public final Painter painter;

    public final float buttonSize;

    public final float iconSize;

    /**
     * Color passed through as a raw long with no conversion here.
     */
    public final long tint;

    public final float elevation;

    public final int changed;

    /**
     * Forwarded untouched as the last argument, unlike changed, which is modified before each
     * call.
     */
    public final int defaults;

    public IconButtonComposable(Function0 composableFunction0, String contentDescription, Modifier modifier, ImageVector imageVector, Painter painter, float buttonSize, float iconSize, long tint, float elevation, int changed, int defaults) {
        this.onClick = composableFunction0;
        this.contentDescription = contentDescription;
        this.modifier = modifier;
        this.icon = imageVector;
        this.painter = painter;
        this.buttonSize = buttonSize;
        this.iconSize = iconSize;
        this.tint = tint;
        this.elevation = elevation;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        ((Integer) flags).getClass();
        GlassIconButton.glassIconButton(this.onClick, this.contentDescription, this.modifier, this.icon, this.painter, this.buttonSize, this.iconSize, this.tint, this.elevation, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
        return Unit.INSTANCE;
    }
}
