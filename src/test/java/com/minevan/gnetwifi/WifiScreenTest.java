/*
 * Drives MainActivity's Wi-Fi screen under Robolectric: Fixtures puts scan results, connection
 * info and saved networks into the shadowed WifiManager, then forces refreshes. Each test reads
 * the view texts, the GridView adapters, the static fields of MainActivity.wifiScanner, or what
 * the two graph views draw onto a recording Canvas. The cases are a connected refresh, the
 * disconnected and Wi-Fi-off states, a change of serving access point, where graph points fall,
 * auto-connect with auto-add, and the phone-state listeners. MainActivity keeps its state in
 * statics, so setUp clears what earlier tests would leave behind.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The live Wi-Fi screen as WifiStatsTask refreshes it from WifiCellInfo, its graphs and the Wi-Fi actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class WifiScreenTest {
	Application app = RuntimeEnvironment.getApplication();
	WifiManager wm;

	@Before
	public void setUp() throws Exception {
		// servingItems and routePoints are static lists; without clearing them, rows from earlier
		// tests would shift the grid indices and the point counts checked below.
		MainActivity.logging = false;
		MainActivity.servingItems.clear();
		MainActivity.routePoints.clear();
		Fixtures.runTasksOnThreads();
		Fixtures.feedWifi(app);
		wm = Fixtures.wifiManager(app);
	}

	/**
	 * One refresh after setup, so the fields hold data before any assertion.
	 */
	MainActivity open() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.refresh(1);
		return a;
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Grids keep one cell per adapter item, so a row shows up as a run of consecutive items, five
	 * per scan row.
	 */
	static List<Object> grid(MainActivity a, int id) {
		Adapter adapter = ((GridView) a.findViewById(id)).getAdapter();
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
		return items;
	}

	/**
	 * setWifiStandard is not public, so it is reached by reflection; width and centre frequency
	 * are plain fields.
	 */
	static ScanResult standard(ScanResult r, int standard, int width, int centerFreq0) {
		ReflectionHelpers.callInstanceMethod(r, "setWifiStandard", ClassParameter.from(int.class, standard));
		r.channelWidth = width;
		r.centerFreq0 = centerFreq0;
		return r;
	}

	/**
	 * Saved SSIDs are kept in double quotes, and addNetwork returns the network id that later
	 * assertions compare.
	 */
	int configure(String ssid) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		return wm.addNetwork(c);
	}

	@Test
	public void oneRefreshShowsTheConnectionTheScanAndTheGrids() throws Exception {
		// Only Office gets a standard and a width, and it is the connected network, so the band
		// line reads 802.11n.
		Fixtures.setScan(app,
				standard(Fixtures.scan("Office", "aa:bb:cc:00:00:01", -52, 2437, "[WPA2-PSK-CCMP][ESS]"), ScanResult.WIFI_STANDARD_11N, ScanResult.CHANNEL_WIDTH_20MHZ, 0),
				Fixtures.scan("Cafe", "aa:bb:cc:00:00:02", -70, 2412, "[ESS]"),
				Fixtures.scan("Lab5", "aa:bb:cc:00:00:03", -40, 5180, "[WPA2-PSK-CCMP][ESS]"));
		int office = configure("Office");
		MainActivity a = open();

		assertEquals("Office", text(a, R.id.ssid));
		assertEquals("aa:bb:cc:00:00:01", text(a, R.id.bssid));
		assertEquals("-52dBm", text(a, R.id.rssi_text));
		assertEquals("144 Mbps", text(a, R.id.speed_text));
		assertEquals("2437 MHz", text(a, R.id.frequency));
		// Channel from frequency: (2437 - 2407) / 5 = 6; the grid below gives (5180 - 5000) / 5 =
		// 36 and (2412 - 2407) / 5 = 1.
		assertEquals("6", text(a, R.id.channel));
		assertEquals("192.168.1.23", text(a, R.id.ip));
		assertEquals("WiFi: 2.4 GHZ 802.11n", text(a, R.id.wifi));
		// This field shows the strongest scan result, Lab5 at -40, not the connected Office.
		assertEquals("\"Lab5\" -40dBm", text(a, R.id.fc_long));
		String full = text(a, R.id.full_text);
		assertTrue(full, full.startsWith("WiFiInfo:SSID: \"Office\", BSSID: aa:bb:cc:00:00:01"));
		assertTrue(full, full.contains("ScanResult:\nLab5 aa:bb:cc:00:00:03 5180 MHz -40 dBm [WPA2-PSK-CCMP][ESS]\nOffice"));
		assertTrue(full, full.endsWith("WiFiConfiguration:\n\"Office\" id " + office));

		// scan grid, strongest first: blank, SSID, auth and favourite mark, frequency (channel), level
		assertEquals(Arrays.asList("", "Lab5", "PSK  ", "5180 (36)", "-40", "", "Office", "PSK *", "2437 (6)", "-52",
				"", "Cafe", "NONE  ", "2412 (1)", "-70"), grid(a, R.id.scan_list));
		assertEquals(Arrays.asList("\"Office\"", "aa:bb:cc:00:00:01", "-52"), grid(a, R.id.current_list));
		// The first serving cell is skipped because it holds a time, not data from the scan.
		assertEquals(Arrays.asList("\"Office\"", "-52"), grid(a, R.id.serving_list).subList(1, 3));
		assertEquals(-52, ((CustomStrengthIndicator) a.findViewById(R.id.signalIndicator)).signalLevel);
	}

	@Test
	public void wifiDisconnectedOrOffLeavesTheFieldsInTheirEmptyForms() throws Exception {
		MainActivity a = open();
		// The two steps build on each other: step 1 keeps the unlinked connection info and also
		// turns Wi-Fi off, and the RSSI, -127 against -200, tells the two apart.
		for (int step = 0; step < 2; step++) {
			if (step == 0) {
				// no link: the WifiInfo and DhcpInfo of a station that is not connected
				shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
				shadowOf(wm).setDhcpInfo(new DhcpInfo());
			} else {
				wm.setWifiEnabled(false);
			}
			Fixtures.refresh(1);
			WifiCellInfo w = MainActivity.wifiScanner;
			assertEquals("", w.ssid);
			assertEquals("", w.bssid);
			assertEquals(step == 0 ? -127 : -200, w.rssi);
			assertEquals(-1, w.linkSpeed);
			assertEquals(-1, w.connectedFrequency);
			assertEquals(-1, w.connectedChannel);
			assertEquals(Arrays.asList("", "", "", "", "", "", "", "", "", "", "", ""), Arrays.asList(w.ipAddress, w.getBandName(),
					w.getStandard(), w.getChannelWidth(), w.getCenterChannel(), w.getSecurityType(), w.getGatewayAddress(),
					w.getDnsAddress(), w.getLinkQuality(), w.getRxRate(), w.getNoise(), w.getInfoText()));
			assertEquals("--", w.getNetworkGeneration());
			for (int id : new int[]{R.id.ssid, R.id.bssid, R.id.rssi_text, R.id.speed_text, R.id.frequency, R.id.channel, R.id.ip, R.id.link_quality})
				assertEquals(a.getResources().getResourceEntryName(id), "", text(a, id));
			assertEquals(Arrays.asList("", "", ""), grid(a, R.id.current_list));
		}
		// After Wi-Fi is turned off the scan grid holds no rows at all.
		assertEquals(Arrays.asList(), grid(a, R.id.scan_list));
	}

	@Test
	public void aChangeOfServingAccessPointOpensANewServingRow() throws Exception {
		MainActivity a = open();
		// A second refresh gives the first serving row a serving time before it is read.
		Fixtures.refresh(1);
		String time = String.valueOf(MainActivity.servingTime);
		Fixtures.connect(app, "Lab5", "aa:bb:cc:00:00:03", -40, 5180);
		Fixtures.refresh(2);
		// the first row is closed with its serving time; the new one holds time, SSID and level
		List<Object> rows = grid(a, R.id.serving_list);
		// Seven cells: the closed row's four (time, SSID, level, serving time) and the new row's
		// three.
		assertEquals(7, rows.size());
		assertEquals(Arrays.asList("\"Office\"", "-52", time), rows.subList(1, 4));
		assertEquals(Arrays.asList("\"Lab5\"", "-40"), rows.subList(5, 7));
		// The counter restarted with the new access point and counted the two refreshes since.
		assertEquals(2, MainActivity.servingTime);
	}

	/** Keeps what a graph draws: points (x, y, colour) and texts (text, x, y). */
	static class Recorder extends Canvas {
		List<float[]> points = new ArrayList<>();
		List<Object[]> texts = new ArrayList<>();

		@Override
		public void drawPoint(float x, float y, Paint paint) {
			// The colour is stored as a float next to the coordinates and cast back to int by of.
			points.add(new float[]{x, y, paint.getColor()});
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Index 1 is x, 2 is y, 3 the colour, which the label-colour check reads.
			texts.add(new Object[]{text, x, y, paint.getColor()});
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
		}

		Object[] text(String t) {
			for (Object[] e : texts) if (e[0].equals(t)) return e;
			// A missing label fails the test with its text named.
			throw new AssertionError("no text " + t);
		}

		/** Points in the colour of an access point. */
		List<float[]> of(String bssid) {
			List<float[]> found = new ArrayList<>();
			// Points are matched to an access point by the colour bssidToColor gives its BSSID,
			// read as a # colour string.
			for (float[] p : points) if ((int) p[2] == Color.parseColor("#" + MainActivity.bssidToColor(bssid))) found.add(p);
			return found;
		}
	}

	@Test
	public void theGraphsPlaceTheirPointsOnTheirScales() throws Exception {
		// levels that fall on the -40 and -60 dBm rows
		Fixtures.connect(app, "Office", "aa:bb:cc:00:00:01", -40, 2437);
		Fixtures.setScan(app, Fixtures.scan("Office", "aa:bb:cc:00:00:01", -40, 2437, "[ESS]"),
				Fixtures.scan("Cafe", "aa:bb:cc:00:00:02", -60, 2412, "[ESS]"),
				Fixtures.scan("Lab5", "aa:bb:cc:00:00:03", -80, 5180, "[ESS]"));
		MainActivity a = open();

		// level over time: the newest column next to the right axis, one level row per 20 dBm
		SignalGraphView time = a.servingCellView;
		// The level graph is wider than the screen.
		assertTrue(time.getWidth() > a.getResources().getDisplayMetrics().widthPixels);
		Recorder r = new Recorder();
		time.onDraw(r);
		// A row's y is its label's baseline minus a third of the text size, the offset the points
		// are expected to share.
		float row40 = (float) r.text("-40")[2] - time.textSize / 3, row60 = (float) r.text("-60")[2] - time.textSize / 3;
		List<float[]> office = r.of("aa:bb:cc:00:00:01"), cafe = r.of("aa:bb:cc:00:00:02");
		assertEquals(MainActivity.routePoints.size(), office.size());
		float[] newest = office.get(office.size() - 1);
		float axis = time.getWidth() - time.rightMargin;
		// The newest column lies within one line width to the left of the right axis, and earlier
		// columns lie further left.
		assertTrue(newest[0] < axis && newest[0] >= axis - time.lineWidth);
		assertTrue(office.get(0)[0] < newest[0]);
		assertEquals(row40, newest[1], 1);
		assertEquals(row60, cafe.get(cafe.size() - 1)[1], 1);
		// Office and Cafe were sampled in the same refresh, so their newest points share one x.
		assertEquals(newest[0], cafe.get(cafe.size() - 1)[0], 0);
		assertEquals(0, r.of("aa:bb:cc:00:00:03").size());

		// level by channel, 2.4 GHz: the connected point, labelled with its SSID, and the others at their channels
		SignalGraphView2 channels = a.neighbourCellView;
		r = new Recorder();
		channels.onDraw(r);
		float textSize = channels.textSize;
		// On the channel graph a point sits one text size to the right of its channel label; the y
		// offset here uses the text size cut to an int before dividing by 3.
		assertEquals((float) r.text("Ch6")[1] + textSize, r.of("aa:bb:cc:00:00:01").get(0)[0], 0);
		assertEquals((float) r.text("-40")[2] - (int) textSize / 3, r.of("aa:bb:cc:00:00:01").get(0)[1], 1);
		assertEquals(r.of("aa:bb:cc:00:00:01").get(0)[0], (float) r.text("Office")[1], 0);
		assertEquals(Color.GREEN, (int) r.text("Office")[3]);
		assertEquals((float) r.text("Ch1")[1] + textSize, r.of("aa:bb:cc:00:00:02").get(0)[0], 0);
		assertEquals((float) r.text("-60")[2] - (int) textSize / 3, r.of("aa:bb:cc:00:00:02").get(0)[1], 1);
		assertEquals(0, r.of("aa:bb:cc:00:00:03").size());

		// 5 GHz: connected to Lab5 on channel 36, the point and its label sit at the scale's "36"
		MainActivity.bandFilter = "5 GHz";
		Fixtures.connect(app, "Lab5", "aa:bb:cc:00:00:03", -80, 5180);
		Fixtures.refresh(1);
		r = new Recorder();
		channels.onDraw(r);
		// Only Lab5 is in the 5 GHz band, so it is the only point.
		assertEquals(1, r.points.size());
		float[] lab = r.of("aa:bb:cc:00:00:03").get(0);
		assertEquals((float) r.text("36")[1] + textSize, lab[0], 0);
		assertEquals((float) r.text("Lab5")[1], lab[0], 0);
	}

	@Test
	public void autoConnectJoinsTheStrongestConfiguredNetworkAndAutoAddAddsOpenOnes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoconnect", true).putBoolean("autoaddopen", true).commit();
		Fixtures.setScan(app, Fixtures.scan("Office", "aa:bb:cc:00:00:01", -52, 2437, "[WPA2-PSK-CCMP][ESS]"),
				Fixtures.scan("Cafe", "aa:bb:cc:00:00:02", -70, 2412, "[ESS]"),
				Fixtures.scan("Lab5", "aa:bb:cc:00:00:03", -40, 5180, "[WPA2-PSK-CCMP][ESS]"),
				Fixtures.scan("Guest", "aa:bb:cc:00:00:04", -75, 2462, "[ESS]"));
		// Cafe, Office and Lab5 are saved; Lab5 at -40 is the strongest saved network, so
		// auto-connect picks it.
		configure("Cafe");
		configure("Office");
		int lab = configure("Lab5");
		open();
		Fixtures.refresh(1);
		// The pair is the network id and the disableOthers flag passed to enableNetwork.
		assertEquals(Pair.create(lab, true), shadowOf(wm).getLastEnabledNetwork());
		List<String> configured = new ArrayList<>();
		for (WifiConfiguration c : wm.getConfiguredNetworks()) configured.add(c.SSID);
		// Guest is open and unsaved, so it is added at the end; Cafe is open but already saved and
		// is not added twice.
		assertEquals(Arrays.asList("\"Cafe\"", "\"Office\"", "\"Lab5\"", "\"Guest\""), configured);
	}

	@Test
	public void thePhoneListenersSetTheCallAndDataStateAndTheStatusText() throws Exception {
		MainActivity a = open();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Setting the call state on the shadow calls the registered listeners at once.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(MainActivity.inCall);
		// The listeners for data activity are reached by reflection on the shadow and called
		// directly.
		Iterable<PhoneStateListener> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_DATA_ACTIVITY));
		for (PhoneStateListener l : listeners) l.onDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
		assertEquals("DATA", MainActivity.dataActivity);
		// The status text is padded to eight characters and updates without a refresh.
		assertEquals("DATA    ", text(a, R.id.t0UpLink));
		for (PhoneStateListener l : listeners) l.onDataActivity(TelephonyManager.DATA_ACTIVITY_DORMANT);
		Fixtures.refresh(1);
		// After the dormant event and a refresh, the status reads IDLE.
		assertEquals("IDLE    ", text(a, R.id.t0UpLink));
	}
}
