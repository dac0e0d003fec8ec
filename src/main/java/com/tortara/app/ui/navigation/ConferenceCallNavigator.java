/*
 * A coroutine body that, when run, navigates the NavHostController to the conference call route
 * only if the auth State holds a non-null value and the lock State holds true; otherwise it does
 * nothing. create rebuilds an instance around the same three captured values with the new
 * continuation, and invoke runs it at once with Unit, never suspending.
 */
package com.tortara.app.ui.navigation;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.State;
import androidx.navigation.NavHostController;

import app.dispatch.NavBuilderLambda;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Opens the conference call screen once the auth state holds a value and the lock state allows it.
 */
public final class ConferenceCallNavigator extends SuspendLambda implements Function2<Object, Object, Object> {
    public final State $authState;
    public final NavHostController $navController;
    public final State $lockState;

    public ConferenceCallNavigator(State authState, NavHostController navController, State lockState, Continuation continuation) {
        super(2, continuation);
        this.$authState = authState;
        this.$navController = navController;
        this.$lockState = lockState;
    }

    /**
     * The first argument is not used; each copy shares the same State and controller objects.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        NavHostController navController;
        State state = this.$authState;
        navController = this.$navController;
        return new ConferenceCallNavigator(state, navController, this.$lockState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ConferenceCallNavigator) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // The lock State must hold a Boolean: the cast and unboxing throw if it holds null or
        // another type, but only after the auth check has passed.
        if (this.$authState.getValue() != null && ((Boolean) this.$lockState.getValue()).booleanValue()) {
            NavHostController navController = this.$navController;
            navController.navigate(NavRoutes.ConferenceCall.INSTANCE, (kotlin.jvm.functions.Function1) new NavBuilderLambda(27));
        }
        return Unit.INSTANCE;
    }
}
