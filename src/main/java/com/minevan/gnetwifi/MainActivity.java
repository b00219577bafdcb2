/*
 * Main screen of a Wi-Fi survey app, whose static fields hold the settings and live state that
 * other classes read and write. onCreate reads the settings, builds the Wi-Fi scanner, location
 * tracker, log writer and map controller, then registers their listeners. It also wires the grids,
 * graphs, spinners and map buttons, and starts WifiStatsTask, which refreshes the screen each
 * second. The menu starts and stops logging: it swaps the GPS listener between gpsListener and
 * fixListener and starts or stops MyService. The map is drawn by drawMap into a bitmap from the
 * shapes recorded on mapController, and MapLoaderTask shows that bitmap. onResume re-reads the
 * settings, so changes made on other screens take effect on return.
 */
package com.minevan.gnetwifi;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The main screen. It holds the app's shared state as static members, makes the parts (Wi-Fi,
 * location, log writer, map, graphs, spinners, ads), registers their listeners and starts
 * WifiStatsTask, which refreshes this screen once a second.
 */
public class MainActivity extends Activity {

	// ---- The app's parts ----
	public static LocationTracker locationTracker;
	/**
	 * Its four phone-state listeners are registered in registerListeners, and its ssid is copied
	 * into connectedSsid by getNetworkName.
	 */
	public static WifiCellInfo wifiScanner;
	/**
	 * Created in onCreate after the first loadSettings call, so its log flags are first set from
	 * preferences by the loadSettings call in onResume.
	 */
	public static LogWriter logSettings;
	/**
	 * drawMap reads its lastBounds and its recorded groundOverlays, circles, polylines and markers
	 * lists.
	 */
	public static GoogleMap mapController;
	public static NeighborCellOverlay mapOverlay;
	/**
	 * Sites loaded from the cell file; the maps below store positions in this list, and it is
	 * cleared before a new cell file is loaded.
	 */
	public static ArrayList<NeighborCellOverlay> markers = new ArrayList<NeighborCellOverlay>();
	/**
	 * Kept in step with floorplanNames by position, so that a spinner index picks the matching
	 * overlay.
	 */
	public static ArrayList<FloorplanOverlay> floorplans = new ArrayList<FloorplanOverlay>();
	public static ArrayList<AccessPoint> routePoints = new ArrayList<AccessPoint>();
	/**
	 * updatePointMarkers walks this list to recolour each point that already has a marker.
	 */
	public static ArrayList<MeasurementLogger> logPoints = new ArrayList<MeasurementLogger>();
	// points buffered while GPS is lost
	public static ArrayList<MeasurementLogger> servingLog = new ArrayList<MeasurementLogger>();
	// upload queue (MeasurementUploadTask)
	public static ArrayList<String> uploadQueue = new ArrayList<String>();
	/**
	 * The three item lists are wrapped directly by the adapters made in onCreate, so they must be
	 * changed in place (clear/add) rather than replaced, or the grids stop following them.
	 */
	public static ArrayList<String> servingItems = new ArrayList<String>();
	public static ArrayList<String> scanItems = new ArrayList<String>();
	public static ArrayList<String> currentItems = new ArrayList<String>();
	public static ArrayAdapter<String> servingAdapter, scanAdapter, currentAdapter;
	/**
	 * The serving grid; the scan and current grids are reached only through their adapters.
	 */
	public static GridView gridView;
	public static ArrayList<String> pendingEvents = new ArrayList<String>();
	// site lookups filled by CellLoadTask and LocationTracker.recordCell: key -> index in markers
	public static HashMap<String, String> cellMap = new HashMap<String, String>();
	public static HashMap<String, String> neighbourMap = new HashMap<String, String>();
	public static HashMap<String, String> siteMap = new HashMap<String, String>();
	// the cell file and its filtered copy
	public static File sourceCellFile, filteredCellFile;
	/**
	 * Added into R.id.serving_graph in onCreate; neighbourCellView fills R.id.neighbour_graph.
	 */
	public SignalGraphView servingCellView;
	public SignalGraphView2 neighbourCellView;

