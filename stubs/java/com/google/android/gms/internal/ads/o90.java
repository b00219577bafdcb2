// Stand-in for an ads-SDK internal static provider of Sl0 (no ad SDK here): b() gives the one Sl0 it holds.
package com.google.android.gms.internal.ads;

public final class o90 {
    private static final Sl0 VALUE = new Sl0();

    public static Sl0 b() {
        return VALUE;
    }
}
