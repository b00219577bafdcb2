/*
 * Holds one floorplan image pinned to the map between a south-west and a north-east corner. The
 * constructor builds GroundOverlayOptions once, from an image path or an in-memory Bitmap.
 * attachOverlay adds them to the shared MainActivity.mapController and keeps the returned
 * GroundOverlay for hideOverlay to remove, and applyBounds fits the camera to the same bounds.
 * writeKml exports the corners and image reference as a KML file, then has the media scanner index
 * it.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FloorplanOverlay {

    LatLngBounds bounds;
    public GroundOverlayOptions groundOverlay;
    double southLat;
    double westLng;
    double northLat;
    double eastLng;
    /**
     * Null until attachOverlay succeeds and replaced by each attach, so hideOverlay removes only
     * the latest overlay; before any attach, the failed remove is silently caught.
     */
    GroundOverlay overlay;
    Bitmap image;
    String fileName;
    int sourceId=0;
    String name="";
    Context context;
    float opacity;
    int zIndex;
    boolean fromBitmap;

    public void attachOverlay() {
    	try{
    		overlay=MainActivity.mapController.addGroundOverlay(groundOverlay);
    	} catch (Exception o) {
       	 }
    }
    
    public void writeKml()
    {
    	try {
    		// Writes <rootFolder>/<appName>_Logs/floorplan/<name>.kml, overwriting any earlier
    		// copy.
    		File kmlPath = new File(MainActivity.rootFolder,MainActivity.appName+"_Logs/floorplan");
        	File overlayFile = new File(kmlPath, name+".kml");
           	 FileWriter kmlOverlay = null;
           	 try {
           		 kmlOverlay = new FileWriter(overlayFile,false);
    		        kmlOverlay.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\"\r\n");
    		        kmlOverlay.write("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"\r\n");
    		        kmlOverlay.write("xmlns:kml=\"http://www.opengis.net/kml/2.2\"\r\n");
    		        kmlOverlay.write("xmlns:atom=\"http://www.w3.org/2005/Atom\">\r\n");
    		        kmlOverlay.write("<GroundOverlay>\r\n");
    		        kmlOverlay.write("<name>" +TextUtils.htmlEncode(name)+ "</name>\r\n");
    		        kmlOverlay.write("<color>ffffffff</color>\r\n");
    		        kmlOverlay.write("<Icon>\r\n");
    		        // Bitmap-based overlays store fileName as given; file-based ones store the
    		        // absolute folder path plus fileName, e.g. .../floorplan/lobby.png. htmlEncode
    		        // escapes XML special characters.
    		        kmlOverlay.write((fromBitmap) ? "<href>"+TextUtils.htmlEncode(fileName)+"</href>\r\n" : "<href>"+TextUtils.htmlEncode(kmlPath.getAbsolutePath()+"/"+fileName)+"</href>\r\n");
    		        kmlOverlay.write("<viewBoundScale>0.75</viewBoundScale>\r\n");
    		        kmlOverlay.write("</Icon>\r\n");
    		        kmlOverlay.write("<gx:LatLonQuad>");
    		        kmlOverlay.write("<viewBoundScale>0.75</viewBoundScale>\r\n");
    		        kmlOverlay.write("<coordinates>\r\n");
    		        // Corners go out as longitude,latitude,altitude in SW, SE, NE, NW order, the
    		        // counter-clockwise order gx:LatLonQuad expects.
    		        kmlOverlay.write(String.valueOf(westLng)+","+String.valueOf(southLat)+",0\r\n");//sw
    		        kmlOverlay.write(String.valueOf(eastLng)+","+String.valueOf(southLat)+",0\r\n");//se
    		        kmlOverlay.write(String.valueOf(eastLng)+","+String.valueOf(northLat)+",0\r\n");//ne
    		        kmlOverlay.write(String.valueOf(westLng)+","+String.valueOf(northLat)+",0\r\n");//nw
    		        kmlOverlay.write("</coordinates>\r\n");
    		        kmlOverlay.write("</gx:LatLonQuad>\r\n");
    		        kmlOverlay.write("</GroundOverlay>\r\n");
    		        kmlOverlay.write("</kml>\r\n");
    		        kmlOverlay.close();
    		        
           	 } catch (IOException ex) {
    		           ex.printStackTrace();
    		           // close() here can itself throw; the outer catch absorbs that, and the
    		           // early return skips the media scan.
    		           if (kmlOverlay != null) kmlOverlay.close();
    		           return;
    		 }
    	    scanMedia(overlayFile);
    	 } catch (Exception o) {
        	 }
    }
    
    
    public void hideOverlay() {
    	try{
    		overlay.remove();
    	} catch (Exception o) {
       	 }
    }
    
    public void scanMedia(File overlayFile)
    {try{
        MediaScannerConnection.scanFile(context, new String[] {overlayFile.toString()}, null, null);    
    	 } catch (Exception o) {
        	 }
    }

    public void applyBounds() {
    	try{
    		// Padding 0 fits the bounds to the map edges; newLatLngBounds throws before the map
    		// has been laid out, and that failure is ignored.
    		MainActivity.mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    	} catch (Exception o) {
       	 }
    }
    
    	/**
    	 * southLat/westLng is the south-west corner and northLat/eastLng the north-east one. LatLngBounds throws
    	 * if the south latitude exceeds the north, and nothing here catches it.
    	 */
    	public FloorplanOverlay(Context context, String fileName, int sourceId, double southLat, double westLng, double northLat, double eastLng, float opacity, int zIndex, boolean fromBitmap, String kmlPath, Bitmap image) {
    	this.fileName=fileName;
    	this.context=context;
    	this.southLat=southLat;
    	this.westLng=westLng;
    	this.northLat=northLat;
    	this.eastLng=eastLng;
    	this.fromBitmap=fromBitmap;
    	this.sourceId=sourceId;
    	this.opacity=opacity;
    	this.zIndex=zIndex;
    	this.image=image;
    	
       if (!fromBitmap) {
       	// Drops the extension using a dot in the last five characters: "lobby.png" (length 9)
       	// searches from index 4, finds '.' at 5 and gives "lobby"; with no dot there, substring
       	// throws out of the constructor.
       	this.name=fileName.substring(0, fileName.indexOf(".",fileName.length()-5));
        String desc="";
        
            // An empty kmlPath means the default floorplan folder; otherwise the image is looked
            // up beside the KML file, e.g. "/a/b/site.kml" gives "/a/b/" + fileName.
            if (kmlPath.equals(""))
            	desc=MainActivity.rootFolder+"/"+MainActivity.appName+"_Logs/floorplan/"+fileName;
             else 
         	desc=kmlPath.substring(0, kmlPath.lastIndexOf("/"))+"/"+fileName;
        	bounds = new LatLngBounds(new LatLng(southLat, westLng), new LatLng(northLat, eastLng));
        	
            groundOverlay = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromPath(desc));
       } else {
    	   // Name is the last path segment with its extension kept, e.g. "/a/b/plan.png" gives
    	   // "plan.png".
    	   this.name=fileName.substring(fileName.lastIndexOf("/")+1);
    	   bounds = new LatLngBounds(new LatLng(southLat, westLng), new LatLng(northLat, eastLng));
           groundOverlay = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(image));
    	   
       }
	   		groundOverlay = groundOverlay.zIndex(zIndex).transparency(opacity).positionFromBounds(bounds);
    } 
	
    
	 }
