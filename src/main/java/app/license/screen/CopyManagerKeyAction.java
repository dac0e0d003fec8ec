/*
 * Click callback that asks the view model's license manager to resolve a landing URL and opens it
 * through openExternalUrl. Case 0 and every other mode take identical steps.
 */
package app.license.screen;

import android.content.Context;

import com.tortara.app.ui.screens.license.LicenseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CopyManagerKeyAction implements Function0 {
    public final int mode;
    public final Context context;
    public final LicenseViewModel viewModel;

    public CopyManagerKeyAction(Context context, LicenseViewModel licenseViewModel, int mode) {
        this.mode = mode;
        this.context = context;
        this.viewModel = licenseViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // The manager is fetched and the URL resolved on each click, so what the manager
                // returns at click time is used, not a value from construction time.
                String resolveLandingUrl = this.viewModel.getManager().resolveLandingUrl();
                LicenseLockOverlayKt.openExternalUrl(this.context, resolveLandingUrl);
                return Unit.INSTANCE;
            }
            default: {
                String url = this.viewModel.getManager().resolveLandingUrl();
                LicenseLockOverlayKt.openExternalUrl(this.context, url);
                return Unit.INSTANCE;
            }
        }
    }
}
