package app.federation;

public final class ServerConfig {

    /**
     * Prefers the home server's next URL, and falls back to the default server URL.
     */
    public static final String getServerUrl() {
        HomeServer home = HomeServer.instance;
        String next = home != null ? home.nextServerUrl() : null;
        if (next != null) {
            return next;
        }
        return HomeServer.DEFAULT_SERVER_URL;
    }
}
