/*
 * Checks how MainActivity's map reacts to GPS fixes, to the metric chosen in the spinner and to a
 * loaded cell file. It reads the MarkerOptions and PolylineOptions lists of
 * MainActivity.mapController. setUp points the rootfolder preference at a fresh temporary folder.
 * It then clears the static point, marker and cell collections before building the activity,
 * because these carry points from one test into the next. Drawing.TextBounds and Drawing.Circles
 * are installed as shadows next to StepClock.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StepClock.class, Drawing.TextBounds.class, Drawing.Circles.class})
public class MapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx = RuntimeEnvironment.getApplication();
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksOnThreads();
		Fixtures.feedWifi(ctx);
		// The root folder is set before the activity is built, so the cell file written under it
		// later is the one the load finds.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("rootfolder", tmp.getRoot().getPath()).commit();
		MainActivity.logging = false;
		// The colour test starts from the level metric, under which a fix at -52 dBm is drawn
		// green.
		MainActivity.levelMode = "level";
		MainActivity.logPoints.clear();
		MainActivity.markers.clear();
		MainActivity.cellMap.clear();
		MainActivity.neighbourMap.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.refresh(2);
	}

	/** The colour at the centre of the marker icon drawn at this point. */
	static int colourAt(double lat, double lon) {
		// Markers are matched by exact double equality, so callers must pass the same literals as
		// the fix they sent. Masking with 0xFFFFFF drops the alpha byte, so pure green reads as
		// 0x00FF00.
		for (MarkerOptions m : MainActivity.mapController.markers) {
			if (m.getPosition().latitude == lat && m.getPosition().longitude == lon) {
				Bitmap b = m.getIcon().bitmap;
				return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
			}
		}
		// An AssertionError makes a missing point a test failure rather than an error.
		throw new AssertionError("no marker at " + lat + "," + lon);
	}

	/** The site line's label starts at the position (a point's marker is centred on it). */
	static boolean hasLabelAt(double lat, double lon) {
		// Only a marker anchored at U 0 counts, so the centred marker of a point at the same
		// position does not count as a label.
		for (MarkerOptions m : MainActivity.mapController.markers)
			if (m.getPosition().latitude == lat && m.getPosition().longitude == lon && m.getAnchorU() == 0) return true;
		return false;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedPointsTakeTheColourOfTheChosenMetric() {
		// the map area shown on resume
		Fixtures.idleUntil(() -> text(R.id.map_status).startsWith("Showing map"), 5000);
		assertNotNull(((ImageView) activity.findViewById(R.id.map_view)).getDrawable());

		Fixtures.sendFix(ctx, Fixtures.fix(48.0, 11.0));
		assertEquals(0x00FF00, colourAt(48.0, 11.0)); // -52 dBm
		assertEquals(">-55", text(R.id.legend1));

		((Spinner) activity.findViewById(R.id.metric_spinner)).setSelection(5); // SPEED
		// Index 5 selects the speed metric. The one fix has no movement, so its marker turns blue.
		// The legend texts change only after further refresh passes.
		Fixtures.idle();
		assertEquals(0x0000FF, colourAt(48.0, 11.0)); // standing still
		Fixtures.refresh(2);
		assertEquals("<1", text(R.id.legend1));
		assertEquals(">100", text(R.id.legend6));
	}

	@Test
	public void aMatchedSiteGetsALineAndLabelUntilTheAccessPointChanges() throws Exception {
		// The folder matches appName plus _Logs, the path the load reads. The row is tab separated
		// and ends in CRLF. It holds one site, Roof, 0.001 degrees north of the fix and serving
		// the Office network.
		File dir = new File(tmp.getRoot(), "GNetWiFiPro_Logs/cellfile");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "cellfile.txt"));
		w.write("NAME\tLAT\tLONG\tSSID\tAZIMUTH\tBSSID\r\nRoof\t48.001\t11.0\tOffice\t360\taa:bb:cc:00:00:01\r\n");
		w.close();
		// The fix is sent before the load so a line can run from it to the matched site.
		Fixtures.sendFix(ctx, Fixtures.fix(48.0, 11.0));
		shadowOf(activity).clickMenuItem(R.id.action_load_cellfile);
		// The load is finished once the fileName text contains a colon.
		Fixtures.idleUntil(() -> text(R.id.fileName).contains(":"), 5000);

		// 0.001 degrees of latitude is about 111 m. The site lies due north, so the bearing is 0
		// deg. The single line runs from the fix at 48.0 to the site at 48.001 in opaque red.
		assertEquals(1, MainActivity.mapController.polylines.size());
		PolylineOptions line = MainActivity.mapController.polylines.get(0);
		assertEquals(48.0, line.getPoints().get(0).latitude, 1e-9);
		assertEquals(48.001, line.getPoints().get(1).latitude, 1e-9);
		assertEquals(0xFFFF0000, line.getColor());
		assertEquals("111 m", MainActivity.siteDistance);
		assertEquals("0 deg", MainActivity.siteBearing);
		assertTrue(hasLabelAt(48.0, 11.0));

		// Lab5's BSSID matches no site, so after the next refresh the line, the label and the
		// distance are all cleared.
		Fixtures.connect(ctx, "Lab5", "aa:bb:cc:00:00:03", -40, 5180);
		Fixtures.refresh(2);
		assertTrue(MainActivity.mapController.polylines.isEmpty());
		assertFalse(hasLabelAt(48.0, 11.0));
		assertEquals("--", MainActivity.siteDistance);
	}
}
