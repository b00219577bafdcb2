// Stand-in for the consent SDK's entry point (no consent SDK here): the consent status and whether a form is
// available are static values that only a test's own call to testConsent(...) changes. By default consent is
// not required and no form is available, so the app runs on.
package d1;

import android.app.Activity;
import android.content.Context;

public final class f_2 {
    private static volatile int status = 1;
    private static volatile boolean formAvailable = false;

    private static final c_2 INFO = new c_2() {
        @Override
        public boolean a() {
            return formAvailable;
        }

        @Override
        public int b() {
            return status;
        }

        @Override
        public void c(Activity activity, d_2 params, c_2.b_2 successListener, c_2.a_2 failureListener) {
            successListener.a();
        }
    };

    private static final d1.b_2 FORM = new d1.b_2() {
        @Override
        public void a(Activity activity, d1.b_2.a_2 dismissedListener) {
            // Nobody is there to choose: the form is dismissed at once, without an error.
            dismissedListener.a(null);
        }
    };

    private f_2() {
    }

    // Test hook: sets the consent status (0 unknown, 1 not required, 2 required, 3 obtained) and form availability.
    public static void testConsent(int consentStatus, boolean consentFormAvailable) {
        status = consentStatus;
        formAvailable = consentFormAvailable;
    }

    public static c_2 a(Context context) {
        return INFO;
    }

    public static void b(Context context, b_2 successListener, a_2 failureListener) {
        if (formAvailable) successListener.b(FORM);
        else failureListener.a(new e_2(1, "No available form can be built."));
    }

    // load success listener
    public interface b_2 {
        void b(d1.b_2 form);
    }

    // load failure listener
    public interface a_2 {
        void a(e_2 error);
    }
}
