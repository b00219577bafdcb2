// Stand-in for the Google Maps map (a renderer is not rebuilt): keeps what the app puts on it, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
    // What is on the map now: the options the app added, minus those it removed.
    public final List<CircleOptions> circles = new CopyOnWriteArrayList<CircleOptions>();
    public final List<GroundOverlayOptions> groundOverlays = new CopyOnWriteArrayList<GroundOverlayOptions>();
    public final List<MarkerOptions> markers = new CopyOnWriteArrayList<MarkerOptions>();
    public final List<PolylineOptions> polylines = new CopyOnWriteArrayList<PolylineOptions>();
    // Bounds of the last camera update.
    public volatile LatLngBounds lastBounds;

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        groundOverlays.add(options);
        return new GroundOverlay(this, options);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(this, options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return new Polyline(this, options);
    }

    public void moveCamera(CameraUpdate update) {
        lastBounds = update.bounds;
    }
}
