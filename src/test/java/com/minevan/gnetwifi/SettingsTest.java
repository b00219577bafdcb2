/*
 * Checks both settings screens, the path by which a changed preference reaches MainActivity, and
 * the boot broadcast's autoboot check. orientation writes straight into the default shared
 * preferences that the screens read. find covers the difference between the two screens.
 * SettingsActivity holds its preferences itself. SettingsActivity2 holds them in a
 * PreferenceFragment placed in android.R.id.content.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
@SuppressWarnings("deprecation")
public class SettingsTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// rootFolder is static, and the rootfolder preference should show its value as its
		// summary.
		MainActivity.rootFolder = "/data/survey-root";
	}

	void orientation(String value) {
		// Stored as a string; the screens read it as a number.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("screenorientation", value).commit();
	}

	/** A preference as each screen shows it: SettingsActivity itself, SettingsActivity2 through its fragment. */
	static Preference find(Activity screen, String key) {
		if (screen instanceof SettingsActivity) return ((SettingsActivity) screen).findPreference(key);
		PreferenceFragment f = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
		return f.findPreference(key);
	}

	@Test
	public void eachScreenShowsThePreferencesAndAppliesTheOrientation() {
		for (Class<? extends Activity> c : java.util.Arrays.asList(SettingsActivity.class, SettingsActivity2.class)) {
			// 0 is the value of ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so a screen that
			// applies the stored number gives landscape.
			orientation("0");
			Activity screen = Robolectric.buildActivity(c).setup().get();
			assertEquals(c.getSimpleName(), "/data/survey-root", find(screen, "rootfolder").getSummary());
			assertNotNull(c.getSimpleName(), find(screen, "autoboot"));
			assertNotNull(c.getSimpleName(), find(screen, "pinghost"));
			assertEquals(c.getSimpleName(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

			// not a number: the code's own catch leaves the orientation as it was
			orientation("landscape");
			screen = Robolectric.buildActivity(c).setup().get();
			// UNSPECIFIED, -1, is an activity's default, which shows that the failed parse left
			// the orientation untouched.
			assertEquals(c.getSimpleName(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
		}
	}

	@Test
	public void aSettingChangedOnTheScreenReachesMainActivityOnResume() {
		Fixtures.runTasksOnThreads();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity is paused before the settings screen opens. pingHost therefore stays empty
		// after the edit, and only the resume below picks the change up.
		main.pause();
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditTextPreference) screen.findPreference("pinghost")).setText("ping.example");
		assertEquals("", MainActivity.pingHost);
		main.resume();
		assertEquals("ping.example", MainActivity.pingHost);
	}

	@Test
	public void bootStartsMainActivityOnlyWhenAutobootIsOn() {
		// Without the autoboot preference the boot broadcast starts no activity.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Fixtures.idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoboot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Fixtures.idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The start comes from the application context rather than an activity, so it must carry
		// FLAG_ACTIVITY_NEW_TASK; masking checks that bit alone.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
