/*
 * Turns location updates into map drawing, logged measurement points and queued log rows, sharing
 * state with the static fields of MainActivity. Five LocationListeners feed the shared fields
 * (lastLocation, hasFix, lastFixTime, gpsEnabled, and cellLocation or indoorFixLocation). GPS
 * fixes that arrive in the foreground go to onLocationUpdate, which records a MeasurementLogger
 * point and draws a line to the site at cellIndex in MainActivity.markers. recordCell sets that
 * index from cellMap or neighbourMap, or adds an unknown network to cellfile.txt as a new site.
 * The text helpers return "--" for a null location. The constructor creates placeholderLocation,
 * which onLocationUpdate needs for the site distance and bearing.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileWriter;

public class LocationTracker {
	public LocationManager locationManager;
	Context context;
	public boolean gpsEnabled = false;
	/**
	 * lastLocation is the position every helper and row builder reads; cellLocation and
	 * indoorFixLocation are written only by their own listeners.
	 */
	public Location lastLocation, indoorLocation, indoorFixLocation, cellLocation;
	// the last GPS fix, kept by updateLocation
	public Location lastFix;
	public String info = "";
	int mode = 0;

	MapLineLabel mapLabel;

	String prevCell = "";

	Location placeholderLocation;
	public String levelKey = "level";
	/**
	 * Set to true by the GPS and fix listeners; nothing in this class sets it back to false.
	 */
	public Boolean hasFix = false;
	/**
	 * Starts at construction time, then follows the fix time of the GPS, fix and indoor listeners,
	 * whichever reported last; getSecondsSinceFix measures from it.
	 */
	public long lastFixTime = System.currentTimeMillis();
	/**
	 * Index into MainActivity.markers of the site matched by recordCell; -9, or any negative
	 * value, means no match, and onLocationUpdate then clears the site line.
	 */
	public static int cellIndex = -9;
	/**
	 * Snapshots of scanner values, taken by cellListener when a cell-provider location arrives.
	 */
	String cellId="",cellLac="",cellInfo="",signalText="",cellCode="",networkType="";
	/**
	 * Stores each GPS fix and forwards it to onLocationUpdate with updateCell false, so no cell is
	 * recorded from here.
	 */
	public final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			try {
				lastLocation = location;
				hasFix = true;
				if(lastLocation!=null) {
					lastFixTime = lastLocation.getTime();
				}
				// In the background the fix is still stored, but no point is added and the map is
				// not touched.
				if (!MainActivity.inBackground)

					onLocationUpdate(lastLocation,false);

				MainActivity.gpsFix=hasFix;
				// Only fixes under 20 m accuracy replace MainActivity.altitude; coarser fixes keep
				// the previous value.
				if (lastLocation.getAccuracy()< 20.0f)//20 m
				{
					MainActivity.altitude = (int) lastLocation.getAltitude();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onProviderDisabled(final String provider) {
			gpsEnabled = false;
		}

		@Override
		public void onProviderEnabled(final String provider) {
			gpsEnabled = true;
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};


	/**
	 * Same handling as gpsListener, plus logging. In the foreground the location is logged through
	 * logSettings; otherwise a row may be queued in uploadQueue.
	 */
	public final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			try {
				lastLocation = location;

				hasFix = true;
				if(lastLocation!=null) {
					lastFixTime = lastLocation.getTime();
				}
				MainActivity.gpsFix=hasFix;
				if (!MainActivity.inBackground)
				{
					onLocationUpdate(lastLocation,false);
				}
				if (lastLocation.getAccuracy()< 20.0f)//20 m
				{
					MainActivity.altitude = (int) lastLocation.getAltitude();
				}
				// Rows are produced only while logging is on; the logSettings write happens only
				// in the foreground, but the queued row below can also be built in the background.
				if (MainActivity.logging)
				{
					if (!MainActivity.inBackground)
					{
						MainActivity.logSettings.logLocation();
					}



					// The text helpers return "--" only for a null location, so this skips queuing
					// until lastLocation exists.
					if (MainActivity.logSettings.logUnusedT  && !(MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation).equals("--")) && !(MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation).equals("--"))  )
					{
						// Defaults to true so that a failed PowerManager lookup still queues the
						// row.
						boolean screenOn=true;
						try {
							PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
							screenOn = powerManager.isScreenOn();
						}
						catch (Exception e)
						{
						}
						if (screenOn)
						{

							// Tab-separated row: time, longitude, latitude, then the scanner
							// fields (spaces in the SSID become underscores), rates, speed in km/h
							// (5 m/s * 3600 / 1000 = 18), an empty column, accuracy, G or N from
							// MainActivity.gpsFix, altitude, centre channel, width and nine -1
							// columns.
							String line =



									DateFormat.format("yyyy-MM-dd kk:mm:ss", new java.util.Date()) + "\t" +
											MainActivity.locationTracker.getLongitudeText(lastLocation) + "\t" +
											MainActivity.locationTracker.getLatitudeText(lastLocation) + "\t" +
											MainActivity.wifiScanner.rssi + "\t" +
											MainActivity.wifiScanner.ssid.replace(" ", "_") + "\t" +
											MainActivity.wifiScanner.bssid + "\t" +
											MainActivity.wifiScanner.connectedFrequency + "\t" +
											MainActivity.wifiScanner.areaCode + "\t" +
											MainActivity.wifiScanner.linkSpeed+ "\t" +
											MainActivity.wifiScanner.ipAddress+ "\t" +
											MainActivity.wifiScanner.getNetworkGeneration() + "\t" +
											MainActivity.wifiScanner.getSecurityType()+ "\t" +
											MainActivity.wifiScanner.getStandard()+ "\t" +
											MainActivity.wifiScanner.getChannelWidth()+ "\t" +
											MainActivity.wifiScanner.getGatewayAddress() + "\t" +
											MainActivity.db3xx+"\t" +
											MainActivity.wifiScanner.getDnsAddress()+ "\t" +
											MainActivity.wifiScanner.getScanInfo()+MainActivity.wifiScanner.getScanInfoSuffix() +
											MainActivity.dlKbps +"\t"+
											MainActivity.ulKbps +"\t"+
											(int) (MainActivity.locationTracker.getSpeed(lastLocation) * 3600 / 1000)+"\t"+//km/h
											"" + "\t"+
											MainActivity.locationTracker.getAccuracyText(lastLocation) +"\t"+
											((MainActivity.gpsFix)?"G":"N")+"\t"+
											MainActivity.locationTracker.getAltitudeText(lastLocation)+"\t"+
											MainActivity.wifiScanner.getCenterChannel() + "\t"+
											MainActivity.wifiScanner.getChannelWidth() + "" + "\t-1\t-1\t-1\t-1\t-1\t-1\t-1\t-1\t-1";
							MainActivity.uploadQueue.add(line);

						}


					}

				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onProviderDisabled(final String provider) {
			gpsEnabled = false;
		}

		@Override
		public void onProviderEnabled(final String provider) {
			gpsEnabled = true;
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};


	/**
	 * Copies the scanner's current values into this tracker's fields before logCellFind runs; it
	 * leaves lastLocation and hasFix untouched.
	 */
	public final LocationListener cellListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			try {
				cellLocation=location;
				cellId=MainActivity.wifiScanner.cellCode;
				cellLac=MainActivity.wifiScanner.areaCode;
				cellInfo=MainActivity.wifiScanner.ipAddress;
				signalText=String.valueOf(MainActivity.wifiScanner.rssi);
				cellCode=MainActivity.wifiScanner.mccMnc;
				networkType=MainActivity.wifiScanner.getNetworkGeneration();
				if (MainActivity.logging)
				{
					if (MainActivity.logSettings.logLocationEntries)
					{

						MainActivity.logSettings.logCellFind();

					}
				}
			} catch (Exception e) {}
		}

		@Override
		public void onProviderDisabled(final String provider) {
			gpsEnabled = false;
		}

		@Override
		public void onProviderEnabled(final String provider) {
			gpsEnabled = true;
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}

	};



	public final LocationListener accuracyListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			try {
				// only take the update when it is at least as accurate as the current one
				if (lastLocation.getAccuracy() >= location.getAccuracy()) {
					lastLocation = location;
					// gpsListener and fixListener set gpsFix again on their next fix.
					MainActivity.gpsFix = false;
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onProviderDisabled(final String provider) {
			gpsEnabled = false;
		}

		@Override
		public void onProviderEnabled(final String provider) {
			gpsEnabled = true;
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};

	/**
	 * Keeps its fixes apart in indoorFixLocation but shares lastFixTime with the GPS listeners.
	 */
	public final LocationListener indoorFixListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			try {
				indoorFixLocation = location;
				if (location != null) {
					lastFixTime = location.getTime();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onProviderDisabled(final String provider) {
			gpsEnabled = false;
		}

		@Override
		public void onProviderEnabled(final String provider) {
			gpsEnabled = true;
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};

	/**
	 * Finds the site for the connected network: first cellMap keyed by bssid+ssid, then
	 * neighbourMap keyed by ssid. A hit sets cellIndex from the stored string. A miss appends a
	 * row and a marker, but only when all the logging conditions hold.
	 */
	public void recordCell()
	{


		try {

			// Cleared first so that an unmatched network leaves no stale site label and cellIndex
			// stays -9.
			MainActivity.siteMode="";
			MainActivity.siteLabel = "";
			cellIndex = -9;
			String lac = "";

			// Prefix for the 4G siteMap key built after the row is written; empty when includeLac
			// is off.
			if (MainActivity.includeLac) {
				lac = MainActivity.wifiScanner.mccMnc;
			}

			// Key is plain concatenation, for example bssid "aa:bb" and ssid "Home" give
			// "aa:bbHome".
			String index = MainActivity.cellMap.get(MainActivity.wifiScanner.bssid.concat(MainActivity.wifiScanner.ssid));
			if (index==null)
			{
				index = MainActivity.neighbourMap.get(MainActivity.wifiScanner.ssid);
				if (index==null)
				{
					// New sites are written only while logging is on and not paused, the SSID is
					// not "0x", and the cell file is open, not busy and sites are shown.
					if (MainActivity.logging && !MainActivity.logPausedFlag && !MainActivity.wifiScanner.ssid.equals("0x") && !MainActivity.cellFileBusy && MainActivity.cellFileOpened && MainActivity.showSites )
					{
						// unknown cell: append it to the cell file and add it to the map
						File cellFileDir = new File(MainActivity.rootFolder+"/"+ MainActivity.appName +"_Logs"+ "", "cellfile");
						String tech=  MainActivity.wifiScanner.bssid;
						String band=  String.valueOf(MainActivity.wifiScanner.connectedFrequency);


						File out = new File(cellFileDir, "cellfile.txt");
						// Append mode keeps the rows already in cellfile.txt.
						FileWriter fout = new FileWriter(out,true);

						// Every column starts blank so unset ones come out as empty fields between
						// tabs. The name, latitude, longitude and SSID columns below sit outside
						// the per-column tries; a bad index there ends recordCell in the outer
						// catch before anything is written.
						String[] line = new String[MainActivity.headerColumnCount];
						for(int i=0;i<MainActivity.headerColumnCount;i++)
						{
							line[i] ="";
						}
						line[MainActivity.NAME_COLUMN_NUMBER] = MainActivity.wifiScanner.ssid.replace("\"","");
						line[MainActivity.LATITUDE_COLUMN_NUMBER] = MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation);
						line[MainActivity.LONGITUDE_COLUMN_NUMBER] = MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation);
						line[MainActivity.SSID_COLUMN_NUMBER] = MainActivity.wifiScanner.ssid.replace("\"","");
						// Each column is set in its own try, so an index outside headerColumnCount
						// skips only that field.
						try {
							line[MainActivity.FREQ_COLUMN_NUMBER] = ""+ MainActivity.wifiScanner.connectedFrequency;
						} catch (Exception e) {
						}
						try {
							line[MainActivity.AZIMUTH_COLUMN_NUMBER] = "360";//direction
						} catch (Exception e) {
						}
						try {
							line[MainActivity.BSSID_COLUMN_NUMBER] = ""+ MainActivity.wifiScanner.bssid;
						} catch (Exception e) {
						}
						try {
							line[MainActivity.HEIGHT_COLUMN_NUMBER] = "5";
						} catch (Exception e) {
						}
						try {
							line[MainActivity.INFO_COLUMN_NUMBER] = "NEW CELL";
						} catch (Exception e) {							}
						// Joins the columns with tabs, none after the last, and ends with CRLF;
						// for example "a", "", "b" become "a\t\tb\r\n".
						String txt = "";
						try {
							for (int i = 0; i < MainActivity.headerColumnCount; i++) {
								txt = txt + line[i];

								txt = txt + ((i == MainActivity.headerColumnCount - 1) ? "" : "\t");
							}
							txt = txt + "\r\n";

							fout.write(txt);
							fout.flush();
						}
						catch (Exception e)
						{

						}
						try {
							fout.close();
						} catch (Exception e) {
						}
						// After this increment the new site's index is siteCount-1, the value
						// stored in the maps below.
						MainActivity.siteCount++;
						try {
							if ( MainActivity.wifiScanner.getNetworkGeneration().equals("2G"))
							{


							}
							else if ( MainActivity.wifiScanner.getNetworkGeneration().equals("3G"))
							{


							}
							else if ( MainActivity.wifiScanner.getNetworkGeneration().equals("4G"))
							{

							}
						} catch (Exception e) {
						}

						MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation);

						int scaleFactor = 360;
						double angleRadians =   3.1415*scaleFactor/180;

						double dxDir = Math.sin(angleRadians);
						MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation);
						double dyDir = Math.cos(3.1415*MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation)/180) * Math.cos(angleRadians);

						MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation);
						MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation);

						int metric=1;
						MainActivity.colorFor3gType(MainActivity.wifiScanner.getNetworkGeneration(),metric);
						// Direction 360 and height 5 match the values written to the file row
						// above.
						MainActivity.mapOverlay = new NeighborCellOverlay(MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation), MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation), MainActivity.wifiScanner.ssid, MainActivity.wifiScanner.ssid,MainActivity.wifiScanner.bssid,"2G",1,"",360,"NEW CELL",5);

						// The new marker is appended to markers and drawn at once.
						MainActivity.markers.add(MainActivity.mapOverlay);

						MainActivity.drawMarker(MainActivity.mapOverlay);
						// Registering the key makes the next lookup for this bssid+ssid a hit, so
						// the same network is not appended twice.
						MainActivity.cellMap.put(MainActivity.wifiScanner.bssid.concat(MainActivity.wifiScanner.ssid), String.valueOf(MainActivity.siteCount-1));
						try {
							MainActivity.neighbourMap.put(MainActivity.wifiScanner.ssid, String.valueOf(MainActivity.siteCount-1));
						}
						catch (Exception e)
						{

						}
						try {

							// siteMap gets an entry only for 4G, keyed by
							// lac+areaCode+cellCode+generation.
							if (MainActivity.wifiScanner.getNetworkGeneration().equals("4G"))
							{
								MainActivity.siteMap.put(lac.concat(MainActivity.wifiScanner.areaCode).concat(MainActivity.wifiScanner.cellCode).concat(MainActivity.wifiScanner.getNetworkGeneration()),String.valueOf(MainActivity.siteCount-1));
							}
						}
						catch (Exception e)
						{

						}

						if (!MainActivity.inBackground)
						{
							// With updateCell true this calls recordCell again; the key just
							// stored is now found, so cellIndex is set and the new site's line is
							// drawn.
							onLocationUpdate(lastLocation, true);
						}



					}
				}
				else
				{
					// A non-numeric stored index throws here and cellIndex stays -9.
					cellIndex = Integer.parseInt(index);
				}
			}
			else
			{
				cellIndex = Integer.parseInt(index);
			}
		}
		catch (Exception ex)
		{


		}
	}

	/**
	 * Counts non-null updates, for auto-centering; static, so it is shared by every tracker.
	 */
	public static int updateCount = 0;


	/**
	 * Runs in two phases. The first adds a measurement point and handles centring and rotation; a
	 * null location or an exception returns before the second phase. The second draws the line to
	 * the matched site and sets its distance and bearing.
	 */
	public void onLocationUpdate(final Location location, final boolean updateCell) {

		try {
			// recordCell runs only when a network is shown (SSID not "--") and the caller asked
			// for it.
			if (!MainActivity.wifiScanner.ssid.equals("--"))
			{
				if (updateCell)
				{

					recordCell();

				}
			}



			if (location != null) {

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				try {
					updateCount++;


					if (MainActivity.autoCenter)
					{
						// Centres on the 1st update with true, then on the 4th with false; after
						// each %4 centring the counter is reset to 4, so it fires again at 8, 12
						// and so on. In the background no reset happens and the counter keeps
						// growing.
						if (updateCount%4==0)
						{
							if (!MainActivity.inBackground)
							{
								MainActivity.centerMap(false);

								updateCount=4;
							}
						}

						if (updateCount==1)
						{
							if (!MainActivity.inBackground)
							{
								MainActivity.centerMap(true);
							}
						}

					}
					if (!MainActivity.inBackground)
					{
						if (MainActivity.rotateMap)
						{
							// Bearing is applied only above 1 m/s.
							if (location.getSpeed()>1)
							{
								MainActivity.moveCameraToLocation(location.getBearing());
							}

						}

					}


				}
				catch (Exception e)
				{

				}
				try {
					// Marker size grows with generation. For example, base 10 on 3G gives 20.
					int markerSize = MainActivity.baseMarkerSize;
					// Any generation other than 2G, 3G or 4G keeps the base size.
					if (MainActivity.wifiScanner.getNetworkGeneration().equals("2G"))
					{
						markerSize=markerSize+5;
					}
					else 	if (MainActivity.wifiScanner.getNetworkGeneration().equals("3G"))
					{
						markerSize=markerSize+10;
					}
					else 	if (MainActivity.wifiScanner.getNetworkGeneration().equals("4G"))
					{
						markerSize=markerSize+15;
					}
					// The index is read before pointCount is incremented, so points are numbered
					// 0, 1, 2 and so on. The speed colour uses m/s * 3.6, that is km/h.
					int pointIndex = MainActivity.pointCount;
					MeasurementLogger point = new MeasurementLogger(pointIndex,latitude, longitude,markerSize,
							MainActivity.wifiScanner.rssi, ""+MainActivity.wifiScanner.linkSpeed,MainActivity.wifiScanner.ssid,MainActivity.wifiScanner.bssid,"","2G", MainActivity.dlKbps, MainActivity.ulKbps, MainActivity.locationTracker.getSpeed(location),MainActivity.colorForLevel(MainActivity.wifiScanner.rssi),"FFFFFF",
							MainActivity.bssidToColor(MainActivity.wifiScanner.bssid) ,MainActivity.colorForRate(MainActivity.dlKbps),MainActivity.colorForRate(MainActivity.ulKbps),MainActivity.colorForSpeed(MainActivity.locationTracker.getSpeed(location)*3.6),
							MainActivity.wifiScanner.connectedFrequency,"FFFFFF",MainActivity.wifiScanner.getScanInfo(),MainActivity.siteLabel,"","","","","","",MainActivity.wifiScanner.getStandard(),String.valueOf(MainActivity.siteRank),MainActivity.wifiScanner.scanTable,String.valueOf(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new java.util.Date())),null,"",MainActivity.wifiScanner.ssid,MainActivity.wifiScanner.getCenterChannel(),MainActivity.wifiScanner.getChannelWidth(),MainActivity.wifiScanner.connectedChannel);

					MainActivity.pointCount++;

					MainActivity.logPoints.add(point);
				} catch (Exception e) {
				}

			}
			else
			{
				// Even without a location, the matched site's label, rank and mode are still
				// published.
				if (cellIndex >= 0) {
					NeighborCellOverlay site = MainActivity.markers.get(cellIndex);
					MainActivity.siteLabel = site.label;
					MainActivity.siteRank = site.rank;
					MainActivity.siteMode = site.mode;
				}
				return;
			}
		}
		catch (Exception e)
		{
			return;
		}
		try {

			if (cellIndex >= 0) {
				NeighborCellOverlay site = MainActivity.markers.get(cellIndex);

				MainActivity.siteLabel = site.label;
				MainActivity.siteRank = site.rank;
				MainActivity.siteMode = site.mode;


				String siteName =site.label;
				String color = site.color;
				String mode = site.technology;
				int width = MainActivity.lineWidth;
				// Removes the previous line and marker before drawing the new ones; on the first
				// call mapLabel is null and the exception is ignored.
				try {
					mapLabel.polyline.remove();
					mapLabel.marker.remove();
				}
				catch (Exception e)
				{

				}
				// a bearing of 360 marks a site without direction: draw the line to the site itself
				mapLabel = new MapLineLabel(
						MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation),
						MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation),
						(site.bearing != 360) ?  site.endLat : site.lat,
						(site.bearing != 360) ?  site.endLng : site.lng,
						siteName,mode,color,width

				);
				try {
					mapLabel.draw();
				}
				catch (Exception e)
				{

				}
				// placeholderLocation carries the site's coordinates so the distance and bearing
				// are measured from lastLocation to the site itself, even when the line ends
				// elsewhere.
				double siteLat = site.lat;
				double siteLng = site.lng;
				placeholderLocation.setLatitude(siteLat);
				placeholderLocation.setLongitude(siteLng);

				MainActivity.siteDistance=getDistanceText(placeholderLocation);

				MainActivity.siteBearing=getBearingText(placeholderLocation);



			} else {
				// No site matched: the distance and bearing show "--" and the old line is removed.
				MainActivity.siteDistance="--";
				MainActivity.siteBearing="--";
				mapLabel.polyline.remove();
				mapLabel.marker.remove();
			}

		} catch (Exception e) {
		}

	}

	public LocationTracker(final Context context) {
		try {
			this.context = context;
			mode = 0;
			// gpsEnabled starts from the provider's current state; afterwards the listeners'
			// enable and disable callbacks change it.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
				gpsEnabled = false;
			} else {
				gpsEnabled = true;
			}
			if (MainActivity.useGps) {
				try {
					lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				} catch (Exception e) {
				}
			}
			// Falls back to the network provider when GPS is not used or has no last fix;
			// lastLocation may still end up null.
			if (lastLocation == null) {
				try {
					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {
				}
			}
			try {

				MainActivity.altitude = (int) lastLocation.getAltitude();
			} catch (Exception e) {
			}
			placeholderLocation = new Location("nullprovider");
			try {
				cellLocation = new Location("nullprovider");
			} catch (Exception e) {
			}
			try {
				indoorLocation = new Location("indoor");
			} catch (Exception e) {
			}
			indoorFixLocation = new Location("indoor");
		} catch (Exception e) {
		}
	}

	/**
	 * Whole metres from lastLocation, for example 152.7 gives "152 m"; empty text if either
	 * location is null.
	 */
	public String getDistanceText(final Location object) {
		String distanceText = "";
		try {
			if (lastLocation != null && object != null) {
				distanceText = String.valueOf((int) (lastLocation.distanceTo(object))) + " m";
			}
		} catch (Exception e) {
		}
		return distanceText;
	}

	/**
	 * bearingTo returns -180 to 180; negatives are shifted up, so -90 becomes "270 deg".
	 */
	public String getBearingText(final Location object) {
		String bearingText = "";
		try {
			if (lastLocation != null && object != null) {
				int bearingInt = (int) lastLocation.bearingTo(object);
				if (bearingInt < 0) {
					bearingInt = (bearingInt + 360);
				}
				bearingText = String.valueOf(bearingInt + " deg");
			}
		} catch (Exception e) {
		}
		return bearingText;
	}

	/**
	 * -1 when either location is null; 0 only when the measurement throws.
	 */
	public int getDistanceMeters(final Location object) {
		int distance = 0;
		try {
			distance = (lastLocation != null && object != null) ? (int) (lastLocation.distanceTo(object)) : -1;
		} catch (Exception e) {
		}
		return distance;
	}

	/**
	 * Pads with zeros, then keeps 9 characters: -0.1278 becomes "-0.127800", and -122.4194 keeps
	 * all its digits. The minus sign uses one of the 9 characters.
	 */
	public String getLongitudeText(final Location location) {
		try {
			String longitude = "--";
			if (location != null)
				longitude = (String.valueOf(location.getLongitude()) + "000000000").substring(0, 9);
			return longitude;
		} catch (Exception e) {
			return "";
		}
	}

	public String getLatitudeText(final Location location) {
		try {
			String latitude = "--";
			if (location != null) latitude = (String.valueOf(location.getLatitude()) + "000000000").substring(0, 9);
			return latitude;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The argument is only checked for null (20000 when null); the age comes from lastFixTime, so
	 * 4500 ms gives 4.
	 */
	public int getSecondsSinceFix(final Location location) {
		try {
			int seconds = 20000;
			if (location != null) seconds = (int) (System.currentTimeMillis() - lastFixTime) / 1000;
			return seconds;
		} catch (Exception e) {
			return 1000;
		}
	}

	/**
	 * Uses MainActivity.altitude, not the fix: altitude 120 with reference 100 gives 20; -10000
	 * when the location is null.
	 */
	public int getAltitudeDiff(final Location location) {
		int altitudeDiff = -10000;
		try {
			if (location != null) {
				altitudeDiff = (int) (getAltitude(location) - MainActivity.referenceAltitude);
			}
		} catch (Exception e) {
		}
		return altitudeDiff;
	}

	public String getAltitudeDiffText(final Location location) {
		String altitudeDiffText = "--";
		try {
			if (location != null) {
				altitudeDiffText = String.valueOf(getAltitudeDiff(location));
			}
		} catch (Exception e) {
		}
		return altitudeDiffText;
	}

	/**
	 * Ignores its argument, so a null location still returns MainActivity.altitude.
	 */
	public double getAltitude(final Location location) {
		double altitude = -10000;
		try {

			altitude = MainActivity.altitude;
		} catch (Exception e) {
		}
		return altitude;
	}

	/**
	 * Shows MainActivity.altitude, not the fix's own altitude, which formatPrecision reports.
	 */
	public String getAltitudeText(final Location location) {
		String altitudeText = "--";
		try {
			if (location != null) altitudeText = String.valueOf(MainActivity.altitude);
		} catch (Exception e) {
		}
		return altitudeText;
	}

	public double getLatitude(final Location location) {
		double latitude = -99;
		try {
			if (location != null) latitude = location.getLatitude();
		} catch (Exception e) {
		}
		return latitude;
	}

	public double getLongitude(final Location location) {
		double longitude = -99;
		try {
			if (location != null) longitude = location.getLongitude();
		} catch (Exception e) {
		}
		return longitude;
	}

	public String getProviderName(final Location location) {
		String providerName = "--";
		try {
			// Upper-cases the provider and shortens it: "gps" gives "GPS", "network" gives "NW".
			if (location != null) providerName = location.getProvider().toUpperCase().replace("NETWORK", "NW");
		} catch (Exception e) {
		}
		return providerName;
	}

	/**
	 * Metres per second; -99 when there is no location.
	 */
	public double getSpeed(final Location location) {
		double speed = -99;
		try {
			if (location != null) speed = location.getSpeed();
		} catch (Exception e) {
		}
		return speed;
	}

	public String getAccuracyText(final Location location) {
		try {
			String accuracyText = "--";
			if (location != null)
				accuracyText = String.valueOf((int) location.getAccuracy());
			return accuracyText;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Converts m/s to km/h and truncates: 5.5 m/s gives 19.8, shown as "19km/h".
	 */
	public String getSpeedText(final Location location) {
		try {
			String speed = "--";
			if (location != null)
				speed = String.valueOf((int) (location.getSpeed() * 3600 / 1000)) + "km/h";
			return speed;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Also refreshes gpsEnabled on each call; returns null when the lookup fails or there is no
	 * fix.
	 */
	public Location getLastKnownGpsLocation() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
				gpsEnabled = false;
			} else {
				gpsEnabled = true;
			}
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		return location;
	}

	/**
	 * Called each second by WifiStatsTask: keeps lastFix at the last fix of the GPS provider. A
	 * failed lookup keeps the previous fix.
	 */
	public void updateLocation() {
		Location location = getLastKnownGpsLocation();
		if (location != null) lastFix = location;
	}

	/**
	 * The fix's own altitude in whole metres (the same row column as getAltitudeText), "--" when
	 * there is no fix or it has no altitude.
	 */
	public String formatPrecision(final Location location) {
		String precisionText = "--";
		try {
			if (location != null && location.hasAltitude()) precisionText = String.valueOf((int) location.getAltitude());
		} catch (Exception e) {
		}
		return precisionText;
	}

	/**
	 * Provider and speed of the fix, for example "GPS 12km/h", "--" when there is no fix.
	 */
	public String formatLocationInfo(final Location location) {
		String infoText = "--";
		try {
			if (location != null) infoText = getProviderName(location) + " " + getSpeedText(location);
		} catch (Exception e) {
		}
		return infoText;
	}

	/**
	 * Time of the fix as kk:mm:ss, "--" when there is no fix.
	 */
	public String formatTime(final Location location) {
		String timeText = "--";
		try {
			if (location != null) timeText = String.valueOf(DateFormat.format("kk:mm:ss", location.getTime()));
		} catch (Exception e) {
		}
		return timeText;
	}
}
