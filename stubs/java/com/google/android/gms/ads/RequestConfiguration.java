// Stand-in for the Google Mobile Ads request configuration (no ad SDK here): keeps the test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class RequestConfiguration {
    public final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public Builder toBuilder() {
        return new Builder(testDeviceIds);
    }

    // Stand-in for the request configuration builder.
    public static final class Builder {
        private List<String> testDeviceIds;

        Builder(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = new ArrayList<String>(testDeviceIds);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
