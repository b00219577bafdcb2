/*
 * Builds KML text for signal maps: kmlHeader and kmlFooter wrap a Folder, and the placemark
 * builders emit Placemark elements between them for icons, accuracy circles and Wi-Fi details.
 * Each placemark builder strips '<', '>' and '&' from its caption, gets an ExtendedData block from
 * one of the build*Data helpers, and then adds a Style and coordinates. Several helpers read the
 * package-private per-point fields and static settings on MainActivity, so these must hold current
 * values before a placemark is built. The *Color methods map a reading or label to an eight-digit
 * KML colour string (alpha, blue, green, red). Most methods catch exceptions and return a default
 * value instead of throwing.
 */
package com.minevan.gnetwifi;

public class KmlPlacemarkBuilder {

	/**
	 * Per-point values that the placemark and circle builders read when they compose ExtendedData.
	 * Nothing in this class assigns them, so they must be set before building. They start as empty
	 * strings, so an unset field writes an empty value instead of "null".
	 */
	String cellId = "";
	String ssid = "";
	String bssid = "";
	String lac = "";
	String operatorName = "";
	String frequency = "";
	String level = "";
	String quality = "";
	String snr = "";
	String technology = "";
	String techMode = "";
	String dlKbps = "";
	String ulKbps = "";
	String cqi = "";
	String lteRssi = "";
	String speed = "";
	String time = "";
	String pcIndex = "";
	String linkSpeed = "";
	String dlBitrate = "";
	String ulBitrate = "";
	String security = "";
	String psk = "";
        String heightMeters = "";
        String accuracyMeters = "";
        String distanceKm = "";
        String altitude = "";
        String phoneState = "";
        String layer = "";
        String channel = "";

	// Builds a six digit hex colour from the first three octets of a BSSID, in reverse order.
	public static String bssidToHexKey(String bssid) {
		// Kept when the BSSID is null or has fewer than three colon-separated parts, because the
		// resulting exception is swallowed.
		String hexKey = "000000";
		try {
			String[] parts = bssid.split(":");

			// Octet 2 comes first, so "00:11:ff" gives encodeOctet("ff") + encodeOctet("11") +
			// encodeOctet("00") = "f7" + "80" + "78" = "f78078".
			hexKey = encodeOctet(parts[2]) + encodeOctet(parts[1])
					+ encodeOctet(parts[0]);
		} catch (Exception ex) {
		}

		return hexKey;
	}

	/**
	 * Maps one hex octet into a narrower band: halve it, then add 120. For "ff", 255 / 2 = 127 and
	 * 127 + 120 = 247, giving "f7". Input that is not hex returns "AA".
	 */
	static String encodeOctet(String octet) {
		String encoded = "AA";
		try {
			int v = Integer.parseInt(octet, 16);

			// Integer division, so for inputs 00 to ff the result stays in 0..127 and the final
			// value in 120..247 (hex 78 to f7).
			v /= 2;

			v += 120;

			encoded = Integer.toHexString(v);
			// For octets up to ff the value is at least 120, so this padding only applies to
			// values outside that range.
			if (encoded.length() == 1) {
				encoded = "0" + encoded;
			}
		} catch (Exception ex) {

		}
		return encoded;
	}

	/**
	 * Exact, case-sensitive lookup of the network technology label. A null label is caught and
	 * stays white.
	 */
	public String techColor(String frequency) {
		String color = "FFFFFFFF";
		try {
			if (frequency.equals("1xRTT")) {
				color = "FF7832F0";
			} else if (frequency.equals("CDMA")) {
				color = "FFF08214";
			} else if (frequency.equals("EDGE")) {
				color = "FFFF0000";
			} else if (frequency.equals("EHRPD")) {
				color = "FF008C14";
			} else if (frequency.equals("EVDO_0")) {
				color = "FF14F0DC";
			} else if (frequency.equals("EVDO_A")) {
				color = "FF14B4DC";
			} else if (frequency.equals("EVDO_B")) {
				color = "FF143CBE";
			} else if (frequency.equals("GPRS")) {
				color = "FFF0FF14";
			} else if (frequency.equals("HSDPA")) {
				color = "FF0000FF";
			} else if (frequency.equals("HSUPA")) {
				color = "FFFF00FF";
			} else if (frequency.equals("HSPA")) {
				color = "FF1478FF";
			} else if (frequency.equals("HSPA+")) {
				color = "FF00FFFF";
			} else if (frequency.equals("iDEN")) {
				color = "FF781EB4";
			} else if (frequency.equals("LTE")) {
				color = "FF00FF00";
			} else if (frequency.equals("UMTS")) {
				color = "FFFF007F";
			} else if (frequency.equals("--")) {
				color = "FFFFFFFF";
			} else {
				// Any label not listed, including a different case such as "lte", maps to opaque
				// black.
				color = "FF000000";
			}
		} catch (Exception ex) {

		}

		return color;
	}

