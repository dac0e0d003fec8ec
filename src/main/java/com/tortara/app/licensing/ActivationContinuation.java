/*
 * Holds the suspension state of LicenseManager.refreshLicense. The attempt count, license key and
 * the start, now, expiry and grace times live in fields here so they outlast each suspension. On
 * resume, invokeSuspend stores the value and calls refreshLicense again with this object.
 */
package com.tortara.app.licensing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@code LicenseManager.refreshLicense}. */
public final class ActivationContinuation extends ContinuationImpl {
    public int attempt;
    public long expiryMillis;
    public long graceMillis;
    public String licenseKey;
    public final LicenseManager owner;
    public Object result;
    public long startMillis;
    public int label;
    public long nowMillis;

    public ActivationContinuation(LicenseManager licenseManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.refreshLicense(this);
    }
}
