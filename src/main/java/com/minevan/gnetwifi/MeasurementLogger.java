/*
 * Holds one measurement sample (position, signal values, identity strings, a scan table and an
 * event list) and writes it to the logs and KML layers that the static flags in MainActivity
 * enable. The constructor copies its arguments into fields and may add a map marker through
 * createMarkerBitmap, which colours the dot by MainActivity.levelMode. writeMeasurements writes a
 * tab-separated row through LogWriter.mainWriter, then fills a KmlPlacemarkBuilder and sends one
 * placemark to each enabled LogWriter writer, handing events to writeEventRecords and scan rows to
 * appendKmlPlacemark. Every write is followed by its own flush, and
 * MainActivity.logSettings.pendingMark is shared with the rest of the app and cleared at the end
 * of a normal pass.
 */
package com.minevan.gnetwifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each instance describes one sample. plmn, locationArea, networkOperator and speedKmh are never
 * assigned in the constructor, so they keep their initial values here unless code elsewhere sets
 * them on the instance.
 */
public class MeasurementLogger {

    public String colorMetric = "level";
    /**
     * The marker colours are hex digits without a leading '#'. createMarkerBitmap adds the '#' and
     * calls Color.parseColor, so a value that is not six or eight hex digits makes parseColor
     * throw, and the method then returns null instead of a marker.
     */
    public String levelColor = "FFFFFF";
    public String qualColor = "FFFFFF";
    public String cellIdColor = "FFFFFF";
    public String dlColor = "FFFFFF";
    public String ulColor = "FFFFFF";
    public String speedColor = "FFFFFF";
    public String snrColor = "FFFFFF";
    /**
     * The marker bitmap is this many pixels wide and high. A size of 0 or less makes
     * Bitmap.createBitmap throw, which again yields a null marker.
     */
    public int iconSize = 6;
    /**
     * -200 is only the value before the constructor runs; the constructor always overwrites it
     * with rssiDbm.
     */
    public int signalDbm = -200;
    /**
     * Read as the quality label and passed to signalQualityColor in writeMeasurements, and written
     * into every event row.
     */
    public String networkOperator = "-";
    public String plmn = "";
    public String locationArea = "";
    public String technology = "";
    /**
     * The constructor stores the decimal text of the raw dlBytes0 count here, so dlRate and
     * dlBytes always describe the same number.
     */
    public String dlRate = "0";
    public String ulRate = "0";
    /**
     * Whole km/h obtained by truncating speedMps * 3.6 in the constructor.
     */
    public String speedKmhText = "0";
    public String radioTech = "";
    /**
     * Written into each event row and copied into the snr field of the event builder.
     */
    public double speedKmh = 0.0;
    /**
     * Used only to decide whether the sample gets a map marker; the text rows and placemarks use
     * timeStamp instead.
     */
    public int timestamp = 0;
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * A tab-separated neighbour list with three fields per neighbour; writeMeasurements pads it to
     * 18 fields so that six neighbours can be read by fixed index.
     */
    public String measurementLine = "";
    /**
     * Receives the constructor's extraInfo0 argument. The gpsOnly and networkOnly filter in
     * writeMeasurements tests only whether this string is empty.
     */
    public String cellLabel = "";
    String extraInfo = "";
    String neighbourInfo = "";
    String callState = "";
    String marketName = "";
    String providerName = "";
    String serviceState = "";
    String phoneState = "";
    String extraState = "";
    /**
     * Raw counts that choose the colour of the dl and ul layers through dataVolumeColor, while
     * dlRate and ulRate supply the labels.
     */
    long dlBytes = 0L;
    long ulBytes = 0L;
    /**
     * Rows of scan results, read by column index in writeMeasurements. The constructor replaces
     * the initial array with the caller's array.
     */
    String[][] neighbourCells;
    /**
     * A private copy made in the constructor, holding only the String elements of the caller's
     * list.
     */
    ArrayList eventList;
    String routeKml;
    String kmlLayer;
    String kmlPlacemark;
    /**
     * Classifies the CR, HV and HD events in writeEventRecords by whether it is empty and where it
     * contains "--".
     */
    String eventType;
    int frequencyMhz;
    /**
     * Read only in cluster mode, where an empty value means that no file mark is written.
     */
    String eventMarker;
    String channel;
    String linkSpeedText;
    String ssid;
    String bssid;
    String timeStamp;
    /**
     * Stays null when the sample is skipped by the stride check or when createMarkerBitmap fails.
     */
    public Marker markerIcon;

