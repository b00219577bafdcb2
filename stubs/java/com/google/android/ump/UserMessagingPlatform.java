// Stand-in for the consent SDK's entry point (no consent SDK here): the consent status and whether a form is
// available are static values that only a test's own call to testConsent(...) changes. By default consent is
// not required and no form is available, so the app runs on.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static volatile int status = ConsentInformation.ConsentStatus.NOT_REQUIRED;
    private static volatile boolean formAvailable = false;

    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override
        public boolean isConsentFormAvailable() {
            return formAvailable;
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
            successListener.onConsentInfoUpdateSuccess();
        }
    };

    private static final ConsentForm FORM = new ConsentForm() {
        @Override
        public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
            // Nobody is there to choose: the form is dismissed at once, without an error.
            dismissedListener.onConsentFormDismissed(null);
        }
    };

    private UserMessagingPlatform() {
    }

    // Test hook: sets the consent status (a ConsentInformation.ConsentStatus) and form availability.
    public static void testConsent(int consentStatus, boolean consentFormAvailable) {
        status = consentStatus;
        formAvailable = consentFormAvailable;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener, OnConsentFormLoadFailureListener failureListener) {
        if (formAvailable) successListener.onConsentFormLoadSuccess(FORM);
        else failureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INTERNAL_ERROR, "No available form can be built."));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
