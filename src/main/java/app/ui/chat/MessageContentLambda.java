/*
 * Restart body that redraws messageInput with the thirteen values captured at construction. It
 * ignores the changed mask it is given and instead rebuilds two masks from the stored flags and
 * flags2 before calling messageInput again.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.domain.model.DecryptedMessage;

public final class MessageContentLambda implements Function2 {
    public final String label;
    public final Function1 onReply;
    public final Function0 onCopy;
    public final Function0 onForward;
    public final Function0 onDelete;
    public final Function0 onEdit;
    public final Function0 onSelect;
    public final Function0 onLongPress;
    public final Function0 onRetry;
    public final boolean canSend;
    public final DecryptedMessage message;
    /**
     * Shares a type with message and follows it directly, so the two can be swapped by mistake
     * without a compile error.
     */
    public final DecryptedMessage previousMessage;
    public final Function0 onDismiss;
    public final int flags;
    /**
     * Kept separate from flags and rebuilt on its own, never merged into it.
     */
    public final int flags2;

    public MessageContentLambda(String label, Function1 onReply, Function0 onCopy, Function0 onForward, Function0 onDelete, Function0 onEdit, Function0 onSelect, Function0 onLongPress, Function0 onRetry, boolean canSend, DecryptedMessage message, DecryptedMessage previousMessage, Function0 onDismiss, int flags, int flags2) {
        this.label = label;
        this.onReply = onReply;
        this.onCopy = onCopy;
        this.onForward = onForward;
        this.onDelete = onDelete;
        this.onEdit = onEdit;
        this.onSelect = onSelect;
        this.onLongPress = onLongPress;
        this.onRetry = onRetry;
        this.canSend = canSend;
        this.message = message;
        this.previousMessage = previousMessage;
        this.onDismiss = onDismiss;
        this.flags = flags;
        this.flags2 = flags2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first mask gets the lowest bit set, which forces recomposition; flags2 goes
        // through updateChangedFlags as stored.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags2);
        DecryptedMessage previousMessage = this.previousMessage;
        Function0 onDismiss = this.onDismiss;
        // Arguments follow messageInput's parameter order; seven Function0 values sit side by
        // side, so reordering them would compile and wire the wrong action.
        ChatScreenKt.messageInput(this.label, this.onReply, this.onCopy, this.onForward, this.onDelete, this.onEdit, this.onSelect, this.onLongPress, this.onRetry, this.canSend, this.message, previousMessage, onDismiss, composer, updatedFlags, updatedFlags2);
        return Unit.INSTANCE;
    }
}