    /**
     * Draws a filled circle on an iconSize square ARGB bitmap and adds it to the map as a centred,
     * fixed marker. Any exception along the way, such as a bad colour string or an unset map
     * controller, returns null, so callers must allow for a null marker.
     */
    public Marker createMarkerBitmap() {
        try {
            LatLng latLng = new LatLng(this.latitude, this.longitude);
            Bitmap icon = Bitmap.createBitmap(this.iconSize, this.iconSize, Bitmap.Config.ARGB_8888);
            String color = "#FFFFFF";
            // The colour is chosen by the static MainActivity.levelMode at call time, not by the
            // colorMetric field. A mode that matches none of the seven names leaves the dot white.
            if (MainActivity.levelMode.equals("level")) {
                color = "#" + this.levelColor;
            } else if (MainActivity.levelMode.equals("qual")) {
                color = "#" + this.qualColor;
            } else if (MainActivity.levelMode.equals("cellid")) {
                color = "#" + this.cellIdColor;
            } else if (MainActivity.levelMode.equals("dlbitrate")) {
                color = "#" + this.dlColor;
            } else if (MainActivity.levelMode.equals("ulbitrate")) {
                color = "#" + this.ulColor;
            } else if (MainActivity.levelMode.equals("speed")) {
                color = "#" + this.speedColor;
            } else if (MainActivity.levelMode.equals("snr")) {
                color = "#" + this.snrColor;
            }

            // The Canvas draws straight into the icon bitmap, so the circle ends up in the pixels
            // handed to BitmapDescriptorFactory below.
            Canvas canvas_c = new Canvas(icon);
            Paint backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            canvas_c.drawARGB(0, 0, 0, 0);
            backgroundPaint.setColor(Color.parseColor(color));
            // Centre and radius use integer halves. Size 6 gives centre (3,3) and radius 3; size 7
            // also gives radius 3, leaving a thin unpainted edge. Pixels outside the circle are
            // not painted, so the marker appears as a round dot.
            canvas_c.drawCircle((icon.getWidth() / 2), (icon.getHeight() / 2), (icon.getWidth() / 2), backgroundPaint);
            backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Anchor (0.5, 0.5) puts the centre of the dot on the sample position instead of the
            // bitmap's default anchor point.
            return MainActivity.mapController.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(icon)).position(latLng).anchor(0.5F, 0.5F).draggable(false));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes one sample to every enabled output in a fixed order: the main row, the per-metric
     * layers, the file mark, the events, the speed, layer and psc layers, the scan files and
     * finally the six neighbour layer pairs. Leaving the labelled block with break still clears
     * pendingMark at the end, but each return path leaves pendingMark as it was.
     */
    public void writeMeasurements() {
        // A break out of this label skips all later output and goes straight to the pendingMark
        // reset after the block.
        writing:
        {
            String outLine2;
            KmlPlacemarkBuilder kmlPlacemarkBuilder1;
            try {
                // A new builder is made for each call. Its string fields are filled below and then
                // read back as labels and colour inputs by every layer.
                kmlPlacemarkBuilder1 = new KmlPlacemarkBuilder();
                // When no floorplan is loaded, logging is off or logging is paused, nothing is
                // written and pendingMark is not cleared.
                if (!MainActivity.floorplanLoaded || !MainActivity.logging || MainActivity.logPausedFlag) {
                    return;
                }

                // Skip points excluded by the gpsOnly / networkOnly filter
                if (MainActivity.logSettings.gpsOnly || MainActivity.logSettings.networkOnly) {
                    // Any non-empty cellLabel counts as a GPS point here, whatever the text holds.
                    boolean isGpsPoint = !cellLabel.equals("");
                    // A point leaves here when it matches no flag that is set: gpsOnly matches a
                    // non-empty cellLabel and networkOnly matches an empty one. With both flags
                    // set, every point matches one, so nothing leaves here.
                    if ((!MainActivity.logSettings.gpsOnly || !isGpsPoint) && (!MainActivity.logSettings.networkOnly || isGpsPoint)) {
                        break writing;
                    }
                }
            } catch (Exception e) {
                // If reading the flags throws, for example because logSettings is null, the method
                // returns with nothing written.
                return;
            }

            // Pad the line with tabs so that the neighbour fields can be indexed below
            try {
                // Example: a line with 5 fields gets 13 tabs. A line with one field, including an
                // empty line, gets 18. With more than 18 fields charsToAdd goes negative,
                // substring throws and no padding is added. The source string has 24 tabs, so 18
                // always fits.
                int arrLen = measurementLine.split("\t").length;
                int charsToAdd = arrLen != 1 ? 18 - measurementLine.split("\t").length : 18;
                outLine2 = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t".substring(0, charsToAdd);
            } catch (Exception e) {
                outLine2 = "";
            }
            try {
                // time is set again from the same field once the main row has been written.
                kmlPlacemarkBuilder1.time = this.timeStamp;
            } catch (Exception e4) {
            }
            // These builder fields are set to empty strings before any layer is built. Each
            // assignment has its own catch, so one failure cannot stop the rest.
            try {
                kmlPlacemarkBuilder1.ulBitrate = "";
            } catch (Exception e5) {
            }
            try {
                kmlPlacemarkBuilder1.security = "";
            } catch (Exception e6) {
            }
            try {
                kmlPlacemarkBuilder1.psk = "";
            } catch (Exception e7) {
            }
            try {
                kmlPlacemarkBuilder1.heightMeters = "";
            } catch (Exception e8) {
            }
            try {
                kmlPlacemarkBuilder1.accuracyMeters = "";
            } catch (Exception e9) {
            }
            try {
                kmlPlacemarkBuilder1.distanceKm = "";
            } catch (Exception e10) {
            }
            try {
                kmlPlacemarkBuilder1.altitude = "";
            } catch (Exception e11) {
            }
            try {
                // This is the tab-separated main log row: time, lon, lat, 0, SSID, BSSID,
                // frequency, channel, dBm, 0, 0, -1, N, ending in CRLF. It is written and flushed
                // before the coordinate check, so samples without a position still get a row.
                String line = this.timeStamp + "\t" + String.valueOf(this.longitude) + "\t" + String.valueOf(this.latitude) + "\t" + 0 + "\t" + this.ssid + "\t" + this.bssid + "\t" + String.valueOf(this.frequencyMhz) + "\t" + this.channel + "\t" + String.valueOf(this.signalDbm) + "\t" + 0 + "\t" + 0 + "\t" + -1 + "\t" + "N" + "\r\n";
                LogWriter.mainWriter.write(line);
                LogWriter.mainWriter.flush();
                // A longitude of exactly -99.0 ends the block after the main row: no placemark,
                // event, scan or neighbour output is written, but pendingMark is still cleared.
                if (this.longitude == -99.0 || String.valueOf(this.longitude).equals("--") || String.valueOf(this.latitude).equals("--")) {
                    break writing;
                }
                // Sample fields are copied into builder fields under other names, for example
                // quality from networkOperator, snr from frequencyMhz and dlKbps from dlRate. The
                // layers below read them back by the builder names, so changing one mapping
                // changes the label or colour of every layer that uses it.
                kmlPlacemarkBuilder1.cellId = this.ssid;
                // bssid is set to empty here, so the rnc layer below writes a label made of an
                // empty field, a space and the technology.
                kmlPlacemarkBuilder1.bssid = "";
                kmlPlacemarkBuilder1.lac = this.bssid;
                kmlPlacemarkBuilder1.level = String.valueOf(this.signalDbm);
                kmlPlacemarkBuilder1.quality = String.valueOf(this.networkOperator);
                kmlPlacemarkBuilder1.technology = this.technology;
                kmlPlacemarkBuilder1.techMode = this.extraInfo;
                kmlPlacemarkBuilder1.time = this.timeStamp;
                kmlPlacemarkBuilder1.dlKbps = this.dlRate;
                kmlPlacemarkBuilder1.ulKbps = this.ulRate;
                // speed and linkSpeed are the text "0" and dlBitrate is "-1" for every sample
                // written by this method.
                kmlPlacemarkBuilder1.speed = String.valueOf(0);
                kmlPlacemarkBuilder1.snr = String.valueOf(this.frequencyMhz);
                kmlPlacemarkBuilder1.cqi = this.neighbourInfo;
                kmlPlacemarkBuilder1.lteRssi = this.callState;
                kmlPlacemarkBuilder1.operatorName = this.marketName;
                kmlPlacemarkBuilder1.frequency = this.providerName;
                kmlPlacemarkBuilder1.channel = String.valueOf(this.channel);
                kmlPlacemarkBuilder1.ssid = this.cellLabel;
                kmlPlacemarkBuilder1.pcIndex = this.serviceState;
                kmlPlacemarkBuilder1.linkSpeed = String.valueOf(0);
                kmlPlacemarkBuilder1.dlBitrate = String.valueOf(-1);
                kmlPlacemarkBuilder1.phoneState = this.phoneState;
                kmlPlacemarkBuilder1.layer = this.extraState;
                // Each enabled layer gets one placemark that is written and flushed before the
                // next flag is checked. The first argument names the layer. For this one the label
                // is dBm and ssid, e.g. "-67 HomeNet", and the colour comes from the integer
                // signalDbm.
                if (MainActivity.logSettings.logRssi) {
                    LogWriter.rssiWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("level", this.longitude, this.latitude, kmlPlacemarkBuilder1.level + " " + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.levelThresholdColor(this.signalDbm), kmlPlacemarkBuilder1.computeScale(kmlPlacemarkBuilder1.technology), 0));
                    LogWriter.rssiWriter.flush();
                }
                if (MainActivity.logSettings.logLinkSpeed) {
                    // The label and colour both come from networkOperator text; the constructor
                    // never assigns it, so it stays "-" unless set from outside.
                    LogWriter.linkSpeedWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("qual", this.longitude, this.latitude, kmlPlacemarkBuilder1.quality + " " + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.signalQualityColor(this.networkOperator), kmlPlacemarkBuilder1.computeScale(kmlPlacemarkBuilder1.technology), 0));
                    LogWriter.linkSpeedWriter.flush();
                }
                if (MainActivity.logSettings.logCellId) {
                    // The colour is derived from lac, which holds the sample's bssid, so all
                    // points of one bssid share a colour. Like most of the layers below, this one
                    // uses a fixed scale of 0.5 instead of computeScale.
                    LogWriter.ssidWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("cellid", this.longitude, this.latitude, kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), KmlPlacemarkBuilder.bssidToHexKey(kmlPlacemarkBuilder1.lac), 0.5d, 0));
                    LogWriter.ssidWriter.flush();
                }
                if (MainActivity.logSettings.logDlBitrate) {
                    // The label is the dlKbps text and the colour comes from the raw dlBytes
                    // count; both hold the same number, e.g. 2048 gives the label "2048 HomeNet".
                    LogWriter.dlBitrateWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("dl", this.longitude, this.latitude, kmlPlacemarkBuilder1.dlKbps + " " + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.dataVolumeColor(this.dlBytes), kmlPlacemarkBuilder1.computeScale(kmlPlacemarkBuilder1.technology), 0));
                    LogWriter.dlBitrateWriter.flush();
                }
                if (MainActivity.logSettings.logUlBitrate) {
                    LogWriter.ulBitrateWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("ul", this.longitude, this.latitude, kmlPlacemarkBuilder1.ulKbps + " " + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.dataVolumeColor(this.ulBytes), kmlPlacemarkBuilder1.computeScale(kmlPlacemarkBuilder1.technology), 0));
                    LogWriter.ulBitrateWriter.flush();
                }
                if (MainActivity.logSettings.logBssid) {
                    // cellColor receives the same lac value in all three positions, so the colour
                    // depends only on the bssid.
                    LogWriter.bssidWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("lac", this.longitude, this.latitude, kmlPlacemarkBuilder1.lac + " " + kmlPlacemarkBuilder1.technology, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.cellColor(kmlPlacemarkBuilder1.lac, kmlPlacemarkBuilder1.lac, kmlPlacemarkBuilder1.lac), 0.5d, 0));
                    LogWriter.bssidWriter.flush();
                }
                if (MainActivity.logSettings.logRnc) {
                    LogWriter.rncWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("rnc", this.longitude, this.latitude, kmlPlacemarkBuilder1.bssid + " " + kmlPlacemarkBuilder1.technology, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.cellColor(kmlPlacemarkBuilder1.bssid, kmlPlacemarkBuilder1.bssid, kmlPlacemarkBuilder1.bssid), 0.5d, 0));
                    LogWriter.rncWriter.flush();
                }
                if (MainActivity.logSettings.logSnr) {
                    // The label joins snr (the frequency in MHz), technology, lac and cellId, e.g.
                    // "2412 <technology> aa:bb-HomeNet", while cqiColor receives the frequency
                    // text.
                    LogWriter.snrWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("snr", this.longitude, this.latitude, kmlPlacemarkBuilder1.snr + " " + kmlPlacemarkBuilder1.technology + " " + kmlPlacemarkBuilder1.lac + "-" + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.cqiColor(kmlPlacemarkBuilder1.snr), 0.5d, 0));
                    LogWriter.snrWriter.flush();
                }
                if (MainActivity.logSettings.logCqi) {
                    // cqi holds this.neighbourInfo, which the constructor fills from its
                    // callState0 argument, so the label and the signalQualityColor input are that
                    // text.
                    LogWriter.cqiWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("cqi", this.longitude, this.latitude, kmlPlacemarkBuilder1.cqi + " " + kmlPlacemarkBuilder1.technology + " " + kmlPlacemarkBuilder1.lac + "-" + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.signalQualityColor(kmlPlacemarkBuilder1.cqi), 0.5d, 0));
                    LogWriter.cqiWriter.flush();
                }
                if (MainActivity.logSettings.logRssiLevel) {
                    // lteRssi holds this.callState, which the constructor fills from marketName0;
                    // rssiColor receives that text.
                    LogWriter.rssiLevelWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("rssi", this.longitude, this.latitude, kmlPlacemarkBuilder1.lteRssi + " " + kmlPlacemarkBuilder1.technology + " " + kmlPlacemarkBuilder1.lac + "-" + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.rssiColor(kmlPlacemarkBuilder1.lteRssi), 0.5d, 0));
                    LogWriter.rssiLevelWriter.flush();
                }
                if (MainActivity.logSettings.logTech) {
                    LogWriter.techWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("tech", this.longitude, this.latitude, kmlPlacemarkBuilder1.technology, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.networkTypeColor(kmlPlacemarkBuilder1.technology), 0.5d, 0));
                    LogWriter.techWriter.flush();
                }
                if (MainActivity.logSettings.logTechMode) {
                    LogWriter.techModeWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("techmode", this.longitude, this.latitude, kmlPlacemarkBuilder1.techMode, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.techColor(kmlPlacemarkBuilder1.techMode), 0.5d, 0));
                    LogWriter.techModeWriter.flush();
                }
                if (MainActivity.logSettings.logPhoneState) {
                    // This layer passes phoneState instead of technology as the icon key, so its
                    // icon can differ from the other layers for the same sample.
                    LogWriter.phoneStateWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("phonestate", this.longitude, this.latitude, kmlPlacemarkBuilder1.phoneState, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.phoneState), kmlPlacemarkBuilder1.voiceDataColor(kmlPlacemarkBuilder1.phoneState), 0.5d, 0));
                    LogWriter.phoneStateWriter.flush();
                }
            } catch (Exception e100) {
                // Any failure among the layers returns at once: file marks, events, scan files and
                // neighbour layers are skipped and pendingMark is not cleared.
                return;
            }
            try {
                // In cluster mode the mark text is eventMarker and pendingMark is only the
                // description; it is not cleared here. Otherwise pendingMark is the mark itself
                // and is cleared right after it is written, so it is written at most once.
                if (MainActivity.clusterMode && MainActivity.clusterEnabled) {
                    if (MainActivity.logSettings.logFileMarks && !this.eventMarker.equals("")) {
                        LogWriter.fileMarksWriter.write(kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, this.eventMarker, "http://maps.google.com/mapfiles/kml/shapes/info-i.png", "FFFF7800", 1.0d, MainActivity.logSettings.pendingMark));
                        LogWriter.fileMarksWriter.flush();
                    }
                } else if (MainActivity.logSettings.logFileMarks && !MainActivity.logSettings.pendingMark.equals("")) {
                    LogWriter.fileMarksWriter.write(kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, MainActivity.logSettings.pendingMark, "http://maps.google.com/mapfiles/kml/shapes/info-i.png", "FFFF7800", 1.0d, MainActivity.logSettings.pendingMark));
                    LogWriter.fileMarksWriter.flush();
                    MainActivity.logSettings.pendingMark = "";
                }
            } catch (Exception event) {
            }
            try {
                // Events are placed at this sample's coordinates and carry its field values, so
                // they appear only for samples that got past the coordinate check above.
                if (this.eventList != null && this.eventList.size() > 0) {
                    writeEventRecords(this.eventList);
                }
                if (MainActivity.logSettings.logSpeed) {
                    // Both label and colour come from constants here: builder.speed is "0" and
                    // speedColor receives 0.0, whatever speedKmh holds.
                    LogWriter.speedWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("speed", this.longitude, this.latitude, kmlPlacemarkBuilder1.speed, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.speedColor(0.0d), 0.5d, 0));
                    LogWriter.speedWriter.flush();
                }
                if (MainActivity.logSettings.logLayer) {
                    // The colour depends on technology and the static MainActivity.levelScale,
                    // which is read each time a sample is written.
                    LogWriter.layerWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("layer", this.longitude, this.latitude, kmlPlacemarkBuilder1.technology + " " + kmlPlacemarkBuilder1.layer, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.networkLevelColor(kmlPlacemarkBuilder1.technology, MainActivity.levelScale), 0.5d, 0));
                    LogWriter.layerWriter.flush();
                }
                // The psc layer is written only when serviceState is non-empty; it is the only
                // layer here gated on its own value.
                if (MainActivity.logSettings.logPsc && !kmlPlacemarkBuilder1.pcIndex.equals("")) {
                    LogWriter.pscWriter.write(kmlPlacemarkBuilder1.buildCellPlacemark("psc", this.longitude, this.latitude, kmlPlacemarkBuilder1.pcIndex + " " + kmlPlacemarkBuilder1.technology + " " + kmlPlacemarkBuilder1.lac + "-" + kmlPlacemarkBuilder1.cellId, kmlPlacemarkBuilder1.networkIconUrl(kmlPlacemarkBuilder1.technology), kmlPlacemarkBuilder1.cellColor(kmlPlacemarkBuilder1.pcIndex, kmlPlacemarkBuilder1.pcIndex, kmlPlacemarkBuilder1.pcIndex), 0.5d, 0));
                    LogWriter.pscWriter.flush();
                }
            } catch (Exception event2) {
                // A failure among events, speed, layer or psc returns and skips the scan files,
                // the neighbour layers and the pendingMark reset.
                return;
            }
            // A failing entry ends the scan export
            try {
                if (MainActivity.logSettings.scanEnabled) {
                    // The loop always reads 32 rows, even though the constructor replaces the 32x9
                    // array with the caller's neighbourLines. A shorter or null array, a null
                    // column 2 or a non-numeric column 3 throws and ends the export. Column use: 0
                    // bssid, 1 freq, 2 ssid, 3 level (also passed as levelText), 6 security, 7
                    // psk, 8 channel.
                    for (int i = 0; i < 32; i++) {
                        // Rows with a null column 0 are skipped, which lets the table hold fewer
                        // than 32 entries.
                        if (this.neighbourCells[i][0] != null) {
                            // The file key is the ssid with '<', '>' and '&' removed, then '_' and
                            // the bssid. Example: ssid "A<B>&C" with bssid "aa:bb" gives
                            // "ABC_aa:bb". Column 3 "-70" becomes level -70, and the raw text is
                            // also passed on as levelText.
                            appendKmlPlacemark(this.neighbourCells[i][2].replace("<", "").replace(">", "").replace("&", "") + "_" + this.neighbourCells[i][0], Integer.valueOf(this.neighbourCells[i][3]).intValue(), this.neighbourCells[i][0], this.neighbourCells[i][2].replace("<", "").replace(">", "").replace("&", ""), this.neighbourCells[i][3], this.neighbourCells[i][1], this.neighbourCells[i][8], this.neighbourCells[i][6], this.neighbourCells[i][7], kmlPlacemarkBuilder1.speed, kmlPlacemarkBuilder1.time);
                        }
                    }
                }
            } catch (Exception event3) {
            }
            String[] finalOutArr;
            try {
                // finalOutArr is built from the padded line and read by fixed index in the
                // neighbour blocks below.
                String finalOut = measurementLine + outLine2;
                finalOutArr = finalOut.split("\t");
                // With neighbour logging off, the block ends here and pendingMark is still
                // cleared.
                if (!MainActivity.logSettings.logNeighbours) {
                    break writing;
                }
            } catch (Exception e) {
                return;
            }
            // Neighbour n uses fields 3n-3, 3n-2 and 3n-1: two identity parts and a level.
            // Example: "123", "456", "-80" gives the label "NEI1: -80 123 456". The level
            // placemark is built first, so a non-numeric level throws before either file is
            // written, and the catch skips only this neighbour.
            try {
                if (!finalOutArr[1].equals("")) {
                    // Both placemarks share one label; the level file is coloured by the parsed
                    // level and the cell file by the two identity parts.
                    String levelPlacemark = kmlPlacemarkBuilder1.buildCellPlacemark("nlev1", this.longitude, this.latitude, "NEI1: " + finalOutArr[2] + " " + finalOutArr[0] + " " + finalOutArr[1], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.levelThresholdColor(Integer.parseInt(finalOutArr[2])), kmlPlacemarkBuilder1.computeScale("2G"), 0);
                    LogWriter.neighbourCell1Writer.write(kmlPlacemarkBuilder1.buildCellPlacemark("ncell1", this.longitude, this.latitude, "NEI1: " + finalOutArr[2] + " " + finalOutArr[0] + " " + finalOutArr[1], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.cellColor(finalOutArr[0], finalOutArr[1], ""), 0.5d, 0));
                    LogWriter.neighbourCell1Writer.flush();
                    LogWriter.neighbourLevel1Writer.write(levelPlacemark);
                    LogWriter.neighbourLevel1Writer.flush();
                }
            } catch (Exception event4) {
            }
            // Neighbour 2 reads fields 3, 4 and 5. An index past the end of finalOutArr throws and
            // is caught, so a short line only drops the missing neighbours.
            try {
                if (!finalOutArr[4].equals("")) {
                    String levelPlacemark = kmlPlacemarkBuilder1.buildCellPlacemark("nlev2", this.longitude, this.latitude, "NEI2: " + finalOutArr[5] + " " + finalOutArr[3] + " " + finalOutArr[4], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.levelThresholdColor(Integer.parseInt(finalOutArr[5])), kmlPlacemarkBuilder1.computeScale("2G"), 0);
                    LogWriter.neighbourCell2Writer.write(kmlPlacemarkBuilder1.buildCellPlacemark("ncell2", this.longitude, this.latitude, "NEI2: " + finalOutArr[5] + " " + finalOutArr[3] + " " + finalOutArr[4], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.cellColor(finalOutArr[3], finalOutArr[4], ""), 0.5d, 0));
                    LogWriter.neighbourCell2Writer.flush();
                    LogWriter.neighbourLevel2Writer.write(levelPlacemark);
                    LogWriter.neighbourLevel2Writer.flush();
                }
            } catch (Exception event5) {
            }
            try {
                if (!finalOutArr[7].equals("")) {
                    String levelPlacemark = kmlPlacemarkBuilder1.buildCellPlacemark("nlev3", this.longitude, this.latitude, "NEI3: " + finalOutArr[8] + " " + finalOutArr[6] + " " + finalOutArr[7], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.levelThresholdColor(Integer.parseInt(finalOutArr[8])), kmlPlacemarkBuilder1.computeScale("2G"), 0);
                    LogWriter.neighbourCell3Writer.write(kmlPlacemarkBuilder1.buildCellPlacemark("ncell3", this.longitude, this.latitude, "NEI3: " + finalOutArr[8] + " " + finalOutArr[6] + " " + finalOutArr[7], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.cellColor(finalOutArr[6], finalOutArr[7], ""), 0.5d, 0));
                    LogWriter.neighbourCell3Writer.flush();
                    LogWriter.neighbourLevel3Writer.write(levelPlacemark);
                    LogWriter.neighbourLevel3Writer.flush();
                }
            } catch (Exception event6) {
            }
            // Neighbour 4 reads fields 9, 10 and 11 and writes to the fourth cell and level
            // writers.
            try {
                if (!finalOutArr[10].equals("")) {
                    String levelPlacemark = kmlPlacemarkBuilder1.buildCellPlacemark("nlev4", this.longitude, this.latitude, "NEI4: " + finalOutArr[11] + " " + finalOutArr[9] + " " + finalOutArr[10], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.levelThresholdColor(Integer.parseInt(finalOutArr[11])), kmlPlacemarkBuilder1.computeScale("2G"), 0);
                    LogWriter.neighbourCell4Writer.write(kmlPlacemarkBuilder1.buildCellPlacemark("ncell4", this.longitude, this.latitude, "NEI4: " + finalOutArr[11] + " " + finalOutArr[9] + " " + finalOutArr[10], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.cellColor(finalOutArr[9], finalOutArr[10], ""), 0.5d, 0));
                    LogWriter.neighbourCell4Writer.flush();
                    LogWriter.neighbourLevel4Writer.write(levelPlacemark);
                    LogWriter.neighbourLevel4Writer.flush();
                }
            } catch (Exception event7) {
            }
            try {
                if (!finalOutArr[13].equals("")) {
                    String levelPlacemark = kmlPlacemarkBuilder1.buildCellPlacemark("nlev5", this.longitude, this.latitude, "NEI5: " + finalOutArr[14] + " " + finalOutArr[12] + " " + finalOutArr[13], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.levelThresholdColor(Integer.parseInt(finalOutArr[14])), kmlPlacemarkBuilder1.computeScale("2G"), 0);
                    LogWriter.neighbourCell5Writer.write(kmlPlacemarkBuilder1.buildCellPlacemark("ncell5", this.longitude, this.latitude, "NEI5: " + finalOutArr[14] + " " + finalOutArr[12] + " " + finalOutArr[13], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.cellColor(finalOutArr[12], finalOutArr[13], ""), 0.5d, 0));
                    LogWriter.neighbourCell5Writer.flush();
                    LogWriter.neighbourLevel5Writer.write(levelPlacemark);
                    LogWriter.neighbourLevel5Writer.flush();
                }
            } catch (Exception event8) {
            }
            // Neighbour 6 reads fields 15, 16 and 17, the last of the 18 fields that the padding
            // step targets.
            try {
                if (!finalOutArr[16].equals("")) {
                    String levelPlacemark = kmlPlacemarkBuilder1.buildCellPlacemark("nlev6", this.longitude, this.latitude, "NEI6: " + finalOutArr[17] + " " + finalOutArr[15] + " " + finalOutArr[16], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.levelThresholdColor(Integer.parseInt(finalOutArr[17])), kmlPlacemarkBuilder1.computeScale("2G"), 0);
                    LogWriter.neighbourCell6Writer.write(kmlPlacemarkBuilder1.buildCellPlacemark("ncell6", this.longitude, this.latitude, "NEI6: " + finalOutArr[17] + " " + finalOutArr[15] + " " + finalOutArr[16], kmlPlacemarkBuilder1.networkIconUrl("2G"), kmlPlacemarkBuilder1.cellColor(finalOutArr[15], finalOutArr[16], ""), 0.5d, 0));
                    LogWriter.neighbourCell6Writer.flush();
                    LogWriter.neighbourLevel6Writer.write(levelPlacemark);
                    LogWriter.neighbourLevel6Writer.flush();
                }
            } catch (Exception event9) {
            }
        }
        try {
            // Reached after a normal pass or any break out of the block, so a pending mark is
            // consumed at most once; the return paths above never get here.
            MainActivity.logSettings.pendingMark = "";
        } catch (Exception e) {
        }
    }

    /**
     * Keeps one KML file per scan key in scanDir and appends a detail placemark for each call.
     * Writers are cached in LogWriter.ssidWritersByName, and the KML header is written only when a
     * writer is created. Every exception is swallowed, so a failed write loses only that
     * placemark.
     */
    public void appendKmlPlacemark(String fileKey, int level, String bssid, String ssid, String levelText, String freq, String channel, String security, String psk, String speed, String time) {
        try {
            FileWriter writer = (FileWriter) LogWriter.ssidWritersByName.get(fileKey);
            if (writer == null) {
                // ":" is removed from the key. Key "AB_aa:bb" with security "PSK" and psk "WPA2"
                // gives "AB_aabb_PSK_WPA2.kml". The cache is keyed by fileKey alone, so later
                // samples of the same key go to this first file whatever their security or psk.
                String fileName = fileKey.replace(":", "") + "_" + security + "_" + psk + ".kml";
                // File.getName differs from the name when it contains a path separator, e.g. an
                // ssid with '/', and then nothing is written for the call. Only bare names get a
                // file inside scanDir.
                if (!new File(fileName).getName().equals(fileName)) {
                    return;
                }
                File file = new File(MainActivity.logSettings.scanDir, fileName);
                // The writer is opened with append set to false, so an existing file of the same
                // name is truncated when it is first opened through this cache.
                FileWriter newWriter = new FileWriter(file, false);
                LogWriter.ssidWritersByName.put(fileKey, newWriter);
                newWriter.write(LogWriter.kmlBuilder.kmlHeader());
                newWriter.flush();
                writer = newWriter;
            }
            if (writer != null) {
                // Uses the shared LogWriter.kmlBuilder, not a builder of its own. The label is
                // level, ssid and bssid, e.g. "-70 HomeNet aa:bb"; the colour comes from the
                // parsed int and the raw levelText is passed on unchanged.
                writer.write(LogWriter.kmlBuilder.buildDetailPlacemark("level", this.longitude, this.latitude, String.valueOf(level) + " " + ssid + " " + bssid, LogWriter.kmlBuilder.networkIconUrl("2G"), LogWriter.kmlBuilder.levelThresholdColor(level), LogWriter.kmlBuilder.computeScale("2G").doubleValue(), 0, bssid, ssid, levelText, freq, channel, security, psk, speed, time));
                writer.flush();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each event string produces one row in eventWriter and, when enabled, one placemark in
     * gsmWriter. The logging checks are made per event, and a skipped event writes nothing.
     */
    public void writeEventRecords(ArrayList eventRecords) {
        // A null or empty list writes nothing.
        if (eventRecords != null && eventRecords.size() > 0) {
            Iterator iter = eventRecords.iterator();
            while (iter.hasNext()) {
                // The cast sits outside the try, but the constructor's copy has already cast every
                // element to String.
                String event = (String) iter.next();
                // A new builder is made for each event, so field values set for one event never
                // reach the next.
                KmlPlacemarkBuilder kmlPlacemarkBuilder1 = new KmlPlacemarkBuilder();
                try {
                    String kmlString = "";
                    // The three logging gates are checked per event; a skipped event writes
                    // neither the row nor the placemark.
                    if (!MainActivity.floorplanLoaded) {
                        continue;
                    }
                    if (!MainActivity.logging) {
                        continue;
                    }
                    if (MainActivity.logPausedFlag) {
                        continue;
                    }
                    String eventName = event;
                    // CR, HV and HD share one classification of eventType. "" gives the plain
                    // event. Text without "--" gives the IRAT form with eventType appended. "4G--"
                    // (four characters ending in "--") gives COVERAGE LOSS, and "--4G" or "--"
                    // alone give NETWORK FOUND. Something like "LTE--" fits none of these and
                    // leaves an empty name and placemark.
                    if (event.equals("CR")) {
                        if (this.eventType.equals("")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "CELL RESELECTION", "http://maps.google.com/mapfiles/kml/shapes/arrow-reverse.png", "FF00FF00", 1.0d, "CELL RESELECTION");
                            eventName = "CELL RESELECTION";
                        } else if (!this.eventType.contains("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "IRAT CELL RESELECTION - " + this.eventType, "http://maps.google.com/mapfiles/kml/shapes/arrow-reverse.png", "FFFF0000", 1.0d, "IRAT CELL RESELECTION - " + this.eventType);
                            eventName = "IRAT CELL RESELECTION - " + this.eventType;
                        } else if (this.eventType.substring(2).equals("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "COVERAGE LOSS", "http://maps.google.com/mapfiles/kml/shapes/falling_rocks.png", "FF0000FF", 1.0d, "COVERAGE LOSS");
                            eventName = "COVERAGE LOSS";
                        } else if (this.eventType.substring(0, 2).equals("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "NETWORK FOUND", "http://maps.google.com/mapfiles/kml/shapes/sunny.png", "FF00FFFF", 1.0d, "NETWORK FOUND");
                            eventName = "NETWORK FOUND";
                        } else {
                            eventName = "";
                        }
                    } else if (event.equals("HV")) {
                        if (this.eventType.equals("")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "HANDOVER VOICE", "http://maps.google.com/mapfiles/kml/shapes/flag.png", "FF00FF00", 1.0d, "HANDOVER VOICE");
                            eventName = "HANDOVER VOICE";
                        } else if (!this.eventType.contains("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "IRAT HANDOVER VOICE - " + this.eventType, "http://maps.google.com/mapfiles/kml/shapes/flag.png", "FFFF0000", 1.0d, "IRAT HANDOVER VOICE - " + this.eventType);
                            eventName = "IRAT HANDOVER VOICE - " + this.eventType;
                        } else if (this.eventType.substring(2).equals("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "COVERAGE LOSS", "http://maps.google.com/mapfiles/kml/shapes/falling_rocks.png", "FF0000FF", 1.0d, "COVERAGE LOSS");
                            eventName = "COVERAGE LOSS";
                        } else if (this.eventType.substring(0, 2).equals("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "NETWORK FOUND", "http://maps.google.com/mapfiles/kml/shapes/sunny.png", "FF00FFFF", 1.0d, "NETWORK FOUND");
                            eventName = "NETWORK FOUND";
                        } else {
                            eventName = "";
                        }
                    } else if (event.equals("HD")) {
                        if (this.eventType.equals("")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "HANDOVER DATA", "http://maps.google.com/mapfiles/kml/shapes/water.png", "FF00FF00", 1.0d, "HANDOVER DATA");
                            eventName = "HANDOVER DATA";
                        } else if (!this.eventType.contains("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "IRAT HANDOVER DATA - " + this.eventType, "http://maps.google.com/mapfiles/kml/shapes/water.png", "FFFF0000", 1.0d, "IRAT HANDOVER DATA - " + this.eventType);
                            eventName = "IRAT HANDOVER DATA - " + this.eventType;
                        } else if (this.eventType.substring(2).equals("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "COVERAGE LOSS", "http://maps.google.com/mapfiles/kml/shapes/falling_rocks.png", "FF0000FF", 1.0d, "COVERAGE LOSS");
                            eventName = "COVERAGE LOSS";
                        } else if (this.eventType.substring(0, 2).equals("--")) {
                            kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "NETWORK FOUND", "http://maps.google.com/mapfiles/kml/shapes/sunny.png", "FF00FFFF", 1.0d, "NETWORK FOUND");
                            eventName = "NETWORK FOUND";
                        } else {
                            eventName = "";
                        }
                    } else if (event.equals("CALL START")) {
                        // Call events use a smaller scale of 0.6. For CALL BLOCK the placemark
                        // text reads "BLOCKED CALL" while the logged name stays "CALL BLOCK".
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "CALL START", "http://maps.google.com/mapfiles/kml/shapes/phone.png", "FF00FF00", 0.6d, "CALL START");
                        eventName = "CALL START";
                    } else if (event.equals("CALL BLOCK")) {
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "BLOCKED CALL", "http://maps.google.com/mapfiles/kml/shapes/phone.png", "FF0000FF", 0.6d, "CALL BLOCK");
                        eventName = "CALL BLOCK";
                    } else if (event.equals("CALL DROP")) {
                        // CALL DROP and CALL END placemarks have an empty name; only their
                        // description and the row show the event.
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "", "http://maps.google.com/mapfiles/kml/shapes/caution.png", "FF0000FF", 0.6d, "CALL DROP");
                        eventName = "CALL DROP";
                    } else if (event.equals("CALL END")) {
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "", "http://maps.google.com/mapfiles/kml/shapes/campground.png", "FF00FF00", 0.6d, "CALL END");
                        eventName = "CALL END";
                    } else if (event.contains("SMS_SENT")) {
                        // SMS events match by contains, so the row keeps the whole event string as
                        // its name. An event containing several of these tags takes the first
                        // branch that matches.
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "", "http://maps.google.com/mapfiles/kml/shapes/post_office.png", "FFFF0000", 0.6d, event);
                    } else if (event.contains("SMS_ERROR")) {
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "", "http://maps.google.com/mapfiles/kml/shapes/post_office.png", "FF00FFFF", 0.6d, event);
                    } else if (event.contains("SMS_DELIVERED")) {
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "", "http://maps.google.com/mapfiles/kml/shapes/post_office.png", "FF00FF00", 0.6d, event);
                    } else if (event.contains("SMS_NOT_DELIVERED")) {
                        kmlString = kmlPlacemarkBuilder1.buildWifiPlacemark(this.longitude, this.latitude, "", "http://maps.google.com/mapfiles/kml/shapes/post_office.png", "FFFF0000", 0.6d, event);
                    } else {
                        // An unrecognised event still gets a row, with an empty name, and
                        // kmlString stays empty.
                        eventName = "";
                    }
                    // The 14 tab-separated fields are time, lon, lat, radioTech, plmn,
                    // locationArea, technology, dBm, networkOperator, speedKmh, neighbourInfo,
                    // callState, event name, phoneState, ending in CRLF. This row is written for
                    // every processed event, recognised or not.
                    LogWriter.eventWriter.write(this.timeStamp + "\t" + String.valueOf(this.longitude) + "\t" + String.valueOf(this.latitude) + "\t" + this.radioTech + "\t" + this.plmn + "\t" + this.locationArea + "\t" + this.technology + "\t" + String.valueOf(this.signalDbm) + "\t" + this.networkOperator + "\t" + this.speedKmh + "\t" + this.neighbourInfo + "\t" + this.callState + "\t" + eventName + "\t" + this.phoneState + "\r\n");
                    LogWriter.eventWriter.flush();
                    if (MainActivity.logSettings.logGsmUnused) {
                        kmlPlacemarkBuilder1.cellId = this.plmn;
                        kmlPlacemarkBuilder1.bssid = this.radioTech;
                        kmlPlacemarkBuilder1.lac = this.locationArea;
                        kmlPlacemarkBuilder1.level = String.valueOf(this.signalDbm);
                        kmlPlacemarkBuilder1.quality = String.valueOf(this.networkOperator);
                        kmlPlacemarkBuilder1.technology = this.technology;
                        kmlPlacemarkBuilder1.techMode = this.extraInfo;
                        kmlPlacemarkBuilder1.time = this.timeStamp;
                        kmlPlacemarkBuilder1.dlKbps = this.dlRate;
                        kmlPlacemarkBuilder1.ulKbps = this.ulRate;
                        kmlPlacemarkBuilder1.speed = String.valueOf(0);
                        kmlPlacemarkBuilder1.snr = String.valueOf(this.speedKmh);
                        kmlPlacemarkBuilder1.cqi = this.neighbourInfo;
                        kmlPlacemarkBuilder1.lteRssi = this.callState;
                        kmlPlacemarkBuilder1.operatorName = this.marketName;
                        kmlPlacemarkBuilder1.frequency = this.providerName;
                        kmlPlacemarkBuilder1.ssid = this.cellLabel;
                        kmlPlacemarkBuilder1.pcIndex = this.serviceState;
                        kmlPlacemarkBuilder1.linkSpeed = String.valueOf(0);
                        kmlPlacemarkBuilder1.dlBitrate = String.valueOf(-1);
                        kmlPlacemarkBuilder1.phoneState = this.phoneState;
                        kmlPlacemarkBuilder1.layer = this.extraState;
                        // A coordinate of -9999.0 skips only the placemark; the event row has
                        // already been written. For an unrecognised event kmlString is empty, so
                        // this write adds nothing.
                        if (!(this.longitude == -9999.0d || this.latitude == -9999.0d)) {
                            LogWriter.gsmWriter.write(kmlString);
                            LogWriter.gsmWriter.flush();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Arguments are positional, and some land in differently named fields: extraInfo0 through
     * layer0 each go to the field named after the next parameter. Callers must keep this exact
     * order.
     */
    public MeasurementLogger(int ts0, double lat0, double lon0, int iconSize0, int rssiDbm, String linkSpeed0, String ssid0, String bssid0, String radioTech0, String technology0, long dlBytes0, long ulBytes0, double speedMps, String levelColor0, String qualColor0, String cellIdColor0, String dlColor0, String ulColor0, String speedColor0, int frequency0, String snrColor0, String cellLine, String extraInfo0, String neighbourInfo0, String callState0, String marketName0, String providerName0, String serviceState0, String phoneState0, String extraState0, String layer0, String[][] neighbourLines, String timeStamp0, ArrayList eventList0, String eventType0, String routeKml0, String kmlLayer0, String kmlStyle0, int channel0) {
        // These defaults are set before the try, so if copying fails part way, the fields not yet
        // copied keep these values.
        this.neighbourCells = (String[][]) Array.newInstance(String.class, 32, 9);
        this.eventList = new ArrayList();
        this.routeKml = "";
        this.kmlLayer = "";
        this.kmlPlacemark = "";
        this.eventType = "";
        this.frequencyMhz = -1;
        this.eventMarker = "";
        this.channel = "";
        // Any exception, such as a non-String event element or an iconStride of 0, stops the
        // copying at that point and is swallowed, so the object is still created with whatever was
        // copied before.
        try {
            this.latitude = lat0;
            this.longitude = lon0;
            this.timestamp = ts0;
            this.levelColor = levelColor0;
            this.qualColor = qualColor0;
            this.cellIdColor = cellIdColor0;
            this.iconSize = iconSize0;
            this.signalDbm = rssiDbm;
            this.linkSpeedText = linkSpeed0;
            this.ssid = ssid0;
            this.bssid = bssid0;
            this.technology = technology0;
            // Byte counts become their decimal text, e.g. 2048 gives "2048".
            this.dlRate = String.valueOf(dlBytes0);
            this.ulRate = String.valueOf(ulBytes0);
            this.dlBytes = dlBytes0;
            this.ulBytes = ulBytes0;
            // Metres per second times 3.6, truncated toward zero: 10.5 m/s gives 37.8 and is
            // stored as "37".
            this.speedKmhText = String.valueOf((int) ((3600.0d * speedMps) / 1000.0d));
            this.dlColor = dlColor0;
            this.ulColor = ulColor0;
            this.speedColor = speedColor0;
            this.radioTech = radioTech0;
            this.frequencyMhz = frequency0;
            this.snrColor = snrColor0;
            this.measurementLine = cellLine;
            this.cellLabel = extraInfo0;
            this.extraInfo = neighbourInfo0;
            this.neighbourInfo = callState0;
            this.callState = marketName0;
            this.marketName = providerName0;
            this.providerName = serviceState0;
            this.serviceState = phoneState0;
            this.phoneState = extraState0;
            this.extraState = layer0;
            // The int channel becomes text, e.g. 6 gives "6".
            this.channel = String.valueOf(channel0);
            this.timeStamp = timeStamp0;
            this.routeKml = routeKml0;
            this.kmlLayer = kmlLayer0;
            this.kmlPlacemark = kmlStyle0;
            this.eventType = eventType0;
            // The caller's array reference is stored, so changes the caller makes to it later show
            // up in the scan export.
            this.neighbourCells = neighbourLines;
            // Events are copied into this object's own list, so changes to the caller's list after
            // construction are not seen. A null list leaves the empty list created above.
            if (eventList0 != null) {
                Iterator iter = eventList0.iterator();
                while (iter.hasNext()) {
                    this.eventList.add((String) iter.next());
                }
            }
            // Only every iconStride-th point gets its own map marker, and none while clustering
            if (!MainActivity.clusterMode && (this.timestamp % MainActivity.iconStride) == 0) {
                // Example with an iconStride of 5: timestamps 0, 5 and 10 get a marker and 1 to 4
                // do not. Because Java's % keeps the sign, -5 also gives 0 and gets a marker.
                this.markerIcon = createMarkerBitmap();
            }

        } catch (Exception e) {
        }
    }

}
