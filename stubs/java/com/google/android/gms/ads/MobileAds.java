// Stand-in for the Google Mobile Ads entry point (no ad SDK here): keeps the request configuration, initialises nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class MobileAds {
    private static RequestConfiguration configuration = new RequestConfiguration(new ArrayList<String>());

    public static RequestConfiguration getRequestConfiguration() {
        return configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
