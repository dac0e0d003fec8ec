/*
 * Applies a chosen disappearing-message timeout through the chat view model and then hides a menu
 * by setting its visibility state to false; both kinds do the same two steps.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.ChatViewModel;

public final class DisappearingTimerAction implements Function0 {
    public final int kind;
    public final ChatViewModel viewModel;
    /**
     * Captured at construction, so each menu entry carries its own fixed timeout.
     */
    public final long timeout;
    public final MutableState menuVisible;

    public DisappearingTimerAction(ChatViewModel viewModel, long timeout, MutableState menuVisible, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.timeout = timeout;
        this.menuVisible = menuVisible;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The timeout is applied first, so if setDisappearing throws the menu stays
                // visible.
                this.viewModel.setDisappearing(this.timeout);
                this.menuVisible.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                this.viewModel.setDisappearing(this.timeout);
                this.menuVisible.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
