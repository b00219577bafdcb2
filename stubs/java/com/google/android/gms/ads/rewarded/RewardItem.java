// Stand-in for the Google Mobile Ads reward item (no ad SDK here): a type only.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