	// Point reached from (lon1, lat1) along bearingDegrees after distance km;
	// index 1 holds the longitude, index 2 the latitude, both in degrees.
	public double[] destinationPoint(double lon1, double lat1, double bearingDegrees,
			double distance) {
		// Slot 0 is never written and stays 0.0. Callers read slots 1 and 2, which also stay 0.0
		// if the calculation throws.
		double[] returnVals = new double[3];
		// Mean Earth radius in kilometres, so distance must be in kilometres too.
		double EARTH_RADIUS = 6371;
		double d = distance;

		double radLat = lat1 * Math.PI / 180;
		double radLng = lon1 * Math.PI / 180;
		double a = bearingDegrees * Math.PI / 180;

		try {
			// Spherical destination formula, where d / EARTH_RADIUS is the angular distance. From
			// (0, 0) with bearing 90 and distance 111.19 km, the angle is about 1 degree. cos(90°)
			// = 0 gives endLat = asin(0) = 0.
			double endLat = Math.asin((Math.sin(radLat)
					* Math.cos(d / EARTH_RADIUS) + Math.cos(radLat)
					* Math.sin(d / EARTH_RADIUS) * Math.cos(a)));

			// In the same example, atan2(sin 1° · 1, cos 1° − 0) = 1°, so the point lands at
			// longitude 1, latitude 0. The longitude is not wrapped into ±180.
			double endLng = radLng
					+ Math.atan2(
							(Math.sin(a) * Math.sin(d / EARTH_RADIUS) * Math
									.cos(radLat)),
							(Math.cos(d / EARTH_RADIUS) - Math.sin(radLat)
									* Math.sin(endLat)));

			// Converts back to degrees because KML coordinates are in degrees.
			endLat = (endLat * 180 / Math.PI);
			endLng = (endLng * 180 / Math.PI);

			returnVals[1] = endLng;
			returnVals[2] = endLat;

		} catch (Exception ex) {

		}
		return returnVals;
	}

	/**
	 * Draws a ring of radius accuracy (km) around the given point as an extruded LineString. The
	 * colour is used for both the line and the polygon style.
	 */
	public String buildCircleKml(String title, String color, double defLon,
			double defLat, double accuracy) {
		String kml = "";
		String line = "";
		// Runs before the try block, so a null title throws to the caller instead of returning "".
		String title0 = title.replace("<", "").replace(">", "")
				.replace("&", "");
		try {
			// Bearings 0, 10, …, 360 give 37 points. The point at 360 coincides with the one at 0,
			// so the ring is closed. destinationPoint runs twice per bearing, once for each
			// coordinate.
			for (int i = 0; i <= 360; i += 10) {
				double circleLon = destinationPoint(defLon, defLat, i, accuracy)[1];
				double circleLat = destinationPoint(defLon, defLat, i, accuracy)[2];

				line += String.valueOf(circleLon) + ","
						+ String.valueOf(circleLat) + ",10\n";
			}

			// Appends the bearing-0 point once more, so the ring ends with 38 coordinates, each 10
			// m above ground.
			line += String.valueOf(destinationPoint(defLon, defLat, 0,
					accuracy)[1])
					+ ","
					+ String.valueOf(destinationPoint(defLon, defLat, 0,
							accuracy)[2]) + ",10\n";

			// The CELL value comes from the ssid field, not from a parameter. Accuracy is
			// converted from km to whole metres, so 0.05 is written as "50m".
			kml = "<Placemark><name>"

					+ title0
					+ "</name><ExtendedData><Data name=\"CELL\"><value>"
					+ ssid
					+ "</value></Data><Data name=\"ACCURACY\"><value>"
					+ String.valueOf((int) (accuracy * 1000))
					+ "m</value></Data></ExtendedData>"
					+ "<visibility>1</visibility><open>0</open><Style><LineStyle><color>"
					+ color
					+ "</color><width>4</width></LineStyle><PolyStyle><color>"
					+ color
					+ "</color></PolyStyle></Style>"
					+ "<LineString><extrude>1</extrude><altitudeMode>relativeToGround</altitudeMode><tessellate>0</tessellate><coordinates>"
					+ line + "</coordinates></LineString></Placemark>";

		} catch (Exception ex) {

		}

		return kml;
	}

