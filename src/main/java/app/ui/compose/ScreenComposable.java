package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.tortara.app.domain.model.Call;
import com.tortara.app.licensing.LicenseLocked;
import com.tortara.app.licensing.LicenseManager;
import com.tortara.app.ui.viewmodel.CreateGroupViewModel;
import com.tortara.app.ui.viewmodel.NewChatViewModel;
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel;

import java.util.List;

import androidx.lifecycle.Y;
import app.billing.BillingManager;
import app.license.screen.LicenseLockOverlayKt;
import app.tor.CircuitInfo;
import app.tor.TorStatus;
import app.ui.compose2.HomeScreenKt;
import app.ui.menu.CallMenu;
import app.ui.newchat.SearchScreenHost;
import app.ui.newchat.SettingsListHost;
import app.ui.screens2.SettingsScreenKt;
import core.StateHolder;
import core.Unit;
import functions.ComposableFunction0;
import functions.ComposableFunction1;
import functions.ComposableSlot;
import verify.VectorIconKt;

/**
 * The three Object fields are reused with different types per mode; each constructor only fixes
 * which field gets which argument, and invoke casts them back.
 */
public final class ScreenComposable implements ComposableSlot {

    // Selects which screen composable the call is forwarded to.
    public final int mode;

    public final Object subject;

    public final Object detail;

    public final Object handler;

    public final int changed;

    public ScreenComposable(int changed, int mode, Object subject, Object detail, Object handler) {
        this.mode = mode;
        this.subject = subject;
        this.detail = detail;
        this.handler = handler;
        this.changed = changed;
    }

    public ScreenComposable(ComposableFunction0 onBack, StateHolder holder, Y owner, int changed, int mode) {
        this.mode = mode;
        this.handler = onBack;
        this.subject = holder;
        this.detail = owner;
        this.changed = changed;
    }

    /**
     * Always builds mode 5, whose branch reads the modifier from handler, the text from detail and
     * the callback from subject, matching this layout.
     */
    public ScreenComposable(Modifier modifier, String text, ComposableFunction1 onTextChange, int changed) {
        this.mode = 5;
        this.detail = text;
        this.subject = onTextChange;
        this.handler = modifier;
        this.changed = changed;
    }

    public ScreenComposable(Object subject, Object handler, Object detail, int changed, int mode, boolean marker) {
        this.mode = mode;
        this.subject = subject;
        this.handler = handler;
        this.detail = detail;
        this.changed = changed;
    }

    public ScreenComposable(String text, ComposableFunction0 action, Object subject, int changed, int mode) {
        this.mode = mode;
        this.detail = text;
        this.handler = action;
        this.subject = subject;
        this.changed = changed;
    }

    @Override // ComposableSlot
    public final Object invoke(Object composer, Object flags) {
        Unit result = Unit.instance;
        // A mode paired with fields of the wrong types throws ClassCastException here during
        // composition, not at construction.
        switch (this.mode) {
            case 0:
                ((Integer) flags).intValue();
                // Some branches check the flags with intValue, others with getClass; both throw on
                // null and neither value is used.
                ComposableHelper.iconTextButton((ImageVector) this.subject, (String) this.detail, (ComposableFunction0) this.handler, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 1:
                ((Integer) flags).intValue();
                ContactPickerDialog.showContactPicker((List) this.subject, (ComposableFunction1) this.detail, (ComposableFunction0) this.handler, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 2:
                ((Integer) flags).intValue();
                // Handler and subject are both callbacks here and passed in that order, so
                // swapping them at construction swaps which callback each parameter receives.
                GroupAddedDialogKt.GroupAddedDialog((String) this.detail, (ComposableFunction0) this.handler, (ComposableFunction0) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 3:
                ((Integer) flags).getClass();
                GroupInviteCardKt.GroupInviteCard((String) this.detail, (ComposableFunction0) this.handler, (Modifier) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 4:
                ((Integer) flags).getClass();
                CallMenu.callMenuItem((Call) this.subject, (ComposableFunction0) this.handler, (ComposableFunction0) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 5:
                ((Integer) flags).getClass();
                HomeScreenKt.SearchBar((Modifier) this.handler, (String) this.detail, (ComposableFunction1) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 6:
                ((Integer) flags).intValue();
                // Needs subject as LicenseManager, detail as BillingManager and handler as
                // LicenseLocked.
                LicenseLockOverlayKt.LicenseLockContent((LicenseManager) this.subject, (BillingManager) this.detail, (LicenseLocked) this.handler, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 7:
                ((Integer) flags).intValue();
                // Here handler carries the CircuitInfo and detail a string.
                SettingsScreenKt.TorStatusDetails((TorStatus) this.subject, (CircuitInfo) this.handler, (String) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 8:
                ((Integer) flags).getClass();
                SettingsListHost.settingsList((ComposableFunction0) this.handler, (ComposableFunction1) this.subject, (CreateGroupViewModel) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 9:
                ((Integer) flags).getClass();
                SearchScreenHost.searchScreen((ComposableFunction0) this.handler, (ComposableSlot) this.subject, (NewChatViewModel) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            // Mode 10 and any other unmatched value fall here and expect a string in detail and a
            // VerifyIdentityViewModel in subject.
            default:
                ((Integer) flags).getClass();
                VectorIconKt.verifyIdentityScreen((String) this.detail, (ComposableFunction0) this.handler, (VerifyIdentityViewModel) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
        }
        return result;
    }
}
