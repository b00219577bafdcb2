// Stand-in for an ads-SDK value that o00 keeps beside its deadline (no ad SDK here): a type only.
package e1;

public class a_2 {
}