	/**
	 * Writes only SSID, BSSID, RSSI, Frequency, Channel, SPEED, HEIGHT, ACCURACY and TIME. The
	 * other parameters do not appear in the output.
	 */
	public String buildWifiExtendedData(String operator, String band,
			String networkName, String ssid, String cellId, String bssid,
			String level, String quality, String technology, String techMode,
			String time, String distanceKm, String cqi, String lteRssi,
			String speed, String frequency, String cellIndex, String pcIndex,
			String linkSpeed, String height, String accuracy,
			String security, String psk, String channel) {
		String extdata = "";
		try {
			networkName.replace("<", "").replace(">", "").replace("&", "");

			String ssidName = ssid.replace("<", "").replace(">", "")
					.replace("&", "");

			// Frequency "-" leaves out the Frequency element entirely. The string is assigned only
			// after the whole concatenation succeeds, so a null frequency or level throws inside
			// the try and the method returns "".
			extdata = "<ExtendedData>" + "<Data name=\"SSID\"><value>"
					+ ssidName + "</value></Data>" + "<Data name=\"BSSID\"><value>"
					+ bssid + "</value></Data>" + "<Data name=\"RSSI\"><value>"
					+ level + " dBm</value></Data>"
					+ (frequency.equals("-") ? "" : "<Data name=\"Frequency\"><value>"
                                	+ frequency + " MHz</value></Data>")
					+ "<Data name=\"Channel\"><value>" + channel + "</value></Data>"
					+ "<Data name=\"SPEED\"><value>" + speed + "</value></Data>"
                                        + "<Data name=\"HEIGHT\"><value>" + height + "m</value></Data>"
                                        + "<Data name=\"ACCURACY\"><value>" + accuracy + "m</value></Data>" 
                                        + "<Data name=\"TIME\"><value>" + time + "</value></Data>" + "</ExtendedData>";

		} catch (Exception ex) {

		}
		return extdata;
	}

	/**
	 * Reads up to six neighbour rows of [mcc, mnc, lac, cid] and emits one Data element per row.
	 */
	public String buildNeighborData(String[][] i) {
		String idata = "";
		for (int k = 0; k < 6; k++) {
			try {
				// Rows with a null LAC are skipped, but their index still counts. If row 0 is
				// skipped, the next element is still named NEI2.
				if (i[k][2] != null) {
					String mcc = i[k][0];
					String mnc = i[k][1];
					String lac = i[k][2].replace("<", "").replace(">", "")
							.replace("&", "");
					String cid = i[k][3];
					// Row 0 {"250", "01", "1234", "5678"} becomes <Data name="NEI1"><value>250 01
					// 1234 5678</value></Data>.
					idata += "<Data name=\"" + "NEI" + String.valueOf(k + 1)
							+ "\"><value>" + mcc + " " + mnc + " " + lac + " "
							+ cid + "</value></Data>";
				}
			} catch (Exception ex) {
				// A table with fewer than six rows, a row shorter than four entries, or a null
				// table stops the loop here. Rows already built are kept, and a null table yields
				// "".
				break;
			}
		}

		return idata;
	}

	/**
	 * Builds the ExtendedData for a link point. extdata3 supplies the SSID and extdata1 the BSSID.
	 * Units are appended as fixed text: Mbps, kbps and km/h.
	 */
	public String buildWifiLinkData(String extdata1, String extdata2,
			String extdata3, String level, String linkSpeed, String technology2,
			String dlBitrate, String ulBitrate, String speed,
			String accuracy2) {

	

		String extdata = "";

		// Runs outside the try block, so a null extdata3 throws to the caller.
		String ssidName = extdata3.replace("<", "").replace(">", "")
				.replace("&", "");

		try {
			extdata += "<ExtendedData>" + "<Data name=\"SSID\"><value>"
					+ ssidName + "</value></Data>" + "<Data name=\"BSSID\"><value>"
					+ extdata1 + "</value></Data>"
					+ "<Data name=\"RSSI\"><value>" + level
					+ " dBm</value></Data>" + "<Data name=\"Link Speed\"><value>"
					+ linkSpeed + " Mbps</value></Data>"
					+ "<Data name=\"DL bitrate\"><value>" + dlBitrate
					+ " kbps</value></Data>" + "<Data name=\"UL Bitrate\"><value>"
					+ ulBitrate + " kbps</value></Data>"
					+ "<Data name=\"Speed\"><value>" + speed
					+ " km/h</value></Data>" + "</ExtendedData>";
		} catch (Exception ex) {

		}

		return extdata;

	}