	// ---- Settings (default SharedPreferences, read by loadSettings) ----
	public static String appName = "GNetWiFiPro";
	public static String rootFolder = "";
	/**
	 * Placeholder default; loadSettings overwrites it from the "uploadserver" preference with the
	 * same fallback.
	 */
	public static String uploadServer = "http://www.uploads.example";
	// data test: ping host, upload URL, download URL
	public static String pingHost = "";
	public static String uploadUrl = "";
	public static String downloadUrl = "";
	public static boolean saveTestResults = true;
	public static boolean autoConnect = false;
	public static boolean autoAddOpen = false;
	public static boolean showAllNetworks = true;
	public static boolean filterBySsid = false;
	public static boolean filterOpenOnly = false;
	// graphs: band of the serving graph and of the neighbour graph ("2.4 GHz" or "5 GHz")
	public static String band = "2.4 GHz";
	public static String bandFilter = "2.4 GHz";
	public static boolean requireStar = false;
	public static boolean hideHidden = false;
	public static boolean showLabels = true;
	// cell file: create when missing, keep only sites within maxCellDistance metres
	public static boolean createCellFile = true;
	public static boolean cellDistanceFilter = false;
	public static int maxCellDistance = 10000;
	public static boolean autoCenter = true;
	public static boolean rotateMap = false;
	// record access points missing from the cell file
	public static boolean showSites = true;
	// the screenorientation setting (1 or 9: portrait)
	public static int layoutMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	// ---- Fixed choices ----
	public static boolean useGps = true;
	public static boolean disableAutoCenter = false;
	public static boolean includeLac = false;
	public static boolean sitesEnabled = true;
	public static boolean showNames = true;
	public static boolean clusterMode = false;
	public static boolean clusterEnabled = false;
	public static int iconStride = 1;
	public static boolean backgroundLocationAllowed = false;
	public static boolean altSignatureCheck = false;
	public static boolean showCount = false;
	public static boolean showIndicators = true;
	public static boolean trackAlways = false;
	public static boolean gpsWanted = true;
	public static boolean gpsBlocked = false;
	public static boolean measuring = true;
	public static boolean skipSave = false;
	// metric of the map markers and legend: level, qual, cellid, dlbitrate, ulbitrate, speed, snr
	public static String levelMode = "level";
	// -1: automatic spacing
	public static int graphSpacing = -1;
	public static int routeLimit = 300;
	public static int bufferSize = 1000;
	// seconds of serving time between flushes of servingLog
	public static int timeInterval = 5;
	// a good GPS fix is at most thresholdTime seconds old and thresholdAccuracy metres
	public static int thresholdTime = 10;
	public static float thresholdAccuracy = 30;
	public static String lacName = "BSSID";
	public static String rxQualName = "Link speed";
	/**
	 * Read once, when the class is loaded.
	 */
	public static int sdkVersion = Build.VERSION.SDK_INT;

	// ---- Cell file columns: read from the header by CellLoadTask (-1: absent) ----
	public static int NAME_COLUMN_NUMBER = -1, LATITUDE_COLUMN_NUMBER = -1, LONGITUDE_COLUMN_NUMBER = -1;
	public static int SSID_COLUMN_NUMBER = -1, BSSID_COLUMN_NUMBER = -1, FREQ_COLUMN_NUMBER = -1;
	public static int AZIMUTH_COLUMN_NUMBER = -1, HEIGHT_COLUMN_NUMBER = -1, INFO_COLUMN_NUMBER = -1;
	public static int CHANNEL_COLUMN_NUMBER = -1, SITE_COLUMN_NUMBER = -1;

	// ---- Colours (RRGGBB), sizes and thresholds ----
	public static int level1Threshold = -50, level2Threshold = -60, level3Threshold = -67, level4Threshold = -70;
	public static int level5Threshold = -75, level6Threshold = -80, level7Threshold = -90;
	public static String level1Color = "00FF00", level2Color = "80FF00", level3Color = "FFFF00", level4Color = "FFC000";
	public static String level5Color = "FF8000", level6Color = "FF0000", level7Color = "C00000", level8Color = "800000";
	/**
	 * colors2G, colors3G and colors4G hold the same four colours as redColorList, blueColorList
	 * and greenColorList.
	 */
	public static String[] colors2G = {"FF0000", "FF8000", "FFFF00", "FF007F"};
	public static String[] colors3G = {"0000FF", "0080FF", "00FFFF", "8000FF"};
	public static String[] colors4G = {"00FF00", "009900", "80FF00", "B2FF66"};
	public static String blueColorList = "0000FF,0080FF,00FFFF,8000FF";
	public static String redColorList = "FF0000,FF8000,FFFF00,FF007F";
	public static String greenColorList = "00FF00,009900,80FF00,B2FF66";
	public static String[] blueColors, redColors, greenColors;
	public static int blueColorCount = 0, redColorCount = 0, greenColorCount = 0;
	public static String labelTextColor = "#000000";
	public static int labelTextSize = 30;
	public static int lineWidth = 4;
	public static int baseTextSize = 30;
	public static int baseRadius = 100;
	public static int baseStrokeWidth = 3;
	public static int step2G = 5, step3G = 5, step4G = 5;
	// marker size in pixels (plus 5/10/15 by generation)
	public static int baseMarkerSize = 10;
	public static int baseBufferedMarkerSize = 10;
	public static int levelScale = 1;
	public static int layerLevel = 1;
	public static int gpsRadius = 20;

