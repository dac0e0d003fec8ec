/*
 * Function object that binds a user id and a MessageRepositoryImpl, so that a proof input string
 * can later be checked with RendezvousPollingLoopKt.inboxProofIfMatch.
 */
package com.tortara.app.data.repository;

import kotlin.jvm.functions.Function1;

public final class InboxProofProvider implements Function1 {
    public final String myUserId;
    public final MessageRepositoryImpl repository;

    public InboxProofProvider(MessageRepositoryImpl messageRepositoryImpl, String str) {
        this.myUserId = str;
        this.repository = messageRepositoryImpl;
    }

    @Override // Y4.Function1
    public final Object invoke(Object obj) {
        // The argument must be a String, or the cast throws ClassCastException.
        String proofInput = (String) obj;
        return RendezvousPollingLoopKt.inboxProofIfMatch(this.myUserId, this.repository, proofInput);
    }
}
