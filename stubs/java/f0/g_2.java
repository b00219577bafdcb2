// Stand-in for the Google Mobile Ads ad request (no ad SDK here): carries nothing.
package f0;

public final class g_2 {
    private g_2() {
    }

    // Stand-in for the ad request builder.
    public static final class a_2 {
        public a_2() {
        }

        public g_2 g() {
            return new g_2();
        }
    }
}
