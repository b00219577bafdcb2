// Stand-in for the ads-SDK clock (no ad SDK here): b() is a clock reading in milliseconds.
package M0;

public class d_2 {
    public long b() {
        return System.currentTimeMillis();
    }
}
