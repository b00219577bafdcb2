// Stand-in for the Google Mobile Ads reward listener (no ad SDK here).
package f0;

public interface o_2 {
    void m(A0.b_2 reward);
}
