// Stand-in for the Google Mobile Ads initialisation status (no ad SDK here): a type only.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
