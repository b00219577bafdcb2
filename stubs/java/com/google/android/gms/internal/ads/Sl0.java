// Stand-in for an ads-SDK internal value that o90 provides (no ad SDK here): a type only.
package com.google.android.gms.internal.ads;

public class Sl0 {
}
