/*
 * Drives MainActivity under Robolectric with the StepClock shadow and checks what its start-up,
 * its integrity checks and its menu leave behind. The results are read back from shadows of the
 * activity, Process, LocationManager and TelephonyManager. The registered listeners are compared
 * by identity with the fields of MainActivity.locationTracker and MainActivity.wifiScanner.
 * MainActivity keeps state in static fields such as logging, the trackers and logSettings, and
 * these outlive a single test. For that reason setUp resets what the tests depend on, and each
 * test builds a fresh activity.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class MainActivityTest {
	/**
	 * The application of the current test, whose permissions, flags and package info the tests
	 * change before building the activity.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// logging is static, so a test that started a log would leave it on for the next one; kill
		// records are cleared so wasKilled only reports kills made during this test.
		MainActivity.logging = false;
		ShadowProcess.clearKilledProcesses();
		Fixtures.runTasksOnThreads();
		Fixtures.feedWifi(app);
	}

	@Test
	public void theStartRunsTheChecksRegistersTheListenersAndRefreshes() {
		// Fine location is granted and the debuggable flag set before the activity is built, since
		// both are read during start-up.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// a debuggable build opens the vendor's page and is killed
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("www.vendor.example", page.getData().getHost());

		// The kill is only recorded by ShadowProcess, so start-up goes on and its listeners can
		// still be checked. GPS has one listener. The network provider has two, compared as sets
		// because their order is not fixed by the assertion. The passive provider has one.
		LocationTracker t = MainActivity.locationTracker;
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(Arrays.asList(t.gpsListener), shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
		assertEquals(new HashSet<>(Arrays.asList(t.cellListener, t.accuracyListener)), new HashSet<>(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER)));
		assertEquals(Arrays.asList(t.indoorFixListener), shadowOf(lm).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER));
		WifiCellInfo w = MainActivity.wifiScanner;
		// Each phone listener is looked up under the single flag it should listen for, so a
		// listener registered under another flag fails its own line here.
		assertEquals(Arrays.asList(w.signalStrengthListener), phoneListeners(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS));
		assertEquals(Arrays.asList(w.callStateListener), phoneListeners(PhoneStateListener.LISTEN_CALL_STATE));
		assertEquals(Arrays.asList(w.dataActivityListener), phoneListeners(PhoneStateListener.LISTEN_DATA_ACTIVITY));
		assertEquals(Arrays.asList(w.cellLocationListener), phoneListeners(PhoneStateListener.LISTEN_CELL_LOCATION));
		// The channel is looked up by the app's name and would come back null if start-up had not
		// created it.
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(MainActivity.appName));

		// The SSID text is only filled once refresh passes have run, so it is read after
		// Fixtures.refresh.
		Fixtures.refresh(2);
		assertTrue(((TextView) activity.findViewById(R.id.ssid)).getText().toString().contains("Office"));
	}

	/**
	 * Returns the phone listeners registered for exactly these flags. getListenersForFlags is
	 * called through ReflectionHelpers on the TelephonyManager shadow and yields an Iterable. It
	 * is copied into a list so that assertEquals can compare it with Arrays.asList.
	 */
	List<Object> phoneListeners(int flags) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		List<Object> found = new ArrayList<>();
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags", ClassParameter.from(int.class, flags));
		for (Object l : listeners) found.add(l);
		return found;
	}

	@Test
	public void aReleaseBuildWithAForeignCertificateOrMapsKeyIsKilled() {
		// The mutable package info holds the signatures and metadata that MainActivity reads at
		// start-up; eight arbitrary bytes give a certificate that cannot be the app's own.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4, 5, 6, 7, 8})};
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The kill record is cleared so the second assertion only sees a kill from the second
		// start. That start runs with the signatures removed and a different Maps key in the
		// application metadata.
		ShadowProcess.clearKilledProcesses();
		info.signatures = null;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.google.android.maps.v2.API_KEY", "AIzaAnotherKey");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Class name of the next activity the screen started; if none was started the call on null
	 * fails the test.
	 */
	String next(ShadowActivity s) {
		return s.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachMenuItemStartsItsPart() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity s = shadowOf(activity);
		// Start-up may already have queued started activities, so the queue is emptied before the
		// menu items are checked one by one.
		s.clearNextStartedActivities();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		// Starting a log sets the static flag, starts MyService and moves GPS from gpsListener to
		// fixListener. Stopping the log undoes all three.
		assertTrue(s.clickMenuItem(R.id.action_start_log));
		assertTrue(MainActivity.logging);
		assertEquals(MyService.class.getName(), s.getNextStartedService().getComponent().getClassName());
		assertEquals(Arrays.asList(MainActivity.locationTracker.fixListener), shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
		// A file mark is only held in logSettings.pendingMark, with text starting with Mark.
		s.clickMenuItem(R.id.action_file_mark);
		assertTrue(MainActivity.logSettings.pendingMark.startsWith("Mark "));
		s.clickMenuItem(R.id.action_stop_log);
		assertFalse(MainActivity.logging);
		assertEquals(MyService.class.getName(), s.getNextStoppedService().getComponent().getClassName());
		assertEquals(Arrays.asList(MainActivity.locationTracker.gpsListener), shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));

		s.clickMenuItem(R.id.action_data_test);
		assertEquals(TestDataActivity.class.getName(), next(s));
		s.clickMenuItem(R.id.action_survey);
		assertEquals(SurveyActivity.class.getName(), next(s));
		s.clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity2.class.getName(), next(s));
		// The floor plan comes from Browser, started for a result, so its reply returns under the
		// request code PICK_FLOORPLAN.
		s.clickMenuItem(R.id.action_add_floorplan);
		ShadowActivity.IntentForResult browser = s.getNextStartedActivityForResult();
		assertEquals(Browser.class.getName(), browser.intent.getComponent().getClassName());
		assertEquals(MainActivity.PICK_FLOORPLAN, browser.requestCode);

		// CellLoadTask: with no cell file it writes one holding the header, behind a progress dialog
		s.clickMenuItem(R.id.action_load_cellfile);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Waits, with a limit of 10000, until the progress dialog closes, which is when the load
		// has finished. The expected path is built from the static rootFolder and appName.
		Fixtures.idleUntil(() -> !progress.isShowing(), 10000);
		File cellFile = new File(MainActivity.rootFolder + "/" + MainActivity.appName + "_Logs/cellfile/cellfile.txt");
		assertTrue(cellFile.exists());
	}
}
