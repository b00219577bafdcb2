// Stand-in for the consent SDK's consent information (no consent SDK here).
package com.google.android.ump;

import android.app.Activity;

/**
 * Unlike the consent SDK's ConsentInformation, this stub declares no reset() method.
 */
public interface ConsentInformation {
    boolean isConsentFormAvailable();

    int getConsentStatus();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener);

    @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }
}
