// Stand-in for an ads-SDK internal provider of T20 (no ad SDK here): c() gives the T20 it holds.
package com.google.android.gms.internal.ads;

public class V20 implements kA0 {
    private final T20 value = new T20();

    @Override
    public T20 c() {
        return value;
    }
}
