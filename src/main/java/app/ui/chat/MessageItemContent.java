package app.ui.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import playback.PlaybackState;

import com.tortara.app.domain.model.DecryptedMessage;

import java.io.File;

/**
 * Holds all 27 arguments of one messageBubble call plus its three changed-flag words, so the
 * bubble can be composed again with only a new composer.
 */
public final class MessageItemContent implements Y4.e_2 {
    public final DecryptedMessage message;
    public final boolean isMine;
    public final boolean isSelected;
    public final boolean isEdited;
    public final Y4.a_2 onReply;
    public final Y4.a_2 onCopy;
    public final PlaybackState viewModel;
    public final boolean isDeleted;
    public final File file;
    public final boolean isForwarded;
    public final boolean isPending;
    public final boolean isFailed;
    public final Y4.a_2 onForward;
    public final Y4.a_2 onDelete;
    public final boolean isRead;
    public final boolean isDelivered;
    public final Y4.a_2 onEdit;
    public final Y4.a_2 onSelect;
    public final Y4.a_2 onLongPress;
    public final boolean showDate;
    public final Y4.a_2 onRetry;
    public final Y4.a_2 onDismiss;
    public final Y4.c_2 onPicked;
    public final Y4.a_2 onExpand;
    public final Y4.a_2 onCollapse;
    public final Y4.a_2 onOpen;
    public final Modifier modifier;
    public final int flags;
    public final int flags2;
    public final int flags3;

    public MessageItemContent(DecryptedMessage message, boolean isMine, boolean isSelected, boolean isEdited, Y4.a_2 onReply, Y4.a_2 onCopy, PlaybackState viewModel, boolean isDeleted, File file, boolean isForwarded, boolean isPending, boolean isFailed, Y4.a_2 onForward, Y4.a_2 onDelete, boolean isRead, boolean isDelivered, Y4.a_2 onEdit, Y4.a_2 onSelect, Y4.a_2 onLongPress, boolean showDate, Y4.a_2 onRetry, Y4.a_2 onDismiss, Y4.c_2 onPicked, Y4.a_2 onExpand, Y4.a_2 onCollapse, Y4.a_2 onOpen, Modifier modifier, int flags, int flags2, int flags3) {
        this.message = message;
        this.isMine = isMine;
        this.isSelected = isSelected;
        this.isEdited = isEdited;
        this.onReply = onReply;
        this.onCopy = onCopy;
        this.viewModel = viewModel;
        this.isDeleted = isDeleted;
        this.file = file;
        this.isForwarded = isForwarded;
        this.isPending = isPending;
        this.isFailed = isFailed;
        this.onForward = onForward;
        this.onDelete = onDelete;
        this.isRead = isRead;
        this.isDelivered = isDelivered;
        this.onEdit = onEdit;
        this.onSelect = onSelect;
        this.onLongPress = onLongPress;
        this.showDate = showDate;
        this.onRetry = onRetry;
        this.onDismiss = onDismiss;
        this.onPicked = onPicked;
        this.onExpand = onExpand;
        this.onCollapse = onCollapse;
        this.onOpen = onOpen;
        this.modifier = modifier;
        this.flags = flags;
        this.flags2 = flags2;
        this.flags3 = flags3;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The changed value given to invoke is only checked to be an Integer; a null or other type
        // throws, and its value is not used.
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Each word carries the change state of up to ten parameters, so 27 parameters need three
        // words. Only the first word has bit 0 set to force the body to run; flags2 and flags3 go
        // through updateChangedFlags without it.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags2);
        int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.flags3);
        DecryptedMessage message = this.message;
        Y4.a_2 onOpen = this.onOpen;
        Modifier modifier = this.modifier;
        // Arguments must keep messageBubble's parameter order. Many adjacent booleans and
        // callbacks share a type, so a swap would compile and silently misroute.
        ChatScreenKt.messageBubble(message, this.isMine, this.isSelected, this.isEdited, this.onReply, this.onCopy, this.viewModel, this.isDeleted, this.file, this.isForwarded, this.isPending, this.isFailed, this.onForward, this.onDelete, this.isRead, this.isDelivered, this.onEdit, this.onSelect, this.onLongPress, this.showDate, this.onRetry, this.onDismiss, this.onPicked, this.onExpand, this.onCollapse, onOpen, modifier, composer, updatedFlags, updatedFlags2, updatedFlags3);
        return J4.A_2.a;
    }
}
