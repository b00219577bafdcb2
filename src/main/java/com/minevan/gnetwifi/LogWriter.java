/*
 * Records a Wi-Fi survey session: a tab-separated text log plus one KML placemark file per enabled
 * layer, in a folder named after the start time. startLog opens the files and writes KML headers
 * on a new thread. logLocation, on one new thread per point, reads MainActivity's location, Wi-Fi
 * and bitrate state and appends a text row and, when there is a position, placemarks from the
 * shared KmlPlacemarkBuilder. logCellFind and logScanEntry add cell-position and per-network
 * files, and stopLog writes footers, closes writers and registers the files with the media
 * scanner. The writers are static, so startLog must finish before points are logged, and stopLog
 * must follow the last point.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the per-layer switches as instance fields and the open files as static fields, so the
 * writers opened by one instance's startLog are the ones every instance writes to. logLocation,
 * logCellFind and logScanEntry each catch every exception themselves, so a failed write drops that
 * point or row without the caller ever seeing an error.
 */
public class LogWriter{

    /**
     * Static, so all instances share them. A writer is set only when startLog opens it for an
     * enabled flag; otherwise it keeps whatever it last held, which is null at first. stopLog
     * decides which of them to finish by reading the same flags again.
     */
    public static FileWriter rssiWriter, linkSpeedWriter, ssidWriter, mainWriter, dlBitrateWriter, ulBitrateWriter, gsmWriter, rncWriter;
    public static FileWriter bssidWriter, snrWriter, cqiWriter, rssiLevelWriter, techWriter, techModeWriter, speedWriter, pscWriter, cellFindWriter;
    public static FileWriter fileMarksWriter, layerWriter, neighbourCell1Writer, neighbourCell2Writer, neighbourCell3Writer, neighbourCell4Writer;
    public static FileWriter neighbourCell5Writer, neighbourCell6Writer, neighbourLevel1Writer, neighbourLevel2Writer, neighbourLevel3Writer, neighbourLevel4Writer;
    public static FileWriter neighbourLevel5Writer, neighbourLevel6Writer, locationWriter, pingWriter, pingLossWriter, testDlWriter, testUlWriter, dataTestStateWriter;
    public static FileWriter phoneStateWriter, cellIdWriter;
    // tab-separated event rows (MeasurementLogger.writeEventRecords), opened by every startLog
    public static FileWriter eventWriter;
    /**
     * Shared builder for every file's header, footer and placemarks. logLocation fills its public
     * fields for each point, and the placemark labels below are composed from those fields. Each
     * new LogWriter replaces it.
     */
    public static KmlPlacemarkBuilder kmlBuilder;
    /**
     * Raw map from scan name (sanitized SSID, underscore, BSSID) to the open writer of that
     * network's KML file in scanDir. logScanEntry fills it on first sight of a name, and
     * closeWriters finishes every entry and empties it.
     */
    public static Map ssidWritersByName;
    /**
     * Both are set on startLog's thread. scanDir is created only when scanEnabled is on. stopLog
     * lists both folders to register their files with the media scanner.
     */
    public File sessionDir, scanDir;

    /**
     * Per-layer switches. startLog reads them to open files, logLocation to write placemarks and
     * stopLog to close files, so all three must see the same values during one session.
     */
    boolean logCellId, logRssi, logLinkSpeed, logGsmUnused, logDlBitrate, logUlBitrate, logBssid, logRnc, logSnr, logCqi, logRssiLevel;
    /**
     * gpsOnly and networkOnly choose which points logLocation keeps, depending on whether Wi-Fi is
     * connected. logAltitude makes placemarks carry the tracker's altitude difference instead of
     * 0. logLocationEntries enables the cell-find text and KML files that logCellFind writes.
     */
    boolean logTech, logTechMode, logSpeed, logLocationEntries, gpsOnly, networkOnly, logNeighbours, logPsc, logUnusedT, logAltitude, logPing, logUnusedV = false;
    boolean logPhoneState = false;
    /**
     * File marks and the layer file start switched on, so a session opens both unless a setting
     * turns them off.
     */
    boolean logFileMarks = true;
    boolean logLayer = true;
    /**
     * When on, startLog creates the scan subfolder, logLocation writes one KML file per network in
     * the scan table, and stopLog closes those files through closeWriters.
     */
    boolean scanEnabled = false;
    // queue upload rows (MainActivity.uploadQueue) and send them with MeasurementUploadTask
    boolean logEnabled = false;
    // placemarks carry the cell ExtendedData block instead of the Wi-Fi one
    boolean cellMode = false;
    // placemark icon size in tenths of the KML scale (computeScale)
    int iconSize = 5;
    boolean unusedFlagB = false;
    int unusedCounter = 3;
    /**
     * Text of a mark waiting for the next point that has a position. logLocation writes it to the
     * file-marks layer and then empties it. An empty string means no mark is pending.
     */
    String pendingMark= "";
    /**
     * WifiStatsTask clears it after each buffered point; nothing else sets or reads it.
     */
    String note = "";

    /**
     * "WiFi_" plus the start time, set by startLog. The session folder and the main text file take
     * this name.
     */
    String sessionName = "";


    /**
     * Set once by the constructor. Used for toasts, for the power service in logLocation and for
     * the media scanner.
     */
    Context context;

