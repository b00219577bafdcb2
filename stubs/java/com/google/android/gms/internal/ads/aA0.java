// Stand-in for an ads-SDK internal factory, a provider that O00 implements (no ad SDK here).
package com.google.android.gms.internal.ads;

public interface aA0 extends kA0 {
}
