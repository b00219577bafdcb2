/*
 * Translates the selected spinner label into the metric key stored in MainActivity.levelMode, then
 * flags the legend for redraw and refreshes the point markers.
 */
package com.minevan.gnetwifi;

import android.view.View;
import android.widget.AdapterView;

class MetricSelectionListener implements AdapterView.OnItemSelectedListener { 

    @Override
    public void onItemSelected(AdapterView parent, View view, 
            int pos, long id) { 
         try {
        	// Only items equal to these exact upper-case strings match; any other item keeps the
        	// previous levelMode yet still triggers the legend flag and marker refresh below.
        	if (parent.getItemAtPosition(pos).equals("LEVEL")) MainActivity.levelMode="level";
        	if (parent.getItemAtPosition(pos).equals("QUAL")) MainActivity.levelMode="qual";
        	if (parent.getItemAtPosition(pos).equals("CELL")) MainActivity.levelMode="cellid";
        	if (parent.getItemAtPosition(pos).equals("DLRATE")) MainActivity.levelMode="dlbitrate";
        	if (parent.getItemAtPosition(pos).equals("ULRATE")) MainActivity.levelMode="ulbitrate";
        	if (parent.getItemAtPosition(pos).equals("SPEED")) MainActivity.levelMode="speed";
        	if (parent.getItemAtPosition(pos).equals("SNR")) MainActivity.levelMode="snr";
     		MainActivity.legendPending = true;
     		MainActivity.updatePointMarkers();
     		}
         catch(Exception e) {
     		}
    } 

    @Override
    public void onNothingSelected(AdapterView parent) { 
      // Do nothing. 
    } 
 }
