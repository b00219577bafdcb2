// Stand-in for the Google Mobile Ads ad error (no ad SDK here): a type only.
package f0;

public final class b_2 {
}
