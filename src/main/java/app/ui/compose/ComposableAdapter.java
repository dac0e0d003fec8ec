/*
 * Re-runs one composable call from captured arguments. The constructor stores two untyped values
 * and a flag word, and invoke(composer, changed) switches on kind, casts the two values to the
 * types that kind's target needs and calls it. All branches share the same pair of objects, so
 * kind and the runtime types of first and second must agree; a mismatched type throws
 * ClassCastException at the cast. Kind 1 differs from the rest: it checks skipping and tracing
 * itself and draws an emoji tab icon.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.billing.ReadyState;
import app.call.ui.ConferenceCallScreenKt;
import app.license.screen.LicenseLockOverlayKt;
import app.ui.chats.ChatListScreenKt;
import app.ui.screens.AppLockScreenKt;
import app.ui.screens.AuthComponentsKt;
import app.ui.screens2.BlockedUsersScreenKt;
import app.ui.screens2.EditProfileScreenKt;
import app.ui.theme.AccentContainerKt;
import ui.videochats.ChatScreen;

import com.tortara.app.domain.model.Call;
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel;
import com.tortara.app.ui.viewmodel.AppLockViewModel;
import com.tortara.app.ui.viewmodel.BlockedUsersViewModel;
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel;
import com.tortara.app.ui.viewmodel.EditProfileViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda that re-invokes one of several composables
 * with two captured arguments; {@link #kind} selects which one.
 */
public final class ComposableAdapter implements Function2 {

    /**
     * Selects the branch in invoke. Values 0 to 3 and 5 to 12 have their own case, and every other
     * value reaches AccentContainer.
     */
    public final int kind;

    /**
     * First captured argument, cast by kind: a Function0 callback for kinds 0, 2, 5, 8, 9, 10 and
     * 12, and a String for kinds 3 and 7.
     */
    public final Object first;

    /**
     * Second captured argument, cast by kind; kinds 0, 2, 5, 9 and 10 treat it as the view model
     * of the screen they call.
     */
    public final Object second;

    /**
     * Changed flags of the original call; for kind 1 the index of the
     * emoji category shown by this tab.
     */
    public final int flags;

    /**
     * Parameter order is (changed, shape, first, second): shape becomes kind and changed becomes
     * flags, so swapping the two ints selects a different branch.
     */
    public ComposableAdapter(int changed, int shape,
                             Object first, Object second) {
        this.kind = shape;
        this.first = first;
        this.second = second;
        this.flags = changed;
    }

    /** Emoji category tab icon, tinted when its index is the selected one. */
    public ComposableAdapter(EmojiCategory category, int index,
                             MutableIntState selectedIndex) {
        // The tab index goes into flags, and case 1 hands it to the icon as a plain index, with no
        // bit 0 and no updateChangedFlags applied.
        this.kind = 1;
        this.first = category;
        this.flags = index;
        this.second = selectedIndex;
    }

    /**
     * Takes second before a Function0 first, then changed and shape; it fills the same fields as
     * the first constructor, so only the argument order differs.
     */
    public ComposableAdapter(Object second, Function0 first,
                             int changed, int shape) {
        this.kind = shape;
        this.second = second;
        this.first = first;
        this.flags = changed;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        // Only case 1 reads the incoming changed value; every other case ignores it and uses the
        // captured flags instead.
        switch (kind) {
            case 0:
                // The non-skipping cases pass the captured flags with bit 0 set through
                // updateChangedFlags. For example, flags 6 becomes 7 before the call.
                BiometricDialogKt.AppLockSetupScreen(
                    (Function0) first, (AppLockSetupViewModel) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 1:
                // Skips only when the low two bits of changed equal 2 and the composer reports
                // skipping. Changed 2 or 6 with skipping on jumps to the group end, while changed
                // 3 always draws.
                if (($changed & 3) == 2 && $composer.getSkipping()) {
                    $composer.skipToGroupEnd();
                } else {
                    // Trace events are emitted only while a trace is in progress, and the start
                    // here must stay paired with the end after the icon call.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(2102163595, $changed, -1,
                                "com.tortara.app.ui.components.EmojiPicker.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EmojiPicker.kt:310)");
                    }
                    // The icon is drawn in a fixed 20 dp square, in the accent colour when this
                    // tab's index is the selected one and in onSurfaceVariant otherwise.
                    EmojiTabIconKt.EmojiTabIcon((EmojiCategory) first, flags, (MutableIntState) second, $composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;

            case 2:
                AppLockScreenKt.AppLockScreen(
                    (Function0) first, (AppLockViewModel) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 3:
                AuthComponentsKt.zeroKnowledgePill(
                    (String) first, (ImageVector) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 5:
                ConferenceCallScreenKt.ConferenceCallScreen(
                    (Function0) first, (ConferenceCallViewModel) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 6:
                ConferenceCallScreenKt.ParticipantTile(
                    (ConferenceCallViewModel.Participant) first, (Modifier) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 7:
                ChatListScreenKt.SearchBar(
                    (String) first, (Function1) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 8:
                // Passes second before first, the reverse of most cases, so second must hold the
                // ReadyState and first the callback.
                LicenseLockOverlayKt.PlaySubscribeCard(
                    (ReadyState) second, (Function0) first, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 9:
                // This screen takes one further int after the flags, given as 0; kind 10 does the
                // same.
                BlockedUsersScreenKt.BlockedUsersScreen(
                    (Function0) first, (BlockedUsersViewModel) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1), 0);
                return Unit.INSTANCE;

            case 10:
                EditProfileScreenKt.EditProfileScreen(
                    (Function0) first, (EditProfileViewModel) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1), 0);
                return Unit.INSTANCE;

            case 11:
                ChatScreen.CallList(
                    (List) first, (Function1) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            case 12:
                // Same reversed order as kind 8: second must be the Call and first the callback.
                ChatScreen.CallRow(
                    (Call) second, (Function0) first, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;

            // Kind 4 and any value below 0 or above 12 end here, with first read as a Modifier and
            // second as the content lambda.
            default:
                AccentContainerKt.AccentContainer(
                    (Modifier) first, (Function2) second, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
        }
    }
}
