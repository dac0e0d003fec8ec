/*
 * Stores the six arguments of ComponentsKt.AudioMessageContent plus the changed mask. On invoke it
 * casts the given object to Composer, replays that composable and returns Unit.INSTANCE.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.domain.model.DecryptedMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import playback.PlaybackState;

/**
 * Replays one AudioMessageContent (voice message) call with the arguments captured here.
 */
public final class MessageItemComposable implements Function2 {

    public final DecryptedMessage message;

    public final boolean isOwn;

    public final PlaybackState playbackState;

    public final boolean isSelected;

    public final Function0 onClick;

    public final Function1 onAction;

    /**
     * Mask from the original call. Invoke ORs in 1, so 8 is passed as 9 before updateChangedFlags
     * adjusts it.
     */
    public final int changed;

    public MessageItemComposable(DecryptedMessage decryptedMessage, boolean isOwn, PlaybackState playbackState, boolean isSelected, Function0 onClick, Function1 onAction, int changed) {
        this.message = decryptedMessage;
        this.isOwn = isOwn;
        this.playbackState = playbackState;
        this.isSelected = isSelected;
        this.onClick = onClick;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        ((Integer) flags).intValue();
        ComponentsKt.AudioMessageContent(this.message, this.isOwn, this.playbackState, this.isSelected, this.onClick, this.onAction, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
