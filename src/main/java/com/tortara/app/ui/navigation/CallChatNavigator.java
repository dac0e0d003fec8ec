/*
 * A coroutine body that, when run, reads a Compose State flag once and, if it is true, pushes up
 * to two destinations onto the NavHostController: a call route built from the captured call fields
 * when a caller id is present, then a chat route when a chat id is present and the biometric
 * manager says no biometric check is needed. create copies every captured value into a fresh
 * instance bound to the given continuation, and invoke runs that copy's invokeSuspend with Unit.
 * The body never suspends and always returns Unit.
 */
package com.tortara.app.ui.navigation;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.State;
import androidx.navigation.NavHostController;

import app.dispatch.NavBuilderLambda;

import com.tortara.app.crypto.BiometricAuthManager;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * When navigation is requested, opens the pending call screen and, unless biometric unlock is required,
 * the pending chat.
 */
public final class CallChatNavigator extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $callName;
    public final String $callUserId;
    public final String $chatUserId;
    public final NavHostController $navController;
    public final Function0 $onNavigated;
    public final State $shouldNavigate;
    public final boolean $withAudio;
    public final boolean $withVideo;
    public final boolean $callFlag;
    public final BiometricAuthManager biometricAuthManager;

    /**
     * The 2 passed to super is the arity of the (receiver, continuation) pair that invoke accepts.
     */
    public CallChatNavigator(String callUserId, BiometricAuthManager biometricAuthManager, String chatUserId, State shouldNavigate, NavHostController navController, String callName, boolean withVideo, boolean withAudio, boolean callFlag, Function0 onNavigated, Continuation continuation) {
        super(2, continuation);
        this.$callUserId = callUserId;
        this.biometricAuthManager = biometricAuthManager;
        this.$chatUserId = chatUserId;
        this.$shouldNavigate = shouldNavigate;
        this.$navController = navController;
        this.$callName = callName;
        this.$withVideo = withVideo;
        this.$withAudio = withAudio;
        this.$callFlag = callFlag;
        this.$onNavigated = onNavigated;
    }

    /**
     * The first argument is ignored; only the continuation differs between copies.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        boolean callFlag;
        callFlag = this.$callFlag;
        Function0 function0 = this.$onNavigated;
        return new CallChatNavigator(this.$callUserId, this.biometricAuthManager, this.$chatUserId, this.$shouldNavigate, this.$navController, this.$callName, this.$withVideo, this.$withAudio, callFlag, function0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((CallChatNavigator) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any navigation happens.
        ResultKt.throwOnFailure($result);
        // When false, nothing is navigated and onNavigated is not called; the flag is read only at
        // the moment the body runs.
        if (((Boolean) this.$shouldNavigate.getValue()).booleanValue()) {
            NavHostController navController = this.$navController;
            if (this.$callUserId != null) {
                NavRoutes.Call call = new NavRoutes.Call(this.$callUserId, this.$callName, this.$withVideo, this.$withAudio, this.$callFlag);
                navController.navigate(call, (kotlin.jvm.functions.Function1) new NavBuilderLambda(28));
                // onNavigated runs after each navigate call, so it fires twice when both the call
                // and the chat route are opened.
                this.$onNavigated.invoke();
            }
            if (!this.biometricAuthManager.shouldRequireBiometric() && this.$chatUserId != null) {
                // The chat route is always given an empty string as its second argument.
                navController.navigate(new NavRoutes.Chat(this.$chatUserId, ""), (kotlin.jvm.functions.Function1) new NavBuilderLambda(29));
                this.$onNavigated.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
