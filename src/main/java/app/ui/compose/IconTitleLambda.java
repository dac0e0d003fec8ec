/*
 * Holds the arguments of a single SearchResultsList.iconTitleItem call, each in its own typed
 * final field, so invoke can repeat that exact call with whatever Composer it is given. There is
 * no variant switch here: one target, one fixed argument order.
 */
package app.ui.compose;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconTitleLambda implements Function2 {
    public final Modifier $changedFlags;
    public final long $first;
    public final boolean $second;
    public final Function0 $this_searchResultsPanel;
    public final ImageVector $this_iconTitle;
    public final String p$first;
    public final Brush p$second;
    /**
     * Caller's flag bits. invoke sets bit 0 and passes the result of updateChangedFlags as the
     * final argument.
     */
    public final int p$third;

    public IconTitleLambda(Modifier modifier, ImageVector imageVector, String str, Brush brush, long j, boolean z, Function0 function0, int i) {
        this.$changedFlags = modifier;
        this.$this_iconTitle = imageVector;
        this.p$first = str;
        this.p$second = brush;
        this.$first = j;
        this.$second = z;
        this.$this_searchResultsPanel = function0;
        this.p$third = i;
    }

    @Override
    public final Object invoke(Object composer, Object obj) {
        Composer composer2 = (Composer) composer;
        ((Integer) obj).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.p$third | 1);
        Modifier modifier = this.$changedFlags;
        SearchResultsList.iconTitleItem(modifier, this.$this_iconTitle, this.p$first, this.p$second, this.$first, this.$second, this.$this_searchResultsPanel, composer2, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
