/*
 * Click callback that runs one conference call control chosen by a code fixed at construction,
 * with one instance per button.
 */
package app.call.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.tortara.app.ui.viewmodel.ConferenceCallViewModel;

public final class ConferenceActions implements Function0 {
    public final int action;
    public final ConferenceCallViewModel viewModel;

    public ConferenceActions(ConferenceCallViewModel viewModel, int action) {
        this.action = action;
        this.viewModel = viewModel;
    }

    @Override // Function0
    public final Object invoke() {
        int i = this.action;
        ConferenceCallViewModel conferenceCallViewModel = this.viewModel;
        // Codes 0 to 3 pick voice cloak, leave, mute and enabling video; every other code,
        // including negatives, switches the camera, so an unknown code still changes the camera
        // rather than doing nothing.
        switch (i) {
            case 0:
                conferenceCallViewModel.toggleVoiceCloak();
                return Unit.INSTANCE;
            case 1:
                conferenceCallViewModel.leave();
                return Unit.INSTANCE;
            case 2:
                conferenceCallViewModel.toggleMute();
                return Unit.INSTANCE;
            case 3:
                conferenceCallViewModel.enableVideo();
                return Unit.INSTANCE;
            default:
                conferenceCallViewModel.switchCamera();
                return Unit.INSTANCE;
        }
    }
}
