/*
 * Acts as an OkHttp interceptor that stops requests while Tor mode is on in the manager's settings
 * but the manager reports no connection. In that case it throws TorBlockedException instead of
 * proceeding. Otherwise the request continues down the chain unchanged.
 */
package app.tor2;

import app.tor.TorManager;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class TorConnectionGuard implements Interceptor {
    public static final TorConnectionGuardCompanion Companion = new TorConnectionGuardCompanion();
    public final TorManager manager;

    public TorConnectionGuard(TorManager torManager) {
        this.manager = torManager;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) {
        try {
            TorManager manager = this.manager;
            // Requests are refused while Tor is enabled but not yet connected.
            if (manager.settings.isTorEnabled() && !manager.isConnected()) {
                throw new TorBlockedException("Tor is enabled but not yet connected. Request blocked to prevent traffic leak. Please wait for Tor to connect or disable Tor mode.");
            }
            return chain.proceed(chain.request());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
