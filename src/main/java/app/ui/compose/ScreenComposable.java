/*
 * Captures three untyped arguments plus a changed mask and, when invoked with a Composer, replays
 * one of eleven screen or dialog composables chosen by mode. Each branch casts subject, detail and
 * handler to the types its target expects. The constructors fill these three fields in different
 * roles, so what each holds depends on both the constructor used and the mode. A mismatch between
 * them surfaces only at invoke, as a ClassCastException. Every branch returns Unit.INSTANCE.
 */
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

import androidx.lifecycle.ViewModel;
import app.billing.BillingManager;
import app.license.screen.LicenseLockOverlayKt;
import app.tor.CircuitInfo;
import app.tor.TorStatus;
import app.ui.compose2.HomeScreenKt;
import app.ui.menu.CallMenu;
import app.ui.newchat.SearchScreenHost;
import app.ui.newchat.SettingsListHost;
import app.ui.screens2.SettingsScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.ui.verify.VerifyIdentityScreenKt;

public final class ScreenComposable implements Function2 {

    // Selects which screen composable the call is forwarded to.
    public final int mode;

    /**
     * Cast by mode to: ImageVector (0), List (1), Function0 (2), Modifier (3), Call (4), Function1
     * (5), LicenseManager (6), TorStatus (7), Function1 (8), Function2 (9) or
     * VerifyIdentityViewModel (any other).
     */
    public final Object subject;

    /**
     * Cast to a String in modes 0, 2, 3, 5 and 7 and the default branch. It is a Function1 in mode
     * 1, a Function0 in mode 4, a BillingManager in mode 6, a CreateGroupViewModel in mode 8 and a
     * NewChatViewModel in mode 9.
     */
    public final Object detail;

    /**
     * Cast to Function0 in every mode except 5 (Modifier), 6 (LicenseLocked) and 7 (CircuitInfo).
     */
    public final Object handler;

    public final int changed;

    public ScreenComposable(int changed, int mode, Object subject, Object detail, Object handler) {
        this.mode = mode;
        this.subject = subject;
        this.detail = detail;
        this.handler = handler;
        this.changed = changed;
    }

    /**
     * Puts onBack in handler, holder in subject and owner in detail. This is the layout modes 8
     * and 9 read, where detail is cast to a view model.
     */
    public ScreenComposable(Function0 onBack, Object holder, ViewModel owner, int changed, int mode) {
        this.mode = mode;
        this.handler = onBack;
        this.subject = holder;
        this.detail = owner;
        this.changed = changed;
    }

    /**
     * Always builds mode 5. Modifier, text and callback go into handler, detail and subject, the
     * slots the search bar branch reads them from.
     */
    public ScreenComposable(Modifier modifier, String text, Function1 onTextChange, int changed) {
        this.mode = 5;
        this.detail = text;
        this.subject = onTextChange;
        this.handler = modifier;
        this.changed = changed;
    }

    /**
     * The marker argument is not stored.
     */
    public ScreenComposable(Object subject, Object handler, Object detail, int changed, int mode, boolean marker) {
        this.mode = mode;
        this.subject = subject;
        this.handler = handler;
        this.detail = detail;
        this.changed = changed;
    }

    /**
     * Puts text in detail and action in handler. This is the layout read by modes 0, 2 and 3 and
     * by the default branch.
     */
    public ScreenComposable(String text, Function0 action, Object subject, int changed, int mode) {
        this.mode = mode;
        this.detail = text;
        this.handler = action;
        this.subject = subject;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composer, Object flags) {
        Unit result = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                ((Integer) flags).intValue();
                ComposableHelper.iconTextButton((ImageVector) this.subject, (String) this.detail, (Function0) this.handler, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 1:
                ((Integer) flags).intValue();
                ContactPickerDialogKt.ContactPickerDialog((List) this.subject, (Function1) this.detail, (Function0) this.handler, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 2:
                ((Integer) flags).intValue();
                // Two callbacks are passed here, handler first and then subject.
                GroupAddedDialogKt.GroupAddedDialog((String) this.detail, (Function0) this.handler, (Function0) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 3:
                ((Integer) flags).getClass();
                // Only this target takes a trailing int, which is always 0.
                GroupInviteCardKt.GroupInviteCard((String) this.detail, (Function0) this.handler, (Modifier) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), 0);
                break;
            case 4:
                ((Integer) flags).getClass();
                CallMenu.callMenuItem((Call) this.subject, (Function0) this.handler, (Function0) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 5:
                ((Integer) flags).getClass();
                HomeScreenKt.SearchBar((Modifier) this.handler, (String) this.detail, (Function1) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 6:
                ((Integer) flags).intValue();
                LicenseLockOverlayKt.LicenseLockContent((LicenseManager) this.subject, (BillingManager) this.detail, (LicenseLocked) this.handler, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 7:
                ((Integer) flags).intValue();
                // Handler is passed before detail here, so field order does not follow parameter
                // order.
                SettingsScreenKt.TorStatusDetails((TorStatus) this.subject, (CircuitInfo) this.handler, (String) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 8:
                ((Integer) flags).getClass();
                SettingsListHost.settingsList((Function0) this.handler, (Function1) this.subject, (CreateGroupViewModel) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            case 9:
                ((Integer) flags).getClass();
                SearchScreenHost.searchScreen((Function0) this.handler, (Function2) this.subject, (NewChatViewModel) this.detail, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
            default:
                ((Integer) flags).getClass();
                VerifyIdentityScreenKt.verifyIdentityScreen((String) this.detail, (Function0) this.handler, (VerifyIdentityViewModel) this.subject, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                break;
        }
        return result;
    }
}
