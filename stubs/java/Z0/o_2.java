// Stand-in for the Google Maps polyline options (a renderer is not rebuilt): keeps the values it is given.
package Z0;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class o_2 {
    public final List<LatLng> points = new ArrayList<LatLng>();
    public float width = 10.0f;
    public float zIndex;
    public int color = 0xff000000;

    public o_2 a(LatLng point) {
        points.add(point);
        return this;
    }

    public o_2 b(int color) {
        this.color = color;
        return this;
    }

    public o_2 n(float width) {
        this.width = width;
        return this;
    }

    public o_2 o(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