	/**
	 * pointType chooses which single measurement goes into the block. TIME is always appended
	 * last, whatever the type.
	 */
	public String buildCellExtendedData(String pointType,
			String operatorName, String frequency, String ssid, String cellId,
			String bssid, String lac, String level, String quality,
			String technology2, String techMode2, String time, String distanceKm2,
			String dlBitrate, String ulBitrate, String speed, String snr,
			String cqi, String lteRssi, String pcIndex, String linkSpeed,
			String channel, String phoneState, String layer) {

		String strinfo = "";
		try {

			ssid.replace("<", "").replace(">", "").replace("&", "");

			// Each check except the last uses equals, so at most one of these elements matches.
			// For example, "level" writes only RSSI. The psc, snr, cqi and rssi types are also
			// skipped when their value is "" or "-". Any pointType containing "nlev" or "ncell"
			// adds the neighbour rows from the scan table. An unknown type leaves only TIME, and a
			// null pointType returns "".
			strinfo = "<ExtendedData>"
					+ (pointType.equals("cellid") ? ("<Data name=\"SSID\"><value>"
							+ cellId + "</value></Data>")
							: "")
					+ (pointType.equals("lac") ? ("<Data name=\""
							+ MainActivity.lacName + "\"><value>" + lac + "</value></Data>")
							: "")
					+ (pointType.equals("tech") ? ("<Data name=\"TECHNOLOGY\"><value>"
							+ technology2 + "</value></Data>")
							: "")
					+ (pointType.equals("techmode") ? ("<Data name=\"MODE\"><value>"
							+ techMode2 + "</value></Data>")
							: "")
					+ (pointType.equals("level") ? ("<Data name=\"RSSI\"><value>"
							+ level + " dBm</value></Data>")
							: "")
					+ (pointType.equals("qual") ? ("<Data name=\""
							+ MainActivity.rxQualName + "\"><value>" + quality + "</value></Data>")
							: "")
                                        + (pointType.equals("layer") ? ("<Data name=\""
                                                        + "LAYER\"><value>" + layer + "</value></Data>")
                                                        : "")
					+ (pointType.equals("psc")
							&& !pcIndex.equals("") ? ("<Data name=\"PC\"><value>"
							+ pcIndex + "</value></Data>")
							: "")
					+ (pointType.equals("dl") ? ("<Data name=\"DL_BITRATE\"><value>"
							+ dlBitrate + " kbps</value></Data>")
							: "")
					+ (pointType.equals("ul") ? ("<Data name=\"UL_BITRATE\"><value>"
							+ ulBitrate + " kbps</value></Data>")
							: "")
					+ (pointType.equals("snr") && !snr.equals("-") ? ("<Data name=\"SNR\"><value>"
							+ snr + "</value></Data>")
							: "")
					+ (pointType.equals("cqi") && !cqi.equals("-") ? ("<Data name=\"CQI\"><value>"
							+ cqi + "</value></Data>")
							: "")
					+ (pointType.equals("rssi") && !lteRssi.equals("-") ? ("<Data name=\"LTE RSSI\"><value>"
							+ lteRssi + "</value></Data>")
							: "")
                                        + (pointType.equals("phonestate") ? ("<Data name=\""
                                                        + "PHONE STATE\"><value>" + phoneState + "</value></Data>")
                                                        : "")
					+ (pointType.equals("speed")? ("<Data name=\""
							+ "SPEED" + "\"><value>" + speed + "</value></Data>")
							: "")
					+ (pointType.contains("nlev") || pointType.contains("ncell") ? this
							.buildNeighborData(MainActivity.wifiScanner.scanTable) : "")

                                        + "<Data name=\"TIME\"><value>" + time + "</value></Data>" 
                                        + "</ExtendedData>";

		} catch (Exception ex) {

		}

		return strinfo;

	}

	public String buildWifiDetailData(String extdata1, String extdata2, String level,
			String frequency, String channel, String security, String psk, String quality,
			String time) {
		String strinfo = "";
		String extname = extdata2.replace("<", "").replace(">", "")
				.replace("&", "");
		try {
			strinfo = "<ExtendedData>" + "<Data name=\"SSID\"><value>"
					+ extname + "</value></Data>" + "<Data name=\"BSSID\"><value>"
					+ extdata1 + "</value></Data>"
					+ "<Data name=\"FREQUENCY\"><value>" + frequency
					+ " MHz</value></Data>" + "<Data name=\"CHANNEL\"><value>"
					+ channel + "</value></Data>"
					+ "<Data name=\"SECURITY\"><value>" + security
					+ "</value></Data>" + "<Data name=\"PSK\"><value>"
					+ psk + "</value></Data>"
					+ "<Data name=\"RSSI\"><value>" + level
					+ " dBm</value></Data>" + "<Data name=\"Speed\"><value>"
					+ quality + "</value></Data>" + "<Data name=\"TIME\"><value>"
					+ time + "</value></Data>" + "</ExtendedData>";

		} catch (Exception ex) {

		}

		return strinfo;

	}

	/**
	 * Closes the Folder and kml elements opened by kmlHeader, so it must come after it.
	 */
	public String kmlFooter() {
		return "</Folder>" + "</kml>";
	}

	/**
	 * Declares Windows-1251, so the writer of the file must encode the bytes with that charset for
	 * the XML to parse as declared.
	 */
	public String kmlHeader() {
		return "<?xml version=\"1.0\" encoding=\"Windows-1251\"?>" + "<kml "
				+ "xmlns=\"http://earth.google.com/kml/2.1\">" + "<Folder>";
	}

