// Stand-in for the Google Mobile Ads rewarded interstitial ad (no ad SDK here): a load reports that no ad is available,
// unless a test has called testFillNextLoad(); that one load then succeeds and showing the ad grants its reward.
package B0;

import android.app.Activity;
import android.content.Context;

public final class a_2 {
    private static boolean fillNextLoad;

    private f0.k_2 callback;

    private a_2() {
    }

    // Test hook: the next load succeeds and its ad grants the reward when shown.
    public static void testFillNextLoad() {
        fillNextLoad = true;
    }

    public static void b(Context context, String adUnitId, f0.g_2 request, b_2 loadCallback) {
        if (!fillNextLoad) {
            loadCallback.a(new f0.l_2());
            return;
        }
        fillNextLoad = false;
        loadCallback.b(new a_2());
    }

    public void c(f0.k_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity, f0.o_2 rewardListener) {
        if (callback != null) callback.e();
        rewardListener.m(new A0.b_2());
        if (callback != null) callback.b();
    }
}
