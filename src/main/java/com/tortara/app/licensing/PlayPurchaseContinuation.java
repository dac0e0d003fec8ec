/*
 * Holds the suspension state of LicenseApiClient.playPurchase. On resume, invokeSuspend stores the
 * value and calls playPurchase again with three null arguments and this object.
 */
package com.tortara.app.licensing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@code LicenseApiClient.playPurchase}. */
public final class PlayPurchaseContinuation extends ContinuationImpl {
    public Object result;
    public final LicenseApiClient owner;
    public int label;

    public PlayPurchaseContinuation(LicenseApiClient licenseApiClient, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseApiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.playPurchase(null, null, null, this);
    }
}
