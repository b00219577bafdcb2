// Stand-in for the ads-SDK internal flag holder (no ad SDK here): g is a flag whose e() gives the value it holds.
package com.google.android.gms.internal.ads;

public final class Kg {
    public static final Kg g = new Kg(Long.valueOf(0L));

    private final Object value;

    private Kg(Object value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }
}
