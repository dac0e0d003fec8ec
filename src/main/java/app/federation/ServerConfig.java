package app.federation;

import text.StringsHelper;

public final class ServerConfig {

    /**
     * Prefers the home server's next URL, and falls back to the fixed default without trailing
     * slashes.
     */
    public static final String getServerUrl() {
        HomeServer home = HomeServer.instance;
        String next = home != null ? home.nextServerUrl() : null;
        if (next != null) {
            return next;
        }
        return StringsHelper.trimEnd("https://server.example", '/');
    }
}
