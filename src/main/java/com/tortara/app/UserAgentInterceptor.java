package com.tortara.app;

import L5.B_2;

/**
 * Every request through this interceptor is sent with the fixed User-Agent value.
 */
public final class UserAgentInterceptor implements L5.t_2 {
    @Override
    public final B_2 a(Q5.e_2 chain) {
        B.e_2 builder = chain.e.b();
        builder.n("User-Agent", "Corvana");
        return chain.b(builder.g());
    }
}
