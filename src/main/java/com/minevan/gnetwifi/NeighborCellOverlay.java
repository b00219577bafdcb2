/*
 * Builds map shapes for one neighbour entry seen from an origin: a line along a bearing, a circle
 * around the origin, and a text-label marker at the line's end. The constructor derives radius,
 * stroke width, z-index and colour from technology and rank using MainActivity settings, and
 * prepares all three option objects. refreshCircle and refreshPolyline later add them to the
 * shared map, adding the label only when MainActivity.showNames is set.
 */
package com.minevan.gnetwifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NeighborCellOverlay {

	double lat; //lat of cell origin
	double lng; //lng of cell origin
	double endLat=10; //lat of view endpoint
	double endLng=10; //lng of view endpoint
	double centerLat=5; //lat of center of view
	double centerLng=5; //lng of center of view
	int bearing=0; //view direction in degrees, values above 360 carry the radius
	int radius=10; //radius of coverage for neighboring cells
	PolylineOptions polyline;
	CircleOptions circle;
	Map cache;
	ArrayList points;
	int textSize=20; //size of text inside marker
	String label;
	String header="NEIGHBOR CELLS:\n";
	String technology;
	String cellIdentity;
	String color="FFFFFF";
	String mode;
	String frequency;
	int rank;
	int height;
	String bssid;
	int zIndex=0;
	MarkerOptions marker;
	int strokeWidth=1;

	/**
	 * Returns six hex digits: white for technologies other than 2G, 3G and 4G, and black for null.
	 * Otherwise it returns the rank-th (1-based) entry of the matching MainActivity list, or grey
	 * if that entry is missing.
	 */
	public static String colorForCell(String technology, int rank)
	{
		String clr="888888";
		try
         {
			if (!technology.equals("2G") && !technology.equals("3G") && !technology.equals("4G"))
				return "FFFFFF";
         }
         catch(Exception n)
         {
        	 return "000000";
         }
		try
         {			
			if (technology.equals("2G")) {
				// Padding with F and cutting to six characters fills short entries, e.g. "A0"
				// becomes "A0FFFF", and truncates longer ones.
				clr=MainActivity.colors2G[rank-1].trim()+"FFFFFF";
				clr=clr.substring(0, 6);
			}
			if (technology.equals("3G")) {
				clr=MainActivity.colors3G[rank-1].trim()+"FFFFFF";
				clr=clr.substring(0, 6);
			}
			if (technology.equals("4G")) {
				clr=MainActivity.colors4G[rank-1].trim()+"FFFFFF";
				clr=clr.substring(0, 6);
			}
         }
         catch(Exception n)
         {
        	 // missing color entry falls back to grey
         } 
		return clr;
	}

	public void refreshCircle() {
		try {
			MainActivity.mapController.addCircle(circle);
			if (MainActivity.showNames)
				MainActivity.mapController.addMarker(marker);
		} catch (Exception o) {
		}
	}
	
	public void refreshPolyline(double lat, double lng, double endLat, double endLng) {
		try {
			MainActivity.mapController.addPolyline(polyline);
			if (MainActivity.showNames)
				MainActivity.mapController.addMarker(marker);
		} catch (Exception o) {
		}
	}
	
	public NeighborCellOverlay(double lat, double lng, String caption, String cellIdentity, String bssid, String technology, int rank, String frequency, int bearing, String mode, int height) {
		this.lat=lat;
		this.lng=lng;
		this.bearing=bearing;
		this.cellIdentity=cellIdentity;
		this.label=caption;
		this.bssid=bssid;
		this.technology=technology;
		this.rank=rank;
		this.frequency=frequency;
		this.mode=mode;
		this.height=height;
		
		points = new ArrayList();
		
		cache = new HashMap();
		
		textSize=MainActivity.baseTextSize;

        try {
        		if (technology.equals("2G")) {
        			// Integer math, e.g. baseRadius 200, step2G 5, rank 3: 200 - 10*2 = 180. A
        			// non-positive result becomes 10, and a zero step throws into the 120/4
        			// fallback below.
        			radius=MainActivity.baseRadius-(50/MainActivity.step2G)*(rank-1);
        			if (radius<=0) radius=10;
        					strokeWidth=MainActivity.baseStrokeWidth+(rank-1);
        					// Base z-indexes 1000, 1100 and 1200 keep 4G above 3G above 2G while
        					// rank stays below 100.
        					zIndex=1000+rank;
        		}
        		if (technology.equals("3G")) {
        			radius=MainActivity.baseRadius-(50/MainActivity.step3G)*(rank-1);
        			if (radius<=0) radius=10;
        					strokeWidth=MainActivity.baseStrokeWidth+MainActivity.step2G+(rank-1);
        					zIndex=1100+rank;
        		}
        		if (technology.equals("4G")) {
        			radius=(MainActivity.baseRadius-50)-(50/MainActivity.step4G)*(rank-1);
        			if (radius<=0) radius=10;
        					strokeWidth=MainActivity.baseStrokeWidth+MainActivity.step3G+(rank-1);
        					zIndex=1200+rank;
        		}

            // A bearing above 360 carries the radius directly, e.g. 480 gives radius 120; exactly
            // 360 halves the computed radius.
            if (bearing>360) radius=bearing-360;
            if (bearing==360) radius=radius/2;
            
         }
         catch(Exception n)
         {
        	 radius=120;
        	 strokeWidth=4;
         } 
		
        color=colorForCell(technology, rank);
        
		// The offset is radius times 0.00001212 degrees, split by bearing (0 north, 90 east).
		// Radius 100 with bearing 0 at the equator raises endLat by 0.001212 and leaves endLng
		// unchanged.
		endLat = lat + (radius * 0.00001212) * Math.cos(lat*3.1415/180) * Math.cos(bearing*3.1415/180);
		endLng = lng + (radius * 0.00001212) * Math.sin(bearing*3.1415/180);
		centerLat = lat + ((radius/2) * 0.00001212) * Math.cos(lat*3.1415/180) * Math.cos(bearing*3.1415/180);
		centerLng = lng + ((radius/2) * 0.00001212) * Math.sin(bearing*3.1415/180);
		
		polyline = new PolylineOptions()
		.add(new LatLng(lat, lng))
		.add(new LatLng(endLat, endLng))
		.width(strokeWidth)
		.zIndex(zIndex)
		.color(Color.parseColor("#"+color));
		
		// The circle radius is read as metres, while the line length is the radius scaled to
		// degrees above.
		circle = new CircleOptions()
		.center(new LatLng(lat, lng))
        .radius(radius)
        .strokeWidth(strokeWidth)
        .strokeColor(Color.parseColor("#"+color));
		
		LatLng coordinates = new LatLng(endLat, endLng);
		Paint textPaint = new Paint();
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#"+color));
		textPaint.setStrokeWidth(strokeWidth);
		textPaint.setTextSize(textSize);
		Rect bounds = new Rect();
		textPaint.getTextBounds(label, 0, label.length(), bounds);
		// 15 extra pixels leave room for the 5-pixel left text offset; an empty label gives zero
		// height, which createBitmap rejects.
		bounds.right+=15;
		
		Bitmap bmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(bmp);
		
		// paint defines the text color, stroke width and size
		
		canvas1.drawText(label, 5, canvas1.getHeight(), textPaint);
		
		// Anchor (0, 0.5) pins the bitmap's left edge and vertical middle to the line's end, so
		// the text runs to the right of it.
		marker = new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromBitmap(bmp))
			.position(coordinates)
			  .title(label)
			.anchor(0.0f, 0.5f)
			.draggable(false);

	}

}
