/*
 * Reacts to a spinner choice by hiding each floorplan overlay in MainActivity.floorplans,
 * re-adding only the one whose name equals the chosen item's text and moving the map camera to its
 * bounds; any failure is ignored.
 */
package com.minevan.gnetwifi;

import android.view.View;
import android.widget.AdapterView;

class CellSelectionListener implements AdapterView.OnItemSelectedListener { 

    @Override
    public void onItemSelected(AdapterView parent, View view, 
            int pos, long id) { 
         try {
     		String query = parent.getItemAtPosition(pos).toString();
     		for (FloorplanOverlay floorplan : MainActivity.floorplans) {
     			floorplan.hideOverlay();
     			if (floorplan.name.equals(query)) {
     				floorplan.attachOverlay();
     				floorplan.applyBounds();
     			}
     			else
     				floorplan.hideOverlay();
     		}
     	 }
         catch(Exception e) {
     		}
    } 

    @Override
    public void onNothingSelected(AdapterView parent) { 
      // Do nothing. 
    } 
 }
