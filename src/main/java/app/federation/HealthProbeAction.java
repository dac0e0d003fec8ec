package app.federation;

import base.FailureResult;
import base.StateItem;
import base.Unit;

import http.HttpClient;

import coroutines.CoroutineScope;

import continuation.Continuation;

import intrinsics.CoroutineSingletons;

import suspending.SuspendLambda;

import results.ResultKt;

import functions.ComposableSlot;

import request.RequestBuilder;

import app.di.executors.ApiServiceFactory;

import text.StringsHelper;

// times one server's /health in milliseconds; any failure counts as unreachable (Long.MAX_VALUE)
public final class HealthProbeAction extends SuspendLambda implements ComposableSlot {
    public Object L$0;
    public final HttpClient $client;
    public final FedServer $this_probe;

    public HealthProbeAction(FedServer $this_probe, HttpClient $client, Continuation continuation) {
        super(2, continuation);
        this.$this_probe = $this_probe;
        this.$client = $client;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        HealthProbeAction action = new HealthProbeAction(this.$this_probe, this.$client, continuation);
        action.L$0 = value;
        return action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HealthProbeAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        FedServer $this$probe = this.$this_probe;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        HttpClient $client = this.$client;
        Object outcome$iv;
        try {
            // nanoTime is monotonic, so clock changes cannot distort the measurement. Timing
            // includes building the request.
            long start$iv = System.nanoTime();
            RequestBuilder rb2 = new RequestBuilder(4);
            rb2.url(StringsHelper.trimEnd($this$probe.api, '/') + "/health");
            rb2.method("GET", null);
            // The response is closed unread. Any HTTP status, even an error, counts as reachable;
            // only an exception does not.
            ApiServiceFactory.closeFinally($client.newCall(rb2.build()).execute(), null);
            // Nanoseconds become whole milliseconds by truncation, e.g. 1,999,999 ns gives 1 ms.
            outcome$iv = new Long((System.nanoTime() - start$iv) / 1000000);
        } catch (Throwable e) {
            outcome$iv = ResultKt.createFailure(e);
        }
        Long unreachable = new Long(Long.MAX_VALUE);
        // Failures map to Long.MAX_VALUE, so they come after every real timing in an ascending
        // sort.
        return new StateItem($this$probe, new Long(((Number) (outcome$iv instanceof FailureResult ? unreachable : outcome$iv)).longValue()));
    }
}
