/*
 * Click callback that opens the locked license's landing URL in an outside handler through
 * openExternalUrl. Both switch branches run the same steps, so mode does not change what happens.
 */
package app.license.screen;

import android.content.Context;

import com.tortara.app.licensing.LicenseLocked;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CopyLicenseFieldAction implements Function0 {
    public final int mode;
    public final Context context;
    public final LicenseLocked license;

    public CopyLicenseFieldAction(Context context, LicenseLocked licenseLocked, int mode) {
        this.mode = mode;
        this.context = context;
        this.license = licenseLocked;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // The URL is read from the license on each invocation, not stored when the action
                // is built.
                String url = this.license.getLandingUrl();
                LicenseLockOverlayKt.openExternalUrl(this.context, url);
                return Unit.INSTANCE;
            }
            default: {
                String url = this.license.getLandingUrl();
                LicenseLockOverlayKt.openExternalUrl(this.context, url);
                return Unit.INSTANCE;
            }
        }
    }
}
