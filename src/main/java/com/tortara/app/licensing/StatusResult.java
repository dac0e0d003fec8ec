package com.tortara.app.licensing;

/** Status lookup outcome; {@link StatusOk} carries a successful answer. */
public class StatusResult extends LicenseResult {
    /**
     * Fixed instances with no equals override, so compare them by identity.
     */
    public static final StatusResult ACTIVE = new StatusResult();
    public static final StatusResult SUSPENDED = new StatusResult();
    public static final StatusResult REVOKED = new StatusResult();

    /** HTTP 401/403/404: the server offers this install no trial. */
    public static final StatusResult INVALID = new StatusResult();
    /** Any other HTTP answer. */
    public static final StatusResult UNKNOWN = new StatusResult();
    /** Transport failure or an unreadable body. */
    public static final StatusResult UNAVAILABLE = new StatusResult();

    /** Names LicenseManager checks: no trial is configured (locks). */
    public static final StatusResult Unconfigured = INVALID;
    /** The server answered but not usably: the cache is kept. */
    public static final StatusResult ServerRejected = UNKNOWN;
    /** The server could not be reached: the cache is kept. */
    public static final StatusResult Unreachable = UNAVAILABLE;
}
