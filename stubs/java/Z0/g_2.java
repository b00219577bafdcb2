// Stand-in for the Google Maps circle options (a renderer is not rebuilt): keeps the values it is given.
package Z0;

import com.google.android.gms.maps.model.LatLng;

public final class g_2 {
    public LatLng center;
    public double radius;
    public float strokeWidth;
    public int strokeColor;

    public g_2 a(LatLng center) {
        this.center = center;
        return this;
    }

    public g_2 k(double radius) {
        this.radius = radius;
        return this;
    }

    public g_2 l(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public g_2 m(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