    /**
     * Appends the KML footer to every per-network scan file and closes it. Each writer has its own
     * try, so an IOException on one file still lets the rest be finished. The map is emptied
     * afterwards, so the next session opens new files instead of reusing closed writers.
     */
    public void closeWriters() {
        try {
            for (Map.Entry entry : (Set<Map.Entry>) ssidWritersByName.entrySet()) {
                FileWriter w = (FileWriter) entry.getValue();
                try {
                    w.write(kmlBuilder.kmlFooter());
                    w.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ssidWritersByName.clear();
        }catch(Exception e){}
    }

    public void scanMediaFile( File file) {
        try {
            // Hands the file to the media scanner so it becomes visible through the media store.
            // The null MIME type lets the scanner infer the type from the extension. The null
            // callback means no completion notice is received, and any failure is ignored.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        }catch(Exception e){}
    }

    /**
     * Shows a toast from any thread: a toast needs a Looper, so it is posted to the main one.
     */
    void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens one KML file of the session in append mode and writes its header, as startLog does
     * for each layer.
     */
    FileWriter openKmlWriter(String fileName) throws IOException {
        FileWriter writer = new FileWriter(new File(sessionDir, fileName), true);
        writer.write(kmlBuilder.kmlHeader());
        // Flushed at once, so the header is on disk even if no placemark follows.
        writer.flush();
        return writer;
    }

    /**
     * Writes the KML footer and closes the writer, as stopLog does for each layer. A null or
     * failed writer is skipped.
     */
    void closeKmlWriter(FileWriter writer) {
        try{
            writer.write(kmlBuilder.kmlFooter());
            writer.close();
        }catch(Exception z){}
    }

    /**
     * Writes the points WifiStatsTask buffered in MainActivity.servingLog while GPS was lost,
     * oldest first, and empties the buffer.
     */
    public void flush(){
        try {
            // size() is checked again on every pass and remove(0) takes the head, so points added
            // during the flush are written too. If writeMeasurements throws, the flush ends; that
            // point has already been removed, and the later points stay queued.
            while (MainActivity.servingLog.size() > 0) {
                MainActivity.servingLog.remove(0).writeMeasurements();
            }
        }catch(Exception e){}
    }

    /**
     * Opens the session's files on a new thread and returns at once, so the writers may not exist
     * yet when it returns. Each enabled layer gets a KML file with its header. The main text file
     * with its column header and the events file are opened for every session regardless of flags.
     * The first IOException ends the opening and is reported by toast; writers opened before it
     * stay open, and the ones after it are not created.
     */
    public void startLog(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // logLocation and logCellFind write only while this and MainActivity.logging
                    // are both true.
                    MainActivity.floorplanLoaded=true;
                    // The pattern uses dots and an underscore instead of colons and spaces,
                    // because the value becomes part of folder and file names.
                    String timest = "WiFi_" + DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date());
                    sessionName = timest;
                    // Layout: rootFolder/appName_Logs/<sessionName>/. All KML and text files of
                    // the session share the session name as their prefix.
                    sessionDir = new File(MainActivity.rootFolder+"/" + MainActivity.appName + "_Logs" , sessionName);
                    // mkdirs also creates the logs folder if the constructor could not.
                    if (!sessionDir.exists()) {
                        sessionDir.mkdirs();
                    }
                    try{
                        // A failure here is swallowed. The per-network files then fail to open
                        // inside logScanEntry and are skipped there without notice.
                        if(scanEnabled) {
                            scanDir = new File(sessionDir, "scan");
                            if (!scanDir.exists()) {
                                scanDir.mkdirs();
                            }
                        }
                    }catch(Exception e){}
                    // Named with the bare session name, which sets it apart from the suffixed
                    // _cellfind.txt and _events.txt files.
                    File txtFile = new File(sessionDir, sessionName +".txt");
                    try{
                        File rssiFile;
                        // Each enabled layer follows one pattern: a file named with the session
                        // prefix and a layer suffix is opened for append, given the KML header and
                        // flushed.
                        if(logRssi) {
                            rssiFile = new File(sessionDir, timest + "_rssi.kml");
                            rssiWriter = new FileWriter(rssiFile, true);
                            rssiWriter.write(kmlBuilder.kmlHeader());
                            rssiWriter.flush();
                        }
                        File linkSpeedFile;
                        if(logLinkSpeed) {
                            linkSpeedFile = new File(sessionDir, timest + "_linkspeed.kml");
                            linkSpeedWriter = new FileWriter(linkSpeedFile, true);
                            linkSpeedWriter.write(kmlBuilder.kmlHeader());
                            linkSpeedWriter.flush();
                        }
                        File ssidFile;
                        if(logCellId) {
                            ssidFile = new File(sessionDir, timest + "_ssid.kml");
                            ssidWriter = new FileWriter(ssidFile, true);
                            ssidWriter.write(kmlBuilder.kmlHeader());
                            ssidWriter.flush();
                        }
                        File fileMarksFile;
                        if(logFileMarks) {
                            fileMarksFile = new File(sessionDir, timest + "_filemarks.kml");
                            fileMarksWriter = new FileWriter(fileMarksFile, true);
                            fileMarksWriter.write(kmlBuilder.kmlHeader());
                            fileMarksWriter.flush();
                        }
                        File dlBitrateFile;
                        if(logDlBitrate) {
                            dlBitrateFile = new File(sessionDir, timest + "_dlbitrate.kml");
                            dlBitrateWriter = new FileWriter(dlBitrateFile, true);
                            dlBitrateWriter.write(kmlBuilder.kmlHeader());
                            dlBitrateWriter.flush();
                        }
                        File ulBitrateFile;
                        if(logUlBitrate) {
                            ulBitrateFile = new File(sessionDir, timest + "_ulbitrate.kml");
                            ulBitrateWriter = new FileWriter(ulBitrateFile, true);
                            ulBitrateWriter.write(kmlBuilder.kmlHeader());
                            ulBitrateWriter.flush();
                        }
                        File bssidFile;
                        if(logBssid) {
                            bssidFile = new File(sessionDir, timest + "_bssid.kml");
                            bssidWriter = new FileWriter(bssidFile, true);
                            bssidWriter.write(kmlBuilder.kmlHeader());
                            bssidWriter.flush();
                        }


                        // One switch opens five files: ping, ping loss, download test, upload test
                        // and data-test state. stopLog finishes all five inside a single try.
                        if(logPing) {
                            File pingFile = new File(sessionDir, timest + "_ping.kml");
                            pingWriter = new FileWriter(pingFile, true);
                            pingWriter.write(kmlBuilder.kmlHeader());
                            pingWriter.flush();
                            pingFile = new File(sessionDir, timest + "_pingloss.kml");
                            pingLossWriter = new FileWriter(pingFile, true);
                            pingLossWriter.write(kmlBuilder.kmlHeader());
                            pingLossWriter.flush();
                            pingFile = new File(sessionDir, timest + "_testdl.kml");
                            testDlWriter = new FileWriter(pingFile, true);
                            testDlWriter.write(kmlBuilder.kmlHeader());
                            testDlWriter.flush();
                            pingFile = new File(sessionDir, timest + "_testul.kml");
                            testUlWriter = new FileWriter(pingFile, true);
                            testUlWriter.write(kmlBuilder.kmlHeader());
                            testUlWriter.flush();
                            pingFile = new File(sessionDir, timest + "_datateststate.kml");
                            dataTestStateWriter = new FileWriter(pingFile, true);
                            dataTestStateWriter.write(kmlBuilder.kmlHeader());
                            dataTestStateWriter.flush();
                        }

                        File speedFile;
                        if(logSpeed) {
                            speedFile = new File(sessionDir, timest + "_speed.kml");
                            speedWriter = new FileWriter(speedFile, true);
                            speedWriter.write(kmlBuilder.kmlHeader());
                            speedWriter.flush();
                        }
                        // The other layers a setting can turn on are opened the same way.
                        if(logLayer) layerWriter = openKmlWriter(timest + "_layer.kml");
                        // Both files are written by logCellFind: the KML gets placemarks and
                        // circles, the text file gets tab-separated rows.
                        if(logLocationEntries) {
                            cellFindWriter = openKmlWriter(timest + "_cellfind.kml");
                            locationWriter = new FileWriter(new File(sessionDir, timest + "_cellfind.txt"), true);
                        }
                        // Twelve files: a cell file and a level file for each of the first six
                        // scan-table rows, which logLocation fills one pair per row.
                        if(logNeighbours) {
                            neighbourCell1Writer = openKmlWriter(timest + "_ncell1.kml");
                            neighbourCell2Writer = openKmlWriter(timest + "_ncell2.kml");
                            neighbourCell3Writer = openKmlWriter(timest + "_ncell3.kml");
                            neighbourCell4Writer = openKmlWriter(timest + "_ncell4.kml");
                            neighbourCell5Writer = openKmlWriter(timest + "_ncell5.kml");
                            neighbourCell6Writer = openKmlWriter(timest + "_ncell6.kml");
                            neighbourLevel1Writer = openKmlWriter(timest + "_nlev1.kml");
                            neighbourLevel2Writer = openKmlWriter(timest + "_nlev2.kml");
                            neighbourLevel3Writer = openKmlWriter(timest + "_nlev3.kml");
                            neighbourLevel4Writer = openKmlWriter(timest + "_nlev4.kml");
                            neighbourLevel5Writer = openKmlWriter(timest + "_nlev5.kml");
                            neighbourLevel6Writer = openKmlWriter(timest + "_nlev6.kml");
                        }
                        // Event rows (MeasurementLogger.writeEventRecords) go to their own text
                        // file, opened for every session like the main text file.
                        eventWriter = new FileWriter(new File(sessionDir, timest + "_events.txt"), true);

                        String textHeader ="";
                        for(int i=1;i<=32;i++){
                            textHeader = textHeader + "SSID"+String.valueOf(i)+"\t"
                                    +"BSSID"+String.valueOf(i)+"\t"
                                    +"FREQ"+String.valueOf(i)+"\t"
                                    +"CHAN"+String.valueOf(i)+"\t"
                                    +"SECURITY"+String.valueOf(i)+"\t" +
                                    "PSK"+String.valueOf(i)+"\t"+
                                    "RSSI"+String.valueOf(i)+"\t";
                        }
                        // Opened for append like the KML files, so its header follows any existing
                        // content under this name.
                        mainWriter = new FileWriter(txtFile,true);
                        // Thirteen columns, matching field for field the row that logLocation
                        // writes. The Location column receives G, N or an empty value for the
                        // provider. Rows end in CRLF like this header.
                        final String tsvHeader = "Timestamp\tLongitude\tLatitude\tSpeed\tSSID\tBSSID\tFrequency\tChannel\tRSSI\tAltitude\tHeight\tAccuracy\tLocation\r\n";

                        mainWriter.write(tsvHeader);
                        mainWriter.flush();


                    }catch(IOException e){
                        // The message carries the exception text. Writers opened before the
                        // failure stay open for stopLog to finish.
                        showToast("LogWriter.StartLog:IOException:"+e.getMessage());
                    }
                }catch(Exception e){
                    // Any other exception in folder or file setup is reported the same way, with a
                    // different prefix.
                    showToast("LogWriter.StartLog:"+e.getMessage());
                }
            }
        });
        try {
            // setPriority can throw; that is ignored and the thread starts with the priority it
            // inherited. The same guard appears in stopLog and logLocation.
            thread.setPriority(Thread.MAX_PRIORITY);
        }catch(Exception e){}
        thread.start();
    }

    /**
     * Finishes the session on a new thread. Each KML layer that startLog opened gets its footer
     * and is closed, then the text files are closed, then the per-network scan files. Last, every
     * file in both folders is handed to the media scanner. The flags are read again here, so a
     * flag changed after startLog either leaves a layer without its footer or attempts to close a
     * writer that was never opened; the per-layer catch absorbs the second case.
     */
    public void stopLog(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                try{
                    MainActivity.floorplanLoaded=true;
                    try{
                    // Each layer has its own try, so a failure on one still lets the others be
                    // finished. The footer is written before close to complete the document that
                    // the header began.
                    if(logRssi){
                        rssiWriter.write(kmlBuilder.kmlFooter());
                        rssiWriter.close();
                    }
                    }catch(Exception z){}
                    try{
                        if(logLinkSpeed) {
                            linkSpeedWriter.write(kmlBuilder.kmlFooter());
                            linkSpeedWriter.close();
                        }
                    }catch(Exception z){}

                    try{
                        if(logCellId){

                            ssidWriter.write(kmlBuilder.kmlFooter());
                            ssidWriter.close();
                        }
                    }catch(Exception z){}
                    try{
                        if(logFileMarks){

                            fileMarksWriter.write(kmlBuilder.kmlFooter());
                            fileMarksWriter.close();
                        }
                    }catch(Exception z){}
                    try{
                        if(logDlBitrate){
                            dlBitrateWriter.write(kmlBuilder.kmlFooter());
                            dlBitrateWriter.close();
                        }
                    }catch(Exception z){}
                    try{
                        if(logUlBitrate){
                            ulBitrateWriter.write(kmlBuilder.kmlFooter());
                            ulBitrateWriter.close();
                        }
                    }catch(Exception z){}
                    try{
                        if(logPhoneState){
                            phoneStateWriter.write(kmlBuilder.kmlFooter());
                            phoneStateWriter.close();
                        }
                    }catch(Exception z){}


                    try{
                        if(logBssid){
                            bssidWriter.write(kmlBuilder.kmlFooter());
                            bssidWriter.close();
                        }
                    }catch(Exception z){}


                    try{
                        if(logSpeed) {
                            speedWriter.write(kmlBuilder.kmlFooter());
                            speedWriter.close();
                        }
                    }catch(Exception z){}
                    // The other layers startLog opened are finished the same way.
                    if(logLayer) closeKmlWriter(layerWriter);
                    if(logLocationEntries) {
                        closeKmlWriter(cellFindWriter);
                        try{
                            locationWriter.close();
                        }catch(Exception z){}
                    }
                    if(logNeighbours) {
                        closeKmlWriter(neighbourCell1Writer);
                        closeKmlWriter(neighbourCell2Writer);
                        closeKmlWriter(neighbourCell3Writer);
                        closeKmlWriter(neighbourCell4Writer);
                        closeKmlWriter(neighbourCell5Writer);
                        closeKmlWriter(neighbourCell6Writer);
                        closeKmlWriter(neighbourLevel1Writer);
                        closeKmlWriter(neighbourLevel2Writer);
                        closeKmlWriter(neighbourLevel3Writer);
                        closeKmlWriter(neighbourLevel4Writer);
                        closeKmlWriter(neighbourLevel5Writer);
                        closeKmlWriter(neighbourLevel6Writer);
                    }
                    try{
                        // Plain text, so there is no footer. It is closed whatever the flags,
                        // because startLog always opens it.
                        eventWriter.close();
                    }catch(Exception z){}
                    // One try covers all five writers, so a failure on one leaves the writers
                    // after it in this group open and without their footer.
                    if(logPing){
                        try{

                            pingWriter.write(kmlBuilder.kmlFooter());
                            pingWriter.close();
                            pingLossWriter.write(kmlBuilder.kmlFooter());
                            pingLossWriter.close();
                            testDlWriter.write(kmlBuilder.kmlFooter());
                            testDlWriter.close();
                            testUlWriter.write(kmlBuilder.kmlFooter());
                            testUlWriter.close();
                            dataTestStateWriter.write(kmlBuilder.kmlFooter());
                            dataTestStateWriter.close();

                        }catch(Exception z){}
                    }
                    try{
                        // The main text file has no footer; closing it flushes any buffered rows.
                        mainWriter.close();
                    }catch(Exception z){}
                    MainActivity.unusedBool.booleanValue();
                    try {
                        // Only a scanning session has per-network files to finish.
                        if(scanEnabled)
                            closeWriters();
                    }catch(Exception e){}


                    // Files are registered only after every writer above is closed, so the scanner
                    // sees complete files.
                    File[] sessionFiles = sessionDir.listFiles();

                    for (int i = 0; i < sessionFiles.length; i++) {
                        scanMediaFile(sessionFiles[i]);
                    }
                    // Second pass for the per-network files that closeWriters has just finished.
                    File[] scanFiles = scanDir.listFiles();
                    for (int i = 0; i < scanFiles.length; i++) {
                        scanMediaFile(scanFiles[i]);
                    }

                }catch(Exception e){
                }
            }
        });
        try {
            thread.setPriority(Thread.MAX_PRIORITY);
        }catch(Exception e){}
        thread.start();
    }

    /**
     * Records one survey point on a new thread. Once past the gates, it always writes a row to the
     * main text file. Only when there is a position does it also write one placemark per enabled
     * layer, the per-network scan files and the neighbour layers. Values are read from
     * MainActivity when the thread runs, not when this method is called. Any exception ends the
     * thread silently and drops the rest of that point.
     */
    public void logLocation(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is written before startLog sets floorplanLoaded, while logging is
                    // off or while it is paused. These early returns also skip the pendingMark
                    // reset at the end, so a mark survives a pause.
                    if (!MainActivity.floorplanLoaded || !MainActivity.logging) {
                        return;
                    } else if (MainActivity.logPausedFlag) {
                        return;
                    }
                    // Stays true if the power service can't be read, so logging goes on rather
                    // than stopping.
                    boolean screenOn = true;
                    try{
                        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                        screenOn = powerManager.isScreenOn();
                    }catch(Exception e){}

                    // Points that arrive while the screen is off are skipped entirely, with no
                    // text row and no placemark.
                    if(screenOn) {
                        // With neither switch set, every point is kept. gpsOnly keeps points only
                        // while connectedSsid is empty, and networkOnly only while it is not. With
                        // both set, one of the last two clauses always matches, so every point is
                        // kept as well.
                        if ((!gpsOnly && !networkOnly) || (gpsOnly && MainActivity.connectedSsid.equals("")) || (networkOnly && !MainActivity.connectedSsid.equals(""))) {
                            // The row and the placemarks take their coordinates from this snapshot
                            // of lastLocation.
                            Location curLoc = MainActivity.locationTracker.lastLocation;
                            String timest = String.valueOf(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date()));
                            // These detail fields are reset for each point, so values from an
                            // earlier point can't carry over into this one.
                            kmlBuilder.time = timest;
                            kmlBuilder.ulBitrate="";
                            kmlBuilder.security="";
                            kmlBuilder.psk="";
                            kmlBuilder.heightMeters="";
                            kmlBuilder.accuracyMeters="";
                            kmlBuilder.distanceKm="";
                            kmlBuilder.altitude="";

                            // N is the default, G is used when the provider is gps in any letter
                            // case, and the value is left empty when there is no location or no
                            // provider name.
                            String providerSymbol = "N";
                            try{
                                if(curLoc.getProvider().toLowerCase().equals("gps")){
                                    providerSymbol ="G";
                                }
                            }catch(Exception e){
                                providerSymbol = "";
                            }

//WRITE TO TXT


                            String dlKbpsText = String.valueOf(MainActivity.dlKbps);
                            String ulKbpsText = String.valueOf(MainActivity.ulKbps);
                            // Speed goes from m/s to whole km/h: 5.9 m/s gives 21. Double quotes
                            // are removed from the SSID so the column holds the bare name.
                            String txtLogEntry = timest + "\t"
                                    +MainActivity.locationTracker.getLongitudeText(curLoc) + "\t"
                                    +MainActivity.locationTracker.getLatitudeText(curLoc) + "\t"
                                    +String.valueOf((int)(MainActivity.locationTracker.getSpeed(curLoc)*3600/1000)) + "\t"

                                    +MainActivity.wifiScanner.ssid.replace("\"","") +"\t"
                                    +MainActivity.wifiScanner.bssid +"\t"
                                    +String.valueOf(MainActivity.wifiScanner.connectedFrequency) +"\t"
                                    +String.valueOf(MainActivity.wifiScanner.connectedChannel) +"\t"
                                    +String.valueOf(MainActivity.wifiScanner.rssi) +"\t"
                                    +MainActivity.locationTracker.getAltitudeText(curLoc) +"\t"
                                    +String.valueOf(MainActivity.locationTracker.getAltitudeDiff(curLoc)) +"\t"

                                    +MainActivity.locationTracker.getAccuracyText(curLoc) +"\t"
                                    +providerSymbol +"\r\n";


                            // Flushed after each row, so rows written so far are already on disk
                            // even if stopLog never runs.
                            mainWriter.write(txtLogEntry);
                            mainWriter.flush();
//END TXT LOG
                            if(MainActivity.locationTracker.getLongitude(curLoc)!=-99.0 &&
                                    !MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation).equals("--")
                                    && !MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation).equals("--") && MainActivity.locationTracker.hasFix) {

                                // <, >, & and double quotes are removed from the SSID, because the
                                // text goes into KML markup, where these characters would break
                                // the XML.
                                kmlBuilder.cellId = MainActivity.wifiScanner.ssid.replace("<", "");
                                kmlBuilder.cellId = kmlBuilder.cellId.replace(">", "");
                                kmlBuilder.cellId = kmlBuilder.cellId.replace("&", "");
                                kmlBuilder.cellId = kmlBuilder.cellId.replace("\"", "");
                                // The builder's cell-network fields are reused for Wi-Fi values.
                                // lac holds the BSSID, snr the frequency, linkSpeed the height and
                                // dlBitrate the accuracy text.
                                kmlBuilder.bssid = "";
                                kmlBuilder.lac = MainActivity.wifiScanner.bssid;
                                // level holds the RSSI in dBm and quality holds the link speed,
                                // both as text for the labels below.
                                kmlBuilder.level = String.valueOf(MainActivity.wifiScanner.rssi);
                                kmlBuilder.quality = String.valueOf(MainActivity.wifiScanner.linkSpeed);
                                // technology is fixed at 2G, so every layer below passes the same
                                // argument to networkIconUrl and computeScale.
                                kmlBuilder.technology = "2G";
                                kmlBuilder.techMode = "";
                                kmlBuilder.time = timest;
                                kmlBuilder.dlKbps = dlKbpsText;
                                kmlBuilder.ulKbps = ulKbpsText;
                                kmlBuilder.speed = MainActivity.locationTracker.getSpeedText(curLoc);
                                kmlBuilder.snr = String.valueOf(MainActivity.wifiScanner.connectedFrequency);//snr
                                kmlBuilder.cqi = "";//cqi
                                kmlBuilder.channel = String.valueOf(MainActivity.wifiScanner.connectedChannel);//channel
                                kmlBuilder.lteRssi = "";//lte rssi
                                kmlBuilder.operatorName = "";
                                kmlBuilder.frequency = "";
                                // The connected SSID loses <, > and & for the same XML reason, but
                                // double quotes are left in.
                                kmlBuilder.ssid = MainActivity.connectedSsid.replace("<", "");
                                kmlBuilder.ssid = kmlBuilder.ssid.replace(">", "");
                                kmlBuilder.ssid = kmlBuilder.ssid.replace("&", "");

                                kmlBuilder.pcIndex = "";
                                kmlBuilder.linkSpeed = String.valueOf(MainActivity.locationTracker.getAltitudeDiff(curLoc));
                                kmlBuilder.dlBitrate = MainActivity.locationTracker.getAccuracyText(curLoc);
                                kmlBuilder.phoneState = "";
                                kmlBuilder.layer = "";

                                //LOGGING VALUES ACCORDING TO SELECTED OPTIONS
                                if (logRssi) {

                                    // RSSI layer. The label is the level and the name, for example
                                    // "-67 Home". The color comes from levelThresholdColor applied
                                    // to the raw RSSI. The last argument is the altitude
                                    // difference when logAltitude is set, otherwise 0, and every
                                    // placemark below follows the same rule.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "level",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.level + " " + kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.levelThresholdColor(MainActivity.wifiScanner.rssi),
                                            kmlBuilder.computeScale(kmlBuilder.technology),
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    rssiWriter.write(placemark);
                                    rssiWriter.flush();
                                }
                                if (logLinkSpeed) {
                                    // Link-speed layer. The label puts two spaces between the
                                    // speed and the BSSID held in lac, for example "54
                                    // aa:bb:cc:dd:ee:ff". The color comes from ratioColor applied
                                    // to the numeric link speed.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "qual",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.quality + "  " + kmlBuilder.lac,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.ratioColor(MainActivity.wifiScanner.linkSpeed),
                                            kmlBuilder.computeScale(kmlBuilder.technology),
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    linkSpeedWriter.write(placemark);
                                    linkSpeedWriter.flush();
                                }
                                if (logCellId) {
                                    // SSID layer. The color argument is derived from the BSSID in
                                    // lac by bssidToHexKey, and the scale is fixed at .5 rather
                                    // than computed.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "cellid",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            KmlPlacemarkBuilder.bssidToHexKey(kmlBuilder.lac),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    ssidWriter.write(placemark);
                                    ssidWriter.flush();
                                }
                                if(logDlBitrate){
                                    // Download layer. The color is taken from the numeric rate,
                                    // with a text of "-1" passed as -1L.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "dl",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.dlKbps +" "+ kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.dataVolumeColor(kmlBuilder.dlKbps.equals("-1")? -1L:MainActivity.dlKbps), kmlBuilder.computeScale(kmlBuilder.technology),
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    dlBitrateWriter.write(placemark);
                                    dlBitrateWriter.flush();
                                }
                                if(logUlBitrate){
                                    // Upload layer, built the same way as the download layer but
                                    // from ulKbps.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "ul",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.ulKbps +" "+ kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.dataVolumeColor(kmlBuilder.ulKbps.equals("-1")? -1L:MainActivity.ulKbps), kmlBuilder.computeScale(kmlBuilder.technology),
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    ulBitrateWriter.write(placemark);
                                    ulBitrateWriter.flush();
                                }
                                if(logBssid){
                                    // BSSID layer. All three color inputs are the BSSID in lac, so
                                    // the color follows the access point alone.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "lac",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.lac,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.cellColor(kmlBuilder.lac, kmlBuilder.lac, kmlBuilder.lac),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    bssidWriter.write(placemark);
                                    bssidWriter.flush();
                                }
                                if(logRnc){
                                    // bssid was emptied above, so the label here reduces to a
                                    // space followed by the technology text.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "rnc",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.bssid + " "+ kmlBuilder.technology,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.cellColor(kmlBuilder.bssid, kmlBuilder.bssid, kmlBuilder.bssid),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    rncWriter.write(placemark);
                                    rncWriter.flush();
                                }
                                if(logSnr){
                                    // snr holds the frequency. A 2412 MHz point on BSSID
                                    // aa:bb:cc:dd:ee:ff with SSID Home is labelled "2412 2G
                                    // aa:bb:cc:dd:ee:ff-Home".
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "snr",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.snr + " "+ kmlBuilder.technology + " " + kmlBuilder.lac+"-"+kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.snrColor(kmlBuilder.snr),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    snrWriter.write(placemark);
                                    snrWriter.flush();
                                }
                                if(logCqi){
                                    // cqi and lteRssi are both set empty above, so this layer and
                                    // the next carry only the technology and the BSSID-SSID pair
                                    // in their labels.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "cqi",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.cqi + " "+ kmlBuilder.technology + " " + kmlBuilder.lac+"-"+kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.cqiColor(kmlBuilder.cqi),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    cqiWriter.write(placemark);
                                    cqiWriter.flush();
                                }
                                if(logRssiLevel){
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "rssi",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.lteRssi + " "+ kmlBuilder.technology + " " + kmlBuilder.lac+"-"+kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.rssiColor(kmlBuilder.lteRssi),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    rssiLevelWriter.write(placemark);
                                    rssiLevelWriter.flush();
                                }
                                if(logTech){
                                    // The label and the color input are both the fixed technology
                                    // text.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "tech",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.technology,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.networkTypeColor(kmlBuilder.technology),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    techWriter.write(placemark);
                                    techWriter.flush();
                                }
                                if(logTechMode){
                                    // techMode is set empty above, so the label is empty and
                                    // techColor receives an empty string.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "techmode",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.techMode,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.techColor(kmlBuilder.techMode),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    techModeWriter.write(placemark);
                                    techModeWriter.flush();
                                }
                                if(logPhoneState){
                                    // phoneState is empty above and is used for the label, the
                                    // icon and the color.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "phonestate",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.phoneState,
                                            kmlBuilder.networkIconUrl(kmlBuilder.phoneState),
                                            kmlBuilder.voiceDataColor(kmlBuilder.phoneState),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    phoneStateWriter.write(placemark);
                                    phoneStateWriter.flush();
                                }
                                // Only written when a mark is pending. The mark text serves as
                                // both the name and the description, at scale 1. It is cleared
                                // right after the write, so it appears once.
                                if(logFileMarks && !pendingMark.equals("")){
                                    String placemark = kmlBuilder.buildWifiPlacemark(
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            pendingMark,
                                            "http://maps.google.com/mapfiles/kml/shapes/info-i.png",
                                            "FFFF7800",
                                            1,
                                            pendingMark
                                    );
                                    fileMarksWriter.write(placemark);
                                    fileMarksWriter.flush();
                                    pendingMark = "";
                                }
                                if(logSpeed){
                                    // The label uses the tracker's speed text, while the color
                                    // uses unrounded km/h: 5.9 m/s gives 21.24, where the text row
                                    // shows 21.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "speed",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.speed,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.speedColor(MainActivity.locationTracker.getSpeed(curLoc)*3600.0/1000.0),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    speedWriter.write(placemark);
                                    speedWriter.flush();
                                }
                                if(logLayer){
                                    // The color combines the technology with
                                    // MainActivity.layerLevel, and the label is the technology
                                    // followed by the layer text, which is empty here.
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "layer",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.technology + " "+kmlBuilder.layer,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.networkLevelColor(kmlBuilder.technology, MainActivity.layerLevel),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    layerWriter.write(placemark);
                                    layerWriter.flush();
                                }
                                if(logPsc&&!kmlBuilder.pcIndex.equals("")){
                                    String placemark = kmlBuilder.buildCellPlacemark(
                                            "psc",
                                            MainActivity.locationTracker.getLongitude(curLoc),
                                            MainActivity.locationTracker.getLatitude(curLoc),
                                            kmlBuilder.pcIndex +" "+kmlBuilder.technology+" "+kmlBuilder.lac+"-"+kmlBuilder.cellId,
                                            kmlBuilder.networkIconUrl(kmlBuilder.technology),
                                            kmlBuilder.cellColor(kmlBuilder.pcIndex,kmlBuilder.pcIndex,kmlBuilder.pcIndex),
                                            .5,
                                            logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                    );
                                    pscWriter.write(placemark);
                                    pscWriter.flush();
                                }

                                try {
                                    if (scanEnabled) {
                                        // Up to 32 rows are read. Column use: 0 BSSID, 1
                                        // frequency, 2 SSID, 3 level (also parsed as the RSSI), 6
                                        // security, 7 psk, 8 channel.
                                        for (int s = 0; s < 32; s++) {
                                            // Rows whose BSSID column is null are skipped. For a
                                            // real row, the name is the sanitized SSID, an
                                            // underscore and the BSSID, for example
                                            // "Home_aa:bb:cc:dd:ee:ff". The level is parsed with
                                            // Integer.valueOf. This try wraps the whole loop, so a
                                            // non-numeric level or a null SSID ends scan logging
                                            // for the rest of this point, but the neighbour layers
                                            // below still run. kmlBuilder.speed and time are
                                            // passed so that each scan placemark matches the
                                            // point.
                                            if (MainActivity.wifiScanner.scanTable[s][0] != null) {
                                                logScanEntry(
                                                        MainActivity.wifiScanner.scanTable[s][2].replace("<", "").replace(">", "").replace("&", "") + "_" + MainActivity.wifiScanner.scanTable[s][0],
                                                        Integer.valueOf(MainActivity.wifiScanner.scanTable[s][3]),
                                                        MainActivity.wifiScanner.scanTable[s][0],
                                                        MainActivity.wifiScanner.scanTable[s][2].replace("<", "").replace(">", "").replace("&", ""),
                                                        MainActivity.wifiScanner.scanTable[s][3],
                                                        MainActivity.wifiScanner.scanTable[s][1],
                                                        MainActivity.wifiScanner.scanTable[s][8],
                                                        MainActivity.wifiScanner.scanTable[s][6],
                                                        MainActivity.wifiScanner.scanTable[s][7],
                                                        kmlBuilder.speed,
                                                        kmlBuilder.time
                                                );
                                            }
                                        }
                                    }
                                }catch(Exception e){}

                                // a failure here skips clearing the pending mark
                                if(logNeighbours){
                                    // Neighbour layers come from the first six scan rows, each
                                    // written only when its SSID column is set. The level
                                    // placemark is colored from the parsed level, and the cell
                                    // placemark from the frequency and the SSID. The BSSID in
                                    // column 0 goes where other layers pass a technology. An
                                    // example label is "NEI1: -67 aa:bb:cc:dd:ee:ff 2412 Home".
                                    if(MainActivity.wifiScanner.scanTable!=null && MainActivity.wifiScanner.scanTable[0][2] != null) {
                                        String placemark = kmlBuilder.buildCellPlacemark(
                                                "nlev1",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI1: " + MainActivity.wifiScanner.scanTable[0][3] + " " + MainActivity.wifiScanner.scanTable[0][0] + " " + MainActivity.wifiScanner.scanTable[0][1] + " " + MainActivity.wifiScanner.scanTable[0][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[0][0]),
                                                kmlBuilder.levelThresholdColor(Integer.parseInt(MainActivity.wifiScanner.scanTable[0][3])),
                                                kmlBuilder.computeScale(MainActivity.wifiScanner.scanTable[0][0]),
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );
                                        String placemark2 = kmlBuilder.buildCellPlacemark(
                                                "ncell1",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI1: " + MainActivity.wifiScanner.scanTable[0][3] + " " + MainActivity.wifiScanner.scanTable[0][0] + " " + MainActivity.wifiScanner.scanTable[0][1] + " " + MainActivity.wifiScanner.scanTable[0][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[0][0]),
                                                kmlBuilder.cellColor(MainActivity.wifiScanner.scanTable[0][1], MainActivity.wifiScanner.scanTable[0][2], ""),
                                                .5,
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );

                                        // The cell file is written before the level file, so an
                                        // exception on the cell write also skips the level write.
                                        neighbourCell1Writer.write(placemark2);
                                        neighbourCell1Writer.flush();
                                        neighbourLevel1Writer.write(placemark);
                                        neighbourLevel1Writer.flush();
                                    }
                                    // Second scan row, written to the ncell2 and nlev2 files in
                                    // the same way.
                                    if(MainActivity.wifiScanner.scanTable!=null && MainActivity.wifiScanner.scanTable[1][2] != null){
                                        String placemark = kmlBuilder.buildCellPlacemark(
                                                "nlev2",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI2: " + MainActivity.wifiScanner.scanTable[1][3] + " " + MainActivity.wifiScanner.scanTable[1][0] + " " + MainActivity.wifiScanner.scanTable[1][1] + " " + MainActivity.wifiScanner.scanTable[1][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[1][0]),
                                                kmlBuilder.levelThresholdColor(Integer.parseInt(MainActivity.wifiScanner.scanTable[1][3])),
                                                kmlBuilder.computeScale(MainActivity.wifiScanner.scanTable[1][0]),
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );
                                        String placemark2 = kmlBuilder.buildCellPlacemark(
                                                "ncell2",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI2: " + MainActivity.wifiScanner.scanTable[1][3] + " " + MainActivity.wifiScanner.scanTable[1][0] + " " + MainActivity.wifiScanner.scanTable[1][1] + " " + MainActivity.wifiScanner.scanTable[1][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[1][0]),
                                                kmlBuilder.cellColor(MainActivity.wifiScanner.scanTable[1][1], MainActivity.wifiScanner.scanTable[1][2], ""),
                                                .5,
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );

                                        neighbourCell2Writer.write(placemark2);
                                        neighbourCell2Writer.flush();
                                        neighbourLevel2Writer.write(placemark);
                                        neighbourLevel2Writer.flush();
                                    }
                                    // Third scan row, written to the ncell3 and nlev3 files.
                                    if(MainActivity.wifiScanner.scanTable!=null && MainActivity.wifiScanner.scanTable[2][2] != null){
                                        String placemark = kmlBuilder.buildCellPlacemark(
                                                "nlev3",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI3: " + MainActivity.wifiScanner.scanTable[2][3] + " " + MainActivity.wifiScanner.scanTable[2][0] + " " + MainActivity.wifiScanner.scanTable[2][1] + " " + MainActivity.wifiScanner.scanTable[2][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[2][0]),
                                                kmlBuilder.levelThresholdColor(Integer.parseInt(MainActivity.wifiScanner.scanTable[2][3])),
                                                kmlBuilder.computeScale(MainActivity.wifiScanner.scanTable[2][0]),
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );
                                        String placemark2 = kmlBuilder.buildCellPlacemark(
                                                "ncell3",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI3: " + MainActivity.wifiScanner.scanTable[2][3] + " " + MainActivity.wifiScanner.scanTable[2][0] + " " + MainActivity.wifiScanner.scanTable[2][1] + " " + MainActivity.wifiScanner.scanTable[2][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[2][0]),
                                                kmlBuilder.cellColor(MainActivity.wifiScanner.scanTable[2][1], MainActivity.wifiScanner.scanTable[2][2], ""),
                                                .5,
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );

                                        neighbourCell3Writer.write(placemark2);
                                        neighbourCell3Writer.flush();
                                        neighbourLevel3Writer.write(placemark);
                                        neighbourLevel3Writer.flush();
                                    }
                                    // Fourth scan row, written to the ncell4 and nlev4 files.
                                    if(MainActivity.wifiScanner.scanTable!=null && MainActivity.wifiScanner.scanTable[3][2] != null){
                                        String placemark = kmlBuilder.buildCellPlacemark(
                                                "nlev4",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI4: " + MainActivity.wifiScanner.scanTable[3][3] + " " + MainActivity.wifiScanner.scanTable[3][0] + " " + MainActivity.wifiScanner.scanTable[3][1] + " " + MainActivity.wifiScanner.scanTable[3][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[3][0]),
                                                kmlBuilder.levelThresholdColor(Integer.parseInt(MainActivity.wifiScanner.scanTable[3][3])),
                                                kmlBuilder.computeScale(MainActivity.wifiScanner.scanTable[3][0]),
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );
                                        String placemark2 = kmlBuilder.buildCellPlacemark(
                                                "ncell4",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI4: " + MainActivity.wifiScanner.scanTable[3][3] + " " + MainActivity.wifiScanner.scanTable[3][0] + " " + MainActivity.wifiScanner.scanTable[3][1] + " " + MainActivity.wifiScanner.scanTable[3][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[3][0]),
                                                kmlBuilder.cellColor(MainActivity.wifiScanner.scanTable[3][1], MainActivity.wifiScanner.scanTable[3][2], ""),
                                                .5,
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );

                                        neighbourCell4Writer.write(placemark2);
                                        neighbourCell4Writer.flush();
                                        neighbourLevel4Writer.write(placemark);
                                        neighbourLevel4Writer.flush();
                                    }
                                    // Fifth scan row, written to the ncell5 and nlev5 files.
                                    if(MainActivity.wifiScanner.scanTable!=null && MainActivity.wifiScanner.scanTable[4][2] != null){
                                        String placemark = kmlBuilder.buildCellPlacemark(
                                                "nlev5",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI5: " + MainActivity.wifiScanner.scanTable[4][3] + " " + MainActivity.wifiScanner.scanTable[4][0] + " " + MainActivity.wifiScanner.scanTable[4][1] + " " + MainActivity.wifiScanner.scanTable[4][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[4][0]),
                                                kmlBuilder.levelThresholdColor(Integer.parseInt(MainActivity.wifiScanner.scanTable[4][3])),
                                                kmlBuilder.computeScale(MainActivity.wifiScanner.scanTable[4][0]),
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );
                                        String placemark2 = kmlBuilder.buildCellPlacemark(
                                                "ncell5",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI5: " + MainActivity.wifiScanner.scanTable[4][3] + " " + MainActivity.wifiScanner.scanTable[4][0] + " " + MainActivity.wifiScanner.scanTable[4][1] + " " + MainActivity.wifiScanner.scanTable[4][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[4][0]),
                                                kmlBuilder.cellColor(MainActivity.wifiScanner.scanTable[4][1], MainActivity.wifiScanner.scanTable[4][2], ""),
                                                .5,
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );

                                        neighbourCell5Writer.write(placemark2);
                                        neighbourCell5Writer.flush();
                                        neighbourLevel5Writer.write(placemark);
                                        neighbourLevel5Writer.flush();
                                    }
                                    // Sixth and last neighbour row. Rows after the sixth appear
                                    // only in the per-network scan files.
                                    if(MainActivity.wifiScanner.scanTable!=null && MainActivity.wifiScanner.scanTable[5][2] != null){
                                        String placemark = kmlBuilder.buildCellPlacemark(
                                                "nlev6",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI6: " + MainActivity.wifiScanner.scanTable[5][3] + " " + MainActivity.wifiScanner.scanTable[5][0] + " " + MainActivity.wifiScanner.scanTable[5][1] + " " + MainActivity.wifiScanner.scanTable[5][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[5][0]),
                                                kmlBuilder.levelThresholdColor(Integer.parseInt(MainActivity.wifiScanner.scanTable[5][3])),
                                                kmlBuilder.computeScale(MainActivity.wifiScanner.scanTable[5][0]),
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0);
                                        String placemark2 = kmlBuilder.buildCellPlacemark(
                                                "ncell6",
                                                MainActivity.locationTracker.getLongitude(curLoc),
                                                MainActivity.locationTracker.getLatitude(curLoc),
                                                "NEI6: " + MainActivity.wifiScanner.scanTable[5][3] + " " + MainActivity.wifiScanner.scanTable[5][0] + " " + MainActivity.wifiScanner.scanTable[5][1] + " " + MainActivity.wifiScanner.scanTable[5][2],
                                                kmlBuilder.networkIconUrl(MainActivity.wifiScanner.scanTable[5][0]),
                                                kmlBuilder.cellColor(MainActivity.wifiScanner.scanTable[5][1], MainActivity.wifiScanner.scanTable[5][2], ""),
                                                .5,
                                                logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                                        );

                                        neighbourCell6Writer.write(placemark2);
                                        neighbourCell6Writer.flush();
                                        neighbourLevel6Writer.write(placemark);
                                        neighbourLevel6Writer.flush();
                                    }
                                }
                            }
                        }
                    }
                    // This line runs after every point that gets past the logging and pause gates,
                    // whether or not a placemark was written. A mark left pending while the screen
                    // is off, or while there is no position, is therefore dropped here instead of
                    // waiting for the next point.
                    pendingMark = "";
                } catch (Exception e) {
                    }
                }


        });

        try {
            // Same best-effort priority as startLog; the point thread starts either way.
            thread.setPriority(Thread.MAX_PRIORITY);
        }catch(Exception e){}
        thread.start();
    }
    /**
     * Runs on the caller's thread, unlike logLocation. It writes a cell-find text row and, when
     * the device position text is known, a placemark at the cell location and a circle sized by
     * that location's accuracy. The gates are floorplanLoaded, logging and not paused; with
     * gpsOnly set, the row is written only while no Wi-Fi is connected. networkOnly is not checked
     * here.
     */
    public void logCellFind(){
        try{
            if(MainActivity.floorplanLoaded && MainActivity.logging && !MainActivity.logPausedFlag && (!gpsOnly || (gpsOnly && MainActivity.connectedSsid.equals("")))) {

                Location curLoc = MainActivity.locationTracker.lastLocation;


                String timest = String.valueOf(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date()));

                // cellLocation gives the cell's estimated position, separate from the device
                // position in curLoc. If it is null, the exception ends this call with nothing
                // written.
                Location loc = MainActivity.locationTracker.cellLocation;
                String txtLogEntry = "";
                // Speed uses the same whole-km/h truncation as the main row. Spaces in the
                // operator name become underscores. The compound id is mccMnc followed by the last
                // five characters of the area and cell codes, left-padded with zeros: mccMnc
                // "00101", area 1234 and cell 56789 give "001010123456789". Codes longer than five
                // digits keep only their last five. The signal field holds two columns, dBm and
                // text, joined by a tab.
                txtLogEntry = timest + "\t"+MainActivity.locationTracker.getLongitudeText(curLoc) + "\t"+MainActivity.locationTracker.getLatitudeText(curLoc) + "\t"+String.valueOf(loc.getLongitude())+"\t"
                        +String.valueOf(loc.getLatitude())+"\t"+ String.valueOf(loc.getAccuracy()) +"\t"
                        +String.valueOf((int)(MainActivity.locationTracker.getSpeed(curLoc)*3600/1000)) + "\t"
                        +MainActivity.wifiScanner.operatorName.replace(" ", "_")+"\t"
                        +MainActivity.wifiScanner.mccMnc+"\t"
                        +MainActivity.wifiScanner.mccMnc+ ("000000"+MainActivity.wifiScanner.areaCode).substring(("000000"+MainActivity.wifiScanner.areaCode).length()-5)+
                        ("000000"+MainActivity.wifiScanner.cellCode).substring(("000000"+MainActivity.wifiScanner.cellCode).length()-5) +"\t"
                        + MainActivity.connectedSsid +"\t"
                        +MainActivity.wifiScanner.getNetworkTypeName() +"\t"
                        +MainActivity.wifiScanner.cellCode +"\t"
                        +MainActivity.wifiScanner.areaCode +"\t"
                        +String.valueOf(MainActivity.wifiScanner.getSignalDbm()+"\t"+String.valueOf(MainActivity.wifiScanner.getSignalText()))+"\t"
                        +MainActivity.wifiScanner.linkSpeed +"\t"
                        +MainActivity.wifiScanner.getNetworkGeneration() +"\t"
                        +MainActivity.wifiScanner.getSnrText() +"\t"
                        +MainActivity.wifiScanner.getLteCqiText() +"\t"
                        +String.valueOf(MainActivity.dlKbps) +"\t"
                        +String.valueOf(MainActivity.ulKbps) +"\t"
                        +MainActivity.wifiScanner.getCallState() +"\t"
                        +MainActivity.wifiScanner.getLteRssiText()
                        +"\r\n";

                // The placemark is placed at the cell location, not the device position. It is
                // labelled with the cell id, the cell info and the cell id again, at scale 1, and
                // colored by cellColor from the tracker's code, id and lac.
                String placemark = kmlBuilder.buildCellPlacemark(
                        "cellfind",
                        loc.getLongitude(),
                        loc.getLatitude(),
                        MainActivity.locationTracker.cellId+" "+MainActivity.locationTracker.cellInfo+" "+MainActivity.locationTracker.cellId,
                        "http://maps.google.com/mapfiles/kml/shapes/triangle.png",
                        kmlBuilder.cellColor(MainActivity.locationTracker.cellCode, MainActivity.locationTracker.cellId, MainActivity.locationTracker.cellLac),
                        1,
                        logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0
                );
                // The radius is the accuracy in meters divided by 1000, so 850 m gives 0.85. The
                // circle uses the same color as the placemark.
                String siteCircle = kmlBuilder.buildCircleKml(MainActivity.locationTracker.cellInfo+" "+MainActivity.locationTracker.cellCode+"-"+MainActivity.locationTracker.cellLac+"-"+MainActivity.locationTracker.cellId,
                        kmlBuilder.cellColor(MainActivity.locationTracker.cellCode, MainActivity.locationTracker.cellId, MainActivity.locationTracker.cellLac),
                        loc.getLongitude(), loc.getLatitude(), loc.getAccuracy()/1000.0F);
                // Both strings are built before this check, so an exception while building them
                // drops the row even when the flag is off.
                if(logLocationEntries) {
                    locationWriter.write(txtLogEntry);
                    locationWriter.flush();
                    // The check uses the device position text only. The cell placemark and the
                    // circle are skipped while either coordinate shows "--", though the text row
                    // has already been written.
                    if(!MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation).equals("--")
                            && !MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation).equals("--")){
                        cellFindWriter.write(placemark);
                        cellFindWriter.write(siteCircle);
                        cellFindWriter.flush();
                    }
                }
            }
        }catch(Exception e){}
    }

    /**
     * Appends one placemark for a scanned network to that network's own KML file in scanDir,
     * opening the file the first time the name appears. Its position is the tracker's last
     * location, the icon and scale are those for 2G, and the color comes from the numeric rssi.
     * The text detail fields from bssid to time go to buildDetailPlacemark unchanged. Any
     * exception drops this entry silently.
     */
    public void logScanEntry(String name, int rssi, String bssid, String ssid, String level, String freq, String channel, String security, String psk, String speed, String time){
        try {
            FileWriter w = (FileWriter) ssidWritersByName.get(name);
            // A missing entry means this network hasn't been seen in the current session, or
            // closeWriters has emptied the map since.
            if (w == null) {
                // Colons are removed from the whole name, and / and \ become _, so an SSID can't
                // point outside scanDir. For example, name "Home_aa:bb:cc:dd:ee:ff", security "PSK"
                // and psk "WPA2" give "Home_aabbccddeeff_PSK_WPA2.kml". Names that differ only in
                // those characters share one file name.
                String ssidFileName = (name.replace(":","")+"_"+security+"_"+psk+".kml").replace("/", "_").replace("\\", "_");
                File ssidFile = new File(scanDir, ssidFileName);
                // Opened without append, so an existing file with this name is replaced. The
                // writer is put in the map at once, so later points for the same name reuse it.
                w = new FileWriter(ssidFile, false);
                ssidWritersByName.put(name, w);
                w.write(kmlBuilder.kmlHeader());
                w.flush();
            }
            Location curLoc = MainActivity.locationTracker.lastLocation;

            // Looked up again; this returns the writer found or created above.
            w = (FileWriter) ssidWritersByName.get(name);
            if (w != null) {
                String placemark = kmlBuilder.buildDetailPlacemark(
                        "level",
                        MainActivity.locationTracker.getLongitude(curLoc),
                        MainActivity.locationTracker.getLatitude(curLoc),
                        String.valueOf(rssi) + " " + ssid + " " + bssid,
                        kmlBuilder.networkIconUrl("2G"),
                        kmlBuilder.levelThresholdColor(rssi),
                        kmlBuilder.computeScale("2G").doubleValue(),
                        logAltitude?MainActivity.locationTracker.getAltitudeDiff(curLoc):0,
                        bssid, ssid, level, freq, channel, security, psk, speed, time
                );
                w.write(placemark);
                w.flush();
            }
        }catch(Exception e){}
    }

    /**
     * Creates the shared builder and the per-network map and makes sure the logs folder exists.
     * Both fields are static, so constructing another LogWriter replaces them for every instance,
     * and writers held in the old map can then no longer be reached by closeWriters.
     */
    public LogWriter(Context ctx){
        context = ctx;
        try {
            kmlBuilder = new KmlPlacemarkBuilder();
            // Set here as well, so the gate in logLocation and logCellFind is already open before
            // any session starts.
            MainActivity.floorplanLoaded = true;
            // Same path that startLog builds by string concatenation, so the session folders are
            // created inside it.
            File logsDir = new File(MainActivity.rootFolder, MainActivity.appName + "_Logs");
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }
            ssidWritersByName = new HashMap<>();
        }catch(Exception e){
            // Shown directly rather than through showToast, so this error path needs the
            // constructor to run on a thread with a Looper, such as the main thread.
            Toast.makeText(ctx,"LogWriter.LogWriter:"+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
