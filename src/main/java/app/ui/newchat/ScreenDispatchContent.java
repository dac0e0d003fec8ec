/*
 * Restarts one of three screen composables with the same captured user and back callback, so one
 * class serves as the recomposition entry for all three. The $dispatch index, fixed at
 * construction, picks the target, and each call receives the composer handed to invoke.
 */
package app.ui.newchat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.domain.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import ui.videochats.ChatScreen;

public final class ScreenDispatchContent implements Function2 {

            /**
             * 0 selects SearchScreenHost.content, 1 selects ChatScreen.content, and any other
             * value selects ChatScreen.preview.
             */
            public final int $dispatch;
            public final User $user;
            public final Function0 $onBack;
            public final int $$changed;

            public ScreenDispatchContent(User $user, Function0 $onBack, int $$changed, int $dispatch) {

                this.$dispatch = $dispatch;
                this.$user = $user;
                this.$onBack = $onBack;
                this.$$changed = $$changed;
            }

    @Override
    public Object invoke(Object composerArg, Object forceArg) {
        // The switch reads the stored dispatch index; forceArg is never read.
        int $force = this.$dispatch;
        Composer $composer = (Composer)composerArg;
        int $$dirty;
        switch($force) {
            case 0:
                // ORing in 1 sets the lowest changed bit, and updateChangedFlags then adjusts the
                // flags for the restarted call; the other branches do the same.
                $$dirty = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                SearchScreenHost.content(this.$user, this.$onBack, $composer, $$dirty);
                return Unit.INSTANCE;
            case 1:
                $$dirty = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                ChatScreen.content(this.$user, this.$onBack, $composer, $$dirty);
                return Unit.INSTANCE;
            default:
                $$dirty = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                ChatScreen.preview(this.$user, this.$onBack, $composer, $$dirty);
                return Unit.INSTANCE;
        }
    }
}
