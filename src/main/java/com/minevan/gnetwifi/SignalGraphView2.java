/*
 * Draws a chart of Wi-Fi signal strength against channel: a grid with dBm labels down the left, a
 * channel scale chosen by MainActivity.bandFilter, then one point per network. The newest entry of
 * MainActivity.routePoints supplies the highlighted network and a 32-row table of other networks.
 * The constructor scales sizes to screen density, and onMeasure replaces the default graph size
 * with the size the layout grants. onDraw reads both, together with static flags of MainActivity.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SignalGraphView2 extends View {

	Paint pointPaint = new Paint();
	/**
	 * These are defaults until onMeasure stores the measured size, and every x and y on the chart
	 * is computed from these two values.
	 */
	int graphHeight = 400;
	int graphWidth = 5000;

    int leftMargin = 80;
	int textSize = 24;
	int strokeWidth = 1;

	float density = 1;
	int screenWidth = 1080;
	int screenHeight = 1080;
	int screenSpan = 5000;

	Paint textPaint = new Paint();

	public SignalGraphView2(Context context) {

		super(context);

		// add background
		setBackgroundColor(Color.BLACK);

		try {

			density = getContext().getResources().getDisplayMetrics().density;
			screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

			// point display properties
			strokeWidth = (int) (12 * density + 0.5f);
			leftMargin = (int) (20 * density);
			textSize = (int) (8 * density + 0.5f);

			// screenSpan takes the width when MainActivity.layoutMode is either portrait
			// orientation and the height in any other mode.
			if ((MainActivity.layoutMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) || (MainActivity.layoutMode == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
				screenSpan = screenWidth;
			} else {
				screenSpan = screenHeight;
			}

		} catch (Exception exception) {

		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		try {

			// Paint implements styling for geometry drawing
			Paint graphPaint = new Paint();

			graphPaint.setColor(Color.parseColor("#484848"));

			// Draw rectangle
			graphPaint.setStrokeWidth(4);

			// Draws the outer frame plus the separator at leftMargin that divides the dBm labels
			// from the plot area. y grows downward, so row 0 is the top edge.
			canvas.drawLine(0, 0, graphWidth, 0, graphPaint);
			canvas.drawLine(graphWidth, 0, graphWidth, graphHeight, graphPaint);

			canvas.drawLine(leftMargin, 0, leftMargin, graphHeight, graphPaint);
			canvas.drawLine(0, 0, 0, graphHeight, graphPaint);

			canvas.drawLine(0, graphHeight, graphWidth, graphHeight, graphPaint);
			// signal lines

			graphPaint.setStrokeWidth(1);

			// Grid rows sit at sixths of the height, matching the later point mapping y = -rssi *
			// graphHeight / 120, so each sixth is 20 dB. With graphHeight 600, an rssi of -60
			// gives y = 300, which is the row labelled -60.
			canvas.drawLine(leftMargin, 0, graphWidth, 0, graphPaint);
			canvas.drawLine(leftMargin, graphHeight / 6,graphWidth, graphHeight / 6, graphPaint);
			canvas.drawLine(leftMargin, graphHeight * 2 / 6,graphWidth, graphHeight * 2 / 6, graphPaint);
			canvas.drawLine(leftMargin, graphHeight * 3 / 6,graphWidth, graphHeight * 3 / 6, graphPaint);
			canvas.drawLine(leftMargin, graphHeight * 4 / 6,graphWidth, graphHeight * 4 / 6, graphPaint);
			canvas.drawLine(leftMargin, graphHeight * 5 / 6,graphWidth, graphHeight * 5 / 6, graphPaint);

			// Draw scale text

			Paint graphTextPaint = new Paint();
			graphTextPaint.setColor(Color.WHITE);

			graphTextPaint.setTextSize(textSize);
			graphTextPaint.setTextAlign(Paint.Align.LEFT);

			canvas.drawText("dBm",  5, textSize, graphTextPaint);

			// Adding a third of the text size lowers each baseline so the label sits roughly
			// centred on its grid row.
			canvas.drawText("-20", 5, (graphHeight / 6) + (textSize / 3), graphTextPaint);
			canvas.drawText("-40", 5, (2 * graphHeight / 6) + (textSize / 3), graphTextPaint);
			canvas.drawText("-60", 5, (3 * graphHeight / 6) + (textSize / 3), graphTextPaint);
			canvas.drawText("-80", 5, (4 * graphHeight / 6) + (textSize / 3), graphTextPaint);
			canvas.drawText("-100", 5, (5 * graphHeight / 6) + (textSize / 3), graphTextPaint);


			// draw frequencies

			if (MainActivity.bandFilter.equals("2.4 GHz")) {
				// display frequencies
				for (int i = leftMargin; i < graphWidth; i += (graphWidth - leftMargin) / 15) {
					// The step is integer-divided, so columns start at leftMargin and are
					// (graphWidth - leftMargin) / 15 apart. Labels Ch1 to Ch14 sit at ticks 1 to
					// 14, shifted left by textSize to roughly centre them.
					canvas.drawLine(i, 0, i, graphHeight * 6 / 6 - (graphHeight / 12), graphPaint);
				}
				for (int i = 1; i < 15; i++)
					canvas.drawText("Ch" + String.valueOf(i), leftMargin + (i * (graphWidth - leftMargin) / 15) - textSize, graphHeight * 5 / 6 + textSize + 5, graphTextPaint);
			} else {
				for (int i = leftMargin; i < graphWidth; i += (graphWidth - leftMargin) / 25) {
					canvas.drawLine(i, 0, i, graphHeight * 6 / 6 - (graphHeight / 12), graphPaint);
				}
				// The 5 GHz scale has 25 columns and labels tick i with 32 + 4i, so ticks 1 to 24
				// read 36 to 128 in steps of 4.
				for (int i = 1; i < 25; i++)
					canvas.drawText(String.valueOf(32 + (i * 4)), leftMargin + (i * (graphWidth - leftMargin) / 25) - textSize, graphHeight * 5 / 6 + textSize + 5, graphTextPaint);
			}

			pointPaint.setColor(Color.WHITE);
			pointPaint.setStrokeWidth(strokeWidth);
			pointPaint.setDither(false);
			pointPaint.setStyle(Paint.Style.FILL);
			pointPaint.setStrokeJoin(Paint.Join.ROUND);
			pointPaint.setStrokeCap(Paint.Cap.ROUND);

			// Only the last route point is drawn. With an empty list, get throws and the outer
			// catch ends drawing after the grid and labels.
			AccessPoint accespoint = MainActivity.routePoints.get(MainActivity.routePoints.size()-1);
			pointPaint.setStrokeWidth(strokeWidth);
			textPaint.setTextAlign(Paint.Align.LEFT);

			pointPaint.setColor(Color.parseColor("#"+ MainActivity.bssidToColor(accespoint.bssid)));
			textPaint.setTextSize(textSize + 4);

			// The channel sets x: x = leftMargin + channel * (graphWidth -
			// leftMargin) / 15, in integer math.
			if (		(MainActivity.bandFilter.equals("2.4 GHz") && (accespoint.channel <= 14) && (accespoint.channel > 0))) {
				// Draw point on the 2.4 GHz channel scale
				canvas.drawPoint(leftMargin + (accespoint.channel) * (graphWidth - leftMargin) / 15, (float) (accespoint.rssi * -1) * graphHeight / 120.0f, pointPaint);
				// The highlighted network is drawn with the full stroke and a larger green label
				// placed textSize above its point, with quotes stripped from the label.
				textPaint.setColor(Color.GREEN);
				canvas.drawText(accespoint.label.replace("\"", ""), leftMargin + ((accespoint.channel) * (graphWidth - leftMargin) / 15), (float) (accespoint.rssi * -1) * graphHeight / 120.0f - textSize, textPaint);
			} else if (MainActivity.bandFilter.equals("5 GHz") && (accespoint.channel > 32)) {
				// Draw point in graph for 5
				canvas.drawPoint(leftMargin + (((accespoint.channel / 4) - 8) * (graphWidth - leftMargin) / 25), (float) (accespoint.rssi * -1) * graphHeight / 120.0f, pointPaint);
				// For 5 GHz, x uses channel / 4 - 8 as the tick index. Channel 36 gives 9 - 8 = 1
				// and channel 100 gives 25 - 8 = 17, which are the ticks labelled 36 and 100.
				textPaint.setColor(Color.GREEN);
				canvas.drawText(accespoint.label.replace("\"", ""), leftMargin + (((accespoint.channel / 4) - 8) * (graphWidth - leftMargin) / 25), (float) (accespoint.rssi * -1) * graphHeight / 120.0f - textSize, textPaint);
			}

			// Table networks use two thirds of the stroke, computed in integer math: 24 / 3 * 2 =
			// 16, and 25 also gives 16. Their labels are white at alpha 150.
			pointPaint.setStrokeWidth(strokeWidth / 3 * 2);
			textPaint.setColor(Color.WHITE);
			textPaint.setAlpha(150);

			// draw arp points
			for (int j = 0; j < 32; j++) {

				// empty entries are skipped; a failure reading the table ends the drawing
				if (accespoint.table[j][0] == null)
					continue;

				try {
					// skip entries flagged "1"; with hideHidden set, only entries marked "*" are drawn
					if (!accespoint.table[j][4].equals("1") &&
							(!MainActivity.hideHidden || accespoint.table[j][5].equals("*"))) {

						try {
							// Table columns used here are 0 for the BSSID that picks the colour, 2
							// for the label, 3 for the signal in dBm and 8 for the channel. A row
							// whose channel or signal does not parse throws into the inner catch,
							// and only that row is dropped.
							if (MainActivity.bandFilter.equals("2.4 GHz") && (Integer.parseInt(accespoint.table[j][8]) <= 14)) {

								pointPaint.setColor(Color.parseColor("#"+ MainActivity.bssidToColor(accespoint.table[j][0])));

								// draw point in graph at GHz frequency and signal strength value
								canvas.drawPoint(leftMargin + (Integer.parseInt(accespoint.table[j][8]) * (graphWidth - leftMargin) / 15), (float) (Integer.valueOf(accespoint.table[j][3]) * -1) * graphHeight / 120.0f, pointPaint);

								if (MainActivity.showLabels)
									canvas.drawText(accespoint.table[j][2].replace("\"",""), leftMargin + (Integer.parseInt(accespoint.table[j][8]) * (graphWidth - leftMargin) / 15), (float) (Integer.valueOf(accespoint.table[j][3]) * -1) * graphHeight / 120.0f - (textSize / 2), textPaint);

							} else if (MainActivity.bandFilter.equals("5 GHz") && (Integer.parseInt(accespoint.table[j][8]) > 32)) {

								pointPaint.setColor(Color.parseColor("#" + MainActivity.bssidToColor(accespoint.table[j][0])));

								// draw point in graph at GHz frequency and signal strength value
								canvas.drawPoint(leftMargin + (((Integer.parseInt(accespoint.table[j][8]) / 4) - 8) * (graphWidth - leftMargin) / 25), (float) (Integer.valueOf(accespoint.table[j][3]) * -1) * graphHeight / 120.0f, pointPaint);

								if (MainActivity.showLabels)
									canvas.drawText(accespoint.table[j][2].replace("\"", ""), leftMargin + (((Integer.parseInt(accespoint.table[j][8]) / 4) - 8) * (graphWidth - leftMargin) / 25), (float) (Integer.valueOf(accespoint.table[j][3]) * -1) * graphHeight / 120.0f - (textSize / 2), textPaint);
							}
						} catch (Exception exception) {
						}
					}
				} catch (Exception exception) {

				}
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Takes the size from each MeasureSpec whatever its mode, so the graph fills exactly the space
	 * offered, and onDraw scales every coordinate from these values.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try {

			// adapt graph size to screen resolution

			graphWidth = MeasureSpec.getSize(widthMeasureSpec);
			graphHeight = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(graphWidth, graphHeight);
		} catch (Exception exception) {

		}
	}

}
