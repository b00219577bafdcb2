// Stand-in for the Google Mobile Ads initialisation listener (no ad SDK here).
package l0;

public interface c_2 {
    void a(b_2 status);
}
