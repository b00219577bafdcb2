// Stand-in for the Google Maps bitmap descriptor factory (a renderer is not rebuilt): wraps a bitmap or a file path, loads nothing.
package Z0;

import android.graphics.Bitmap;

public final class c_2 {
    public static b_2 a(Bitmap image) {
        return new b_2(image, null);
    }

    public static b_2 b(String path) {
        return new b_2(null, path);
    }
}
