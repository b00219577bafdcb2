/*
 * Robolectric tests of floorplans against a temporary root folder, with setUp creating
 * GNetWiFiPro_Logs/floorplan, where the images and their KML files lie. Each test builds
 * MainActivity through main, which idles the main looper after setup. The first test carries
 * Browser's result intent back to MainActivity and then starts MainActivity again. The second
 * writes the KML files with FloorplanOverlay.writeKml before any start, so those files alone
 * decide what is loaded. The third starts Browser on a stored folder that does not exist.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Floorplans: chosen in Browser, laid on the map, kept as KML and loaded again at start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class FloorplanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private File folder;

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksOnThreads();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rootfolder", tmp.getRoot().getPath()).commit();
		// Both the preference and the static are pointed at the temporary folder, so code reading
		// either finds the same root.
		MainActivity.rootFolder = tmp.getRoot().getPath();
		folder = new File(tmp.getRoot(), "GNetWiFiPro_Logs/floorplan");
		folder.mkdirs();
	}

	private File png(String name) throws Exception {
		File f = new File(folder, name);
		// A black 4 by 3 PNG written with ImageIO; the width of 4 is checked later on the
		// overlay's bitmap.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private MainActivity main() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.idle();
		return activity;
	}

	private static List<String> items(android.widget.Adapter adapter) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
		return items;
	}

	/**
	 * Square bounds reaching d each way from the point; for example, box(48.137, 11.575, 0.0005)
	 * spans 48.1365 to 48.1375 and 11.5745 to 11.5755.
	 */
	private static LatLngBounds box(double lat, double lng, double d) {
		return new LatLngBounds(new LatLng(lat - d, lng - d), new LatLng(lat + d, lng + d));
	}

	/**
	 * Compares corner by corner with a tolerance, so bounds read back from KML need not match to
	 * the last bit.
	 */
	private static void assertBounds(LatLngBounds expected, LatLngBounds actual) {
		assertEquals(expected.southwest.latitude, actual.southwest.latitude, 1e-9);
		assertEquals(expected.southwest.longitude, actual.southwest.longitude, 1e-9);
		assertEquals(expected.northeast.latitude, actual.northeast.latitude, 1e-9);
		assertEquals(expected.northeast.longitude, actual.northeast.longitude, 1e-9);
	}

	@Test
	public void anImageChosenInBrowserBecomesAFloorplanKeptAfterARestart() throws Exception {
		File plan = png("plan.png");
		// A folder, a text file and a KML file are added so the listing below shows what Browser
		// keeps.
		new File(folder, "sub").mkdir();
		Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());
		Files.write(new File(folder, "old.kml").toPath(), "<kml/>".getBytes());
		MainActivity activity = main();
		Fixtures.sendFix(app, Fixtures.fix(48.137, 11.575));

		shadowOf(activity).clickMenuItem(R.id.action_add_floorplan);
		// The menu action starts Browser for a result; its intent is kept so the result can be
		// handed back later.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Browser.class.getName(), pick.getComponent().getClassName());
		Browser browser = Robolectric.buildActivity(Browser.class, pick).setup().get();
		// The entries are "/" and "../" and then the folder's contents, without notes.txt and
		// old.kml.
		assertEquals(Arrays.asList("/", "../", "plan.png", "sub/"), items(browser.getListAdapter()));
		// Position 2 is plan.png; the click asks for confirmation, and YES sets the result.
		browser.getListView().performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		Intent result = shadowOf(browser).getResultIntent();
		assertEquals(plan.getPath(), result.getStringExtra("selectedfile"));

		// Delivers Browser's result to MainActivity as Android would once Browser finishes.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
		Fixtures.idle();
		// With the location at 48.137, 11.575, the plan is placed 0.0005 degrees each way around
		// it.
		LatLngBounds placed = box(48.137, 11.575, 0.0005);
		assertEquals(1, MainActivity.mapController.groundOverlays.size());
		GroundOverlayOptions overlay = MainActivity.mapController.groundOverlays.get(0);
		assertBounds(placed, overlay.getBounds());
		assertEquals(4, overlay.getImage().bitmap.getWidth());
		assertBounds(placed, MainActivity.mapController.lastBounds);
		// The KML is named after the image plus .kml and refers to the image by its full path.
		String kml = new String(Files.readAllBytes(new File(folder, "plan.png.kml").toPath()), "UTF-8");
		assertTrue(kml.contains("<href>" + plan.getPath() + "</href>"));

		// a restart loads it from its KML and shows it
		main();
		// old.kml holds no floorplan, so plan.png is the one plan loaded.
		assertEquals(1, MainActivity.floorplans.size());
		assertEquals("plan.png", MainActivity.floorplans.get(0).name);
		assertEquals(1, MainActivity.mapController.groundOverlays.size());
		assertBounds(placed, MainActivity.mapController.groundOverlays.get(0).getBounds());
	}

	@Test
	public void theSpinnerShowsTheChosenFloorplanAndHidesTheOther() throws Exception {
		// ground lies around 0,0, where a floorplan added before any fix is placed: its corners print in E notation
		LatLngBounds ground = box(0, 0, 0.0005), upper = new LatLngBounds(new LatLng(20, 5), new LatLng(21, 6));
		// Both KML files are written before MainActivity starts, so its start loads two plans.
		for (String name : new String[]{"ground.png", "upper.png"}) {
			LatLngBounds b = name.startsWith("g") ? ground : upper;
			new FloorplanOverlay(app, png(name).getPath(), 0, b.southwest.latitude, b.southwest.longitude,
					b.northeast.latitude, b.northeast.longitude, 0.5f, 1, true, "", null).writeKml();
		}
		MainActivity activity = main();
		Spinner spinner = (Spinner) activity.findViewById(R.id.floorplan_spinner);
		List<String> names = items(spinner.getAdapter());
		assertEquals(2, names.size());

		// Selection goes by name, since the spinner's order is not asserted.
		spinner.setSelection(names.indexOf("upper.png"));
		Fixtures.idle();
		// One overlay after each selection: choosing a plan removes the other from the map.
		assertEquals(1, MainActivity.mapController.groundOverlays.size());
		assertBounds(upper, MainActivity.mapController.groundOverlays.get(0).getBounds());
		assertBounds(upper, MainActivity.mapController.lastBounds);
		spinner.setSelection(names.indexOf("ground.png"));
		Fixtures.idle();
		assertEquals(1, MainActivity.mapController.groundOverlays.size());
		assertBounds(ground, MainActivity.mapController.groundOverlays.get(0).getBounds());
	}

	@Test
	public void aStartFolderThatIsGoneFallsBackToTheRoot() {
		// A folder that is never created.
		String gone = new File(tmp.getRoot(), "gone").getPath();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("currentfolder", gone).commit();
		Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
		// The path label still names the missing folder, while the listing falls back to the
		// filesystem root, which has "tmp/" as an entry.
		assertEquals("> " + gone, ((TextView) browser.findViewById(R.id.path)).getText().toString());
		List<String> items = items(browser.getListAdapter());
		assertEquals(Arrays.asList("/", "../"), items.subList(0, 2));
		assertTrue(items.contains("tmp/"));
		// "../" leads to the parent of the folder asked for
		browser.getListView().performItemClick(null, 1, 1);
		// "../" goes to the temporary root, the parent of gone, rather than to the parent of the
		// root being listed.
		assertEquals("> " + tmp.getRoot().getPath(), ((TextView) browser.findViewById(R.id.path)).getText().toString());
		assertTrue(items(browser.getListAdapter()).contains("GNetWiFiPro_Logs/"));
	}
}
