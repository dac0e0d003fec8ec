/*
 * Preferences holder that only passes its PlainPrefsKvStore up to PrefsHolder.
 */
package app.federation;

import com.tortara.app.data.PlainPrefsKvStore;

public final class ServerPrefs extends PrefsHolder {
    public ServerPrefs(PlainPrefsKvStore kv) {
        super(kv);
    }
}
