package com.tortara.app.licensing;

public final class ActivationFailure extends ActivationResult {
    /**
     * Fixed instances with no equals override, so compare them by identity.
     */
    public static final ActivationFailure TRIAL = new ActivationFailure();

    public static final ActivationFailure GRACE = new ActivationFailure();

    public static final ActivationFailure EXPIRED = new ActivationFailure();
}
