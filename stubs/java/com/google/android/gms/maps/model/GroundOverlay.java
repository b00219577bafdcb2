// Stand-in for a Google Maps ground overlay on the map (a renderer is not rebuilt): removing it takes its options off the map stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    public final GroundOverlayOptions options;
    private final GoogleMap map;
    private boolean removed;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        map.groundOverlays.remove(options);
    }
}
