package com.minevan.gnetwifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Inputs the tests feed through the shadows, and the stepping of the app's tasks. */
final class Fixtures {
	private Fixtures() {}

	/** Every AsyncTask runs on its own daemon thread; WifiStatsTask passes only when stepped. */
	static void runTasksOnThreads() {
		Semaphore steps = StepClock.steps = new Semaphore(0);
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(() -> {
				StepClock.own.set(steps);
				r.run();
			});
			t.setDaemon(true);
			t.start();
		});
	}

	/** Lets WifiStatsTask make n more passes and shows their refreshes. */
	static void refresh(int n) {
		for (int i = 0; i < n; i++) {
			int tick = MainActivity.tick;
			StepClock.steps.release();
			// the pass has refreshed the values, published them and waits for the next step
			idleUntil(() -> MainActivity.tick > tick && StepClock.steps.hasQueuedThreads(), 5000);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds. */
	static void idleUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	static WifiManager wifiManager(Context ctx) {
		return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** A connection to "Office" (2.4 GHz, channel 6), its DHCP info and three scan results. */
	static void feedWifi(Context ctx) throws Exception {
		WifiManager wm = wifiManager(ctx);
		wm.setWifiEnabled(true);
		connect(ctx, "Office", "aa:bb:cc:00:00:01", -52, 2437);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101a8c0; // 192.168.1.1
		dhcp.dns1 = 0x0808_0808;
		shadowOf(wm).setDhcpInfo(dhcp);
		setScan(ctx,
				scan("Office", "aa:bb:cc:00:00:01", -52, 2437, "[WPA2-PSK-CCMP][ESS]"),
				scan("Cafe", "aa:bb:cc:00:00:02", -70, 2412, "[ESS]"),
				scan("Lab5", "aa:bb:cc:00:00:03", -40, 5180, "[WPA2-PSK-CCMP][ESS]"));
	}

	static void connect(Context ctx, String ssid, String bssid, int rssi, int frequency) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setLinkSpeed(144);
		shadowOf(info).setFrequency(frequency);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf(wifiManager(ctx)).setConnectionInfo(info);
	}

	static ScanResult scan(String ssid, String bssid, int level, int frequency, String caps) {
		return ShadowScanResult.newInstance(ssid, bssid, caps, level, frequency);
	}

	static void setScan(Context ctx, ScanResult... results) {
		shadowOf(wifiManager(ctx)).setScanResults(new ArrayList<>(Arrays.asList(results)));
	}

	static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setAltitude(120);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/** Sends a location to the listeners registered for its provider. */
	static void sendFix(Context ctx, Location l) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(l.getProvider(), true);
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	static List<String> lines(java.io.File f) throws Exception {
		return java.nio.file.Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
