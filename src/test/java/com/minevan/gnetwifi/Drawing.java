package com.minevan.gnetwifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPaint;

/**
 * Legacy graphics measure no text and keep no drawn pixels (native graphics have no library for
 * Linux on Arm). With these shadows a label has a size, so its bitmap can be made, and a drawn
 * circle fills its pixels, so a marker's colour can be read.
 */
public final class Drawing {
	private Drawing() {}

	@Implements(value = Paint.class, isInAndroidSdk = false)
	public static class TextBounds extends ShadowPaint {
		@Implementation
		protected void getTextBounds(String text, int start, int end, Rect bounds) {
			bounds.set(0, -20, 10 * (end - start), 0);
		}
	}

	@Implements(value = Canvas.class, isInAndroidSdk = false)
	public static class Circles extends ShadowLegacyCanvas {
		Bitmap target;

		@Implementation
		protected void __constructor__(Bitmap bitmap) {
			super.__constructor__(bitmap);
			target = bitmap;
		}

		@Implementation
		protected void drawCircle(float cx, float cy, float r, Paint paint) {
			super.drawCircle(cx, cy, r, paint);
			for (int x = 0; target != null && x < target.getWidth(); x++)
				for (int y = 0; y < target.getHeight(); y++)
					if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) target.setPixel(x, y, paint.getColor());
		}
	}
}
