package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.domain.model.DecryptedMessage;

import core.Unit;
import functions.ComposableFunction0;
import functions.ComposableFunction1;
import functions.ComposableSlot;
import playback.PlaybackState;

/**
 * Replays one messageItem call with the arguments captured here.
 */
public final class MessageItemComposable implements ComposableSlot {

    public final DecryptedMessage message;

    public final boolean isOwn;

    public final PlaybackState playbackState;

    public final boolean isSelected;

    public final ComposableFunction0 onClick;

    public final ComposableFunction1 onAction;

    public final int changed;

    public MessageItemComposable(DecryptedMessage decryptedMessage, boolean isOwn, PlaybackState playbackState, boolean isSelected, ComposableFunction0 onClick, ComposableFunction1 onAction, int changed) {
        this.message = decryptedMessage;
        this.isOwn = isOwn;
        this.playbackState = playbackState;
        this.isSelected = isSelected;
        this.onClick = onClick;
        this.onAction = onAction;
        this.changed = changed;
    }

    /**
     * The flags argument is only cast, so null or a non-Integer throws; its value is unused.
     */
    @Override // ComposableSlot
    public final Object invoke(Object composer, Object flags) {
        ((Integer) flags).intValue();
        // Bit 0 of the changed flags is set so the replay is forced rather than skipped as
        // unchanged.
        MessageComposables.messageItem(this.message, this.isOwn, this.playbackState, this.isSelected, this.onClick, this.onAction, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.instance;
    }
}
