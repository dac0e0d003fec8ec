package app.ui.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.domain.model.DecryptedMessage;

/**
 * Captures every argument of one messageInput call, including both changed-flag words, so the call
 * can be repeated with the composer supplied at invoke time.
 */
public final class MessageContentLambda implements Y4.e_2 {
    public final String label;
    public final Y4.c_2 onReply;
    public final Y4.a_2 onCopy;
    public final Y4.a_2 onForward;
    public final Y4.a_2 onDelete;
    public final Y4.a_2 onEdit;
    public final Y4.a_2 onSelect;
    public final Y4.a_2 onLongPress;
    public final Y4.a_2 onRetry;
    public final boolean canSend;
    public final DecryptedMessage message;
    public final DecryptedMessage previousMessage;
    public final Y4.a_2 onDismiss;
    public final int flags;
    public final int flags2;

    public MessageContentLambda(String label, Y4.c_2 onReply, Y4.a_2 onCopy, Y4.a_2 onForward, Y4.a_2 onDelete, Y4.a_2 onEdit, Y4.a_2 onSelect, Y4.a_2 onLongPress, Y4.a_2 onRetry, boolean canSend, DecryptedMessage message, DecryptedMessage previousMessage, Y4.a_2 onDismiss, int flags, int flags2) {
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
        // The incoming changed value is only type-checked; the stored words are used in its place.
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first word gets bit 0 set, forcing the body to run. flags2 goes through
        // updateChangedFlags as stored.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags2);
        DecryptedMessage previousMessage = this.previousMessage;
        Y4.a_2 onDismiss = this.onDismiss;
        // Arguments must keep messageInput's parameter order. Many neighbours share a type, so a
        // swap would still compile but route callbacks to the wrong action.
        ChatScreenKt.messageInput(this.label, this.onReply, this.onCopy, this.onForward, this.onDelete, this.onEdit, this.onSelect, this.onLongPress, this.onRetry, this.canSend, this.message, previousMessage, onDismiss, composer, updatedFlags, updatedFlags2);
        return J4.A_2.a;
    }
}
