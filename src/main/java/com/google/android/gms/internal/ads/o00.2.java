/*
 * Pairs a value with a deadline fixed at construction; a() turns true only once the clock reads
 * strictly past that deadline.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.common.util.Clock;

final class o00 {

    public final e1.a_2 a;

    private final Clock c;
    private final long b;

    public o00(e1.a_2 a, long offset, Clock c) {
        this.a = a;
        this.c = c;
        // Fixed once here: c.currentTimeMillis() plus offset, e.g. 1000 + 500 gives 1500.
        this.b = c.currentTimeMillis() + offset;
    }

    public final boolean a() {
        return this.b < this.c.currentTimeMillis();
    }
}
