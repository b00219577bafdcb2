// Stand-in for an ads-SDK internal value that O00 passes on (no ad SDK here): a type only.
package com.google.android.gms.internal.ads;

public class zO {
}
