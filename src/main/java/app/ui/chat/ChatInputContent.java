/*
 * Redraws the chat screen by calling chatScreen again with the seven values captured when the
 * object was built. The composer supplies a changed mask that is ignored, and the stored flags are
 * re-derived and passed on instead.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tortara.app.ui.viewmodel.ChatViewModel;

public final class ChatInputContent implements Function2 {
    public final String label;
    public final String hint;
    public final Function0 onClick;
    public final Function3 onSend;
    public final Function0 onAttach;
    public final Function0 onRecord;
    public final ChatViewModel viewModel;
    public final int flags;

    public ChatInputContent(String label, String hint, Function0 onClick, Function3 onSend, Function0 onAttach, Function0 onRecord, ChatViewModel viewModel, int flags) {
        this.label = label;
        this.hint = hint;
        this.onClick = onClick;
        this.onSend = onSend;
        this.onAttach = onAttach;
        this.onRecord = onRecord;
        this.viewModel = viewModel;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Setting the lowest bit asks the runtime to recompose this call rather than skip it.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Function0 onRecord = this.onRecord;
        // Arguments go in chatScreen's parameter order; several are Function0, so a swapped pair
        // would still compile.
        ChatScreenKt.chatScreen(this.label, this.hint, this.onClick, this.onSend, this.onAttach, onRecord, this.viewModel, composer, updatedFlags, 0);
        return Unit.INSTANCE;
    }
}
