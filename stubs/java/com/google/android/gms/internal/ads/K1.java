// Stand-in for an ads-SDK internal output type that I1 forwards to (no ad SDK here).
package com.google.android.gms.internal.ads;

import java.io.IOException;

public interface K1 {
    int c(sC0 source, int count, boolean flag, int part) throws IOException;

    void d(BZ source, int count, int part);
}
