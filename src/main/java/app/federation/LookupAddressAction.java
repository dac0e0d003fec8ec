/*
 * Asks a federation server to resolve an address through its lookup endpoint and returns the raw
 * response text. The address is URL-encoded into the query string, and the HTTP client is built
 * per call from the service's Tor-aware builder around its default client. Every failure collapses
 * to null: a non-2xx status, a missing body, or any thrown error. Callers therefore cannot tell a
 * failed lookup from a network problem.
 */
package app.federation;

import app.di.executors.ApiServiceFactory;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class LookupAddressAction {
    public final String $address;
    public final String $url;
    public final FederationClient $service;

    public LookupAddressAction(String $url, String $address, FederationClient $service) {
        this.$url = $url;
        this.$address = $address;
        this.$service = $service;
    }

    public final String invoke() {
        Object outcome;
        try {
            // encoding as UTF-8 keeps reserved characters out of the query, e.g. "a b@c" becomes
            // "a+b%40c". $url is used as given, so a trailing slash yields a double slash.
            String url = this.$url + "/api/federation/lookup?address=" + URLEncoder.encode(this.$address, "UTF-8");
            Request.Builder rb2 = new Request.Builder();
            rb2.url(url);
            rb2.method("GET", null);
            Request request = rb2.build();
            Response resp = this.$service.getTorAware().buildClient(this.$service.getDefaultClient().getValue()).newCall(request).execute();
            String body;
            try {
                // only 2xx responses with a body yield text; others leave body null.
                if (resp.isSuccessful()) {
                    ResponseBody responseBody = resp.body();
                    if (responseBody != null) {
                        body = responseBody.string();
                    } else {
                        body = null;
                    }
                } else {
                    body = null;
                }
            } catch (Throwable th) {
                // the response goes to closeFinally with the error before rethrowing; the outer
                // catch then returns null.
                ApiServiceFactory.closeFinally(resp, th);
                throw th;
            }
            ApiServiceFactory.closeFinally(resp, null);
            outcome = body;
        } catch (Throwable e) {
            return null;
        }
        return (String) outcome;
    }
}
