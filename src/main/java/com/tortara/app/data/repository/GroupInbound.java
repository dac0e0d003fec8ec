package com.tortara.app.data.repository;

import J4.Unit;

import N4.Continuation;

import java.util.List;

/**
 * Inbound side of group messaging.
 */
public interface GroupInbound {
    /** User ids of the conference peers. */
    public abstract List<String> conferencePeerUserIds();

    /** User ids of the group members to poll. */
    public abstract Object pollableMemberUserIds(Continuation<? super List<String>> continuation);

    /** Handles one inbound group message. */
    public abstract Object handleInbound(String str, String str2, String str3, Continuation<? super Unit> continuation);
}
