/*
 * Runs TestDataActivity end to end under Robolectric: ping, upload speed, download speed and
 * sending of the stored result. TrafficClock stands in for SystemClock and grows the TrafficStats
 * byte counters by fixed steps, so the speed figures are known in advance. A local server rooted
 * in a temporary folder receives the uploaded record. The second test runs the activity with empty
 * settings, then feeds PingTask.parsePingOutput fixed ping summaries.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import server.StandInServer;

/**
 * Every SystemClock.sleep in app code goes through TrafficClock, so the speed tasks' timing and
 * byte counts come from the tables below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDataActivityTest.TrafficClock.class)
public class TestDataActivityTest {

	/**
	 * Each sleep of a speed task is traffic: the counter grows by the next step (the first step is
	 * the warm-up), and the task waits a little so the transfer it measures runs meanwhile.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class TrafficClock extends StepClock {
		// windows: 1000, 2000, 1000, 1000, 1000 kbps -> peak 2000, average 1200
		static final int[] TX = {400_000, 250_000, 500_000, 250_000, 250_000, 250_000};
		// windows: 2000, 2000, 4000, 2000, 2000 kbps -> peak 4000, average 2400
		static final int[] RX = {400_000, 500_000, 500_000, 1_000_000, 500_000, 500_000};
		/**
		 * Running byte totals and the next index into TX and RX; setUp zeroes them so each test
		 * starts at the warm-up step, and a task that sleeps more than six times runs off the end
		 * of its table.
		 */
		static int tx, rx, txStep, rxStep;

		@Implementation
		protected static void sleep(long millis) {
			// The calling stack decides which counter to grow: a frame of UploadSpeedTask grows
			// TX, one of DownloadSpeedTask grows RX, and any other sleep only reaches
			// StepClock.sleep.
			for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
				if (e.getClassName().equals(UploadSpeedTask.class.getName())) {
					ShadowTrafficStats.setTotalTxBytes(tx += TX[txStep++]);
				} else if (e.getClassName().equals(DownloadSpeedTask.class.getName())) {
					ShadowTrafficStats.setTotalRxBytes(rx += RX[rxStep++]);
				} else continue;
				try {
					// A real pause of a twentieth of the request, 50 ms for a 1000 ms sleep, so
					// the transfer being measured can make progress; an interrupt just ends it
					// early.
					Thread.sleep(millis / 20);
				} catch (InterruptedException ex) {
				}
				// Stop at the first matching frame so one sleep advances its counter exactly once.
				break;
			}
			// The full duration still goes to StepClock.sleep, also after a traffic step.
			StepClock.sleep(millis);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksOnThreads();
		// The counters are static and outlive a test, so they are reset here together with the
		// shadow totals below.
		TrafficClock.tx = TrafficClock.rx = TrafficClock.txStep = TrafficClock.rxStep = 0;
		ShadowTrafficStats.setTotalTxBytes(0);
		ShadowTrafficStats.setTotalRxBytes(0);
		// The -9 marks a latency, jitter or loss field the run never wrote.
		TestDataActivity.minLatency = TestDataActivity.maxLatency = TestDataActivity.avgLatency = TestDataActivity.jitter = -9;
		TestDataActivity.packetLoss = -9;
		// The queue is static; clearing it means the wait below ends on this test's record alone.
		MainActivity.uploadQueue.clear();
		server = new StandInServer(tmp.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void runShowsPingAndSpeedsAndSendsItsRecord() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The value start returns is used as the port in the base URL.
		String url = "http://127.0.0.1:" + server.start(0);
		// Upload, download and ping all point at the loopback server, and savetestresults makes
		// the run queue its record.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("uploadserver", url).putString("pinghost", "127.0.0.1")
				.putString("uploadurl", url + "/upload").putString("downloadurl", url + "/download")
				.putBoolean("savetestresults", true).commit();
		Fixtures.feedWifi(ctx);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.refresh(2);
		Location fix = Fixtures.fix(51.5007, -0.1246);
		// 1.9 m/s times 3.6 is 6.84 km/h, and the record is expected to hold "6", so the speed is
		// cut to a whole number, not rounded.
		fix.setSpeed(1.9f);
		Fixtures.sendFix(main, fix);
		shadowOf(main).clickMenuItem(R.id.action_data_test);
		// The activity is built from the intent that the menu click started.
		TestDataActivity test = Robolectric.buildActivity(TestDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		test.findViewById(R.id.startBtn).performClick();
		assertEquals(false, test.findViewById(R.id.startBtn).isEnabled());
		File stored = new File(tmp.getRoot(), "measurements.txt");
		// Both conditions are needed: the file shows the server got a record, and the empty queue
		// shows nothing is still waiting to be sent.
		Fixtures.idleUntil(() -> stored.exists() && MainActivity.uploadQueue.isEmpty(), 60000);

		// the real ping's summary, parsed
		int min = TestDataActivity.minLatency, avg = TestDataActivity.avgLatency, max = TestDataActivity.maxLatency;
		// The ping is real, so only the order of the figures can be checked.
		assertTrue(0 <= min && min <= avg && avg <= max && TestDataActivity.jitter >= 0);
		assertEquals(min + " ms", text(test, R.id.minLatency));
		assertEquals(max + " ms", text(test, R.id.maxLatency));
		assertEquals("0 %", text(test, R.id.packetLoss));
		// averages and peaks from the counters
		assertEquals("1200 kbps", text(test, R.id.avgUploadSpeed));
		assertEquals("2000 kbps", text(test, R.id.uploadSpeed));
		assertEquals("2400 kbps", text(test, R.id.averageSpeed));
		assertEquals("4000 kbps", text(test, R.id.downloadSpeed));
		assertEquals("Ready", text(test, R.id.status));
		assertTrue(test.findViewById(R.id.startBtn).isEnabled());

		// the record went through the queue to the server: measurement1, ending with the nine values
		List<String> rows = Fixtures.lines(stored);
		assertEquals(1, rows.size());
		String[] cols = rows.get(0).split("\t");
		assertEquals(MainActivity.wifiScanner.ssid, cols[4]);
		// The last nine columns run: min, max, avg latency, download average, upload average,
		// jitter, loss, download peak, upload peak.
		assertEquals(Arrays.asList(min, max, avg, 2400, 1200, TestDataActivity.jitter, 0, 4000, 2000).toString(),
				Arrays.asList(cols).subList(cols.length - 9, cols.length).toString());
		// 1.9 m/s in km/h, ahead of the empty column and the altitude
		assertEquals("6", cols[cols.length - 16]);
	}

	@Test
	public void pingRulesAndEmptySettings() {
		MainActivity.pingHost = MainActivity.uploadUrl = MainActivity.downloadUrl = "";
		MainActivity.saveTestResults = false;
		TestDataActivity test = Robolectric.buildActivity(TestDataActivity.class).setup().get();
		test.findViewById(R.id.startBtn).performClick();
		// The run ends when the button is enabled again and the download check has also been
		// reported.
		Fixtures.idleUntil(() -> test.findViewById(R.id.startBtn).isEnabled()
				&& text(test, R.id.resultsView).contains("Download"), 20000);
		// Each message starts with its own line break, hence the leading newline.
		assertEquals("\nCheck Upload URL in Settings\nCheck Download URL in Settings", text(test, R.id.resultsView));
		assertEquals("\nCheck Ping URL in Settings\nCheck data connection", text(test, R.id.messages));
		assertEquals("...", text(test, R.id.minLatency));

		PingTask ping = new PingTask(test);
		ping.parsePingOutput("PING 10.0.0.1 (10.0.0.1) 56(84) bytes of data.\n\n--- 10.0.0.1 ping statistics ---\n"
				+ "100 packets transmitted, 97 received, 3% packet loss, time 99123ms\n"
				+ "rtt min/avg/max/mdev = 10.2/15.6/22.9/3.1 ms\n");
		// Latencies are rounded to the nearest millisecond: 10.2 gives 10, 15.6 gives 16, 22.9
		// gives 23, and mdev 3.1 is the jitter, 3.
		assertEquals(Arrays.asList("10 ms", "16 ms", "23 ms", "3 ms", "3 %"), Arrays.asList(text(test, R.id.minLatency),
				text(test, R.id.avgLatency), text(test, R.id.maxLatency), text(test, R.id.jitter), text(test, R.id.packetLoss)));
		assertEquals(Arrays.asList(10, 16, 23, 3, 3), Arrays.asList(TestDataActivity.minLatency, TestDataActivity.avgLatency,
				TestDataActivity.maxLatency, TestDataActivity.jitter, TestDataActivity.packetLoss));

		// no replies: no rtt line, so the latencies keep the last values; the loss is still read
		ping.parsePingOutput("PING 10.0.0.9 (10.0.0.9) 56(84) bytes of data.\n\n--- 10.0.0.9 ping statistics ---\n"
				+ "10 packets transmitted, 0 received, 100% packet loss, time 9212ms\n\n");
		assertEquals("10 ms", text(test, R.id.minLatency));
		assertEquals("100 %", text(test, R.id.packetLoss));
		assertEquals(100, TestDataActivity.packetLoss);
		// Messages are appended, so the ping warning from this parse follows the text the earlier
		// run left.
		assertTrue(text(test, R.id.messages).endsWith("Check data connection\nCheck Ping URL in Settings"));
	}

	static String text(TestDataActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
