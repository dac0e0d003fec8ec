/*
 * Content lambda that draws the inside of one message bubble within a Column. It forwards its
 * sixteen captured values, then the column scope, composer and changed mask, to
 * messageBubbleContent. Unlike the restart bodies beside it, it passes the incoming changed mask
 * on as received instead of rebuilding one from stored flags.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import android.view.View;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import playback.PlaybackState;

import com.tortara.app.domain.model.DecryptedMessage;

import java.io.File;

public final class MessageColumnContent implements Function3 {
    public final DecryptedMessage message;
    public final boolean isMine;
    /**
     * Typed PlaybackState; passed straight through.
     */
    public final PlaybackState viewModel;
    public final boolean isSelected;
    public final Function0 onReply;
    /**
     * The only one-argument callback here; every other callback takes no arguments.
     */
    public final Function1 onAttachPicked;
    public final boolean isDeleted;
    public final File file;
    public final Function0 onRetry;
    public final boolean showDate;
    public final boolean isForwarded;
    public final Function0 onCopy;
    public final View view;
    public final Function0 onDelete;
    public final Function0 onEdit;
    public final MutableState state;

    public MessageColumnContent(DecryptedMessage message, boolean isMine, PlaybackState viewModel, boolean isSelected, Function0 onReply, Function1 onAttachPicked, boolean isDeleted, File file, Function0 onRetry, boolean showDate, boolean isForwarded, Function0 onCopy, View view, Function0 onDelete, Function0 onEdit, MutableState state) {
        this.message = message;
        this.isMine = isMine;
        this.viewModel = viewModel;
        this.isSelected = isSelected;
        this.onReply = onReply;
        this.onAttachPicked = onAttachPicked;
        this.isDeleted = isDeleted;
        this.file = file;
        this.onRetry = onRetry;
        this.showDate = showDate;
        this.isForwarded = isForwarded;
        this.onCopy = onCopy;
        this.view = view;
        this.onDelete = onDelete;
        this.onEdit = onEdit;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        // The scope is cast from the first argument, so this lambda must be invoked from a content
        // slot that supplies a ColumnScope.
        ColumnScope columnScope = (ColumnScope) scopeArg;
        Composer composer = (Composer) composerArg;
        // Forwarded unchanged, so the caller's mask decides what messageBubbleContent may skip.
        int changed = ((Integer) changedArg).intValue();
        DecryptedMessage message = this.message;
        Function0 onEdit = this.onEdit;
        MutableState state = this.state;
        // Arguments follow messageBubbleContent's parameter order; neighbouring booleans and
        // Function0 callbacks share types, so a swapped pair would compile and route the wrong
        // value.
        ChatScreenKt.messageBubbleContent(message, this.isMine, this.viewModel, this.isSelected, this.onReply, this.onAttachPicked, this.isDeleted, this.file, this.onRetry, this.showDate, this.isForwarded, this.onCopy, this.view, this.onDelete, onEdit, state, columnScope, composer, changed);
        return Unit.INSTANCE;
    }
}