	// ---- State ----
	public static boolean logging = false;
	public static boolean logPausedFlag = false;
	/**
	 * True between onPause and onResume.
	 */
	public static boolean inBackground = false;
	public static boolean floorplanLoaded = false;
	public static boolean gpsFix = false;
	public static int altitude = 0;
	public static int referenceAltitude = 0;
	public static boolean inCall = false;
	public static String dataActivity = "IDLE";
	public static boolean cellularReady = false;
	public static String networkTypeName = "NONE";
	// SSID of the connected network, "" when not connected
	public static String connectedSsid = "";
	/**
	 * Set by getNetworkName to "NO NETWORK" or to type and state, for example "WIFI CONNECTED".
	 */
	public static String networkStatus = "";
	/**
	 * Either "logging" or "off", set alongside logging by the menu actions.
	 */
	public static String loggingState = "off";
	public static boolean cellFileBusy = false;
	public static boolean cellFileOpened = false;
	public static boolean cellFileIsClf = false;
	public static boolean hasBssidColumn = false, hasChannelColumn = false, hasInfoColumn = false, hasFreqColumn = false;
	public static int loadedCellCount = 0;
	public static int headerColumnCount = 0;
	public static int pointCount = 0;
	public static int siteCount = 0;
	public static String siteLabel = "", siteMode = "";
	public static int siteRank = 0;
	public static String siteDistance = "--", siteBearing = "--";
	public static String uploadStatus = "";
	public static Boolean unusedBool = Boolean.TRUE;
	// transfer rates in kbps, written by WifiStatsTask
	public static long dlKbps = 0, ulKbps = 0;
	public static int tick = 0;
	public static int servingTime = 0;
	public static int servingCount = 0;
	public static String servingText = "";
	public static int indoorCount = 0;
	// where GPS was lost (-9999: unknown)
	public static double indoorLatitude = -9999, indoorLongitude = -9999;
	/**
	 * applyIndoorPoint branches on gpsLost: while it is true the loss point is recorded, and once
	 * it is false the buffered points are spread.
	 */
	public static boolean gpsFixed = false, gpsLost = false, gpsProviderOk = false, gpsStale = false;
	public static boolean legendPending = true;
	public static boolean scrollPending = false;
	public static boolean servingVisible = true, neighbourVisible = true;
	public static int signalPhase = 4;
	public static int sampleCount = 0, recordCount = 0;
	public static int sessionName = 0;
	/**
	 * topStatus mirrors the text last passed to setStatusText.
	 */
	public static String statusLine = "", topStatus = "", bottomStatus = "", timeSuffix = "", pendingNote = "";
	public static int carrierId = -1;
	public static String db3xx = "";
	// half the side of the map area, in degrees
	public static double mapSpan = 0.005;

	/**
	 * Paused and resumed with the activity, and asked to update the options menu before it is
	 * shown.
	 */
	AdManager adManager;
	/**
	 * Cancelled in onDestroy only when not logging.
	 */
	WifiStatsTask statsTask;
	/**
	 * Backs floorplanAdapter, and holds one name per entry in floorplans.
	 */
	ArrayList<String> floorplanNames = new ArrayList<String>();
	ArrayAdapter<String> floorplanAdapter;
	/**
	 * Request code matched in onActivityResult to recognise the Browser result.
	 */
	static final int PICK_FLOORPLAN = 1;

	/**
	 * Reads the user's settings. LogWriter's flags are left alone while logging, so that stopLog
	 * finishes the files startLog opened.
	 */
	public static void loadSettings(Context ctx) {
		// Values come from the default SharedPreferences file; each getter falls back to the same
		// default as the field's initialiser.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Internal files folder first; if getExternalFilesDir returns null, getPath throws, the
		// catch swallows it and the internal path stays as the default.
		String defaultRoot = ctx.getFilesDir().getPath();
		try {
			defaultRoot = ctx.getExternalFilesDir(null).getPath();
		} catch (Exception e) {}
		// An empty or missing preference falls back to the folder chosen above, under which the
		// _Logs folders are made.
		rootFolder = p.getString("rootfolder", defaultRoot);
		uploadServer = p.getString("uploadserver", "http://www.uploads.example");
		pingHost = p.getString("pinghost", "");
		uploadUrl = p.getString("uploadurl", "");
		downloadUrl = p.getString("downloadurl", "");
		saveTestResults = p.getBoolean("savetestresults", true);
		autoConnect = p.getBoolean("autoconnect", false);
		autoAddOpen = p.getBoolean("autoaddopen", false);
		showAllNetworks = p.getBoolean("showallnetworks", true);
		filterBySsid = p.getBoolean("filterbyssid", false);
		filterOpenOnly = p.getBoolean("filteropenonly", false);
		// Stored as a boolean, turned here into the band label the graphs compare against.
		band = p.getBoolean("band5ghz", false) ? "5 GHz" : "2.4 GHz";
		bandFilter = p.getBoolean("bandfilter5ghz", false) ? "5 GHz" : "2.4 GHz";
		requireStar = p.getBoolean("requirestar", false);
		hideHidden = p.getBoolean("hidehidden", false);
		showLabels = p.getBoolean("showlabels", true);
		createCellFile = p.getBoolean("createcellfile", true);
		cellDistanceFilter = p.getBoolean("celldistancefilter", false);
		try {
			// Stored as text, so it is parsed; text such as "abc" throws, and maxCellDistance
			// keeps its previous value (10000 at first).
			maxCellDistance = Integer.parseInt(p.getString("maxcelldistance", "10000"));
		} catch (Exception e) {}
		autoCenter = p.getBoolean("autocenter", true);
		rotateMap = p.getBoolean("rotatemap", false);
		showSites = p.getBoolean("showsites", true);
		try {
			// Same parse-or-keep rule; onCreate applies the orientation from the preference
			// itself, not from this field.
			layoutMode = Integer.parseInt(p.getString("screenorientation", "1"));
		} catch (Exception e) {}
		// Skipped while logging, so the flags startLog used stay in force until stopLog; also
		// skipped on the first onCreate call, when logSettings is still null.
		if (logSettings != null && !logging) {
			logSettings.logRssi = p.getBoolean("logrssi", true);
			logSettings.logLinkSpeed = p.getBoolean("loglinkspeed", true);
			logSettings.logCellId = p.getBoolean("logssid", true);
			logSettings.logBssid = p.getBoolean("logbssid", true);
			logSettings.logDlBitrate = p.getBoolean("logdlbitrate", true);
			logSettings.logUlBitrate = p.getBoolean("logulbitrate", true);
			logSettings.logSpeed = p.getBoolean("logspeed", true);
			logSettings.logFileMarks = p.getBoolean("logfilemarks", true);
			logSettings.logLayer = p.getBoolean("loglayer", true);
			logSettings.logNeighbours = p.getBoolean("logneighbours", false);
			logSettings.logPing = p.getBoolean("logping", false);
			logSettings.logLocationEntries = p.getBoolean("logcellfind", false);
			logSettings.scanEnabled = p.getBoolean("logscan", true);
			// queue rows for upload and send them while logging
			logSettings.logEnabled = p.getBoolean("logupload", false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The integrity checks below run before any layout, settings or listener is set up.
		super.onCreate(savedInstanceState);

		// The integrity checks come first.
		TamperChecker tamperChecker = new TamperChecker(this);
		tamperChecker.killIfDebuggable();
		tamperChecker.verifyApiKey();
		tamperChecker.verifySignatures(this);

		// An orientation string that does not parse throws, and the catch leaves the system's
		// default orientation in place.
		try {
			setRequestedOrientation(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("screenorientation", "1")));
		} catch (Exception e) {}
		setContentView(R.layout.activity_main);

		// the channel MyService posts to
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Channel id and name are both appName; creating a channel that already exists with
			// the same values does nothing, so this can run on every create.
			notificationManager.createNotificationChannel(new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_LOW));
		}
		// Runs before loadFloorplans so that rootFolder points at the right folder when the
		// floorplan KMLs are listed.
		loadSettings(this);

