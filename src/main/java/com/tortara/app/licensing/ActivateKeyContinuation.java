/*
 * Holds the suspension state of LicenseManager.activate, including the key kept across
 * suspensions. When the coroutine resumes, invokeSuspend stores the value and calls activate again
 * with null arguments and this object.
 */
package com.tortara.app.licensing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@code LicenseManager.activate}. */
public final class ActivateKeyContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final LicenseManager owner;
    public Object result;

    public ActivateKeyContinuation(LicenseManager licenseManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.activate(null, null, this);
    }
}
