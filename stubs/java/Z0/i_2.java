// Stand-in for a Google Maps ground overlay on the map (a renderer is not rebuilt): removing it takes its options off the map stand-in.
package Z0;

public final class i_2 {
    public final j_2 options;
    private final X0.c_2 map;
    private boolean removed;

    public i_2(X0.c_2 map, j_2 options) {
        this.map = map;
        this.options = options;
    }

    public void a() {
        if (removed) return;
        removed = true;
        map.groundOverlays.remove(options);
    }
}
