package app.insets;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Set with weakly held entries.
 */
public abstract class ActiveRegistry {
    /**
     * Not synchronized, so concurrent callers must guard access themselves. Entries disappear once
     * nothing else references them.
     */
    public static final Set registry = Collections.newSetFromMap(new WeakHashMap<>());
}
