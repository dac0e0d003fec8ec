/*
 * Measures how long one federation server takes to answer a GET on its /health path, for ranking
 * servers by latency. invoke builds the URL from the server's api value, runs the call on the
 * supplied client, and pairs the server with the elapsed milliseconds. Any thrown failure turns
 * into Long.MAX_VALUE instead of an exception, so an ascending sort puts dead servers last.
 */
package app.federation;

import app.di.executors.ApiServiceFactory;

import kotlin.Pair;

import okhttp3.OkHttpClient;
import okhttp3.Request;

// times one server's /health in milliseconds; any failure counts as unreachable (Long.MAX_VALUE)
public final class HealthProbeAction {
    public final OkHttpClient $client;
    public final FedServer $this_probe;

    public HealthProbeAction(FedServer $this_probe, OkHttpClient $client) {
        this.$this_probe = $this_probe;
        this.$client = $client;
    }

    /**
     * the clock runs from before the request is built until the response has gone through
     * closeFinally. A non-2xx status such as 503 does not throw, so it still gets a real time;
     * only thrown errors count as unreachable.
     */
    public final Pair<FedServer, Long> invoke() {
        FedServer $this$probe = this.$this_probe;
        OkHttpClient $client = this.$client;
        long outcome$iv;
        try {
            long start$iv = System.nanoTime();
            Request.Builder rb2 = new Request.Builder();
            rb2.url(kotlin.text.StringsKt.trimEnd($this$probe.getApi(), '/') + "/health");
            rb2.method("GET", null);
            ApiServiceFactory.closeFinally($client.newCall(rb2.build()).execute(), null);
            // integer division truncates, e.g. 2,700,000 ns becomes 2 ms; nanoTime differences are
            // used only as elapsed time.
            outcome$iv = (System.nanoTime() - start$iv) / 1000000;
        } catch (Throwable e) {
            outcome$iv = Long.MAX_VALUE;
        }
        return new Pair<>($this$probe, outcome$iv);
    }
}
