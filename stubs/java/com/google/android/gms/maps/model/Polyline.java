// Stand-in for a Google Maps polyline on the map (a renderer is not rebuilt): removing it takes its options off the map stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polyline {
    public final PolylineOptions options;
    private final GoogleMap map;
    private boolean removed;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        map.polylines.remove(options);
    }
}
