/*
 * Abstract base that gives subclasses one final PlainPrefsKvStore, fixed at construction.
 */
package app.federation;

import com.tortara.app.data.PlainPrefsKvStore;

public abstract class PrefsHolder {
    public final PlainPrefsKvStore store;

    public PrefsHolder(PlainPrefsKvStore store) {
        this.store = store;
    }
}
