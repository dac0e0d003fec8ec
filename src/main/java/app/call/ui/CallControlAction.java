/*
 * Click callback that maps a fixed integer code to one call control on the view model. One class
 * serves every button, so each button holds its own instance with the code set at construction;
 * invoking it runs a single view model method and returns Unit.
 */
package app.call.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.tortara.app.ui.viewmodel.CallViewModel;

public final class CallControlAction implements Function0 {
    // Selects which call control this instance runs
    public final int action;
    public final CallViewModel viewModel;

    public CallControlAction(CallViewModel viewModel, int action) {
        this.action = action;
        this.viewModel = viewModel;
    }

    @Override // Function0
    public final Object invoke() {
        // Codes 0 to 9 map to the cases below; any other code, negative included, falls to the
        // view model's default action and returns whatever that call returns instead of Unit.
        switch (this.action) {
            case 0:
                this.viewModel.answerWaitingCall();
                return Unit.INSTANCE;
            case 1:
                this.viewModel.toggleMute();
                return Unit.INSTANCE;
            case 2:
                this.viewModel.toggleVoiceCloak();
                return Unit.INSTANCE;
            case 3:
                this.viewModel.toggleVideo();
                return Unit.INSTANCE;
            case 4:
                this.viewModel.upgradeToVideo();
                return Unit.INSTANCE;
            case 5:
                this.viewModel.toggleSpeaker();
                return Unit.INSTANCE;
            case 6:
                this.viewModel.switchCamera();
                return Unit.INSTANCE;
            case 7:
                this.viewModel.downgradeToAudio();
                return Unit.INSTANCE;
            case 8:
                this.viewModel.rejectWaitingCall();
                return Unit.INSTANCE;
            case 9:
                this.viewModel.acceptCall();
                return Unit.INSTANCE;
            default:
                return CallViewModel.performDefaultAction(this.viewModel);
        }
    }
}
