/*
 * Loads a tab-separated cell file in the background into map markers and lookup maps held in
 * static fields of MainActivity. onPreExecute shows a spinner dialog, and doInBackground runs
 * loadCells on a worker thread. onProgressUpdate passes line counts to showProgress, and
 * onPostExecute hands loadCells' error text or null to finishLoading, which redraws markers and
 * updates labels. loadCells picks the first existing file among four names, reads the header row
 * to find column indexes, then turns each later row into a NeighborCellOverlay. With
 * cellDistanceFilter set it drops rows beyond maxCellDistance and, when no filtered copy exists
 * yet, writes the kept rows to one.
 */
package com.minevan.gnetwifi;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

/**
 * AsyncTask with no input, Integer progress (a line count or the 1000000 end marker) and a String
 * result that is null on success or an error message.
 */
class CellLoadTask extends AsyncTask<Void, Integer, String> {
    /**
     * Created in onPreExecute; showProgress and finishLoading both use it, so they rely on
     * onPreExecute having run first.
     */
    ProgressDialog progressDialog;
    /**
     * Name of the file actually read, set in loadCells and shown by finishLoading; it stays null
     * if loading fails before the reader is opened.
     */
    String fileLabel;
    private MainActivity activity;


    /**
     * Runs from doInBackground. It reads the cell file into markers and maps, and with cellDistanceFilter it may
     * write a filtered copy. It returns null, or the error that stopped the load.
     */
    protected String loadCells(Void... arg0) {

        FileReader fileReader = null;
        FileWriter cellFileWriter = null;
        try {

            // Load the marker colour lists, falling back to the defaults
            try {
                // Each list is a comma-separated string of hex colours, so split gives one entry
                // per colour, e.g. "0000FF,0000AA" gives a count of 2. If the list is null, split
                // throws and the catch installs the default array.
                MainActivity.blueColors = MainActivity.blueColorList.split(",");
                MainActivity.blueColorCount = MainActivity.blueColors.length;
            } catch (Exception e) {
                MainActivity.blueColors = "0000FF".split(",");
            }
            try {
                MainActivity.redColors = MainActivity.redColorList.split(",");
                MainActivity.redColorCount = MainActivity.redColors.length;
            } catch (Exception e2) {
                MainActivity.redColors = "FF0000,FF8000,FFFF00,FF007F".split(",");
            }
            try {
                MainActivity.greenColors = MainActivity.greenColorList.split(",");
                MainActivity.greenColorCount = MainActivity.greenColors.length;
            } catch (Exception e3) {
                MainActivity.greenColors = "00FF00,009900,80FF00,B2FF66".split(",");
            }
            // Reset before the file search so that only a .clf pick sets it to true.
            MainActivity.cellFileIsClf = false;
            // Files live in <rootFolder>/<appName>_Logs/cellfile. A failed mkdirs is ignored, and
            // a missing folder then makes the later FileReader throw into the outer catch.
            String cellFileFolder = MainActivity.rootFolder + "/" + MainActivity.appName + "_Logs";
            File directory = new File(cellFileFolder, "cellfile");
            if (!directory.exists()) try {
                directory.mkdirs();
            } catch (Exception e) {
            }

            File cellFile = new File(directory, "cellfile" + ".txt");

            // pick the cell file to open; .clf files set cellFileIsClf
            String newfilename = MainActivity.wifiScanner.getCellFilePrefix() + MainActivity.wifiScanner.getCellFileSuffix();
            File cellFileT1 = new File(directory, newfilename + ".txt");
            File cellFileL = new File(directory, newfilename + ".clf");
            File cellFileLO = new File(directory, "cellfile" + ".clf");

            // Precedence is cellfile.txt, then prefix+suffix .txt, then prefix+suffix .clf, then
            // cellfile.clf. The .txt branches leave cellFile on the chosen file and the .clf
            // branches leave cellFileL on it, because the reader later opens one of these two by
            // format.
            if (cellFile.exists()) {
                MainActivity.cellFileIsClf = false;
                MainActivity.sourceCellFile = cellFile;
            } else if (cellFileT1.exists()) {
                MainActivity.cellFileIsClf = false;
                MainActivity.sourceCellFile = cellFileT1;
                cellFile = cellFileT1;
            } else if (cellFileL.exists()) {
                MainActivity.cellFileIsClf = true;
                MainActivity.sourceCellFile = cellFileL;
            } else if (cellFileLO.exists()) {
                MainActivity.cellFileIsClf = true;
                MainActivity.sourceCellFile = cellFileLO;
                cellFileL = cellFileLO;
            } else {
                // no cell file found: create one holding only the header
                try {
                    // sourceCellFile is not set in this branch, so no filtered copy is made. The new file
                    // holds only the header, so no cells are loaded from it.
                    if (MainActivity.createCellFile) {
                        // This header uses the column names the header loop searches for, so a
                        // later load of this file finds its columns.
                        MainActivity.cellFileIsClf = false;
                        FileWriter fosc = new FileWriter(cellFile, true);
                        fosc.write("NAME\tLAT\tLONG\tSSID\tBSSID\tFREQ\tAZIMUTH\tHEIGHT\tINFO" + "\r\n");
                        fosc.flush();
                        fosc.close();
                    }
                } catch (Exception e) {
                }
            }

            File cellfiletemp;
            BufferedReader bReader;

            // check if a filtered copy of the cell file already exists
            boolean writeFilteredCopy = false;
            // Filtering needs a source file, so the new-file branch above never takes part in it.
            if ((MainActivity.sourceCellFile != null) && MainActivity.cellDistanceFilter) {
                if (!MainActivity.cellFileIsClf) {
                    // Drops the four-character extension and adds a suffix, e.g.
                    // ".../cellfile.txt" becomes ".../cellfile_filtered.txt".
                    cellfiletemp = new File(MainActivity.sourceCellFile.getPath().substring(0, MainActivity.sourceCellFile.getPath().length() - 4) + "_filtered.txt");
                } else {
                    cellfiletemp = new File(MainActivity.sourceCellFile.getPath().substring(0, MainActivity.sourceCellFile.getPath().length() - 4) + "_filtered.clf");
                }
                MainActivity.filteredCellFile = cellfiletemp;

                // An existing filtered copy is read in place of sourceCellFile. writeFilteredCopy is true only when it
                // is absent, and only then is a new copy written during this load.
                if (MainActivity.filteredCellFile.exists()) {
                    if (MainActivity.cellDistanceFilter) {
                        if (!MainActivity.cellFileIsClf) {
                            cellFile = MainActivity.filteredCellFile;
                        } else {
                            cellFileL = MainActivity.filteredCellFile;
                        }
                    }
                } else {
                    writeFilteredCopy = true;
                }
            }

            // the filtered copy is written while the cells are read
            if ((MainActivity.sourceCellFile != null) && MainActivity.cellDistanceFilter && writeFilteredCopy) {
                if (!MainActivity.cellFileIsClf) {
                    // Opened with append false, so the copy is rewritten from the start; the
                    // finally block closes it.
                    cellFileWriter = new FileWriter(MainActivity.sourceCellFile.getPath().substring(0, MainActivity.sourceCellFile.getPath().length() - 4) + "_filtered.txt", false);
                } else {
                    cellFileWriter = new FileWriter(MainActivity.sourceCellFile.getPath().substring(0, MainActivity.sourceCellFile.getPath().length() - 4) + "_filtered.clf", false);
                }
            }

            // Opens whichever of cellFile and cellFileL matches the format, which may by now point
            // at the filtered copy.
            if (!MainActivity.cellFileIsClf) {
                fileReader = new FileReader(cellFile);
                bReader = new BufferedReader(fileReader);
                fileLabel = cellFile.getName();
            } else {
                fileReader = new FileReader(cellFileL);
                bReader = new BufferedReader(fileReader);
                fileLabel = cellFileL.getName();
            }

            // The three maps are replaced on each load, while markers and loadedCellCount are only
            // added to here, not reset.
            MainActivity.cellMap = new HashMap<String, String>();
            MainActivity.neighbourMap = new HashMap<String, String>();
            MainActivity.siteMap = new HashMap<String, String>();
            MainActivity.cellFileOpened = true;
            int cellFileLines = 0;
            // Counts only rows that pass parsing and the distance filter, so cell indexes run 0,
            // 1, 2, ... with no gaps.
            int usedLineNumber = 0;
            String row;

            while ((row = bReader.readLine()) != null) {
                ++cellFileLines;
                // Keeps the original row with a CRLF ending so the filtered copy matches the
                // source line for line.
                String rowOut = row + "\r\n";
                try {
                    if (cellFileLines == 1) {
                        // Analyze row 1 to find columns

                        if (!MainActivity.cellFileIsClf) {
                            // Matching ignores case, and both LONG and LON set the longitude
                            // column; if a name appears twice, the later column wins.
                            for (int col = 0; col < row.split("\t").length; col++) {
                                if (row.split("\t")[col].toUpperCase().equals("NAME")) {
                                    MainActivity.NAME_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("LONG")) {
                                    MainActivity.LONGITUDE_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("LAT")) {
                                    MainActivity.LATITUDE_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("LON")) {
                                    MainActivity.LONGITUDE_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("SSID")) {
                                    MainActivity.SSID_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("AZIMUTH")) {
                                    MainActivity.AZIMUTH_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("BSSID")) {
                                    MainActivity.BSSID_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("FREQ")) {
                                    MainActivity.FREQ_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("INFO")) {
                                    MainActivity.INFO_COLUMN_NUMBER = col;
                                }
                                if (row.split("\t")[col].toUpperCase().equals("HEIGHT")) {
                                    MainActivity.HEIGHT_COLUMN_NUMBER = col;
                                }
                            }
                            // headerColumnCount keeps the number of header columns.
                            MainActivity.headerColumnCount = row.split("\t").length;
                            // Each flag follows its column index, with -1 meaning absent.
                            // CHANNEL_COLUMN_NUMBER is not assigned in this loop, so
                            // hasChannelColumn reflects whatever value MainActivity holds.
                            if (MainActivity.BSSID_COLUMN_NUMBER == -1) {
                                MainActivity.hasBssidColumn = false;
                            } else {
                                MainActivity.hasBssidColumn = true;
                            }
                            if (MainActivity.CHANNEL_COLUMN_NUMBER == -1) {
                                MainActivity.hasChannelColumn = false;
                            } else {
                                MainActivity.hasChannelColumn = true;
                            }
                            if (MainActivity.INFO_COLUMN_NUMBER == -1) {
                                MainActivity.hasInfoColumn = false;
                            } else {
                                MainActivity.hasInfoColumn = true;
                            }
                            if (MainActivity.FREQ_COLUMN_NUMBER == -1) {
                                MainActivity.hasFreqColumn = false;
                            } else {
                                MainActivity.hasFreqColumn = true;
                            }
                        }
                        // The header is copied for both formats, so a filtered copy always starts
                        // with the header line.
                        if (MainActivity.cellDistanceFilter && (cellFileWriter != null) && writeFilteredCopy) {
                            cellFileWriter.write(rowOut);
                            cellFileWriter.flush();
                        }
                    }

                    if (cellFileLines > 1) {
                        if (cellFileLines % 100 == 0) {
                            publishProgress(cellFileLines);
                        }
                        // Only the tab format is parsed; for a .clf file the rows after the header
                        // are read but add no cells.
                        if (!MainActivity.cellFileIsClf) {
                            // Appending " \t" keeps trailing empty columns addressable. split
                            // drops trailing empty strings, so "A\tB\t\t" gives 2 fields, but
                            // "A\tB\t\t \t" gives 4, the last one trimmed to "".
                            String rowData = row.replace("\n", "") + " " + "\t";
                            // name lat long ssid azimuth are required, the other columns are optional
                            String cellName = rowData.split("\t")[MainActivity.NAME_COLUMN_NUMBER].trim();
                            double cellLat = Double.parseDouble(rowData.split("\t")[MainActivity.LATITUDE_COLUMN_NUMBER].trim());
                            double cellLng = Double.parseDouble(rowData.split("\t")[MainActivity.LONGITUDE_COLUMN_NUMBER].trim());
                            String cellSsid = rowData.split("\t")[MainActivity.SSID_COLUMN_NUMBER].trim();
                            int cellAzimuth = Integer.parseInt(rowData.split("\t")[MainActivity.AZIMUTH_COLUMN_NUMBER].trim());

                            String cellSite;
                            // For each optional column, an index of -1 or past the row's end
                            // throws, and the catch supplies the default: "" for text, 1 for
                            // channel, or 30 left in place for height.
                            try {
                                cellSite = rowData.split("\t")[MainActivity.SITE_COLUMN_NUMBER].trim(); }
                            catch (Exception e) {
                                cellSite = ""; }
                            String cellBssid;
                            try {
                                cellBssid = rowData.split("\t")[MainActivity.BSSID_COLUMN_NUMBER].trim(); }
                            catch (Exception e) {
                                cellBssid = ""; }
                            int cellChannel;
                            try {
                                cellChannel = Integer.parseInt(rowData.split("\t")[MainActivity.CHANNEL_COLUMN_NUMBER].trim()); }
                            catch (Exception e) {
                                cellChannel = 1; }
                            String cellInfoText;
                            try {
                                cellInfoText = (rowData.split("\t")[MainActivity.INFO_COLUMN_NUMBER]);
                                cellInfoText=cellInfoText.trim();
                                // Semicolons in the info text become line breaks, e.g. "a;b" shows
                                // as two lines.
                                cellInfoText=cellInfoText.replace(";","\n"); }
                            catch (Exception e) {
                                cellInfoText = ""; }
                            String cellFreq;
                            try {
                                cellFreq = rowData.split("\t")[MainActivity.FREQ_COLUMN_NUMBER].trim(); }
                            catch (Exception e) {
                                cellFreq = ""; }
                            int cellHeight = 30;
                            try {
                                cellHeight = Integer.parseInt(rowData.split("\t")[MainActivity.HEIGHT_COLUMN_NUMBER].trim()); }
                            catch (Exception e) {
                            }

                            if (MainActivity.cellDistanceFilter) {
                                // The provider string is only a label; only latitude and longitude
                                // feed the distance.
                                Location l = new Location("nullprovider");
                                l.setLatitude(cellLat);
                                l.setLongitude(cellLng);
                                // Rows farther than maxCellDistance metres from the tracker's
                                // position are neither loaded nor copied; e.g. with a limit of
                                // 5000, a cell 6000 m away is dropped.
                                if (MainActivity.locationTracker.getDistanceMeters(l) > MainActivity.maxCellDistance) {
                                    continue;
                                } //out of range skipping code
                                // Only in-range rows get here, so the copy holds the header plus
                                // in-range rows. When an existing copy is being read,
                                // writeFilteredCopy is false and nothing is written.
                                if (MainActivity.cellDistanceFilter && (cellFileWriter != null) && writeFilteredCopy) {
                                    cellFileWriter.write(rowOut);
                                    cellFileWriter.flush();
                                }
                            }

                            // This row's position among the cells loaded in this run, starting at
                            // 0.
                            int cellIndex = usedLineNumber;
                            ++usedLineNumber;
                            ++MainActivity.loadedCellCount;
                            // The technology is fixed as "2G" for each cell, matching the "2G"
                            // suffix of the siteMap key below.
                            MainActivity.mapOverlay = new NeighborCellOverlay(cellLat, cellLng, cellName, cellSsid, cellBssid, "2G", cellChannel, cellFreq, cellAzimuth, cellInfoText, cellHeight);

                            MainActivity.markers.add(MainActivity.mapOverlay);
                            // Key is BSSID then the SSID in double quotes, e.g. BSSID aa:bb and
                            // SSID Net give aa:bb"Net". A later row with the same key replaces the
                            // earlier index.
                            MainActivity.cellMap.put("".concat(cellBssid).concat("\"").concat(cellSsid).concat("\""), String.valueOf(cellIndex));
                            // Keyed by the quoted SSID alone, e.g. "Net", so rows sharing an SSID
                            // keep only the last index.
                            MainActivity.neighbourMap.put("\"".concat(cellSsid).concat("\""), String.valueOf(cellIndex));
                            // Key is site, then SSID, then "2G", e.g. "Net2G" when the site is
                            // empty.
                            MainActivity.siteMap.put("".concat("").concat(cellSite).concat(cellSsid).concat("2G"), String.valueOf(cellIndex));
                        }
                    }
                } catch (Exception eX) {
                }

            } // while -> while loop

            bReader.close();
            // 1000000 is the end marker that showProgress turns into the drawing message.
            publishProgress(1000000);
        } catch (Exception ex) {
            // Any failure outside the per-row catch, such as the file failing to open, ends the
            // load with this message, which finishLoading shows as a toast.
            return "Cell file not loaded: " + ex.getMessage();
        } finally {
            // Closing the FileReader also covers the case where an exception skipped
            // bReader.close(); the writer is closed here on both paths.
            try {
                if (fileReader != null) fileReader.close();
                if (cellFileWriter != null) cellFileWriter.close();
            } catch (Exception e) {
            }
        }

        return (null);
    }

