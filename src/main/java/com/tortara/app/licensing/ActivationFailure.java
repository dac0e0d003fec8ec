package com.tortara.app.licensing;

public final class ActivationFailure extends ActivationResult {
    /**
     * Fixed instances with no equals override, so compare them by identity.
     */
    public static final ActivationFailure TRIAL = new ActivationFailure();

    public static final ActivationFailure GRACE = new ActivationFailure();

    public static final ActivationFailure EXPIRED = new ActivationFailure();

    /** HTTP 404: the server knows no such code. */
    public static final ActivationFailure NOT_FOUND = new ActivationFailure();

    /** HTTP 409: the code is bound to other devices (device limit). */
    public static final ActivationFailure CONFLICT = new ActivationFailure();

    /** HTTP 403: the code was revoked. */
    public static final ActivationFailure FORBIDDEN = new ActivationFailure();

    /** The code is malformed (local Base58Check) or unknown to the server: the same outcome. */
    public static final ActivationFailure InvalidUuid = NOT_FOUND;

    /** The server refuses a code it knows (revoked); a re-check drops it. */
    public static final ActivationFailure ServerRejected = FORBIDDEN;
}
