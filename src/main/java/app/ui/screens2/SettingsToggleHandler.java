/*
 * Routes a Boolean toggle value to one SettingsViewModel setter chosen by kind, so one class backs
 * many settings switches. Kinds 0 to 9 call setProxyEnabled through setSoundEnabled in the order
 * listed. Any other kind, including negative ones and 10 or above, calls setVibrationEnabled.
 */
package app.ui.screens2;

import com.tortara.app.ui.viewmodel.SettingsViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SettingsToggleHandler implements Function1 {

    /**
     * Selects which setting {@link #invoke(Object)} updates.
     */
    public final int kind;
    /**
     * This is the single target for every kind; each invoke calls exactly one of its setters.
     */
    public final SettingsViewModel viewModel;

    public SettingsToggleHandler(SettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object o) {
        // Example: kind 4 calls setSendTypingIndicator, while kind 10 and kind 42 both fall
        // through to setVibrationEnabled.
        switch (kind) {
            case 0: {
                // Every branch unboxes the argument, so a null or non-Boolean value throws before
                // any setter runs.
                this.viewModel.setProxyEnabled(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 1: {
                this.viewModel.setAutoDownloadMedia(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 2: {
                this.viewModel.setShowOnlineStatus(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 3: {
                this.viewModel.setReadReceipts(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 4: {
                this.viewModel.setSendTypingIndicator(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 5: {
                this.viewModel.setRelayOnlyCalls(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 6: {
                this.viewModel.setHqVideoH264(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 7: {
                this.viewModel.setSecureAudioCbr(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 8: {
                this.viewModel.setNotificationsEnabled(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            case 9: {
                this.viewModel.setSoundEnabled(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
            default: {
                this.viewModel.setVibrationEnabled(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }
        }
    }
}
