/*
 * Restart body for an icon action row: kind 0 redraws the chat screen's attach option and any
 * other kind the chat list's sheet action. Both receive the same icon, description, tint, click
 * handler and a re-derived flag mask.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.ui.chats.ChatListScreenKt;

public final class IconContent implements Function2 {
    public final int kind;
    public final ImageVector icon;
    public final String contentDescription;
    public final long tint;
    public final Function0 onClick;
    public final int flags;

    public IconContent(ImageVector icon, String contentDescription, long tint, Function0 onClick, int flags, int kind) {
        this.kind = kind;
        this.icon = icon;
        this.contentDescription = contentDescription;
        this.tint = tint;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // The lowest bit forces recomposition of the redrawn call instead of letting it
                // skip.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ChatScreenKt.chatAttachOption(this.icon, this.contentDescription, this.tint, this.onClick, composer, updatedFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // Calls across packages into app.ui.chats, so a change to chatSheetAction's
                // parameters must be matched here.
                ChatListScreenKt.chatSheetAction(this.icon, this.contentDescription, this.tint, this.onClick, composer, updatedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
