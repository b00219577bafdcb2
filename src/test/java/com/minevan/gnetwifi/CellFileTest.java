/*
 * Robolectric tests of loading the cell file from MainActivity's menu and drawing its sites on the
 * map. Each test writes rows into a temporary root folder, opens the activity with that folder in
 * the preferences, lets WifiStatsTask make two passes and sends a GPS location at 48.0, 11.0. It
 * then loads the file and reads the resulting counts from the file name label. The static logging
 * flag and the cell and neighbour maps outlive an activity, so setUp clears them first.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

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


@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StepClock.class, Drawing.TextBounds.class})
public class CellFileTest {
	// A shorter column order than the one a load writes; a load reads columns by the header it
	// finds, so this layout loads too.
	static final String HEADER = "NAME\tLAT\tLONG\tSSID\tAZIMUTH\tBSSID";
	// the header a load writes into a missing file
	static final String FULL_HEADER = "NAME\tLAT\tLONG\tSSID\tBSSID\tFREQ\tAZIMUTH\tHEIGHT\tINFO";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx = RuntimeEnvironment.getApplication();
	MainActivity activity;
	File cellFile;

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksOnThreads();
		Fixtures.feedWifi(ctx);
		// The path a load uses under the root folder; write creates its parent folders when a test
		// supplies rows.
		cellFile = new File(tmp.getRoot(), "GNetWiFiPro_Logs/cellfile/cellfile.txt");
		MainActivity.logging = false;
		MainActivity.cellMap.clear();
		MainActivity.neighbourMap.clear();
	}

	@After
	public void tearDown() {
		MainActivity.logging = false;
	}

	// maxcelldistance is stored as the string "1000" and only matters when distanceFilter is true;
	// the location is sent last so a later load has a position to compare sites against.
	void open(boolean distanceFilter) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("rootfolder", tmp.getRoot().getPath())
				.putBoolean("celldistancefilter", distanceFilter).putString("maxcelldistance", "1000").commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.refresh(2);
		Fixtures.sendFix(ctx, Fixtures.fix(48.0, 11.0));
	}

	void write(String... rows) throws Exception {
		cellFile.getParentFile().mkdirs();
		FileWriter w = new FileWriter(cellFile);
		for (String row : rows) w.write(row + "\r\n");
		w.close();
	}

	/** Load cell file from the menu, until the counts are shown. */
	String load() {
		// The label is cleared first, so the wait below cannot match the text left by an earlier
		// load.
		TextView label = (TextView) activity.findViewById(R.id.fileName);
		label.setText("");
		shadowOf(activity).clickMenuItem(R.id.action_load_cellfile);
		// The load finishes on another thread; the label only gains a colon once the counts are
		// set, as in "cellfile.txt-4/4/4:2".
		Fixtures.idleUntil(() -> label.getText().toString().contains(":"), 5000);
		return label.getText().toString();
	}

	/** Whether this process still holds the file open (Linux lists its descriptors in /proc/self/fd). */
	static boolean heldOpen(File f) throws Exception {
		// Canonical path, because the links in /proc/self/fd name resolved paths and the temporary
		// folder may lie behind a symlink.
		Path path = f.getCanonicalFile().toPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(path);
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	static List<String> titles() {
		List<String> t = new ArrayList<>();
		// Untitled markers are left out, so only named sites are compared.
		for (MarkerOptions m : MainActivity.mapController.markers) if (m.getTitle() != null) t.add(m.getTitle());
		return t;
	}

	@Test
	public void theNearSitesLoadOntoTheMapAndBadRowsAreSkipped() throws Exception {
		write(HEADER,
				"Roof\t48.001\t11.0\tOffice\t360\taa:bb:cc:00:00:01",
				"Hall\t48.002\t11.001\tCafe\t90\taa:bb:cc:00:00:02",
				"Far\t49.0\t11.0\tLab5\t360\taa:bb:cc:00:00:03",
				"NoAzimuth\t48.0\t11.0\tAttic\t\taa:bb:cc:00:00:04");
		open(true);
		// Two of the four rows are kept: Far lies outside the distance and NoAzimuth has an empty
		// azimuth.
		assertEquals("cellfile.txt-4/4/4:2", load());
		assertEquals(Arrays.asList("Roof", "Hall"), titles());
		assertEquals(2, MainActivity.mapController.circles.size());
		// neighbourNoLoaded2 is hidden once a site has loaded and shown while none has, as the
		// next test checks.
		assertEquals(View.GONE, activity.findViewById(R.id.neighbourNoLoaded2).getVisibility());
		// The filtered file holds the header and the two near rows, Roof and then Hall.
		List<String> filtered = Fixtures.lines(new File(cellFile.getParentFile(), "cellfile_filtered.txt"));
		assertEquals(3, filtered.size());
		assertTrue(filtered.get(2).startsWith("Hall\t"));
	}

	@Test
	public void aMissingFileIsCreatedWithItsHeaderAndAnotherLayoutReadsByItsOwn() throws Exception {
		open(false);
		// With no file, the load creates one holding only FULL_HEADER and counts no sites.
		assertEquals("cellfile.txt-4/4/4:0", load());
		assertEquals(Arrays.asList(FULL_HEADER), Fixtures.lines(cellFile));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.neighbourNoLoaded2).getVisibility());

		write(HEADER, "Roof\t48.001\t11.0\tOffice\t360\taa:bb:cc:00:00:01");
		assertEquals("cellfile.txt-4/4/4:1", load());
		// The BSSID comes from HEADER's sixth column, not from FULL_HEADER's fifth.
		assertEquals("aa:bb:cc:00:00:01", MainActivity.markers.get(0).bssid);
		assertEquals(View.GONE, activity.findViewById(R.id.neighbourNoLoaded2).getVisibility());
	}

	@Test
	public void whileLoggingANewAccessPointIsAppendedAndDrawn() throws Exception {
		// Roof in FULL_HEADER order; logging then connects to Cafe, which the file does not list.
		write(FULL_HEADER, "Roof\t48.001\t11.0\tOffice\taa:bb:cc:00:00:01\t2437\t360\t5\t");
		open(false);
		load();
		shadowOf(activity).clickMenuItem(R.id.action_start_log);
		Fixtures.connect(ctx, "Cafe", "aa:bb:cc:00:00:02", -70, 2412);
		Fixtures.refresh(2);

		// Cafe is appended with the location to six decimal places, its frequency, azimuth 360,
		// height 5 and the note NEW CELL.
		assertEquals(Arrays.asList(FULL_HEADER, "Roof\t48.001\t11.0\tOffice\taa:bb:cc:00:00:01\t2437\t360\t5\t",
				"Cafe\t48.000000\t11.000000\tCafe\taa:bb:cc:00:00:02\t2412\t360\t5\tNEW CELL"), Fixtures.lines(cellFile));
		// The append leaves the file closed afterwards.
		assertFalse(heldOpen(cellFile));
		// An appended site keeps the quotes from the connection's SSID in its title, while Roof,
		// read from the file, has none.
		assertEquals(Arrays.asList("Roof", "\"Cafe\""), titles());
		assertEquals(2, MainActivity.mapController.circles.size());
	}
}
