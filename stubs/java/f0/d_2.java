// Stand-in for the Google Mobile Ads banner listener (no ad SDK here): every callback does nothing unless overridden.
package f0;

public abstract class d_2 {
    // clicked
    public void P() {
    }

    // closed
    public void e() {
    }

    // failed to load
    public void f(l_2 error) {
    }

    // impression
    public void i() {
    }

    // loaded
    public void k() {
    }

    // opened
    public void n() {
    }
}
