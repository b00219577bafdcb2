/*
 * Draws a two-point line on the shared map controller, plus a marker at the start point whose icon
 * is the label text rendered to a bitmap. The constructor only stores coordinates, colour and
 * text, and nothing appears until draw() is called. draw() adds the polyline first and the marker
 * second, and keeps references to both. Any exception inside draw() is swallowed, so a failure
 * after the polyline is added leaves a line with no marker.
 */
package com.minevan.gnetwifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A coloured line on the map with a text label marker at its start point.
 */
public class MapLineLabel {
	public String label;
	public String info;
	public int strokeWidth;
	public int zoom = 6;
	public Polyline polyline;

	public int unsetValue = -200;
	double startLat;
	double startLng;
	double endLat;
	double endLng;
	public String colorHex;
	
	public Marker marker;
	
	public void draw() {
		try {
			// colorHex is given without the '#', so "FF0000" is parsed as "#FF0000". A value that
			// cannot be parsed throws, and nothing is drawn.
			final PolylineOptions polylineOptions = new PolylineOptions()
					.add(new LatLng(startLat, startLng))
					.add(new LatLng(endLat, endLng))
					.width(this.strokeWidth)
					.color(Color.parseColor("#"+colorHex));
			this.polyline = MainActivity.mapController.addPolyline(polylineOptions);
			
			final MarkerOptions mo;
			LatLng position = new LatLng(startLat, startLng);
			
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.parseColor(MainActivity.labelTextColor));
			textPaint.setStrokeWidth(this.strokeWidth);
			textPaint.setTextSize(MainActivity.labelTextSize);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// render the label text into a bitmap used as the marker icon
			Rect textBounds = new Rect();
			// A null label throws here, after the polyline has been added, so the line appears
			// without its marker.
			textPaint.getTextBounds(this.label, 0, this.label.length(),
					textBounds);
			// The extra 5 pixels on the right, together with drawing the text at x = 4, leave a
			// margin. For example, bounds from left 1 to right 50 become right 55, which gives a
			// bitmap 54 pixels wide.
			textBounds.right += 5;
			Bitmap bitmap = Bitmap.createBitmap(textBounds.width(),
					textBounds.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The baseline sits as far below the top as the text rises above it, so the
			// descenders end on the bitmap's bottom edge.
			canvas.drawText(this.label, 4, -textBounds.top, textPaint);

			mo = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
					.position(position).anchor(0.0f, 0.5f)
					.draggable(false);

			// Calling draw() again adds a new line and marker and replaces these references, which
			// leaves the earlier ones on the map.
			this.marker = MainActivity.mapController.addMarker(mo);

		} catch (Exception e) {

		}
	}

	public MapLineLabel(double startLat, double startLng, double endLat,
			double endLng, String label, String info, String colorHex, int strokeWidth) {
		try {
			this.startLat = startLat;
			this.startLng = startLng;
			this.endLat = endLat;
			this.endLng = endLng;
			this.colorHex = colorHex;
			this.label = label;
			this.info = info;
			this.strokeWidth = strokeWidth;
		} catch (Exception e) {

		}
	}
}
