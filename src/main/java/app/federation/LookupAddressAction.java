package app.federation;

import base.Unit;

import http.CallResult;
import http.HttpClient;
import http.Request;
import http.ResponseBody;

import coroutines.CoroutineScope;

import continuation.Continuation;

import intrinsics.CoroutineSingletons;

import suspending.SuspendLambda;

import results.ResultKt;

import functions.ComposableSlot;

import request.RequestBuilder;

import base.ResultsKt;

import app.di.executors.ApiServiceFactory;

import java.net.URLEncoder;

/**
 * Looks up an address on a federation server. It returns the response body on success, or null for
 * any failure.
 */
public final class LookupAddressAction extends SuspendLambda implements ComposableSlot {
    public Object L$0;
    public final String $address;
    public final String $url;
    public final FederationService $service;

    public LookupAddressAction(String $url, String $address, FederationService $service, Continuation continuation) {
        super(2, continuation);
        this.$url = $url;
        this.$address = $address;
        this.$service = $service;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        LookupAddressAction action = new LookupAddressAction(this.$url, this.$address, this.$service, continuation);
        action.L$0 = value;
        return action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LookupAddressAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Object outcome;
        try {
            // The address is URL-encoded as UTF-8 so characters such as '&', '=' or spaces cannot
            // split the query. The base URL is joined as given.
            String url = this.$url + "/api/federation/lookup?address=" + URLEncoder.encode(this.$address, "UTF-8");
            RequestBuilder rb2 = new RequestBuilder(4);
            rb2.url(url);
            rb2.method("GET", null);
            Request request = rb2.build();
            CallResult resp = this.$service.torAware.create((HttpClient) this.$service.defaultClient.getValue()).newCall(request).execute();
            String body;
            try {
                // A non-2xx status and a success without a body both give null. Callers cannot
                // tell these apart from an exception.
                if (resp.isSuccessful()) {
                    ResponseBody responseBody = resp.body;
                    if (responseBody != null) {
                        // The body is read before the response is closed below.
                        body = responseBody.string();
                    } else {
                        body = null;
                    }
                } else {
                    body = null;
                }
            } catch (Throwable th) {
                ApiServiceFactory.closeFinally(resp, th);
                throw th;
            }
            ApiServiceFactory.closeFinally(resp, null);
            outcome = body;
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        // Any exception, including from reading the body, is reported as null.
        Throwable failure = ResultsKt.exceptionOrNull(outcome);
        if (failure != null) {
            failure.getMessage();
            return null;
        }
        return outcome;
    }
}
