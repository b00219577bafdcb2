// Stand-in for the Google Mobile Ads load error (no ad SDK here): a type only.
package f0;

public final class l_2 {
}
