// Stand-in for the Google Maps ground overlay options (a renderer is not rebuilt): keeps the values it is given.
package Z0;

import com.google.android.gms.maps.model.LatLngBounds;

public final class j_2 {
    public b_2 image;
    public LatLngBounds bounds;
    public float transparency;
    public float zIndex;

    public j_2 j(b_2 image) {
        this.image = image;
        return this;
    }

    public j_2 m(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public j_2 n(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public j_2 o(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