    /**
     * Called from onPostExecute on the UI thread; it shows a toast only for a non-null result, but
     * redraws markers and dismisses the dialog either way.
     */
    protected void finishLoading(String result) {
        try {
            if (result != null) Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
            MainActivity.redrawMarkers();
            progressDialog.dismiss();

            try {

                // The label is shown only when the header had an INFO column.
                if (MainActivity.hasInfoColumn) {
                    TextView textNeighbourNoLoaded2 = (TextView) activity.findViewById(R.id.neighbourNoLoaded2);
                    textNeighbourNoLoaded2.setVisibility(View.VISIBLE);
                } else {
                    TextView textNeighbourNoLoaded2 = (TextView) activity.findViewById(R.id.neighbourNoLoaded2);
                    textNeighbourNoLoaded2.setVisibility(View.GONE);
                }

                TextView fileName = (TextView) activity.findViewById(R.id.fileName);
                if (fileLabel != null) fileName.setText(fileLabel);
                // Label becomes the file name, the three colour counts and the loaded cell count,
                // e.g. "cellfile.txt-1/4/4:250". With fileLabel null, the suffix is appended to
                // whatever text the view already holds.
                fileName.setText(fileName.getText() + "-" + String.valueOf(MainActivity.blueColorCount) +"/"+ String.valueOf(MainActivity.redColorCount) +"/"+ String.valueOf(MainActivity.greenColorCount)  +":" + String.valueOf(MainActivity.loadedCellCount));
            } catch (Exception ew) {
            }

            // Re-centre on the last known location
            if (!MainActivity.disableAutoCenter) {
                // Feeds the tracker's lastLocation back through its update handler unless
                // auto-centring is disabled.
                MainActivity.locationTracker.onLocationUpdate(MainActivity.locationTracker.lastLocation, true);
            }
        }catch (Exception e8) {
        }


    }

    /**
     * Called from onProgressUpdate on the UI thread. A line count updates the message, while the
     * end marker shows the cell total and pauses that thread for one second.
     */
    protected void showProgress(Integer... progress) {

        if (progress[0] !=1000000) {
            progressDialog.setMessage("Loading cell: " + progress[0]);
        }
        else {
            progressDialog.setMessage("Drawing "+ MainActivity.loadedCellCount+" cells... Please wait!");
            SystemClock.sleep(1000);
        }

    }

    public CellLoadTask(MainActivity activity) {
        this.activity =activity;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Runs on the AsyncTask worker thread, so view work waits for onPostExecute and
        // onProgressUpdate.
        return loadCells(arg0);}

    @Override
    protected void onPostExecute(String result) {finishLoading(result);}

    @Override
    protected void onPreExecute() {
        // Create a new progress dialog
        progressDialog = new ProgressDialog(this.activity);
        // onPreExecute runs on the UI thread before doInBackground, so the dialog exists before
        // the first progress update.
        progressDialog.setMessage("Loading cells... Please wait.");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("G-NetWIFi Pro");
        // Display the progress dialog
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {showProgress(progress);}

}
