/*
 * OkHttp interceptor that rebuilds each outgoing request with a fixed User-Agent value before
 * passing it down the chain.
 */
package com.tortara.app;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request.Builder builder = chain.request().newBuilder();
        // header() replaces any User-Agent already set on the request rather than adding a second
        // one.
        builder.header("User-Agent", "Corvana");
        return chain.proceed(builder.build());
    }
}
