package app.ui.chat;

import com.tortara.app.ui.viewmodel.ChatViewModel;

/**
 * Maps kind to one view model call. Kinds 0 and 2 stop recording, 1 cancels it, 3 accepts the new
 * peer key and resends, and 4 dismisses the warning.
 */
public final class ChatViewModelAction implements Y4.a_2 {
    public final int kind;
    public final ChatViewModel viewModel;

    public ChatViewModelAction(ChatViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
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
                // The default returns the result of handleAction rather than J4.A_2.a.
                return ChatViewModel.handleAction(this.viewModel);
        }
        return J4.A_2.a;
    }
}