		// The parts
		wifiScanner = new WifiCellInfo(this);
		locationTracker = new LocationTracker(this);
		logSettings = new LogWriter(this);
		mapController = new GoogleMap();
		// Registers at once, which can fail without permission; each failure is caught, and
		// onRequestPermissionsResult registers again after the user answers.
		registerListeners();
		try {
			// Request code 2 is not checked later; any permission result triggers
			// registerListeners.
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 2);
		} catch (Exception e) {}

		// grids
		servingAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, servingItems);
		scanAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, scanItems);
		currentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, currentItems);
		gridView = (GridView) findViewById(R.id.serving_list);
		gridView.setAdapter(servingAdapter);
		((GridView) findViewById(R.id.scan_list)).setAdapter(scanAdapter);
		((GridView) findViewById(R.id.current_list)).setAdapter(currentAdapter);

		// graphs
		servingCellView = new SignalGraphView(this);
		((LinearLayout) findViewById(R.id.serving_graph)).addView(servingCellView);
		neighbourCellView = new SignalGraphView2(this);
		((LinearLayout) findViewById(R.id.neighbour_graph)).addView(neighbourCellView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// spinners
		Spinner metricSpinner = (Spinner) findViewById(R.id.metric_spinner);
		ArrayAdapter<String> metricAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[]{"LEVEL", "QUAL", "CELL", "DLRATE", "ULRATE", "SPEED", "SNR"});
		metricAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		metricSpinner.setAdapter(metricAdapter);
		metricSpinner.setOnItemSelectedListener(new MetricSelectionListener());
		// Fills floorplanNames before floorplanAdapter is built on it, so the spinner starts with
		// the saved floorplans.
		loadFloorplans();
		Spinner floorplanSpinner = (Spinner) findViewById(R.id.floorplan_spinner);
		floorplanAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, floorplanNames);
		floorplanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		floorplanSpinner.setAdapter(floorplanAdapter);
		floorplanSpinner.setOnItemSelectedListener(new CellSelectionListener());

		adManager = new AdManager(this, true, "YOUR_AD_UNIT_ID");

		// map area
		findViewById(R.id.map_toggle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				centerMap(false);
				refreshMap();
			}
		});
		findViewById(R.id.zoom_in).setOnClickListener(new View.OnClickListener() {
			// Halving the half-span zooms in, for example 0.005 to 0.0025, which is 0.005 degrees
			// a side.
			public void onClick(View v) {
				mapSpan = mapSpan / 2;
				centerMap(false);
				refreshMap();
			}
		});
		findViewById(R.id.zoom_out).setOnClickListener(new View.OnClickListener() {
			// Doubling zooms out, for example 0.005 to 0.01, before the map is re-centred and
			// redrawn.
			public void onClick(View v) {
				mapSpan = mapSpan * 2;
				centerMap(false);
				refreshMap();
			}
		});

		statsTask = new WifiStatsTask(this);
		// Runs on the thread pool because it loops for the life of the screen; on the serial
		// executor it would hold back CellLoadTask and MapLoaderTask, which use execute().
		statsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Registers the phone listeners and the location listeners. While logging, fixListener takes
	 * the GPS fixes in place of gpsListener (it also logs them).
	 */
	void registerListeners() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Each registration has its own try, so a refusal such as a missing permission stops only
		// that one listener.
		try {
			telephonyManager.listen(wifiScanner.signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {}
		try {
			telephonyManager.listen(wifiScanner.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {}
		try {
			telephonyManager.listen(wifiScanner.dataActivityListener, PhoneStateListener.LISTEN_DATA_ACTIVITY);
		} catch (Exception e) {}
		try {
			telephonyManager.listen(wifiScanner.cellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (Exception e) {}

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Asking again with the same listener replaces its earlier request, so calling this
			// method more than once adds no duplicate updates.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, logging ? locationTracker.fixListener : locationTracker.gpsListener);
		} catch (Exception e) {}
		try {
			// The network provider feeds two listeners, and the passive provider feeds a third
			// with fixes that other apps request.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationTracker.cellListener);
		} catch (Exception e) {}
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationTracker.accuracyListener);
		} catch (Exception e) {}
		try {
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, locationTracker.indoorFixListener);
		} catch (Exception e) {}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		registerListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inBackground = true;
		adManager.pauseAdView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		inBackground = false;
		loadSettings(this);
		try {
			// Below Android Q there is no separate background permission, so it counts as allowed
			// there.
			backgroundLocationAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {}
		adManager.resumeAdView();
		adManager.refreshAdVisibility();
		refreshMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// While logging, the task goes on with MyService keeping the process; otherwise it ends here.
		if (!logging) statsTask.cancel(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		adManager.updateMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// One intent serves both branches, so stopService addresses the same service that was
		// started.
		Intent service = new Intent(this, MyService.class);
		if (id == R.id.action_start_log) {
			if (!logging) {
				// Must come before logging becomes true, because loadSettings only sets the log
				// flags while logging is false.
				loadSettings(this);
				logSettings.startLog();
				logging = true;
				logPausedFlag = false;
				loggingState = "logging";
				try {
					// From here on, fixListener takes the GPS fixes in place of gpsListener.
					locationManager.removeUpdates(locationTracker.gpsListener);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationTracker.fixListener);
				} catch (Exception e) {}
				// From Android O a background start needs startForegroundService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(service); else startService(service);
			}
		} else if (id == R.id.action_stop_log) {
			if (logging) {
				// Cleared before stopLog runs, so that loadSettings calls from here on may update
				// the log flags again.
				logging = false;
				loggingState = "off";
				logSettings.stopLog();
				try {
					// Swaps back to gpsListener, the reverse of the start action.
					locationManager.removeUpdates(locationTracker.fixListener);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationTracker.gpsListener);
				} catch (Exception e) {}
				stopService(service);
			}
		} else if (id == R.id.action_file_mark) {
			// written with the next logged point
			logSettings.pendingMark = "Mark " + DateFormat.format("kk:mm:ss", new Date());
		} else if (id == R.id.action_load_cellfile) {
			// the loaded sites take indexes from 0; the columns come from this file's header
			markers.clear();
			NAME_COLUMN_NUMBER = LATITUDE_COLUMN_NUMBER = LONGITUDE_COLUMN_NUMBER = SSID_COLUMN_NUMBER = BSSID_COLUMN_NUMBER = FREQ_COLUMN_NUMBER = AZIMUTH_COLUMN_NUMBER = HEIGHT_COLUMN_NUMBER = INFO_COLUMN_NUMBER = -1;
			// CellLoadTask counts the loaded sites up again from zero.
			loadedCellCount = 0;
			new CellLoadTask(this).execute();
		} else if (id == R.id.action_add_floorplan) {
			// Creates the same folder loadFloorplans reads from, so a floorplan added now is found
			// on the next start.
			new File(rootFolder + "/" + appName + "_Logs/floorplan").mkdirs();
			startActivityForResult(new Intent(this, Browser.class), PICK_FLOORPLAN);
		} else if (id == R.id.action_data_test) {
			startActivity(new Intent(this, TestDataActivity.class));
		} else if (id == R.id.action_survey) {
			startActivity(new Intent(this, SurveyActivity.class));
		} else if (id == R.id.action_settings) {
			// Android 15 and later open SettingsActivity2; older versions open SettingsActivity.
			startActivity(new Intent(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? SettingsActivity2.class : SettingsActivity.class));
		} else if (id == R.id.action_preferences) {
			adManager.showPreferencesDialog();
		} else if (id == R.id.action_remove_ads) {
			adManager.showRemoveAdsDialog();
		} else return super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * The image chosen in Browser becomes a floorplan over the current location.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled pick and an empty result.
		if (requestCode != PICK_FLOORPLAN || resultCode != RESULT_OK || data == null) return;
		try {
			String path = data.getStringExtra("selectedfile");
			Bitmap image = BitmapFactory.decodeFile(path);
			// With no fix yet, the floorplan is centred on 0,0.
			double lat = 0, lng = 0;
			if (locationTracker.lastLocation != null) {
				lat = locationTracker.lastLocation.getLatitude();
				lng = locationTracker.lastLocation.getLongitude();
			}
			// about 100 m by 100 m
			double d = 0.0005;
			FloorplanOverlay floorplan = new FloorplanOverlay(this, path, 0, lat - d, lng - d, lat + d, lng + d, 0.5f, 1, true, "", image);
			floorplans.add(floorplan);
			floorplanNames.add(floorplan.name);
			// Without this call the spinner would not show the new name.
			floorplanAdapter.notifyDataSetChanged();
			floorplan.attachOverlay();
			floorplan.applyBounds();
			// Writes the KML that loadFloorplans reads back on a later start.
			floorplan.writeKml();
			refreshMap();
		} catch (Exception e) {}
	}

	/**
	 * Loads the KMLs that FloorplanOverlay.writeKml wrote: the image and the south-west and
	 * north-east corners of the gx:LatLonQuad.
	 */
	void loadFloorplans() {
		// Both lists are cleared together so they stay in step and a repeated call adds no
		// duplicates.
		floorplans.clear();
		floorplanNames.clear();
		File[] files = new File(rootFolder + "/" + appName + "_Logs/floorplan").listFiles();
		// listFiles returns null when the folder does not exist yet.
		if (files == null) return;
		for (File kml : files) {
			if (!kml.getName().endsWith(".kml")) continue;
			try {
				String text = "";
				BufferedReader reader = new BufferedReader(new FileReader(kml));
				String line;
				while ((line = reader.readLine()) != null) text = text + line + "\n";
				reader.close();
				// The href is unescaped through Html.fromHtml, so an entity such as &amp; in the
				// path becomes &.
				File imageFile = new File(Html.fromHtml(between(text, "<href>", "</href>")).toString());
				// A relative href is resolved against the folder that holds the KML.
				if (!imageFile.isAbsolute()) imageFile = new File(kml.getParentFile(), imageFile.getPath());
				// In a KML gx:LatLonQuad the corners run lower-left, lower-right, upper-right,
				// upper-left, so index 0 is south-west and index 2 is north-east.
				String[] corners = between(text, "<coordinates>", "</coordinates>").trim().split("\\s+");
				// Each corner is "longitude,latitude[,altitude]", so index 1 is the latitude and
				// index 0 the longitude; "-0.1,51.5,0" gives latitude 51.5 and longitude -0.1.
				String[] sw = corners[0].split(",");
				String[] ne = corners[2].split(",");
				FloorplanOverlay floorplan = new FloorplanOverlay(this, imageFile.getPath(), 0,
						Double.parseDouble(sw[1]), Double.parseDouble(sw[0]), Double.parseDouble(ne[1]), Double.parseDouble(ne[0]),
						0.5f, 1, true, kml.getPath(), BitmapFactory.decodeFile(imageFile.getPath()));
				floorplans.add(floorplan);
				floorplanNames.add(floorplan.name);
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns the text between the first start tag and the next end tag after it:
	 * between("<a>x</a>", "<a>", "</a>") gives i = 3 and end 4, so "x"; a missing end tag makes
	 * substring throw, and the caller skips that file.
	 */
	static String between(String text, String start, String end) {
		int i = text.indexOf(start) + start.length();
		return text.substring(i, text.indexOf(end, i));
	}

	// ---- Map ----

	/**
	 * Redraws the logged points' markers in the colour of the chosen metric.
	 */
	public static void updatePointMarkers() {
		// Only points that already have a marker are redrawn; the old marker is removed before the
		// new one is made, so none is left twice on the map.
		for (MeasurementLogger point : logPoints) {
			try {
				if (point.markerIcon != null) {
					point.markerIcon.remove();
					point.markerIcon = point.createMarkerBitmap();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Moves the camera to the last location. newZoom goes back to the default map size.
	 */
	public static void centerMap(boolean newZoom) {
		try {
			// The zoom is reset before the null check, so a later call uses the default span even
			// when there is no location now.
			if (newZoom) mapSpan = 0.005;
			Location l = locationTracker.lastLocation;
			if (l == null) return;
			// A square of ±mapSpan degrees around the fix, with no padding; at latitude 51.5 and
			// the default span it runs from 51.495 to 51.505.
			LatLngBounds bounds = new LatLngBounds(new LatLng(l.getLatitude() - mapSpan, l.getLongitude() - mapSpan),
					new LatLng(l.getLatitude() + mapSpan, l.getLongitude() + mapSpan));
			mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
		} catch (Exception e) {}
	}

	/**
	 * The map stand-in keeps no bearing, so this only follows the location.
	 */
	public static void moveCameraToLocation(float bearing) {
		// The bearing argument is not used.
		centerMap(false);
	}

	/**
	 * A site's circle and name; a site with a direction (not 360) also gets its line.
	 */
	public static void drawMarker(NeighborCellOverlay site) {
		// A bearing of 360 marks a site without a direction; it gets only its circle.
		if (site.bearing == 360) {
			site.refreshCircle();
		} else {
			try {
				mapController.addCircle(site.circle);
			} catch (Exception e) {}
			site.refreshPolyline(site.lat, site.lng, site.endLat, site.endLng);
		}
	}

	/**
	 * Draws every loaded site. A site recorded later takes the next index (siteCount).
	 */
	public static void redrawMarkers() {
		for (NeighborCellOverlay site : markers) drawMarker(site);
		// Makes the next recorded site take the index right after the loaded ones.
		siteCount = markers.size();
	}

	/**
	 * Draws what is on the map stand-in, scaled to its last camera bounds, and shows it through
	 * MapLoaderTask.
	 */
	void refreshMap() {
		MapLoaderTask task = new MapLoaderTask(this);
		task.toggleButton = (Button) findViewById(R.id.map_toggle);
		task.zoomInButton = (Button) findViewById(R.id.zoom_in);
		task.zoomOutButton = (Button) findViewById(R.id.zoom_out);
		task.mapView = (ImageView) findViewById(R.id.map_view);
		task.statusText = (TextView) findViewById(R.id.map_status);
		// A 600×300 bitmap is drawn here, before the task runs, and the task receives it
		// ready-made.
		task.mapBitmap = drawMap(600, 300);
		task.execute();
	}

	static Bitmap drawMap(int width, int height) {
		// The grey background is drawn first, so a missing lastBounds, which throws inside the
		// try, still returns a plain grey map.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#E8E8E8"));
		try {
			LatLngBounds b = mapController.lastBounds;
			double south = b.southwest.latitude, west = b.southwest.longitude;
			// Every shape is mapped with x = (lng − west) / dLng × width and y = (north − lat) /
			// dLat × height, with y flipped so north is at the top. With bounds 51.49 to 51.51 and
			// height 300, latitude 51.50 lands at y = 150.
			double dLat = b.northeast.latitude - south, dLng = b.northeast.longitude - west;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			// Drawing order puts floorplans at the bottom, then circles, lines and markers on top.
			for (GroundOverlayOptions overlay : mapController.groundOverlays) {
				paint.setColor(Color.GRAY);
				paint.setStrokeWidth(2);
				canvas.drawRect((float) ((overlay.getBounds().southwest.longitude - west) / dLng * width), (float) ((south + dLat - overlay.getBounds().northeast.latitude) / dLat * height),
						(float) ((overlay.getBounds().northeast.longitude - west) / dLng * width), (float) ((south + dLat - overlay.getBounds().southwest.latitude) / dLat * height), paint);
			}
			for (CircleOptions circle : mapController.circles) {
				paint.setColor(circle.getStrokeColor());
				paint.setStrokeWidth(circle.getStrokeWidth());
				// metres to degrees of latitude
				float r = (float) Math.max(2, circle.getRadius() / 111320 / dLat * height);
				canvas.drawCircle((float) ((circle.getCenter().longitude - west) / dLng * width), (float) ((south + dLat - circle.getCenter().latitude) / dLat * height), r, paint);
			}
			for (PolylineOptions line : mapController.polylines) {
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				// Draws one segment for each pair of neighbouring points, so a line with fewer
				// than two points draws nothing.
				for (int i = 1; i < line.getPoints().size(); i++) {
					LatLng p0 = line.getPoints().get(i - 1), p1 = line.getPoints().get(i);
					canvas.drawLine((float) ((p0.longitude - west) / dLng * width), (float) ((south + dLat - p0.latitude) / dLat * height),
							(float) ((p1.longitude - west) / dLng * width), (float) ((south + dLat - p1.latitude) / dLat * height), paint);
				}
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			for (MarkerOptions marker : mapController.markers) {
				float x = (float) ((marker.getPosition().longitude - west) / dLng * width);
				float y = (float) ((south + dLat - marker.getPosition().latitude) / dLat * height);
				Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().bitmap;
				// The icon is shifted by its anchor fractions, so anchor 0.5,1 puts the bottom
				// centre on the point; a marker without an icon gets a 3 px dot.
				if (icon != null)
					canvas.drawBitmap(icon, x - icon.getWidth() * marker.getAnchorU(), y - icon.getHeight() * marker.getAnchorV(), null);
				else canvas.drawCircle(x, y, 3, paint);
			}
		} catch (Exception e) {}
		return bitmap;
	}

	/**
	 * When GPS is lost, keeps where it was lost. When it is back, spreads the points buffered in
	 * the meantime evenly from there to the new fix (all on the new fix if the loss point is
	 * unknown); logSettings.flush then writes them.
	 */
	public static void applyIndoorPoint() {
		try {
			Location l = locationTracker.lastLocation;
			// While GPS stays lost, each call overwrites the loss point with the latest known
			// location.
			if (gpsLost) {
				if (l != null) {
					indoorLatitude = l.getLatitude();
					indoorLongitude = l.getLongitude();
				}
				return;
			}
			int n = servingLog.size();
			for (int i = 0; i < n; i++) {
				// f = (i+1)/(n+1) spaces the points inside the path. With n = 3, f is 0.25, 0.5
				// and 0.75, so from (10, 20) to (10.4, 20.8) they land at (10.1, 20.2), (10.2,
				// 20.4) and (10.3, 20.6). An unknown loss point gives f = 1 for every point.
				double f = (indoorLatitude == -9999) ? 1 : (i + 1.0) / (n + 1.0);
				MeasurementLogger point = servingLog.get(i);
				point.latitude = indoorLatitude + (l.getLatitude() - indoorLatitude) * f;
				point.longitude = indoorLongitude + (l.getLongitude() - indoorLongitude) * f;
			}
		} catch (Exception e) {}
	}

	// ---- Colours: "RRGGBB" ----

	public static String colorForLevel(int rssi) {
		// Bands are inclusive at their lower edge: −55 is still green, and −70 falls in the −75
		// band, so it is yellow.
		if (rssi >= -55) return "00FF00";
		if (rssi >= -65) return "80FF00";
		if (rssi >= -75) return "FFFF00";
		if (rssi >= -85) return "FF8000";
		if (rssi >= -95) return "FF0000";
		return "800000";
	}

	public static String colorForRate(long kbps) {
		// Inclusive lower edges, in kbps: 3000 kbps is yellow and 49 kbps is dark red.
		if (kbps >= 20000) return "00FF00";
		if (kbps >= 5000) return "80FF00";
		if (kbps >= 1000) return "FFFF00";
		if (kbps >= 250) return "FF8000";
		if (kbps >= 50) return "FF0000";
		return "800000";
	}

	// speed in km/h
	public static String colorForSpeed(double kmh) {
		// Upper edges are exclusive: 10 km/h is green, not cyan.
		if (kmh < 1) return "0000FF";
		if (kmh < 10) return "00FFFF";
		if (kmh < 30) return "00FF00";
		if (kmh < 60) return "FFFF00";
		if (kmh < 100) return "FF8000";
		return "FF0000";
	}

	// one steady colour per access point
	public static String bssidToColor(String bssid) {
		try {
			// Keeps the low 24 bits of the hash and ORs 0x404040, so every channel is at least
			// 0x40 and no colour is near black; a hash of 0x12 gives "404052". A null bssid throws
			// and gets white.
			return String.format("%06X", (bssid.hashCode() & 0xFFFFFF) | 0x404040);
		} catch (Exception e) {
			return "FFFFFF";
		}
	}

	public static String colorFor3gType(String type, int rank) {
		// Hands the choice to NeighborCellOverlay.colorForCell.
		return NeighborCellOverlay.colorForCell(type, rank);
	}

	// ---- Legend (UI thread) ----

	void setLegend(String[] texts, String[] colors) {
		// Six fixed slots: the first texts.length slots are filled, and the rest are blanked and
		// made transparent.
		int[] ids = {R.id.legend1, R.id.legend2, R.id.legend3, R.id.legend4, R.id.legend5, R.id.legend6};
		for (int i = 0; i < ids.length; i++) {
			try {
				TextView t = (TextView) findViewById(ids[i]);
				if (i < texts.length) {
					t.setText(texts[i]);
					t.setTextColor(Color.BLACK);
					// colors needs an entry for every text; a missing one throws here, after the
					// text is set, and that slot keeps its old background.
					t.setBackgroundColor(Color.parseColor("#" + colors[i]));
				} else {
					t.setText("");
					t.setBackgroundColor(Color.TRANSPARENT);
				}
			} catch (Exception e) {}
		}
	}

	public void setLevelLegendColors() {
		// Each colour is taken by calling colorForLevel at the band's edge, and −96 for the last
		// band, so the legend always matches the marker colours.
		setLegend(new String[]{">-55", "-65", "-75", "-85", "-95", "<-95"},
				new String[]{colorForLevel(-55), colorForLevel(-65), colorForLevel(-75), colorForLevel(-85), colorForLevel(-95), colorForLevel(-96)});
	}

	// the quality colour is not measured: points are white
	public void setQualityLegend() {
		setLegend(new String[]{"QUAL"}, new String[]{"FFFFFF"});
	}

	// DL/UL rate in kbps
	public void setRateLegend() {
		// Built the same way, with colorForRate at each edge and 0 for the slowest band.
		setLegend(new String[]{">20M", ">5M", ">1M", ">250k", ">50k", "<50k"},
				new String[]{colorForRate(20000), colorForRate(5000), colorForRate(1000), colorForRate(250), colorForRate(50), colorForRate(0)});
	}

	// speed in km/h
	public void setSpeedLegend() {
		// colorForSpeed at 0, 1, 10, 30, 60 and 100 picks each band's colour, matching its
		// exclusive upper edges.
		setLegend(new String[]{"<1", "<10", "<30", "<60", "<100", ">100"},
				new String[]{colorForSpeed(0), colorForSpeed(1), colorForSpeed(10), colorForSpeed(30), colorForSpeed(60), colorForSpeed(100)});
	}

	// the SNR colour is not measured: points are white
	public void setSnrLegend() {
		setLegend(new String[]{"SNR"}, new String[]{"FFFFFF"});
	}

	public void clearLegend() {
		// Empty arrays blank all six slots.
		setLegend(new String[0], new String[0]);
	}

	// ---- Status ----

	/**
	 * Called each second from WifiStatsTask's background loop: sets networkStatus and
	 * connectedSsid.
	 */
	public String getNetworkName() {
		try {
			// Only static fields are written here and no view is touched, so the background thread
			// can call it.
			connectedSsid = wifiScanner.ssid;
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// No active network gives "NO NETWORK"; otherwise type and state are joined, for
			// example "WIFI CONNECTED".
			networkStatus = (info == null) ? "NO NETWORK" : info.getTypeName() + " " + info.getState();
		} catch (Exception e) {}
		return networkStatus;
	}

	// shown in R.id.t0UpLink
	public void setStatusText(String text) {
		// Stored before the view is touched, so topStatus keeps the text even if the view lookup
		// fails; the view change needs the UI thread.
		topStatus = text;
		try {
			((TextView) findViewById(R.id.t0UpLink)).setText(text);
		} catch (Exception e) {}
	}
}
