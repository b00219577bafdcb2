// Stand-in for the Google Maps bitmap descriptor (a renderer is not rebuilt): keeps the bitmap or file path it was made from.
package Z0;

import android.graphics.Bitmap;

public final class b_2 {
    public final Bitmap bitmap;
    public final String path;

    b_2(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }
}
