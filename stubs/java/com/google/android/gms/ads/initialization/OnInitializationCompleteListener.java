// Stand-in for the Google Mobile Ads initialisation listener (no ad SDK here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
