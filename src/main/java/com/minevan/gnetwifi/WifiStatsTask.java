/*
 * Polls the connected Wi-Fi link about once a second on a background thread and mirrors each
 * snapshot onto the screen. pollStats refreshes wifiScanner and locationTracker, may append a
 * serving entry to servingLog, records a route point and calls publishProgress. It then sleeps and
 * derives the download and upload rates from TrafficStats byte deltas. Each publishProgress
 * reaches updateViews on the UI thread, which reads the same statically imported MainActivity
 * fields to fill text views, GPS indicators, the serving history, scan and current lists and
 * legends. It also flushes logs, starts periodic uploads and queues tab-separated records.
 */
package com.minevan.gnetwifi;

import static com.minevan.gnetwifi.MainActivity.*;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

class WifiStatsTask extends AsyncTask<Void, Void, String> {
    private MainActivity activity;
    /**
     * Set only when the BSSID changes, to the channel text followed directly by the link speed
     * text, with no separator: channel 6 and speed 72 give "672".
     */
    String summary = "";
    public WifiStatsTask(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * Background loop that runs until the task is cancelled (MainActivity's onDestroy, when not
     * logging), then returns null. Each pass refreshes the scanner, may log a serving entry, queues
     * a UI refresh, sleeps one second and then computes the transfer rates.
     */
    protected String pollStats(Void... params) {
        // Every step of a pass sits inside the try below, whose catch swallows any exception. A
        // failing pass therefore never ends the loop, and only cancellation stops it.
        while (!isCancelled()) {
            try {
                wifiScanner.update();
                // A location failure is ignored, so the scanner values from this pass are still
                // logged and shown.
                try {locationTracker.updateLocation();} catch (Exception e) {}
                // Serving entries are logged here only while GPS is lost and measuring is on. Once
                // servingLog holds bufferSize entries, this branch adds no more.
                if (gpsLost && measuring && servingLog.size() < bufferSize) {

                    String band = "2G";

                    // markerSize is baseBufferedMarkerSize plus 5, 10 or 15 for 2G, 3G or 4G: a base of 10
                    // with "3G" gives 20. Any other generation keeps baseBufferedMarkerSize.
                    int markerSize = baseBufferedMarkerSize;
                    if (wifiScanner.getNetworkGeneration().equals("2G")) {
                        markerSize += 5;
                    } else if (wifiScanner.getNetworkGeneration().equals("3G")) {
                        markerSize += 10;
                    } else if (wifiScanner.getNetworkGeneration().equals("4G")) {
                        markerSize += 15;
                    }

                    // The entry gets fixed coordinates of -99999.0 and a speed of 0.0. Its colors
                    // come from colorForLevel on rssi, bssidToColor on bssid and colorForRate on
                    // each rate. dlKbps and ulKbps still hold the rates computed at the end of the
                    // previous pass, because this runs before the new byte sample.
                    MeasurementLogger s = new MeasurementLogger(sessionName, -99999.0, -99999.0,
                            markerSize, wifiScanner.rssi, String.valueOf(wifiScanner.linkSpeed), wifiScanner.ssid.replace("\"",""), wifiScanner.bssid, "", band, dlKbps, ulKbps, 0.0,
                            colorForLevel(wifiScanner.rssi), "FFFFFF", bssidToColor(wifiScanner.bssid), colorForRate(dlKbps), colorForRate(ulKbps), colorForSpeed(0.0), wifiScanner.connectedFrequency, "FFFFFF", wifiScanner.getScanInfo(), servingText,"","","","","","",wifiScanner.getStandard(),String.valueOf(servingCount),wifiScanner.scanTable,String.valueOf(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date())),pendingEvents, wifiScanner.ratChange, wifiScanner.ssid, wifiScanner.getCenterChannel(), wifiScanner.getChannelWidth(), wifiScanner.connectedChannel);
                    servingLog.add(s);
                    // pendingEvents is cleared and logSettings.note is reset right after the add,
                    // so the next entry starts with no events and an empty note.
                    pendingEvents.clear();
                    logSettings.note="";
                }

                // Samples the device-wide byte counters before the one-second sleep. The
                // difference from the samples taken after the sleep covers that second plus the
                // work done in between.
                long rxBytesBefore = TrafficStats.getTotalRxBytes();            // total received bytes
                long txBytesBefore = TrafficStats.getTotalTxBytes();            // total transferred bytes
                activity.getNetworkName();
                try {

                    // Route points are collected only while the serving or the neighbour view is
                    // visible.
                    if (servingVisible || neighbourVisible) {
                        routePoints.add(new AccessPoint(
                                tick, wifiScanner.bssid, wifiScanner.ssid, String.valueOf(wifiScanner.linkSpeed), wifiScanner.rssi, wifiScanner.connectedChannel, wifiScanner.ssid.replace("\"",""), wifiScanner.scanTable
                        ));
                        // i is the size after the add. The oldest i - routeLimit points are
                        // dropped from the front. With routeLimit 100 and 103 points, three
                        // removals leave 100. Since one point is added per pass, usually a single
                        // removal happens.
                        int i = routePoints.size();
                        if (routePoints.size() > routeLimit) {
                            for (int j = 0; j < i - routeLimit; j++) {
                                routePoints.remove(0);
                            }
                        }
                    }
                } catch (Exception e) {  }

                // The UI refresh is queued before the sleep, so the screen shows this pass's
                // scanner values together with the rates from the previous pass.
                publishProgress();
                SystemClock.sleep(1000);
                // tick advances once per pass, roughly once a second. updateViews uses it for the
                // tick < 3 and tick % 60 checks.
                tick++;

                long rxBytesAfter = TrafficStats.getTotalRxBytes();        // total received bytes
                long txBytesAfter = TrafficStats.getTotalTxBytes();
                // Converts the byte delta to kilobits per second with integer arithmetic,
                // truncating. 250,000 bytes become 2,000,000 bits, giving 2000. A delta of 100
                // bytes gives 800 / 1000 = 0.
                ulKbps = (txBytesAfter - txBytesBefore)*8/1000;
                dlKbps = (rxBytesAfter - rxBytesBefore)*8/1000;
            } catch (Exception e) {}
        }
        // Reached only after cancellation, and the caller receives null.
        return null;
    }

