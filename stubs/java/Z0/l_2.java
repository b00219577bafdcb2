// Stand-in for the Google Maps marker options (a renderer is not rebuilt): keeps the values it is given.
package Z0;

import com.google.android.gms.maps.model.LatLng;

public final class l_2 {
    public b_2 icon;
    public LatLng position;
    public String title;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    public boolean draggable;

    public l_2 a(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public l_2 b(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public l_2 m(b_2 icon) {
        this.icon = icon;
        return this;
    }

    public l_2 q(LatLng position) {
        this.position = position;
        return this;
    }

    public l_2 r(String title) {
        this.title = title;
        return this;
    }
}