	/**
	 * Icon placemark for a survey point. Its ExtendedData depends on the cell-mode setting and on
	 * the per-point fields.
	 */
	public String buildCellPlacemark(String pointType,double lon, double lat,
			String caption, String iconPath, String color, double scale,
			int altitude) {
		try {
			String caption0 = caption.replace("<", "").replace(">", "")
					.replace("&", "");

			String extendedData = "";

			// MainActivity.logSettings.cellMode selects the helper: when it is false, the Wi-Fi
			// field set is written; when it is true, the single pointType measurement. If
			// logSettings is null, the exception leads to "".
			extendedData = (!MainActivity.logSettings.cellMode) ? ((buildWifiExtendedData(
					operatorName, frequency, ssid, cellId, bssid, lac, level,
					quality, technology, techMode, time, "", dlKbps,
					ulKbps, speed, snr, cqi, lteRssi, pcIndex, linkSpeed,
					dlBitrate, phoneState, layer, channel)))
					: ((buildCellExtendedData(pointType,operatorName,frequency,
							ssid,cellId,bssid,lac,level,quality,technology,techMode,
							time,"", dlKbps,ulKbps,speed,
							snr,cqi,lteRssi,pcIndex,linkSpeed,dlBitrate,
							phoneState,layer)));

			// A label scale of 0.0 hides the name text on the map while keeping the icon.
			// Coordinates are written as lon,lat,altitude.
			return "<Placemark><name>" + caption0 + "</name>" + extendedData
					+ "<Style><LabelStyle><scale>0.0</scale> </LabelStyle>"
					+ "<IconStyle><color>" + color + "</color><scale>"
					+ String.valueOf(scale) + "</scale><Icon><href>" + iconPath
					+ "</href></Icon></IconStyle>"
					+ "</Style><Point><coordinates>" + String.valueOf(lon)
					+ "," + String.valueOf(lat) + ","
					+ String.valueOf(altitude) + "</coordinates>"
					+ "</Point></Placemark>";
		} catch (Exception ex) {
			// Any failure drops the whole placemark by returning an empty string, which leaves the
			// surrounding KML well formed.
			return "";
		}
	}

