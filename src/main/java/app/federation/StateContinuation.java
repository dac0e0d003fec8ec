/*
 * Resumable state holder for FederationRepository.loadServers. When resumed, it stores the
 * incoming value in result, sets the sign bit of label while keeping its low bits, and calls
 * loadServers again with itself.
 */
package app.federation;

import suspending.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FederationRepository this$0;

    public StateContinuation(FederationRepository $receiver, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadServers(this);
    }
}
