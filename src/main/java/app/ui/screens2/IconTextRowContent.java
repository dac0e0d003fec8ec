/*
 * Re-runs SettingsComponents.iconTextRow with every argument captured at construction, passing
 * through the composer that invoke receives; forceArg is not read. Both flag words go through:
 * $$changed after its lowest bit is set and updateChangedFlags is applied, and $$default
 * untouched.
 */
package app.ui.screens2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconTextRowContent implements Function2 {

            public final ImageVector icon;
            public final String title;
            public final String subtitle;
            public final long backgroundColor;
            public final long contentColor;
            public final boolean enabled;
            public final Function0 $onClick;
            /**
             * This default mask is forwarded unchanged as the last argument to iconTextRow.
             */
            public final int $$default;
            public final int $$changed;

            /**
             * The constructor takes $changed before $default, the reverse of the field order, so
             * callers must pass them in this order.
             */
            public IconTextRowContent(ImageVector icon, String title, String subtitle,
                                    long backgroundColor, long contentColor, boolean enabled,
                                    Function0 onClick, int $changed, int $default) {

                this.icon = icon;
                this.title = title;
                this.subtitle = subtitle;
                this.backgroundColor = backgroundColor;
                this.contentColor = contentColor;
                this.enabled = enabled;
                $onClick = onClick;
                $$changed = $changed;
                $$default = $default;
            }

    @Override
    public Object invoke(Object composerArg, Object forceArg) {
        Composer $composer = (Composer)composerArg;
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        // The argument order must match iconTextRow's parameter list, with the composer and both
        // flag words last.
        SettingsComponents.iconTextRow(icon, title, subtitle, backgroundColor, contentColor, enabled, $onClick, $composer, $changed, $$default);
        return Unit.INSTANCE;
    }
}
