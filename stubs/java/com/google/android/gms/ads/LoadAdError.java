// Stand-in for the Google Mobile Ads load error (no ad SDK here): a type only.
package com.google.android.gms.ads;

public final class LoadAdError {
}
