/*
 * Resumable state holder for FederationRepository.buildIceGroups. When resumed, it records the
 * incoming value, sets the sign bit of label while keeping its low bits, and calls buildIceGroups
 * again with itself. L$0 keeps an ArrayList on this object between those calls.
 */
package app.federation;

import suspending.ContinuationImpl;

import java.util.ArrayList;

public final class ResultContinuation extends ContinuationImpl {
    public ArrayList L$0;
    public int label;
    public Object result;
    public final FederationRepository this$0;

    public ResultContinuation(FederationRepository $receiver, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.buildIceGroups(this);
    }
}
