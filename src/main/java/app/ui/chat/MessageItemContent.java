/*
 * Restart body for one message row: each call rebuilds three changed masks from the stored flags
 * and calls messageBubble again with the twenty-seven captured values, the composer and a trailing
 * 0. The changed mask the composer passes in is ignored, so every redraw uses the flags fixed at
 * construction. It holds no mutable state of its own; anything that should differ between redraws
 * must arrive through the captured objects, such as the modifier or the callbacks.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import playback.PlaybackState;

import com.tortara.app.domain.model.DecryptedMessage;

import java.io.File;

public final class MessageItemContent implements Function2 {
    public final DecryptedMessage message;
    public final boolean isMine;
    public final boolean isSelected;
    public final boolean isEdited;
    public final Function0 onReply;
    public final Function0 onCopy;
    /**
     * Typed PlaybackState and handed straight to messageBubble.
     */
    public final PlaybackState viewModel;
    public final boolean isDeleted;
    public final File file;
    public final boolean isForwarded;
    /**
     * The status booleans isPending, isFailed, isRead and isDelivered are stored without
     * cross-checks; this class forwards whatever combination it was given.
     */
    public final boolean isPending;
    public final boolean isFailed;
    public final Function0 onForward;
    public final Function0 onDelete;
    public final boolean isRead;
    public final boolean isDelivered;
    public final Function0 onEdit;
    public final Function0 onSelect;
    public final Function0 onLongPress;
    public final boolean showDate;
    public final Function0 onRetry;
    public final Function0 onDismiss;
    public final Function1 onPicked;
    public final Function0 onExpand;
    public final Function0 onCollapse;
    public final Function0 onOpen;
    /**
     * The caller's modifier, forwarded last before the composer.
     */
    public final Modifier modifier;
    /**
     * Three masks are kept because messageBubble takes three; each is rebuilt separately on every
     * redraw.
     */
    public final int flags;
    public final int flags2;
    public final int flags3;

    public MessageItemContent(DecryptedMessage message, boolean isMine, boolean isSelected, boolean isEdited, Function0 onReply, Function0 onCopy, PlaybackState viewModel, boolean isDeleted, File file, boolean isForwarded, boolean isPending, boolean isFailed, Function0 onForward, Function0 onDelete, boolean isRead, boolean isDelivered, Function0 onEdit, Function0 onSelect, Function0 onLongPress, boolean showDate, Function0 onRetry, Function0 onDismiss, Function1 onPicked, Function0 onExpand, Function0 onCollapse, Function0 onOpen, Modifier modifier, int flags, int flags2, int flags3) {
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
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first mask gets the lowest bit, which forces recomposition of the call.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags2);
        int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.flags3);
        DecryptedMessage message = this.message;
        Function0 onOpen = this.onOpen;
        Modifier modifier = this.modifier;
        // Arguments follow messageBubble's parameter order; long runs of booleans and Function0
        // callbacks share types, so a misplaced argument still compiles. The trailing 0 is the
        // same on every redraw.
        ChatScreenKt.messageBubble(message, this.isMine, this.isSelected, this.isEdited, this.onReply, this.onCopy, this.viewModel, this.isDeleted, this.file, this.isForwarded, this.isPending, this.isFailed, this.onForward, this.onDelete, this.isRead, this.isDelivered, this.onEdit, this.onSelect, this.onLongPress, this.showDate, this.onRetry, this.onDismiss, this.onPicked, this.onExpand, this.onCollapse, onOpen, modifier, composer, updatedFlags, updatedFlags2, updatedFlags3, 0);
        return Unit.INSTANCE;
    }
}