    /**
     * Receives the null result of pollStats through onPostExecute and does nothing with it.
     */
    protected void showResult(String result) {
    }


    /**
     * Runs on the UI thread once per publishProgress. The outer try means the first uncaught
     * failure skips the rest of this refresh. The inner tries keep optional parts from doing that.
     */
    protected void updateViews(Void... values) {
        try {
            // scrollPending is set when a new serving row is added. The selection index is
            // servingItems.size() - 2, so 12 items select position 10. The flag is cleared only if
            // setSelection succeeds, so a failed scroll is retried on the next refresh.
            if (scrollPending) {
                try {
                    gridView.setSelection(servingItems.size() - 3 + 1);
                    scrollPending = false;
                } catch (Exception e) {}
            }

            try {
                Location l0=locationTracker.lastLocation;
                // The GPS label is green when the last location came from the gps provider and red
                // otherwise. gpsProviderOk later gates the queued upload record.
                if (l0 != null && l0.getProvider().toLowerCase().equals("gps")) {
                    gpsProviderOk = true;
                    TextView t = (TextView) activity.findViewById(R.id.gps_fix);
                    t.setTextColor(Color.parseColor("#00FF00"));
                    t.setText("GPS");
                    gpsStale = false;
                } else { gpsProviderOk = false;
                    TextView t = (TextView) activity.findViewById(R.id.gps_fix);
                    t.setTextColor(Color.parseColor("#FF0000"));
                    t.setText("GPS");
                }
            }
            catch (Exception e) {}


            try {
                // While logging with GPS wanted and not blocked, this overrides the label with the
                // fix's accuracy and age. A fix counts as good only when it comes from gps, is at
                // most thresholdTime seconds old, and has accuracy within thresholdAccuracy. The
                // int cast truncates: accuracy 8.6 at 3 seconds shows "GPS:8m:3s".
                if (logging && gpsWanted && !gpsBlocked) {
                    Location l=locationTracker.lastFix;
                    if (l != null && l.getProvider().toLowerCase().equals("gps") && locationTracker.getSecondsSinceFix(locationTracker.lastFix) <= thresholdTime && locationTracker.lastFix.getAccuracy() <= thresholdAccuracy) {
                        TextView t = (TextView) activity.findViewById(R.id.gps_fix);
                        t.setTextColor(Color.parseColor("#00FF00"));
                        t.setText("GPS:" + String.valueOf((int) locationTracker.lastFix.getAccuracy()) + "m:" + String.valueOf(locationTracker.getSecondsSinceFix(locationTracker.lastFix)) + "s");
                        // Runs on the change from not fixed to fixed, and only if not stale. It
                        // clears gpsLost, which stops servingLog entries in pollStats, re-applies
                        // the indoor point and hides both cross indicators.
                        if (!gpsFixed && !gpsStale) {
                            gpsLost = false;
                            applyIndoorPoint();
                            ImageView cross = (ImageView) activity.findViewById(R.id.gps_cross);
                            cross.setVisibility(View.GONE);
                            Button crossb = (Button) activity.findViewById(R.id.gps_cross2);
                            crossb.setVisibility(View.GONE);
                        }
                        gpsFixed = true;
                        gpsStale = false;

                    } else {
                        TextView t = (TextView) activity.findViewById(R.id.gps_fix);
                        t.setTextColor(Color.parseColor("#6FDEF5"));
                        // lastFix may be null in this branch, so the label text is guarded
                        // separately to keep the lost-fix handling below running.
                        try {t.setText("GPS:" + String.valueOf((int) locationTracker.lastFix.getAccuracy()) + "m:" + String.valueOf(locationTracker.getSecondsSinceFix(locationTracker.lastFix)) + "s");} catch (Exception e) {}

                        // Runs only on the first failing refresh after a good fix, because
                        // gpsFixed is set false just after. It sets gpsLost, which enables
                        // servingLog entries in pollStats, and resets the indoor coordinates to
                        // -9999 before re-applying them. The crosses appear only if showIndicators
                        // is set.
                        if (gpsFixed) {
                            gpsLost = true;
                            indoorLatitude = -9999;
                            indoorLongitude = -9999;
                            applyIndoorPoint();
                            if (showIndicators) {
                                ImageView cross = (ImageView) activity.findViewById(R.id.gps_cross);
                                cross.setVisibility(View.VISIBLE);
                                Button crossb = (Button) activity.findViewById(R.id.gps_cross2);
                                crossb.setVisibility(View.VISIBLE);
                            }
                        }
                        gpsFixed = false;

                    }
                }
            } catch (Exception e) {}


            // The same link values feed both the info and scan panels. An rssi at or below -127, a
            // frequency of -1, a channel of -1 or LINK_SPEED_UNKNOWN each render as empty text.
            TextView wifi=(TextView) activity.findViewById(R.id.wifi);
            wifi.setText("WiFi: "+wifiScanner.getBandName().toUpperCase()+" "+wifiScanner.getStandard());
            TextView ssid=(TextView) activity.findViewById(R.id.ssid);
            ssid.setText(wifiScanner.ssid.replace("\"",""));
            TextView bssid=(TextView) activity.findViewById(R.id.bssid);
            bssid.setText(wifiScanner.bssid);
            TextView quality=(TextView) activity.findViewById(R.id.link_quality);
            quality.setText(String.valueOf(wifiScanner.getLinkQuality()));
            TextView ip=(TextView) activity.findViewById(R.id.ip);
            ip.setText(wifiScanner.ipAddress);
            TextView speed=(TextView) activity.findViewById(R.id.speed_text);
            if (wifiScanner.linkSpeed!=WifiInfo.LINK_SPEED_UNKNOWN) speed.setText(String.valueOf(wifiScanner.linkSpeed)+" Mbps"); else speed.setText("");
            TextView maxidle=(TextView) activity.findViewById(R.id.max_idle);
            maxidle.setText(String.valueOf(wifiScanner.getRxRate()));
            TextView noise=(TextView) activity.findViewById(R.id.noise_rssi);
            noise.setText(String.valueOf(wifiScanner.getNoise()));
            TextView rssi=(TextView) activity.findViewById(R.id.rssi_text);
            if (wifiScanner.rssi>-127) rssi.setText(String.valueOf(wifiScanner.rssi)+ "dBm"); else rssi.setText("");
            TextView freq=(TextView) activity.findViewById(R.id.frequency);
            if (wifiScanner.connectedFrequency!=-1) freq.setText(String.valueOf(wifiScanner.connectedFrequency)+" MHz"); else freq.setText("");
            TextView ch=(TextView) activity.findViewById(R.id.channel);
            if (wifiScanner.connectedChannel!=-1) ch.setText(String.valueOf(wifiScanner.connectedChannel)); else ch.setText("");

            TextView t=(TextView) activity.findViewById(R.id.make_text);
            t.setText("SSID: "+wifiScanner.ssid.replace("\"",""));
            TextView sig=(TextView) activity.findViewById(R.id.signal_text);
            if (wifiScanner.rssi>-127) sig.setText(String.valueOf(wifiScanner.rssi)+ "dBm"); else sig.setText("");
            TextView mrssi=(TextView) activity.findViewById(R.id.rssi_descrioption);

            // This view shows the raw ssid, quotes included, with connectedLevel rather than rssi.
            mrssi.setText(wifiScanner.ssid+" "+String.valueOf(wifiScanner.connectedLevel)+"dBm");
            TextView fc=(TextView) activity.findViewById(R.id.fc_long);
            fc.setText("\""+wifiScanner.getPeerName()+"\" "+String.valueOf(wifiScanner.getPeerRssi())+"dBm");

            TextView b=(TextView) activity.findViewById(R.id.scan_band);
            b.setText(wifiScanner.getBandName());
            TextView std=(TextView) activity.findViewById(R.id.scan_standard);
            std.setText(wifiScanner.getStandard());
            TextView sid=(TextView) activity.findViewById(R.id.scan_ssid);
            sid.setText(wifiScanner.ssid.replace("\"",""));
            TextView bsid=(TextView) activity.findViewById(R.id.scan_bssid);
            bsid.setText(wifiScanner.bssid);
            TextView scanSpeed=(TextView) activity.findViewById(R.id.scan_speed);
            if (wifiScanner.linkSpeed!=WifiInfo.LINK_SPEED_UNKNOWN) scanSpeed.setText(String.valueOf(wifiScanner.linkSpeed)+" Mbps"); else scanSpeed.setText("");
            TextView n=(TextView) activity.findViewById(R.id.scan_noise);
            n.setText(String.valueOf(wifiScanner.getNoise()));
            TextView r=(TextView) activity.findViewById(R.id.scan_rssi);
            if (wifiScanner.rssi>-127) r.setText(String.valueOf(wifiScanner.rssi)+ "dBm"); else r.setText("");
            TextView f=(TextView) activity.findViewById(R.id.scan_frequency);
            if (wifiScanner.connectedFrequency!=-1) f.setText(String.valueOf(wifiScanner.connectedFrequency)+" MHz"); else f.setText("");
            TextView c=(TextView) activity.findViewById(R.id.scan_channel);
            if (wifiScanner.connectedChannel!=-1) c.setText(String.valueOf(wifiScanner.connectedChannel)); else c.setText("");

            // The link speed and channel end up in summary only on a disconnect.
            String linkSpeedText = String.valueOf(wifiScanner.linkSpeed);
            String channelText=String.valueOf(wifiScanner.connectedChannel);

            TextView top = (TextView) activity.findViewById(R.id.t0UpLink);
            TextView bottom = (TextView) activity.findViewById(R.id.t1UpLink);
            TextView serv=(TextView)activity.findViewById(R.id.lite_serv);
            TextView ul=(TextView)activity.findViewById(R.id.lite_serv2);
            serv.setText(servingText+(showCount?" ["+String.valueOf(servingCount)+"]":"")+" Serving time: "+servingTime+" sec"+timeSuffix);
            ul.setText(statusLine.replace("\n"," - "));
            TextView full=(TextView)activity.findViewById(R.id.full_text);
            try {
                full.setText("WiFiInfo:"+wifiScanner.getInfoText()+"\n\n"+
                        "ScanResult:"+wifiScanner.getScanText()+"\n\n"+
                        "WiFiConfiguration:"+wifiScanner.getConfigText());
            } catch (Exception ex) {}

            try{
                // The strength bars are refreshed only when signalPhase is 4, or during ticks 0, 1
                // and 2, so they show a value right after start.
                if (signalPhase==4 || tick < 3) {
                    CustomStrengthIndicator signalStrengthIndicator = (CustomStrengthIndicator)activity.findViewById(R.id.signalIndicator);
                    signalStrengthIndicator.setSignalLevel(wifiScanner.rssi);
                    signalStrengthIndicator.updateBars();
                }
            }catch (Exception ex){
            }

            String condensed=wifiScanner.getNetworkGeneration();

            top.setText(topStatus);
            bottom.setText(bottomStatus);

            String padSpaces = "         ";
            TextView refTextView = (TextView) activity.findViewById(R.id.head_ul);
            TextView dlTextView = (TextView) activity.findViewById(R.id.head_dl);
            // Right-aligns each rate in eight characters using the nine-space pad. For ulKbps
            // 1234, four spaces are taken, giving "UL:    1234 kbps". A value longer than eight
            // characters gives a negative end index. That throws, and the outer catch then skips
            // the rest of this refresh.
            refTextView.setText("UL:"+padSpaces.substring(0,8-String.valueOf(ulKbps).length())+String.valueOf(ulKbps)+" kbps");
            dlTextView.setText("DL:"+padSpaces.substring(0,8-String.valueOf(dlKbps).length())+String.valueOf(dlKbps)+" kbps");

            refTextView = (TextView) activity.findViewById(R.id.networkStatus);
            refTextView.setText(networkStatus);

            refTextView = (TextView) activity.findViewById(R.id.logging);
            refTextView.setText(String.valueOf(loggingState).toUpperCase());

            refTextView = (TextView) activity.findViewById(R.id.pcount);
            refTextView.setText(String.valueOf(sampleCount));
            Location l=locationTracker.lastLocation;

            refTextView = (TextView) activity.findViewById(R.id.latitude);
            refTextView.setText(locationTracker.getLatitudeText(l));

            refTextView = (TextView) activity.findViewById(R.id.longitude);
            refTextView.setText(locationTracker.getLongitudeText(l));


            refTextView = (TextView) activity.findViewById(R.id.households2);
            refTextView.setText(
                    locationTracker.formatLocationInfo(l));

            refTextView = (TextView) activity.findViewById(R.id.loc_precision);
            // "--" marks an unavailable value; the "m" unit is appended only to real values.
            if (!locationTracker.formatPrecision(l).equals("--")) refTextView.setText(
                    locationTracker.formatPrecision(l) + "m"); else refTextView.setText("--");

            refTextView = (TextView) activity.findViewById(R.id.altdiff);
            if (!locationTracker.getAltitudeDiffText(l).equals("--")) refTextView.setText(
                    locationTracker.getAltitudeDiffText(l) + "m"); else refTextView.setText("--");

            refTextView = (TextView) activity.findViewById(R.id.radius);
            refTextView.setText(String.valueOf(gpsRadius) + "m");

            refTextView = (TextView) activity.findViewById(R.id.ts);
            refTextView.setText(locationTracker.formatTime(locationTracker.lastLocation) + " Accuracy:");

            refTextView = (TextView) activity.findViewById(R.id.accuracy);
            // Shows "GPS off!" whenever the tracker reports GPS disabled, whatever the accuracy
            // text.
            refTextView.setText(!locationTracker.gpsEnabled ? "GPS off!" : (!locationTracker.getAccuracyText(l).equals("--") ? locationTracker.getAccuracyText(l)+"m" : locationTracker.getAccuracyText(l)));

            // With the same BSSID, servingTime grows by one per refresh, so it counts roughly
            // seconds on the current access point.
            if (!wifiScanner.bssidChanged) {
                servingTime = servingTime + 1;

                try {
                    // The first history row, made only while the grid is empty, has three cells
                    // (time, ssid, rssi) and restarts servingTime at 1.
                    if (gridView.getCount()==0) {
                        String currentTime = String.valueOf(DateFormat.format("kk:mm:ss", new Date()));

                        servingItems.add(currentTime);
                        servingItems.add(wifiScanner.ssid);
                        servingItems.add(String.valueOf(wifiScanner.rssi));


                        servingTime = 1;
                        servingAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {}

                // Flushes every timeInterval refreshes on the same access point while GPS is not
                // lost. With timeInterval 10, that happens at servingTime 10, 20 and 30.
                if ((servingTime % timeInterval == 0) && !gpsLost) {
                    logSettings.flush();
                }

                try {
                    // Fires on every 60th tick, about once a minute. It uses THREAD_POOL_EXECUTOR
                    // instead of the default serial executor, so the report runs in parallel with
                    // this long-running task.
                    if ((tick % 60 == 0) && logging && !logPausedFlag && logSettings.logEnabled) {
                        new MeasurementUploadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception ex) {}
            } else {
                try {
                    if (wifiScanner.bssidChanged) {
                        // On a BSSID change, indoorCount is incremented and the tracker is fed the
                        // last location. With GPS not lost, onLocationUpdate runs once, twice when
                        // trackAlways is set, or twice when trackAlways is off and both showSites
                        // and sitesEnabled are on.
                        indoorCount++;
                        try {
                            if (!gpsLost) locationTracker.onLocationUpdate(locationTracker.lastLocation, true);

                            if (trackAlways && !gpsLost) locationTracker.onLocationUpdate(locationTracker.lastLocation, true);

                            if (!gpsLost && !trackAlways && showSites && sitesEnabled) locationTracker.onLocationUpdate(locationTracker.lastLocation, true);
                        } catch (Exception ex) {}


                        if (logging && !gpsLost ) logSettings.flush();
                        Time now = new Time();
                        now.setToNow();
                        String currentTime = String.valueOf(DateFormat.format("kk:mm:ss", new Date()));
                        try {
                            // Closes the previous history row by appending its serving time before
                            // the new row's time, ssid and rssi. After 42 refreshes on A followed
                            // by a switch to B, the items read 10:00:00, A, -60, 42, 10:00:42, B,
                            // -55. If the grid is empty, no duration is written.
                            if (gridView.getCount()>0) {
                                servingItems.add(String.valueOf(servingTime));
                            }
                        } catch (Exception ex) {}
                        servingItems.add(currentTime);
                        servingItems.add(wifiScanner.ssid);
                        servingItems.add(String.valueOf(wifiScanner.rssi));
                        servingTime = 1;
                        servingAdapter.notifyDataSetChanged();
                        // Requests the scroll to the new row on the next refresh, and restarts the
                        // serving count for the new access point.
                        scrollPending = true;

                        summary = channelText+ linkSpeedText;

                    }
                } catch (Exception ex) {}

                boolean screenOn=true;
                // A record is queued only on a BSSID change, with logging enabled, a gps-provider
                // location and both coordinates available. screenOn stays true if the PowerManager
                // lookup fails, so a failure there does not block the record.
                if (logSettings.logEnabled && gpsProviderOk && !locationTracker.getLatitudeText(locationTracker.lastLocation).equals("--") && !locationTracker.getLongitudeText(locationTracker.lastLocation).equals("--")) {
                    try {
                        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                        screenOn = powerManager.isScreenOn();
                    } catch (Exception ex) {}
                    if (screenOn) {
                        // Builds a tab-separated line starting with the timestamp, coordinates,
                        // rssi and ssid, with spaces in the ssid turned into underscores. The '\t'
                        // char literals still append tabs, because the left operand is already a
                        // String.
                        String s = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()) + "\t" +
                                locationTracker.getLatitudeText(l) + "\t" +
                                locationTracker.getLongitudeText(l) + "\t" + wifiScanner.rssi + "\t" +
                                wifiScanner.ssid.replace(" ", "_") + "\t" + wifiScanner.bssid + "\t" + wifiScanner.connectedFrequency + "\t" + wifiScanner.connectedChannel + "\t" + wifiScanner.linkSpeed + "\t" +
                                wifiScanner.ipAddress + "\t" + wifiScanner.macAddress + "\t" + wifiScanner.getSecurityType() + "\t" + wifiScanner.getStandard() + "\t" + wifiScanner.getChannelWidth() + "\t" + wifiScanner.getGatewayAddress() + '\t' + String.valueOf(carrierId) + '\t' + wifiScanner.getDnsAddress()+"\t"+wifiScanner.getScanInfo()+wifiScanner.getScanInfoSuffix();

                        // The speed goes from m/s to whole km/h: 12.9 m/s gives 46. The provider
                        // is shown as G for gps and N otherwise. Nine -1 fields close the record.
                        String s2 = (s +String.valueOf(dlKbps) + "\t" + String.valueOf(ulKbps) + "\t" + String.valueOf((int)(locationTracker.getSpeed(l)*3600/1000))
                                + "\t" + "\t" +  locationTracker.getAccuracyText(l)+ "\t" +(l.getProvider().toLowerCase().equals("gps")? "G":"N")+"\t"+ locationTracker.formatPrecision(l)+"\t"+wifiScanner.getCenterChannel() + "\t" + wifiScanner.getChannelWidth()+"\t-1\t-1\t-1\t-1\t-1\t-1\t-1\t-1\t-1");
                        uploadQueue.add(s2);
                    }
                }
            }


            // The scan list is rebuilt on every refresh from the first 32 rows of scanTable, with
            // five cells per row. Rows whose column 2 is null are skipped. A failing row, such as
            // one past the table's end, is caught per row so the loop continues.
            scanItems.clear();

            for (int i=0; i<32; i++) {
                try {
                    if (!(wifiScanner.scanTable[i][2]==null)) {
                        scanItems.add("");
                        scanItems.add(wifiScanner.scanTable[i][2]);
                        scanItems.add(wifiScanner.scanTable[i][6]+" "+wifiScanner.scanTable[i][5]);
                        scanItems.add(wifiScanner.scanTable[i][1]+" ("+wifiScanner.scanTable[i][8]+")");
                        scanItems.add(wifiScanner.scanTable[i][3]);
                    }

                } catch (Exception ex) { }

            }
            scanAdapter.notifyDataSetChanged();
            try {
                GridView gridView2=(GridView) activity.findViewById(R.id.scan_list);
                gridView2.invalidateViews();
            } catch (Exception ex) {}

            try {
                // The current-link list always has three cells: ssid, bssid and rssi.
                currentItems.clear();
                currentItems.add(wifiScanner.ssid);
                currentItems.add(wifiScanner.bssid);
                // An rssi at or below -127 is shown as an empty cell.
                if (wifiScanner.rssi>-127) currentItems.add(String.valueOf(wifiScanner.rssi)); else currentItems.add("");
            } catch (Exception ex) {}
            currentAdapter.notifyDataSetChanged();

            // Applies the legend for levelMode once per request. dlbitrate and ulbitrate share the
            // rate legend, and any other mode clears it.
            if (legendPending) {
                if (levelMode.equals("level")) {
                    activity.setLevelLegendColors();
                } else if (levelMode.equals("qual")) {
                    activity.setQualityLegend();
                } else if (levelMode.equals("dlbitrate") || levelMode.equals("ulbitrate")) {
                    activity.setRateLegend();
                } else if (levelMode.equals("speed")) {
                    activity.setSpeedLegend();
                } else if (levelMode.equals("snr")) {
                    activity.setSnrLegend();
                } else activity.clearLegend();
                legendPending = false;
            }
            // Redraws only the views currently shown. The neighbour view's redraw is guarded
            // separately.
            if (servingVisible) {
                activity.servingCellView.invalidate(); }
            try {
                if (neighbourVisible) {
                    activity.neighbourCellView.invalidate(); }
            } catch (Exception ex) {}

            if (!skipSave && pendingNote.equals("")) {
            }
        } catch (Exception ex) { }
    }

    /**
     * Runs the polling loop on the AsyncTask worker thread.
     */
    @Override
    protected String doInBackground(Void... params) {
        return pollStats(params);
    }

    /**
     * Runs on the UI thread with the value returned by pollStats.
     */
    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Runs on the UI thread for each publishProgress call from pollStats.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        updateViews(values);
    }
}
