// Stand-in for the Google Maps map (a renderer is not rebuilt): keeps what the app puts on it, draws nothing.
package X0;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    // What is on the map now: the options the app added, minus those it removed.
    public final List<Z0.g_2> circles = new CopyOnWriteArrayList<Z0.g_2>();
    public final List<Z0.j_2> groundOverlays = new CopyOnWriteArrayList<Z0.j_2>();
    public final List<Z0.l_2> markers = new CopyOnWriteArrayList<Z0.l_2>();
    public final List<Z0.o_2> polylines = new CopyOnWriteArrayList<Z0.o_2>();
    // Bounds of the last camera update.
    public volatile LatLngBounds lastBounds;

    public void a(Z0.g_2 options) {
        circles.add(options);
    }

    public Z0.i_2 b(Z0.j_2 options) {
        groundOverlays.add(options);
        return new Z0.i_2(this, options);
    }

    public Z0.k_2 c(Z0.l_2 options) {
        markers.add(options);
        return new Z0.k_2(this, options);
    }

    public Z0.n_2 d(Z0.o_2 options) {
        polylines.add(options);
        return new Z0.n_2(this, options);
    }

    public void h(a_2 update) {
        lastBounds = update.bounds;
    }
}
