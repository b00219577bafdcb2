/*
 * c() builds a new p00 on each call from values drawn from three stored kA0 providers, plus
 * o90.b() and Kg.g.e(); the constructor's third provider is not stored.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.common.util.Clock;

public final class O00 implements aA0 {
    private final kA0 a;
    private final kA0 b;
    private final kA0 c;

    @Override
    public final Object c() {
        T20 v20 = ((V20) this.a).c();
        Clock clock = (Clock) this.b.c();
        Sl0 sl0 = o90.b();
        zO zo = (zO) this.c.c();
        return new p00(v20, (Long) Kg.g.e(), clock, sl0, zo);
    }

    public O00(kA0 a, kA0 b, kA0 ignored, kA0 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
