// Stand-in for the consent SDK's consent form (no consent SDK here).
package d1;

import android.app.Activity;

public interface b_2 {
    void a(Activity activity, a_2 dismissedListener);

    // dismissed listener
    interface a_2 {
        void a(e_2 error);
    }
}
