// Stand-in for the Google Mobile Ads entry point (no ad SDK here): keeps the request configuration, initialises nothing.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    private static RequestConfiguration configuration = new RequestConfiguration(new ArrayList<String>());

    public static RequestConfiguration a() {
        return configuration;
    }

    public static void b(Context context, l0.c_2 listener) {
        listener.a(new l0.b_2());
    }

    public static void c(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }

    // Stand-in for the request configuration: keeps the test device ids.
    public static final class RequestConfiguration {
        public final List<String> testDeviceIds;

        RequestConfiguration(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
        }

        public Builder f() {
            return new Builder(testDeviceIds);
        }

        // Stand-in for the request configuration builder.
        public static final class Builder {
            private List<String> testDeviceIds;

            Builder(List<String> testDeviceIds) {
                this.testDeviceIds = testDeviceIds;
            }

            public Builder e(List<String> testDeviceIds) {
                this.testDeviceIds = new ArrayList<String>(testDeviceIds);
                return this;
            }

            public RequestConfiguration a() {
                return new RequestConfiguration(testDeviceIds);
            }
        }
    }
}
