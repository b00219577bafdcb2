// Stand-in for the Google Mobile Ads ad request (no ad SDK here): carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    // Stand-in for the ad request builder.
    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
