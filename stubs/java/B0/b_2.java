// Stand-in for the Google Mobile Ads rewarded interstitial load callback (no ad SDK here): does nothing unless overridden.
package B0;

public abstract class b_2 {
    // failed to load
    public void a(f0.l_2 error) {
    }

    // loaded (the ad comes as Object)
    public void b(Object ad) {
    }
}
