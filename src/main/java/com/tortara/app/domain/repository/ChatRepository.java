package com.tortara.app.domain.repository;

import J4.Result;
import J4.Unit;

import N4.Continuation;

import m5.Flow;

/**
 * Methods that take a Continuation return Object and pass their value through it. getChats and
 * getTotalUnreadCount return a Flow directly instead.
 */
public interface ChatRepository {
    Object clearUnreadCount(String str, Continuation<? super Unit> continuation);

    Object deleteChat_gIAlu_s(String str, Continuation<? super Result> continuation);

    Object fetchChats_IoAF18A(Continuation<? super Result> continuation);

    Object getChatById_gIAlu_s(String str, Continuation<? super Result> continuation);

    Flow getChats();

    Object getOrCreateChat_gIAlu_s(String str, Continuation<? super Result> continuation);

    Flow getTotalUnreadCount();

    Object togglePinChat_gIAlu_s(String str, Continuation<? super Result> continuation);
}
