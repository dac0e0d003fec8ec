package com.tortara.app.licensing;

public final class StatusResult extends LicenseResult {
    /**
     * Fixed instances with no equals override, so compare them by identity.
     */
    public static final StatusResult ACTIVE = new StatusResult();
    public static final StatusResult SUSPENDED = new StatusResult();
    public static final StatusResult REVOKED = new StatusResult();
}
