/*
 * Static helpers that forward their arguments to the target's c and d methods, always adding 0 as
 * the final argument.
 */
package com.google.android.gms.internal.ads;

import java.io.IOException;

public abstract class I1 {

    public static int a(K1 target, sC0 source, int count, boolean flag) throws IOException {
        return target.c(source, count, flag, 0);
    }

    public static void b(K1 target, BZ source, int count) {
        target.d(source, count, 0);
    }
}
