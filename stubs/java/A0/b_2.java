// Stand-in for the Google Mobile Ads reward item (no ad SDK here): a type only.
package A0;

public final class b_2 {
}
