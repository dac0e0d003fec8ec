/*
 * Holds the suspension state of LicenseApiClient.status. On resume, invokeSuspend stores the value
 * and calls status again with this object.
 */
package com.tortara.app.licensing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@code LicenseApiClient.status}. */
public final class StatusContinuation extends ContinuationImpl {
    public Object result;
    public final LicenseApiClient owner;
    public int label;

    public StatusContinuation(LicenseApiClient licenseApiClient, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseApiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.status(this);
    }
}
