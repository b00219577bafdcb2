// Stand-in for the Google Maps camera update factory (a renderer is not rebuilt): makes camera updates that keep their bounds.
package X0;

import com.google.android.gms.maps.model.LatLngBounds;

public final class b_2 {
    public static a_2 b(LatLngBounds bounds, int padding) {
        return new a_2(bounds);
    }
}