	/**
	 * Wi-Fi icon placemark whose ExtendedData comes entirely from the instance fields. They must
	 * be set before the call.
	 */
	public String buildWifiPlacemark(double lon,double lat, String caption,
			String iconPath, String color, double scale, String extdata) {
		try {
			String caption0 = caption.replace("<", "").replace(">", "")
					.replace("&", "");

			// Unlike buildCellPlacemark, the coordinates carry only lon,lat, so the point uses the
			// default altitude.
			return "<Placemark><name>"
					+ caption0
					+ "</name>"
					+ (buildWifiExtendedData(operatorName, frequency, ssid, cellId,
							bssid, lac, level, quality, technology, techMode,
							time, extdata, dlKbps, ulKbps, speed, snr, cqi,
							lteRssi, pcIndex, linkSpeed, dlBitrate, phoneState, layer, channel))
					+ "<Style><LabelStyle><scale>0.0</scale> </LabelStyle>"
					+ "<IconStyle><color>" + color + "</color><scale>"
					+ String.valueOf(scale) + "</scale><Icon><href>" + iconPath
					+ "</href></Icon></IconStyle>"
					+ "</Style><Point><coordinates>" + String.valueOf(lon)
					+ "," + String.valueOf(lat) + "</coordinates>"
					+ "</Point></Placemark>";
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Link placemark. The rates, speed and accuracy come from the parameters, and the remaining
	 * values come from the instance fields, through buildWifiLinkData.
	 */
	public String buildLinkPlacemark(String extdata1, double lon, double lat,
			String caption, String iconPath, String color, double scale,
			String dlRate, String ulRate, String speedKmh, String accuracy) {

		try {

			return "<Placemark><name>"
					+ caption.replace("<", "").replace(">", "").replace("&", "")
					+ "</name>"
					+ buildWifiLinkData(extdata1, bssid, cellId, level, quality,
							technology, dlRate, ulRate, speedKmh,
							accuracy) + "<Style>"
					+ "<LabelStyle><scale>0.0</scale> </LabelStyle>"
					+ "<IconStyle><color>" + color + "</color><scale>"
					+ String.valueOf(scale) + "</scale><Icon><href>" + iconPath
					+ "</href></Icon></IconStyle>"
					+ "</Style><Point><coordinates>" + String.valueOf(lon)
					+ "," + String.valueOf(lat) + "</coordinates>"
					+ "</Point></Placemark>";
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Detail placemark filled only from the wifi* parameters, so it does not depend on the
	 * instance fields.
	 */
	public String buildDetailPlacemark(String extdata1,double lon, double lat,
			String caption, String iconPath, String color, double scale,
			int altitude, String wifiBssid, String wifiSsid, String wifiRssi,
			String wifiFrequency, String wifiChannel, String wifiSecurity,
			String wifiPsk, String wifiSpeed, String wifiTime) {

		try {
			return "<Placemark><name>"
					+ caption.replace("<", "").replace(">", "").replace("&", "")
					+ "</name>"
					+ buildWifiDetailData(wifiBssid, wifiSsid, wifiRssi,
							wifiFrequency, wifiChannel, wifiSecurity, wifiPsk,
							wifiSpeed, wifiTime)
					+ "<Style>"
					+ "<LabelStyle><scale>0.0</scale> </LabelStyle>"
					+ "<IconStyle><color>" + color + "</color><scale>"
					+ String.valueOf(scale) + "</scale><Icon><href>" + iconPath
					+ "</href></Icon></IconStyle>"
					+ "</Style><Point><coordinates>" + String.valueOf(lon)
					+ "," + String.valueOf(lat) + ","
					+ String.valueOf(altitude) + "</coordinates>"
					+ "</Point></Placemark>";
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Parses the quality as a number and buckets it. Text that cannot be parsed, a null value or
	 * NaN match no bucket and stay white.
	 */
	public String signalQualityColor(String quality) {
		String color = "FFFFFFFF";

		try {
			double d = Double.parseDouble(quality);

			// Exactly 15 falls in the second band: 15 > 15 is false and 15 ≤ 15 is true, giving
			// "FFFF0000".
			if (d > 15) {
				color = "FF00FF00";
			} else if (d >= 10 && d <= 15) {
				color = "FFFF0000";
			} else if (d >= 5 && d < 10) {
				color = "FF00FFFF";
			} else if (d < 5) {
				color = "FF0000FF";
			}
		} catch (Exception ex) {

		}

		return color;
	}

	// Derives a colour from the digits of the cell identifiers.
	public String cellColor(String sim, String mnc, String mcc) {
		long idNumber = -1;
		String code = "000000";

		try {
			// An MNC ending in '-' marks an unknown network and gives black. An empty MNC makes
			// the substring below throw, which also gives black.
			if (mnc.endsWith("-")) {
				code = "000000";
			} else {
				// The last MNC digit plus one, so "01" gives 2.
				int netcode = Integer.valueOf(
						mnc.substring(mnc.length() - 1, mnc.length()))
						.intValue() + 1;
				// With mnc "01", mcc "250" and sim "123", the digits form 201250123, which is hex
				// "bfed54b". Padded and cut, that gives "bfed54", so the result is "FFbfed54" with
				// lowercase hex.
				idNumber = Long.valueOf(String.valueOf(netcode) + mnc + mcc + sim)
						.longValue();
				// Appending zeros pads short hex on the right before it is cut to six digits, so
				// idNumber 255 becomes "ff0000". Non-digits, or a number too large for a long, throw and
				// fall back to black.
				code = Long.toHexString(idNumber) + "000000";
				code = code.substring(0, 6);
			}
		} catch (Exception ex) {
			code = "000000";
		}

		code = "FF" + code;

		return code;
	}

	/**
	 * Buckets a count into colours from black at 0 up to the top band at 50000 and above. For
	 * example, 2000 gives "FF008800".
	 */
	public String dataVolumeColor(long counter) {
		String color = "FFFFFFFF";

		try {
			if (counter >= 50000) {
				color = "FF0000FF";
			} else if (counter >= 10000 && counter < 50000) {
				color = "FF14B4FF";
			} else if (counter >= 5000 && counter < 10000) {
				color = "FF14F0FF";
			} else if (counter >= 1000 && counter < 5000) {
				color = "FF008800";
			} else if (counter >= 384 && counter < 1000) {
				color = "FF00FF00";
			} else if (counter >= 128 && counter < 384) {
				color = "FFF0C814";
			} else if (counter > 0 && counter < 128) {
				// Every value from 1 to 127 falls here. Negative counts match no branch and stay
				// white.
				color = "FFFF0000";
			} else if (counter == 0) {
				color = "FF000000";
			}
		} catch (Exception ex) {

		}

		return color;
	}

	/**
	 * Returns the same shaded-dot icon URL for every input, including null.
	 */
	public String networkIconUrl(String qualityC) {
		String url = "http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png";
		try {
			if (qualityC.equals("2G")) {
			} else if (qualityC.equals("3G")) {
			} else if (qualityC.equals("4G")) {
			} else if (qualityC.equals("--")) {
			}
		} catch (Exception ex) {

		}
		return url;
	}

	/**
	 * Icon scale is the configured icon size divided by 10, plus a step for the network
	 * generation.
	 */
	public Double computeScale(String quality) {

		double scale = 0.3;

		try {
			// Falls back to 0.3 when reading the settings throws.
			scale = (MainActivity.logSettings.iconSize / 10.0);
		} catch (Exception e) {
		}
		
		try {

			// 2G adds 0.1, 3G adds 0.3 and 4G adds 0.5. For example, icon size 5 with "3G" gives
			// 0.5 + 0.3 = 0.8. Other labels and null keep the base value.
			if (quality.equals("2G")) {
				scale += (1.0 / 10.0);
			} else if (quality.equals("3G")) {
				scale += (3.0 / 10.0);
			} else if (quality.equals("4G")) {
				scale += (5.0 / 10.0);
			} else if (quality.equals("--")) {
				scale += (0.0 / 10.0);

			}

		} catch (Exception e) {
		}

		return scale;
	}

	/**
	 * RSSI bands 10 dBm wide, from -60 and above down to below -120. For example, -75 gives
	 * "FF00FFFF".
	 */
	public String rssiColor(String rssi) {
		String color = "FFFFFFFF";
		try {

			double d = Double.parseDouble(rssi);

			if (d >= -60) {
				color = "FF0000FF";
			} else if (d >= -70 && d < -60) {
				color = "FF1478FF";
			} else if (d >= -80 && d < -70) {
				color = "FF00FFFF";
			} else if (d >= -90 && d < -80) {
				color = "FF00FF00";
			} else if (d >= -100 && d < -90) {
				color = "FFF07800";
			} else if (d >= -110 && d < -100) {
				color = "FF780A14";
			} else if (d >= -120 && d < -110) {
				// Exactly -120 lands here, because -120 < -110. The black branch below applies
				// only to values strictly below -120.
				color = "FF646464";
			} else if (d <= -120) {
				color = "FF000000";
			}
		} catch (Exception ex) {

		}

		return color;
	}

	/**
	 * Each generation has a base colour, shaded by a level from 1 to 4. The base colours match
	 * those of networkTypeColor.
	 */
	public String networkLevelColor(String qualityC, int level) {
		String icon = "FFFFFFFF";
		try {
			if (qualityC.equals("2G")) {
				icon = "FFFF0000";
				// A level outside 1 to 4 keeps the generation's base colour set just above.
				switch (level) {
				case 1:
					icon = "FFFF0000";
					break;
				case 2:
					icon = "FFFF8000";
					break;
				case 3:
					icon = "FFFFFF00";
					break;
				case 4:
					icon = "FFFF007F";
					break;
				}

			} else if (qualityC.equals("3G")) {
				icon = "FF0000FF";
				switch (level) {
				case 1:
					icon = "FF0000FF";
					break;
				case 2:
					icon = "FF0080FF";
					break;
				case 3:
					icon = "FF00FFFF";
					break;
				case 4:
					icon = "FF7F00FF";
					break;
				}

			} else if (qualityC.equals("4G")) {
				icon = "FF00FF00";
				switch (level) {
				case 1:
					icon = "FF00FF00";
					break;
				case 2:
					icon = "FF009900";
					break;
				case 3:
					icon = "FF00FF80";
					break;
				case 4:
					icon = "FF66FFB2";
					break;
				}

			} else {

			}
		} catch (Exception ex) {
			// Only a null label reaches here, and it gives black, while an unknown label stays
			// white.
			icon = "FF000000";
		}

		return icon;
	}

	/**
	 * Maps the labels V, D and VD to fixed colours.
	 */
	public String voiceDataColor(String noiseLevel) {
		String color = "FFFFFFFF";

		try {
			// "I", unknown labels and null all keep the white default.
			if (noiseLevel.equals("I")) {
			} else if (noiseLevel.equals("V")) {
				color = "FF00FF00";
			} else if (noiseLevel.equals("D")) {
				color = "FFFF0000";
			} else if (noiseLevel.equals("VD")) {
				color = "FF0000FF";
			}

		} catch (Exception ex) {

		}

		return color;
	}

	/**
	 * Parses the value and buckets it, with higher values in the first bands. For example, -8
	 * gives "FF14F0FF", and unparseable text stays white.
	 */
	public String snrColor(String noiseLevel) {
		String color = "FFFFFFFF";

		try {
			double n = Double.parseDouble(noiseLevel);

			if (n >= 5) {
				color = "FFFF0000";
			} else if (n >= 2 && n < 5) {
				color = "FFF07800";
			} else if (n >= -1 && n < 2) {
				color = "FFF0FF14";
			} else if (n >= -7 && n < -1) {
				color = "FF00FF00";
			} else if (n >= -10 && n < -7) {
				color = "FF14F0FF";
			} else if (n >= -14 && n < -10) {
				color = "FF1478FF";
			} else if (n >= -20 && n < -14) {
				color = "FF0000FF";
			} else if (n < -20) {
				color = "FF000000";
			}
		} catch (Exception ex) {

		}

		return color;
	}

	// The configured colours are RRGGBB; KML expects them in BBGGRR order.
	public String levelThresholdColor(int levelDbm) {
		String colorCode = "FFFFFF";

		try {
			// Checks run top down, so the thresholds are expected to decrease from level1 to
			// level7. With level1 at -70 and level2 at -80, a reading of -75 uses level2Color. A
			// level2Color of "112233" becomes "332211", so the result is "FF332211".
			if (levelDbm >= MainActivity.level1Threshold) {
				colorCode = MainActivity.level1Color.substring(4, 6)
						+ MainActivity.level1Color.substring(2, 4)
						+ MainActivity.level1Color.substring(0, 2);
			} else if (levelDbm >= MainActivity.level2Threshold && levelDbm < MainActivity.level1Threshold) {
				colorCode = MainActivity.level2Color.substring(4, 6)
						+ MainActivity.level2Color.substring(2, 4)
						+ MainActivity.level2Color.substring(0, 2);
			} else if (levelDbm >= MainActivity.level3Threshold && levelDbm < MainActivity.level2Threshold) {
				colorCode = MainActivity.level3Color.substring(4, 6)
						+ MainActivity.level3Color.substring(2, 4)
						+ MainActivity.level3Color.substring(0, 2);
			} else if (levelDbm >= MainActivity.level4Threshold && levelDbm < MainActivity.level3Threshold) {
				colorCode = MainActivity.level4Color.substring(4, 6)
						+ MainActivity.level4Color.substring(2, 4)
						+ MainActivity.level4Color.substring(0, 2);
			} else if (levelDbm >= MainActivity.level5Threshold && levelDbm < MainActivity.level4Threshold) {
				colorCode = MainActivity.level5Color.substring(4, 6)
						+ MainActivity.level5Color.substring(2, 4)
						+ MainActivity.level5Color.substring(0, 2);
			} else if (levelDbm >= MainActivity.level6Threshold && levelDbm < MainActivity.level5Threshold) {
				colorCode = MainActivity.level6Color.substring(4, 6)
						+ MainActivity.level6Color.substring(2, 4)
						+ MainActivity.level6Color.substring(0, 2);
			} else if (levelDbm >= MainActivity.level7Threshold && levelDbm < MainActivity.level6Threshold) {
				colorCode = MainActivity.level7Color.substring(4, 6)
						+ MainActivity.level7Color.substring(2, 4)
						+ MainActivity.level7Color.substring(0, 2);
			} else if (levelDbm >= MainActivity.level7Threshold) {
			} else {
				// Readings below level7Threshold use the eighth colour.
				colorCode = MainActivity.level8Color.substring(4, 6)
						+ MainActivity.level8Color.substring(2, 4)
						+ MainActivity.level8Color.substring(0, 2);
			}
		} catch (Exception ex) {
			// A configured colour shorter than six characters, or a null one, gives white.
			colorCode = "FFFFFF";
		}

		return "FF" + colorCode;
	}

	/**
	 * Buckets the value in steps of 5, from 20 and above down to below -10. NaN matches no branch
	 * and stays white.
	 */
	public String ratioColor(double speedA) {
		String color = "FFFFFFFF";

		try {
			if (speedA >= 20) {
				color = "FFFF0000";
			} else if (speedA >= 15 && speedA < 20) {
				color = "FFF07800";
			} else if (speedA >= 10 && speedA < 15) {
				color = "FFF0FF14";
			} else if (speedA >= 5 && speedA < 10) {
				color = "FF00FF00";
			} else if (speedA >= 0 && speedA < 5) {
				color = "FF14F0FF";
			} else if (speedA >= -5 && speedA < 0) {
				color = "FF1478FF";
			} else if (speedA >= -10 && speedA < -5) {
				color = "FF0000FF";
			} else if (speedA < -10) {
				color = "FF000000";
			}
		} catch (Exception ex) {

		}

		return color;
	}

	/**
	 * Uses the same bands as ratioColor, but takes text.
	 */
	public String cqiColor(String speedA) 
	{
		// Stays black when the text cannot be parsed or is null. Only NaN reaches the white else
		// branch.
		String color = "FF000000";
		try
		{
		double d = Double.parseDouble(speedA);
		if (d >= 20) 
		{
			color = "FFFF0000";
		} 
		else if (d >= 15 && d < 20) 
		{
			color = "FFF07800";
		} 
		else if (d >= 10 && d < 15) 
		{
			color = "FFF0FF14";
		} 
		else if (d >= 5 && d < 10)
		{
			color = "FF00FF00";
		} 
		else if (d >= 0 && d < 5) 
		{
			color = "FF14F0FF";
		}
		else if (d >= -5 && d < 0) 
		{
			color = "FF1478FF";
		}
		else if (d >= -10 && d < -5) 
		{
			color = "FF0000FF";
		}
		else if (d < -10) 
		{
			color = "FF000000";
		} 
		else 
		{
			color = "FFFFFFFF";
		}
		}
		catch(Exception ex)
		{
			
		}


		return color;
	}

	/**
	 * Buckets the value from 120 and above down to 0. For example, 60 gives "FF00FF00".
	 */
	public String speedColor(double speedA) {
		try {
			String color = "FF000000";

			if (speedA >= 120) {
				color = "FF0000FF";
			} else if (speedA >= 90 && speedA < 120) {
				color = "FF1478FF";
			} else if (speedA >= 70 && speedA < 90) {
				color = "FF00FFFF";
			} else if (speedA >= 50 && speedA < 70) {
				color = "FF00FF00";
			} else if (speedA >= 20 && speedA < 50) {
				color = "FFF07800";
			} else if (speedA >= 10 && speedA < 20) {
				color = "FF780A14";
			} else if (speedA > 0 && speedA < 10) {
				color = "FF646464";
			} else if (speedA == 0) {
				color = "FF000000";
			} else {
				// Negative values and NaN give white, while exactly 0 gives black.
				color = "FFFFFFFF";
			}

			return color;
		} catch (Exception ex) {
			return "FF000000";
		}
	}

	/**
	 * Maps the labels 2G, 3G and 4G to their generation colours. "--", unknown labels and null
	 * stay white.
	 */
	public String networkTypeColor(String networkType) {
		String color = "FFFFFFFF";
		try {
			if (networkType.equals("2G")) {
				color = "FFFF0000";
			} else if (networkType.equals("3G")) {
				color = "FF0000FF";
			} else if (networkType.equals("4G")) {
				color = "FF00FF00";
			} else if (networkType.equals("--")) {
				color = "FFFFFFFF";
			}
		} catch (Exception ex) {

		}

		return color;
	}

}
