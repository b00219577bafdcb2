// Stand-in for a Google Maps marker on the map (a renderer is not rebuilt): removing it takes its options off the map stand-in.
package Z0;

public final class k_2 {
    public final l_2 options;
    private final X0.c_2 map;
    private boolean removed;

    public k_2(X0.c_2 map, l_2 options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        map.markers.remove(options);
    }
}
