// Stand-in for the consent SDK's consent information (no consent SDK here).
package d1;

import android.app.Activity;

public interface c_2 {
    // consent form available
    boolean a();

    // consent status: 0 unknown, 1 not required, 2 required, 3 obtained
    int b();

    // request consent info update
    void c(Activity activity, d_2 params, b_2 successListener, a_2 failureListener);

    // update failure listener
    interface a_2 {
        void a(e_2 error);
    }

    // update success listener
    interface b_2 {
        void a();
    }
}
