// Stand-in for the ads-SDK internal flag holder (no ad SDK here): g is a flag whose e() gives the value it holds.
package com.google.android.gms.internal.ads;

public final class Kg {
    public static final Kg g = new Kg(Long.valueOf(0L));

    private volatile Object value;

    private Kg(Object value) {
        this.value = value;
    }

    // Test hook: the value g holds from now on.
    public static void testValue(Object value) {
        g.value = value;
    }

    public Object e() {
        return value;
    }
}
