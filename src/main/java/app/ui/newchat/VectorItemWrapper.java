/*
 * Re-runs NewChatScreenKt.newChatActionCard with the icon, texts, color, click handler and changed
 * flags captured when it was built, using the composer passed to invoke; the second invoke
 * argument is not read.
 */
package app.ui.newchat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class VectorItemWrapper implements Function2 {

            public final ImageVector $icon;
            public final String $title;
            public final String $subtitle;
            /**
             * Passed through to the card as a raw long, unchanged.
             */
            public final long $color;
            public final Function0 $onClick;
            public final int $$changed;

            public VectorItemWrapper(ImageVector $icon, String $title, String $subtitle, long $color, Function0 $onClick, int $$changed) {

                this.$icon = $icon;
                this.$title = $title;
                this.$subtitle = $subtitle;
                this.$color = $color;
                this.$onClick = $onClick;
                this.$$changed = $$changed;
            }

    @Override
    public Object invoke(Object composerArg, Object forceArg) {
        Composer $composer = (Composer)composerArg;
        // The stored flags get their lowest bit set and are then adjusted by updateChangedFlags
        // before the card is called again.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        NewChatScreenKt.newChatActionCard(this.$icon, this.$title, this.$subtitle, this.$color, this.$onClick, $composer, $changed);
        return Unit.INSTANCE;
    }
}
