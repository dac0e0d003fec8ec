/*
 * Stores a sealed payload under a rendezvous id on a federation server, paying a proof-of-work
 * stamp first. invoke solves the stamp at the caller's bit count, posts a JSON form, and reads the
 * outcome from the status. A 403 that names a different bit count in X-Pow-Bits gets exactly one
 * retry with a fresh stamp at that count. Every other failure, thrown or not, returns false.
 */
package app.federation;

import app.di.executors.ApiServiceFactory;

import com.tortara.app.crypto.RendezvousPow;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// posts a sealed payload to the rendezvous endpoint; when a 403 asks for other proof-of-work bits it retries once with them
public final class RendezvousPutAction {
    public final String $kind;
    public final String $rendezvousId;
    public final int $requiredBits;
    public final String $sealedPayload;
    public final FederationClient $service;
    public final String $url;

    public RendezvousPutAction(String $rendezvousId, String $sealedPayload, int $requiredBits, String $url, FederationClient $service, String $kind) {
        this.$rendezvousId = $rendezvousId;
        this.$sealedPayload = $sealedPayload;
        this.$requiredBits = $requiredBits;
        this.$url = $url;
        this.$service = $service;
        this.$kind = $kind;
    }

    /**
     * builds a JSON object with keys in insertion order: rendezvous_id, sealed_payload, kind, pow.
     * Each value is a JSON string primitive, including pow.
     */
    private String body(String pow) {
        Map<String, JsonElement> form = new LinkedHashMap<>();
        form.put("rendezvous_id", JsonElementKt.JsonPrimitive(this.$rendezvousId));
        form.put("sealed_payload", JsonElementKt.JsonPrimitive(this.$sealedPayload));
        form.put("kind", JsonElementKt.JsonPrimitive(this.$kind));
        form.put("pow", JsonElementKt.JsonPrimitive(pow));
        return new JsonObject(form).toString();
    }

    public final boolean invoke() {
        try {
            // the stamp is computed before any network call, so an error from solve also ends in
            // the outer catch and returns false.
            String pow = RendezvousPow.INSTANCE.solve(this.$rendezvousId, this.$sealedPayload, this.$requiredBits);
            String bodyJson = body(pow);
            Request.Builder rb2 = new Request.Builder();
            // concat does no slash trimming; $url must not end in "/".
            rb2.url(this.$url.concat("/api/federation/rendezvous/put"));
            MediaType mediaType = FederationClient.jsonMediaType;
            rb2.method("POST", ApiServiceFactory.createBody(bodyJson, mediaType));
            Request request = rb2.build();
            // this one client serves the first post and the retry.
            OkHttpClient httpClient = this.$service.getTorAware().buildClient(this.$service.getDefaultClient().getValue());
            Response resp = httpClient.newCall(request).execute();
            boolean result;
            try {
                if (resp.isSuccessful()) {
                    result = true;
                } else {
                    int statusCode = resp.code();
                    String headerBits = resp.header("X-Pow-Bits");
                    // serverBits is set only for a 403 whose header parses as an int; any other
                    // non-2xx status, or a header like "abc", leaves it null.
                    Integer serverBits = statusCode == 403 && headerBits != null ? kotlin.text.StringsKt.toIntOrNull(headerBits) : null;
                    // a null serverBits, or one equal to the bits already used, means a retry
                    // would send the same proof, so it returns false. Example: required 20, 403
                    // with "X-Pow-Bits: 22" retries at 22; a header of "20" returns false.
                    if (serverBits == null || serverBits.intValue() == this.$requiredBits) {
                        result = false;
                    } else {
                        String newPow = RendezvousPow.INSTANCE.solve(this.$rendezvousId, this.$sealedPayload, serverBits.intValue());
                        String bodyJson2 = body(newPow);
                        // newBuilder keeps the URL and headers of the first request; only the body
                        // is replaced. The retry's status is final, so a second 403 is not
                        // retried.
                        Request.Builder rb = request.newBuilder();
                        rb.method("POST", ApiServiceFactory.createBody(bodyJson2, mediaType));
                        Request retried = rb.build();
                        Response resp2 = httpClient.newCall(retried).execute();
                        boolean success;
                        try {
                            success = resp2.isSuccessful();
                        } catch (Throwable th) {
                            ApiServiceFactory.closeFinally(resp2, th);
                            throw th;
                        }
                        // the retry response is released before result is set. The first response
                        // stays open until the outer close below.
                        ApiServiceFactory.closeFinally(resp2, null);
                        result = success;
                    }
                }
            } catch (Throwable th) {
                ApiServiceFactory.closeFinally(resp, th);
                throw th;
            }
            ApiServiceFactory.closeFinally(resp, null);
            return result;
        } catch (Throwable e) {
            // network errors, solve errors and errors rethrown after a close all end here as
            // false.
            return false;
        }
    }
}
