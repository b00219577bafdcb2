/*
 * Runs SurveyActivity, and MainActivity's logging upload, against a StandInServer that serves from
 * a temporary folder. It then reads what was stored: surveys.txt for a survey and measurements.txt
 * for logged rows. setUp starts the server on port 0 and builds the URL from the port start
 * returns. tearDown stops the server and resets the static logging and gpsLost flags. The second
 * test steps WifiStatsTask through uploadTick and holds the upload's AsyncTask on a thread it
 * controls, so that a row can be queued while the upload is under way.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class SurveyActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;
	String url;

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksOnThreads();
		server = new StandInServer(tmp.getRoot());
		url = "http://127.0.0.1:" + server.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
		// the upload test's passes leave the fix stale, which marks GPS as lost
		MainActivity.logging = false;
		MainActivity.gpsLost = false;
	}

	@Test
	public void surveyShowsTheDeviceAndSendsItsNineteenFields() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowBuild.setBrand("Acme");
		ShadowBuild.setManufacturer("Acme Devices");
		ShadowBuild.setModel("Rocket 7");
		ShadowBuild.setId("AB1.2");
		Fixtures.feedWifi(app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperatorName("Carrier One");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		shadowOf(tm).setDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
		// LAC 12 and CID 3456 appear again in the stored signalstring as [12,3456.
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 3456);
		shadowOf(tm).setCellLocation(cell);
		// The survey sends to the uploadserver preference, so that preference is set before
		// MainActivity is built and reads its settings.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("uploadserver", url).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.refresh(2);
		shadowOf(main).clickMenuItem(R.id.action_survey);
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// The screen shows the UMTS network as 3G-UMTS, while the stored fields give technology 3G
		// and tech_num 3.
		assertEquals(Arrays.asList("Acme", "Acme Devices", "AB1.2", "Rocket 7", "35", "Carrier One", "3G-UMTS", "YES", "YES", "YES"),
				Arrays.asList(text(survey, R.id.dbrand), text(survey, R.id.dmanufacturer), text(survey, R.id.buildId),
						text(survey, R.id.dmodel), text(survey, R.id.androidVersion), text(survey, R.id.carrierName),
						text(survey, R.id.networkType), text(survey, R.id.cellIdAvailability),
						text(survey, R.id.areaCodeAvailability), text(survey, R.id.dataActivityStatus)));
		assertTrue(text(survey, R.id.appVersion).endsWith(" - 1.0"));

		// The button is disabled while the upload runs and enabled again when it ends; the wait,
		// with its 10000 limit, watches for that.
		survey.findViewById(R.id.uploadButton).performClick();
		assertFalse(survey.findViewById(R.id.uploadButton).isEnabled());
		Fixtures.idleUntil(() -> survey.findViewById(R.id.uploadButton).isEnabled(), 10000);

		List<String> stored = Fixtures.lines(new File(tmp.getRoot(), "surveys.txt"));
		assertEquals(1, stored.size());
		Map<String, String> fields = new LinkedHashMap<>();
		// Each field is name=value, split at the first '=', so a value that holds '=' keeps it.
		// LinkedHashMap keeps the stored order, which the key list is checked against.
		for (String f : stored.get(0).split("\t")) fields.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
		assertEquals(Arrays.asList("brand", "manufacturer", "device_model", "build_number", "android_sdk", "app_version",
				"app_code", "phone_type", "technology", "tech_num", "cellid", "level", "qual", "neighbors", "snr", "cqi",
				"lterssi", "signalstring", "psc"), new ArrayList<>(fields.keySet()));
		// Only the first 17 values are compared as a list. signalstring and psc are checked on
		// their own, the first by substring.
		assertEquals(Arrays.asList("Acme", "Acme Devices", "Rocket 7", "AB1.2", "35", text(survey, R.id.appVersion), "1",
				"Carrier One", "3G", "3", "YES", text(survey, R.id.signalInRange), "YES",
				text(survey, R.id.moreInfoAvailablity), "-",
				text(survey, R.id.cellularActivityStatus), text(survey, R.id.networkExchangeStatus)),
				new ArrayList<>(fields.values()).subList(0, 17));
		assertTrue(fields.get("signalstring").contains("CellLocation(API1):[12,3456"));
		assertEquals("YES", fields.get("psc"));

		assertEquals("Survey 1 stored: Acme Rocket 7", ShadowToast.getTextOfLatestToast().toString());
		// Once the survey is stored, the screen opens the results page under the server URL.
		assertEquals(url + "/survey/surveyresults.php", shadowOf(survey).getNextStartedActivity().getDataString());
	}

	@Test
	public void whileLoggingARowQueuedAtAChangeOfAccessPointLeavesAtTheUploadTickOnlyWhenStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Fixtures.feedWifi(app);
		String closed;
		// Binding port 0 picks a free port, and the socket is closed at once, so the URL points at
		// a port where nothing listens and the first upload fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = "http://127.0.0.1:" + socket.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rootfolder", tmp.getRoot().getPath())
				.putString("uploadserver", closed).putBoolean("logupload", true).commit();
		MainActivity.logging = false;
		// uploadQueue is static, so it is emptied before the activity is built and the count below
		// only sees this test's rows.
		MainActivity.uploadQueue.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.refresh(2);
		shadowOf(main).clickMenuItem(R.id.action_start_log);
		Fixtures.sendFix(app, Fixtures.fix(51.5007, -0.1246));
		// to Lab5: 802.11ac, 80 MHz centred on 5210 MHz (channel 42); Annex shares its channel
		Fixtures.connect(app, "Lab5", "aa:bb:cc:00:00:03", -40, 5180);
		Fixtures.setScan(app, Fixtures.scan("Office", "aa:bb:cc:00:00:01", -52, 2437, "[WPA2-PSK-CCMP][ESS]"),
				Fixtures.scan("Cafe", "aa:bb:cc:00:00:02", -70, 2412, "[ESS]"),
				WifiScreenTest.standard(Fixtures.scan("Lab5", "aa:bb:cc:00:00:03", -40, 5180, "[WPA2-PSK-CCMP][ESS]"),
						ScanResult.WIFI_STANDARD_11AC, ScanResult.CHANNEL_WIDTH_80MHZ, 5210),
				Fixtures.scan("Annex", "aa:bb:cc:00:00:04", -75, 5180, "[WPA2-EAP-CCMP][ESS]"));
		Fixtures.refresh(1);
		// Moving to Lab5 while logging queues exactly one row.
		assertEquals(1, MainActivity.uploadQueue.size());
		List<String> rows = new ArrayList<>(MainActivity.uploadQueue);

		// Against the closed port the upload fails. The row stays queued and the status reads ...
		uploadTick(null);
		assertEquals(rows, MainActivity.uploadQueue);
		assertEquals("...", MainActivity.uploadStatus);

		// The static uploadServer is switched directly. After this upload the sent row is gone and
		// only the row added meanwhile remains, so the queue drops exactly what was stored.
		MainActivity.uploadServer = url;
		uploadTick("queued during the upload");
		assertEquals(Arrays.asList("queued during the upload"), MainActivity.uploadQueue);
		assertEquals("", MainActivity.uploadStatus);
		assertEquals(rows, Fixtures.lines(new File(tmp.getRoot(), "measurements.txt")));
		// gateway, carrier id, DNS, the other access points strongest first in six slots, and the centre channel
		List<String> cols = Arrays.asList(rows.get(0).split("\t", -1));
		assertEquals(Arrays.asList("51.500700", "-0.124600", "-40"), cols.subList(1, 4));
		assertEquals(Arrays.asList("192.168.1.1", "-1", "8.8.8.8", "Office", "aa:bb:cc:00:00:01", "-52", "Cafe", "aa:bb:cc:00:00:02", "-70",
				"Annex", "aa:bb:cc:00:00:04", "-75", "", "", "", "", "", "", "", "", ""), cols.subList(14, 35));
		assertEquals(Arrays.asList("42", "80"), cols.subList(42, 44));
	}

	/**
	 * Steps WifiStatsTask to its next upload tick (every 60th pass), then runs the upload it starts
	 * and queues a row, if given, before its reply is handled.
	 */
	private static void uploadTick(String meanwhile) throws Exception {
		List<Thread> started = new ArrayList<>();
		// The executor only wraps each Runnable in an unstarted Thread, so the test decides when
		// the upload runs.
		ShadowPausedAsyncTask.overrideExecutor(r -> started.add(new Thread(r)));
		// Refreshes one pass at a time until tick is a multiple of 60. At least one pass always
		// runs, so a call made at tick 0 goes on to 60.
		do Fixtures.refresh(1); while (MainActivity.tick % 60 != 0);
		// Exactly one task, the upload, must have been handed to the executor by that tick.
		assertEquals(1, started.size());
		started.get(0).start();
		// Waits at most 10000 for the upload's background work; the row below is then added before
		// Fixtures.idle lets the reply be handled.
		started.get(0).join(10000);
		if (meanwhile != null) MainActivity.uploadQueue.add(meanwhile);
		Fixtures.idle();
	}

	static String text(SurveyActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
