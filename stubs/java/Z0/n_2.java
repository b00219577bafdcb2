// Stand-in for a Google Maps polyline on the map (a renderer is not rebuilt): removing it takes its options off the map stand-in.
package Z0;

public final class n_2 {
    public final o_2 options;
    private final X0.c_2 map;
    private boolean removed;

    public n_2(X0.c_2 map, o_2 options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        map.polylines.remove(options);
    }
}
