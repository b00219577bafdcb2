// Stand-in for the Google Mobile Ads rewarded interstitial ad (no ad SDK here): a load reports that no ad is available,
// unless a test has called testFillNextLoad(); that one load then succeeds and showing the ad grants its reward.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardedInterstitialAd {
    private static boolean fillNextLoad;

    private FullScreenContentCallback callback;

    private RewardedInterstitialAd() {
    }

    // Test hook: the next load succeeds and its ad grants the reward when shown.
    public static void testFillNextLoad() {
        fillNextLoad = true;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        if (!fillNextLoad) {
            loadCallback.onAdFailedToLoad(new LoadAdError());
            return;
        }
        fillNextLoad = false;
        loadCallback.onAdLoaded(new RewardedInterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem());
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
