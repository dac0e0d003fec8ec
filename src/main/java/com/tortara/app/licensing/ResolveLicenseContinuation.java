/*
 * Holds the suspension state of LicenseManager.resolveStatus. On resume, invokeSuspend stores the
 * value and calls resolveStatus again with this object.
 */
package com.tortara.app.licensing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@code LicenseManager.resolveStatus}. */
public final class ResolveLicenseContinuation extends ContinuationImpl {
    public final LicenseManager owner;
    public Object result;
    public int label;

    public ResolveLicenseContinuation(LicenseManager licenseManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveStatus(this);
    }
}
