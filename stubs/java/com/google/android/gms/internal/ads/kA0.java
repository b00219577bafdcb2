// Stand-in for an ads-SDK internal provider (no ad SDK here): c() gives the provided value.
package com.google.android.gms.internal.ads;

public interface kA0 {
    Object c();
}
