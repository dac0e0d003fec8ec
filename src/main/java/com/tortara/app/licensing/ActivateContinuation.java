/*
 * Holds the suspension state of LicenseApiClient.activate: the last resumed value, a label and the
 * owning client. When the coroutine resumes, invokeSuspend stores that value and calls activate
 * again with null arguments and this object.
 */
package com.tortara.app.licensing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@code LicenseApiClient.activate}. */
public final class ActivateContinuation extends ContinuationImpl {
    public Object result;
    public final LicenseApiClient owner;
    public int label;

    public ActivateContinuation(LicenseApiClient licenseApiClient, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseApiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.activate(null, null, this);
    }
}
