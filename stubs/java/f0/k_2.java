// Stand-in for the Google Mobile Ads full-screen content callback (no ad SDK here): every callback does nothing unless overridden.
package f0;

public abstract class k_2 {
    // dismissed
    public void b() {
    }

    // failed to show
    public void c(b_2 error) {
    }

    // showed
    public void e() {
    }
}
