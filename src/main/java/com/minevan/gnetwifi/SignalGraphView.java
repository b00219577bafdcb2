/*
 * Draws a right-anchored signal chart: a grey frame, six grid rows labelled 0 to -100, and a
 * column of dots for each MainActivity.routePoints entry. Each column holds one dot for the
 * entry's own reading and one per table row that passes the band and filter checks. The
 * constructor sizes lines, text and width from screen density; onMeasure fixes the width at
 * graphRight, and onDraw rereads MainActivity state on each draw.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SignalGraphView extends View {
	Paint paint = new Paint();
	int graphWidth=5000;
	int graphHeight=400;
	int graphRight=5000;
	int rightMargin=60;
	int textSize=24;
	int lineWidth=1;
	float density=1;
	int spacing = 50;
	int screenWidth=1080; //default until the display metrics are read
	
	public SignalGraphView(Context context) {
	
		super(context);
		setBackgroundColor(Color.BLACK);
		
         try{

        	 density= getContext().getResources().getDisplayMetrics().density;
        	 screenWidth=getContext().getResources().getDisplayMetrics().widthPixels;
     		
     		// With density 2 and a 1080-pixel screen: lineWidth 12, rightMargin 40, spacing
     		// (1080-40)/6 = 173, graphRight 173*6 + 40 + 12 = 1090. If lineWidth rounds to 1,
     		// lineWidth/2 is 0, the division throws and the remaining defaults stay.
     		lineWidth=(int) ((2*3) * density  + 0.5f);
     		rightMargin=(int) (20*density);
     		if (MainActivity.graphSpacing!=-1)
    			spacing=MainActivity.graphSpacing;
     		else spacing = (screenWidth-rightMargin)/(lineWidth/2);
     		
     		textSize=(int) ((4*2) * density  + 0.5f);
     		graphRight=(spacing*lineWidth)/2+rightMargin+lineWidth;
        	} catch (Exception o) {
            	 }

	}

	@Override
	public void onDraw(Canvas canvas) {
     try{
		Paint P = new Paint();
		P.setColor(Color.parseColor("#484848"));
		P.setStrokeWidth(lineWidth/2);
		canvas.drawLine(0,0, graphWidth, 0, P);//line at top
		
		P.setStrokeWidth(lineWidth/2);
		canvas.drawLine(graphRight-rightMargin,0,graphRight-rightMargin, graphHeight, P);//right vertical
		
		canvas.drawLine(0,0,0, graphHeight, P);//left vertical
		canvas.drawLine(0,graphHeight, graphWidth, graphHeight, P);
		
		P.setStrokeWidth(1);
		// Rows sit at k/6 of the height minus 1/12: with height 400 they land at 33, 100, 167,
		// 233, 300 and 367, matching the labels below.
		canvas.drawLine(0,1*graphHeight/6-(graphHeight/12), graphRight-rightMargin+10, 1*graphHeight/6-(graphHeight/12), P);//grid lines for reading convenience
		canvas.drawLine(0,2*graphHeight/6-(graphHeight/12), graphRight-rightMargin+10, 2*graphHeight/6-(graphHeight/12), P);//grid lines for reading convenience
		canvas.drawLine(0,3*graphHeight/6-(graphHeight/12), graphRight-rightMargin+10, 3*graphHeight/6-(graphHeight/12), P);//grid lines for reading convenience
		canvas.drawLine(0,4*graphHeight/6-(graphHeight/12), graphRight-rightMargin+10, 4*graphHeight/6-(graphHeight/12), P);//grid lines for reading convenience
		canvas.drawLine(0,5*graphHeight/6-(graphHeight/12), graphRight-rightMargin+10, 5*graphHeight/6-(graphHeight/12), P);//grid lines for reading convenience
		canvas.drawLine(0,6*graphHeight/6-(graphHeight/12), graphRight-rightMargin+10, 6*graphHeight/6-(graphHeight/12), P);//grid lines for reading convenience
		
		// Vertical grid lines fall every 5*lineWidth pixels, counting left from the plot edge.
		for (int i=graphRight-rightMargin; i>0; i-=((lineWidth*10)/2))
		canvas.drawLine(i,0, i, graphHeight, P);
		
		Paint g = new Paint();
		g.setColor(Color.WHITE);
		g.setTextSize(textSize);
		g.setTextAlign(Paint.Align.RIGHT);
		
		canvas.drawText("0", graphRight, 1*graphHeight/6-(graphHeight/12)+textSize/3, g);
		canvas.drawText("-20", graphRight, 2*graphHeight/6-(graphHeight/12)+textSize/3, g);
		canvas.drawText("-40", graphRight, 3*graphHeight/6-(graphHeight/12)+textSize/3, g);
		canvas.drawText("-60", graphRight, 4*graphHeight/6-(graphHeight/12)+textSize/3, g);
		canvas.drawText("-80", graphRight, 5*graphHeight/6-(graphHeight/12)+textSize/3, g);
		canvas.drawText("-100", graphRight, 6*graphHeight/6-(graphHeight/12)+textSize/3, g);
		
        paint.setColor(Color.WHITE);
		paint.setStrokeWidth(lineWidth);
		paint.setDither(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		
		AccessPoint routePoint;
		
		for (int i=0; i<MainActivity.routePoints.size(); i++) {
			// Entry i is drawn at x = plotEdge - step*(size - i), with step lineWidth/2, so the
			// newest entry is one step left of the plot edge. y = (10 - rssi)*height/120, so rssi
			// -20 at height 400 lands at 100, on the -20 row.
			routePoint=MainActivity.routePoints.get(i);
			try{
			 paint.setStrokeWidth(lineWidth);
			 paint.setColor(Color.parseColor("#"+MainActivity.bssidToColor(routePoint.bssid)));
			 // The entry's own reading shows only when its channel fits the chosen band: 2.4 GHz
			 // keeps channels up to 14, and any other band keeps channels above 32.
			 if ((MainActivity.band.equals("2.4 GHz") && routePoint.channel<=14) || (!MainActivity.band.equals("2.4 GHz") && routePoint.channel>32))
			canvas.drawPoint(graphRight-rightMargin-(lineWidth/2)*MainActivity.routePoints.size()+(lineWidth/2)*i,
					(float) ((routePoint.rssi-10)*-1)*graphHeight/120.0F , paint);
            
			 paint.setStrokeWidth((lineWidth/3)*2);
	           
				 for (int y=0;y<32;y++) 
				 {
			 		if (routePoint.table[y][0]==null);
			 		else
			 			try{
			 				// A row is drawn unless column 4 is "1", and column 5 must be "*" when
			 				// requireStar is set. Column 8 is the channel and column 3 the level;
			 				// a null or unparsable value skips only that row.
			 				if (!(routePoint.table[y][4].equals("1")) && ((MainActivity.requireStar && routePoint.table[y][5].equals("*")) || !MainActivity.requireStar) 
			 						&& ((MainActivity.band.equals("2.4 GHz") && Integer.parseInt(routePoint.table[y][8])<=14) || (!MainActivity.band.equals("2.4 GHz") && Integer.parseInt(routePoint.table[y][8])>32))) {
			 				paint.setColor(Color.parseColor("#"+MainActivity.bssidToColor(routePoint.table[y][0])));
			 				canvas.drawPoint(graphRight-rightMargin-(lineWidth/2)*MainActivity.routePoints.size()+(lineWidth/2)*i,
										(float) ((Integer.valueOf(routePoint.table[y][3])-10)*-1)*graphHeight/120.0F , paint);
			 				}
			 				
			 			}
			 			catch(Exception e)
			 			{
			 				
			 			}
			 			
				 		}
			}
			catch (Exception e){
				
			}
		}
	 } catch (Exception o) {
    	 }
	}
	
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         try{
     	 // Width ignores the offered spec and is always graphRight; height is the spec's size.
     	 this.graphWidth = this.graphRight;
         this.graphHeight = View.MeasureSpec.getSize(heightMeasureSpec);
     this.setMeasuredDimension(this.graphWidth, this.graphHeight);
     	 } catch (Exception o) {
         	 }
 }
	
}
