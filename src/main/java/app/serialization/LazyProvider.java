/*
 * Zero-argument function that returns what the first Provider in its list supplies. Both kinds do
 * the same thing. provide is called again on each invoke, with no caching here, and an empty list
 * throws IndexOutOfBoundsException.
 */
package app.serialization;

import functions.ComposableFunction0;

import providers.Provider;

import java.util.List;

public final class LazyProvider implements ComposableFunction0 {
    public final int kind;
    public final List providers;

    /**
     * the list comes first and the kind second, the reverse of the field order.
     */
    public LazyProvider(List delegates, int providerOne) {
        this.kind = providerOne;
        this.providers = delegates;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((Provider) this.providers.get(0)).provide();
            default:
                return ((Provider) this.providers.get(0)).provide();
        }
    }
}
