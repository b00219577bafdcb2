// Stand-in for an ads-SDK internal value that V20 provides (no ad SDK here): a type only.
package com.google.android.gms.internal.ads;

public class T20 {
}
