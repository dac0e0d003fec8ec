/*
 * Holds the suspension state of LicenseManager.validate, including the key kept across
 * suspensions. On resume, invokeSuspend stores the value and calls validate again with a null key
 * and this object.
 */
package com.tortara.app.licensing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@code LicenseManager.validate}. */
public final class ValidateKeyContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final LicenseManager owner;
    public Object result;

    public ValidateKeyContinuation(LicenseManager licenseManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.validate(null, this);
    }
}
