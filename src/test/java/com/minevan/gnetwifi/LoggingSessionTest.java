/*
 * Robolectric tests that drive a logging session through MainActivity's menu and then read what it
 * wrote under GNetWiFiPro_Logs in a temporary root. setUp feeds the Wi-Fi shadows, resets the
 * static logging, pause and GPS flags and the buffered points, starts the activity, and lets
 * WifiStatsTask make two passes so that a connection is known before logging. Locations go through
 * LocationManager a simulated second apart. The writing happens on other threads, so each wait
 * polls the main looper until the files show the expected content. Files are found through the
 * single WiFi_ session folder, as its own name plus a suffix.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** A logging session started and stopped from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class LoggingSessionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksOnThreads();
		app = RuntimeEnvironment.getApplication();
		Fixtures.feedWifi(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rootfolder", tmp.getRoot().getPath()).commit();
		// These statics outlive an activity, so a previous test's session or lost GPS would
		// otherwise carry over.
		MainActivity.logging = false;
		MainActivity.logPausedFlag = false;
		MainActivity.servingLog.clear();
		MainActivity.gpsLost = false;
		MainActivity.gpsFixed = false;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two passes so the published Wi-Fi values are in place before a session starts.
		Fixtures.refresh(2);
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		Fixtures.idle();
	}

	private File session() {
		File[] dirs = new File(tmp.getRoot(), "GNetWiFiPro_Logs").listFiles((d, n) -> n.startsWith("WiFi_"));
		// With no session folder or several, this returns null and file then throws, which waitFor
		// counts as not yet.
		return dirs == null || dirs.length != 1 ? null : dirs[0];
	}

	private File file(String suffix) {
		return new File(session(), session().getName() + suffix);
	}

	private String text(File f) throws Exception {
		// ISO-8859-1 maps each byte to one char, so any bytes the app wrote read back without a
		// decoding error.
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	private int count(String text, String part) {
		// A limit of -1 keeps trailing empty pieces, so the count is pieces minus one; for
		// example, "xPyP" split on "P" gives "x", "y" and "", so the count is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** Idles until the check holds; files still missing count as "not yet". */
	private void waitFor(Check check) {
		Fixtures.idleUntil(() -> {
			try {
				return check.holds();
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}

	/** Waits until the fixes have reached the scan files, the last thing logLocation writes. */
	private void waitForScans(int fixes) {
		waitFor(() -> {
			int n = 0;
			// Each location adds one placemark to each of the three scan files, one per network
			// fed in setUp, so n locations give at least 3n.
			for (File f : new File(session(), "scan").listFiles()) n += count(text(f), "<Placemark>");
			return n >= 3 * fixes;
		});
	}

	/** A GPS fix a second after the last one (the listeners take at most one a second). */
	private void fix(double lat, double lon) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Fixtures.sendFix(app, Fixtures.fix(lat, lon));
	}

	private Intent start() {
		menu(R.id.action_start_log);
		// The .txt log holds just its header once startLog's thread has opened the files; only
		// then is the service intent read.
		waitFor(() -> Fixtures.lines(file(".txt")).size() == 1);
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void aSessionWritesOneRowAndPlacemarkPerFixAndFootersAtStop() throws Exception {
		Intent service = start();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		// The activity only requests the service, so it is built here from the same intent to
		// check its foreground notification.
		MyService running = Robolectric.buildService(MyService.class, service).create().startCommand(0, 1).get();
		ShadowService shadowService = shadowOf(running);
		assertEquals("GNetWiFiPro", shadowService.getLastForegroundNotification().getChannelId());

		// The file mark is made between the two locations and appears at the second one's
		// position.
		fix(48.137, 11.575);
		waitForScans(1);
		menu(R.id.action_file_mark);
		fix(48.139, 11.579);
		waitForScans(2);
		menu(R.id.action_stop_log);
		// the files go to the media scanner once they are closed, the scan files last
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().size() >= new File(session(), "scan").list().length
				+ session().list().length);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file(".txt").getPath()));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// No further service was started beyond the one for this session.
		assertTrue(shadowOf(app).getNextStartedService() == null);

		List<String> rows = Fixtures.lines(file(".txt"));
		assertTrue(rows.get(0).startsWith("Timestamp\tLongitude\tLatitude"));
		// Columns 1 and 2 are longitude and latitude, and 4 to 8 are SSID, BSSID, frequency,
		// channel and RSSI; 2437 MHz is channel 6.
		String[] row = rows.get(1).split("\t");
		assertEquals("11.575000", row[1]);
		assertEquals("48.137000", row[2]);
		assertEquals("Office", row[4]);
		assertEquals("aa:bb:cc:00:00:01", row[5]);
		assertEquals("2437", row[6]);
		assertEquals("6", row[7]);
		assertEquals("-52", row[8]);
		assertTrue(rows.get(2).contains("11.579000\t48.139000"));

		// Every layer has one placemark per location, with coordinates as longitude,latitude, and
		// ends with the footer once closed.
		for (String layer : new String[]{"_rssi.kml", "_linkspeed.kml", "_ssid.kml", "_bssid.kml", "_speed.kml", "_layer.kml"}) {
			String kml = text(file(layer));
			assertEquals(layer, 2, count(kml, "<Placemark>"));
			assertTrue(layer, kml.contains("11.575,48.137") && kml.contains("11.579,48.139"));
			assertTrue(layer, kml.endsWith("</Folder></kml>"));
		}
		String marks = text(file("_filemarks.kml"));
		assertEquals(1, count(marks, "<Placemark>"));
		assertTrue(marks.contains("11.579,48.139"));
		assertTrue(marks.endsWith("</Folder></kml>"));

		File[] scans = new File(session(), "scan").listFiles();
		assertEquals(3, scans.length);
		// Scan files are named by SSID, then BSSID without colons, then an underscore and more.
		for (String net : new String[]{"Office_aabbcc000001", "Cafe_aabbcc000002", "Lab5_aabbcc000003"}) {
			File f = null;
			for (File s : scans) if (s.getName().startsWith(net + "_")) f = s;
			String kml = text(f);
			assertEquals(net, 2, count(kml, "<Placemark>"));
			assertTrue(net, kml.endsWith("</Folder></kml>"));
		}
		// onDestroy is called directly because the service was built here rather than by the
		// activity.
		running.onDestroy();
		assertTrue(shadowService.isForegroundStopped());
	}

	@Test
	public void pointsBufferedWhileGpsIsLostAreWrittenWhenItReturns() throws Exception {
		// a network-only filter keeps them: they carry no GPS label
		MainActivity.logSettings.networkOnly = true;
		start();
		fix(48.130, 11.570);
		waitForScans(1);
		Fixtures.refresh(2);
		// a poor fix: GPS is lost there, and WifiStatsTask buffers a point each pass
		Location poor = Fixtures.fix(48.140, 11.580);
		// An accuracy of 100 counts as poor: GPS is marked lost, yet the location still reaches
		// the scan files.
		poor.setAccuracy(100);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Fixtures.sendFix(app, poor);
		waitForScans(2);
		// Four passes with GPS lost, each buffering a point instead of writing a row, so the .txt
		// keeps its header and the two earlier rows.
		Fixtures.refresh(4);
		assertTrue(MainActivity.gpsLost);
		int buffered = MainActivity.servingLog.size();
		assertTrue(buffered >= 1);
		assertEquals(3, Fixtures.lines(file(".txt")).size());
		// a voice handover buffered as the network is found keeps that name after a later loss
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		MainActivity.pendingEvents.add("HV");
		Fixtures.refresh(1);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		Fixtures.refresh(1);

		fix(48.150, 11.590);
		waitForScans(3);
		// Seven passes after GPS returns give WifiStatsTask time to write out the buffer.
		Fixtures.refresh(7);
		assertFalse(MainActivity.gpsLost);
		assertEquals(0, MainActivity.servingLog.size());
		// the buffered points lie evenly between where GPS was lost and where it came back
		double last = 48.140;
		int written = 0;
		String rssi = text(file("_rssi.kml"));
		for (String line : Fixtures.lines(file(".txt"))) {
			String[] row = line.split("\t");
			// A row whose latitude field does not start with 48.1, such as the header, gets 0 and
			// is skipped.
			double lat = row[2].startsWith("48.1") ? Double.parseDouble(row[2]) : 0;
			if (lat <= 48.140 || lat >= 48.150) continue;
			assertTrue(lat > last);
			last = lat;
			assertEquals("Office", row[4]);
			assertEquals("aa:bb:cc:00:00:01", row[5]);
			assertEquals("-52", row[8]);
			// Each written point also appears in the RSSI layer as longitude,latitude.
			assertTrue(rssi.contains(row[1] + "," + row[2]));
			written++;
		}
		// Later passes may buffer more points than were counted at the loss, so the number written
		// is at least that count.
		assertTrue(written >= buffered);
		// The events file records the network being found again after the loss.
		assertTrue(text(file("_events.txt")).contains("\tNETWORK FOUND\t"));
	}

	@Test
	public void theSettingsChooseTheLayers() throws Exception {
		// The RSSI and scan layers are turned off, and the neighbour and cell-find layers on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("logrssi", false)
				.putBoolean("logscan", false).putBoolean("logneighbours", true).putBoolean("logcellfind", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator, area code 12 and cell id 3456 here are the values the cell-find mark is
		// built from.
		shadowOf(tm).setNetworkOperator("310260");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 3456);
		shadowOf(tm).setCellLocation(cell);
		// One pass so the telephony values are read before the session starts.
		Fixtures.refresh(1);
		start();
		fix(48.137, 11.575);
		// the neighbour layers are the last that logLocation writes: one per network seen
		waitFor(() -> text(file("_nlev3.kml")).contains("<Placemark>"));
		// a network fix places a cell-find mark: named by the cell id, coloured from network code, cell id and area code
		Location network = Fixtures.fix(48.138, 11.576);
		network.setProvider(LocationManager.NETWORK_PROVIDER);
		network.setAccuracy(50);
		Fixtures.sendFix(app, network);
		menu(R.id.action_stop_log);
		// With no scan folder, the wait covers only the session folder's own files.
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().size() >= session().list().length);

		assertFalse(file("_rssi.kml").exists());
		assertFalse(new File(session(), "scan").exists());
		// The header and one row: the network location adds no row.
		assertEquals(2, Fixtures.lines(file(".txt")).size());
		// Layers 1 to 3 of both kinds hold one placemark each and 4 to 6 none, yet all twelve
		// files are closed with the footer.
		for (int i = 1; i <= 6; i++) {
			for (String layer : new String[]{"_ncell", "_nlev"}) {
				String kml = text(file(layer + i + ".kml"));
				assertEquals(layer + i, i <= 3 ? 1 : 0, count(kml, "<Placemark>"));
				assertTrue(layer + i, kml.endsWith("</Folder></kml>"));
			}
		}
		assertTrue(text(file("_ncell1.kml")).contains("11.575,48.137"));
		String cellFind = text(file("_cellfind.kml"));
		// The name holds the cell id, the connection's IP address and the cell id again.
		assertTrue(cellFind, cellFind.contains("<name>3456 192.168.1.23 3456</name>"));
		// "7" (last cell id digit plus one) + "3456" + "12" + "310260", as hex
		assertTrue(cellFind, cellFind.contains("<color>FF6ae489</color>"));
	}

	@Test
	public void aRootFolderThatCannotHoldTheSessionIsReported() throws Exception {
		// a file where the folder should be: startLog's thread can't open the session's files
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rootfolder", tmp.newFile("root").getPath()).commit();
		menu(R.id.action_start_log);
		Fixtures.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		// startLog's IOException reaches the user as a toast beginning with this prefix.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("LogWriter.StartLog:IOException:"));
	}

	@Test
	public void aSecondSessionWritesTheNetworksTheFirstSaw() throws Exception {
		start();
		fix(48.137, 11.575);
		waitForScans(1);
		menu(R.id.action_stop_log);
		File first = session();
		// stopped once every file, the three scan files last, went to the media scanner
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().size() >= first.list().length + 3);
		// Moving the first folder out of the way leaves session() a single WiFi_ folder to find
		// for the second run.
		assertTrue(first.renameTo(new File(tmp.getRoot(), "first")));
		start();
		fix(48.139, 11.579);
		waitForScans(1);
		// Each scan file of the second session, one per network the first session logged, holds
		// the new location.
		for (File f : new File(session(), "scan").listFiles()) assertTrue(text(f).contains("11.579,48.139"));
	}
}
