/*
 * Builds the text of a torrc configuration, placing Tor's data, cache and GeoIP paths under a tor
 * folder in the app's private files directory. buildConfig calls getTorDirectory for each path and
 * asks mkdirs to create any missing folder before it assembles the text. This way the paths
 * written into the config normally exist by the time it is returned.
 */
package app.tor2;

import android.content.Context;

import java.io.File;

public final class TorConfigBuilder {
    public static String buildConfig(Context context) {
        File dataDir = new File(getTorDirectory(context), "data");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        String torDataDir = dataDir.getAbsolutePath();
        File cacheDir = new File(getTorDirectory(context), "cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String torCacheDir = cacheDir.getAbsolutePath();
        File geoIpFolder = new File(getTorDirectory(context), "geoip");
        if (!geoIpFolder.exists()) {
            geoIpFolder.mkdirs();
        }
        String geoIpDir = geoIpFolder.getAbsolutePath();
        // The cookie file lives in the data directory, which is created again if missing.
        File cookieDir = new File(getTorDirectory(context), "data");
        if (!cookieDir.exists()) {
            cookieDir.mkdirs();
        }
        // The ports are fixed: SOCKS on 9050 and 9061, control on 9051 and DNS on 5400. The GeoIP
        // files are expected as geoip and geoip6 inside the geoip folder, which this method
        // creates but does not fill.
        return "## Lumora Tor Configuration\nRunAsDaemon 0\nAvoidDiskWrites 1\nLog notice stdout\n\nDataDirectory " + torDataDir + "\nCacheDirectory " + torCacheDir + "\n\nSocksPort 9050 IsolateSOCKSAuth IsolateDestAddr IsolateDestPort\nSocksPort 9061 IsolateSOCKSAuth IsolateDestAddr IsolateDestPort\nSocksPolicy accept 127.0.0.1\nSocksPolicy reject *\n\nControlPort 9051\nCookieAuthentication 1\nCookieAuthFile " + new File(cookieDir, "control_auth_cookie").getAbsolutePath() + "\n\nDNSPort 5400\nAutomapHostsOnResolve 1\nAutomapHostsSuffixes .onion\n\nCircuitBuildTimeout 60\nKeepalivePeriod 60\nNewCircuitPeriod 30\nMaxCircuitDirtiness 600\n\nSafeSocks 1\nTestSocks 1\nWarnPlaintextPorts 23,109,110,143\n\nGeoIPFile " + geoIpDir + "/geoip\nGeoIPv6File " + geoIpDir + "/geoip6\n\nEnforceDistinctSubnets 1\nExcludeSingleHopRelays 1\n\nDisableDebuggerAttachment 1\n\n";
    }

    public static File getTorDirectory(Context context) {
        // Each call rebuilds the path from getFilesDir and tries mkdirs again, so it works even
        // before any folder exists.
        File torDir = new File(context.getFilesDir(), "tor");
        if (!torDir.exists()) {
            torDir.mkdirs();
        }
        return torDir;
    }
}
