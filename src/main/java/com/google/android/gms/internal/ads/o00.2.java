package com.google.android.gms.internal.ads;

final class o00 {

    public final e1.a_2 a;

    private final M0.d_2 c;
    private final long b;

    public o00(e1.a_2 a, long offset, M0.d_2 c) {
        this.a = a;
        this.c = c;
        // Fixed once here: c.b() plus offset, e.g. 1000 + 500 gives 1500.
        this.b = c.b() + offset;
    }

    public final boolean a() {
        // Strictly later readings only; an equal reading returns false.
        return this.b < this.c.b();
    }
}
