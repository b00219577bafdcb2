// Stand-in for the Google Mobile Ads initialisation status (no ad SDK here): a type only.
package l0;

public final class b_2 {
}
