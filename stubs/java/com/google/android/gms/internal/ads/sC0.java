// Stand-in for an ads-SDK internal input type that I1 passes on (no ad SDK here): a type only.
package com.google.android.gms.internal.ads;

public class sC0 {
}
