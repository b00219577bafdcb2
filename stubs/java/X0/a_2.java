// Stand-in for the Google Maps camera update (a renderer is not rebuilt): keeps the bounds it was made for.
package X0;

import com.google.android.gms.maps.model.LatLngBounds;

public final class a_2 {
    public final LatLngBounds bounds;

    a_2(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
