package app.federation;

import base.Unit;

import http.CallResult;
import http.HttpClient;
import http.MediaType;
import http.Request;

import coroutines.CoroutineScope;

import continuation.Continuation;

import intrinsics.CoroutineSingletons;

import suspending.SuspendLambda;

import results.ResultKt;

import functions.ComposableSlot;

import request.RequestBuilder;

import json.FormBuilder;

import base.ResultsKt;

import pow.PowSolver;

import text.StringNumbers;

import app.di.executors.ApiServiceFactory;

// posts a sealed payload to the rendezvous endpoint; when a 403 asks for other proof-of-work bits it retries once with them
public final class RendezvousPutAction extends SuspendLambda implements ComposableSlot {
    public Object L$0;
    public final String $kind;
    public final String $rendezvousId;
    public final int $requiredBits;
    public final String $sealedPayload;
    public final FederationService $service;
    public final String $url;

    public RendezvousPutAction(String $rendezvousId, String $sealedPayload, int $requiredBits, String $url, FederationService $service, String $kind, Continuation continuation) {
        super(2, continuation);
        this.$rendezvousId = $rendezvousId;
        this.$sealedPayload = $sealedPayload;
        this.$requiredBits = $requiredBits;
        this.$url = $url;
        this.$service = $service;
        this.$kind = $kind;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        RendezvousPutAction action = new RendezvousPutAction(this.$rendezvousId, this.$sealedPayload, this.$requiredBits, this.$url, this.$service, this.$kind, continuation);
        action.L$0 = value;
        return action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RendezvousPutAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Object outcome;
        try {
            // The proof is computed over the rendezvous id and sealed payload at the caller's bit
            // count. The retry below recomputes it over the same two values with the server's
            // count.
            String pow = PowSolver.computePow(this.$requiredBits, this.$rendezvousId, this.$sealedPayload);
            FormBuilder form = new FormBuilder();
            ResultKt.put(form, "rendezvous_id", this.$rendezvousId);
            ResultKt.put(form, "sealed_payload", this.$sealedPayload);
            ResultKt.put(form, "kind", this.$kind);
            ResultKt.put(form, "pow", pow);
            String bodyJson = form.build().toString();
            RequestBuilder rb2 = new RequestBuilder(4);
            rb2.url(this.$url.concat("/api/federation/rendezvous/put"));
            MediaType mediaType = FederationService.jsonMediaType;
            rb2.method("POST", ApiServiceFactory.createBody(bodyJson, mediaType));
            Request request = rb2.build();
            // A fresh client is derived from the shared default client on every call. The retry
            // reuses this one.
            HttpClient httpClient = this.$service.torAware.create((HttpClient) this.$service.defaultClient.getValue());
            CallResult resp = httpClient.newCall(request).execute();
            Boolean result;
            try {
                if (resp.isSuccessful()) {
                    result = Boolean.TRUE;
                } else {
                    int statusCode = resp.code;
                    String headerBits = CallResult.header(resp, "X-Pow-Bits");
                    // Only a 403 with a numeric X-Pow-Bits header can lead to a retry. A missing
                    // or non-numeric header, or any other failing status, yields false.
                    Integer serverBits = statusCode == 403 && headerBits != null ? StringNumbers.toIntOrNull(headerBits) : null;
                    // If the server asks for the bits already used, a retry would send the same
                    // proof, so it gives up. There is at most one retry.
                    if (serverBits == null || serverBits.intValue() == this.$requiredBits) {
                        result = Boolean.FALSE;
                    } else {
                        String newPow = PowSolver.computePow(serverBits.intValue(), this.$rendezvousId, this.$sealedPayload);
                        FormBuilder form2 = new FormBuilder();
                        ResultKt.put(form2, "rendezvous_id", this.$rendezvousId);
                        ResultKt.put(form2, "sealed_payload", this.$sealedPayload);
                        ResultKt.put(form2, "kind", this.$kind);
                        ResultKt.put(form2, "pow", newPow);
                        String bodyJson2 = form2.build().toString();
                        // The retry copies the first request, so the URL stays the same and only
                        // the body carries the new proof.
                        RequestBuilder rb = request.newBuilder();
                        rb.method("POST", ApiServiceFactory.createBody(bodyJson2, mediaType));
                        Request retried = rb.build();
                        CallResult resp2 = httpClient.newCall(retried).execute();
                        boolean success;
                        try {
                            success = resp2.isSuccessful();
                        } catch (Throwable th) {
                            ApiServiceFactory.closeFinally(resp2, th);
                            throw th;
                        }
                        ApiServiceFactory.closeFinally(resp2, null);
                        result = success;
                    }
                }
            } catch (Throwable th) {
                // The first response is closed on every path. Any error still propagates to the
                // outer catch.
                ApiServiceFactory.closeFinally(resp, th);
                throw th;
            }
            ApiServiceFactory.closeFinally(resp, null);
            outcome = result;
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        // Network, proof and parsing errors all become false, so callers never see an exception
        // from this action.
        Throwable failure = ResultsKt.exceptionOrNull(outcome);
        if (failure != null) {
            failure.getMessage();
            outcome = Boolean.FALSE;
        }
        return outcome;
    }
}
