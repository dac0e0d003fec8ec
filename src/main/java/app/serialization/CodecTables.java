/*
 * Holds four shared AuthSessionStore instances, a fast and a safe encoder and decoder, built once
 * when the class loads. FeatureFlags.enabled is read once there. It picks the second constructor
 * argument for each store: 4 for the fast pair and 5 for the safe pair when set, otherwise 6 and
 * 7. Flipping the flag later does not rebuild them.
 */
package app.serialization;

import app.core.AuthSessionStore;

import app.dispatch.NavBuilderLambda;

import flags.FeatureFlags;

public abstract class CodecTables {
    public static final AuthSessionStore fastDecoder;
    public static final AuthSessionStore fastEncoder;
    public static final AuthSessionStore safeDecoder;
    public static final AuthSessionStore safeEncoder;

    static {
        int i = 2;
        // the fast pair wraps NavBuilderLambda kinds 2 and 3, and the safe pair wraps
        // ComposableLambdaSwitch kinds 0 and 1, one instance per store.
        NavBuilderLambda navBuilderLambda = new NavBuilderLambda(i);
        boolean z = FeatureFlags.enabled;
        fastEncoder = z ? new AuthSessionStore(navBuilderLambda, 4) : new AuthSessionStore(navBuilderLambda, 6);
        int i2 = 3;
        NavBuilderLambda navBuilderLambda2 = new NavBuilderLambda(i2);
        fastDecoder = z ? new AuthSessionStore(navBuilderLambda2, 4) : new AuthSessionStore(navBuilderLambda2, 6);
        ComposableLambdaSwitch composableLambdaSwitch = new ComposableLambdaSwitch(0);
        safeEncoder = z ? new AuthSessionStore(composableLambdaSwitch, 5) : new AuthSessionStore(composableLambdaSwitch, 7);
        ComposableLambdaSwitch composableLambdaSwitch2 = new ComposableLambdaSwitch(1);
        safeDecoder = z ? new AuthSessionStore(composableLambdaSwitch2, 5) : new AuthSessionStore(composableLambdaSwitch2, 7);
    }
}
