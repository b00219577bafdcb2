// Stand-in for the ads-SDK internal object that O00 makes (no ad SDK here): keeps what it is made from.
package com.google.android.gms.internal.ads;

import com.google.android.gms.common.util.Clock;

public final class p00 {
    public final T20 a;
    public final Long b;
    public final Clock c;
    public final Sl0 d;
    public final zO e;

    public p00(T20 a, Long b, Clock c, Sl0 d, zO e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
