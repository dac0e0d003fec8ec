/*
 * Adapts a no-argument chat view model call into a Function0 so it can be handed to the UI as a
 * callback, with kind choosing the call.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import com.tortara.app.ui.viewmodel.ChatViewModel;

public final class ChatViewModelAction implements Function0 {
    public final int kind;
    public final ChatViewModel viewModel;

    public ChatViewModelAction(ChatViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Kinds 0 and 2 run the same stop, so either value may be passed for it; a kind
            // outside 0 to 4 never fails but falls through to onCancelAction.
            case 0:
                this.viewModel.stopRecording();
                break;
            case 1:
                this.viewModel.cancelRecording();
                break;
            case 2:
                this.viewModel.stopRecording();
                break;
            case 3:
                this.viewModel.acceptNewPeerKeyAndResend();
                break;
            case 4:
                this.viewModel.dismissPeerKeyWarning();
                break;
            default:
                // No ChatViewModel.handleAction exists; the remaining chat action is cancelling the
                // reply or edit (guess).
                this.viewModel.onCancelAction();
                break;
        }
        return Unit.INSTANCE;
    }
}
