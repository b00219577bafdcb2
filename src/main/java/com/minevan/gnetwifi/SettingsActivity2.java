/*
 * Settings screen that hosts a SettingsFragment as its whole content, after padding for the system
 * bars on API 35 and up and applying the saved "screenorientation" value.
 */
package com.minevan.gnetwifi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import fragments.SettingsFragment;

@SuppressWarnings("deprecation")
public class SettingsActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Only on API 35 (VANILLA_ICE_CREAM) and up: pad the content by the system bars and
			// request light bar icons.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));
				WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
				controller.setAppearanceLightStatusBars(false);
				controller.setAppearanceLightNavigationBars(false);
			}
		} catch (Exception ignore) {}
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String screenOrientation = sharedPrefs.getString("screenorientation", "1");
			// Stored as a string such as "1"; a non-numeric value throws here and the orientation
			// stays unchanged, without stopping the fragment from loading.
			setRequestedOrientation(Integer.valueOf(screenOrientation));
		} catch (Exception orientationException) {}
		// Display the fragment as the main content.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}
	/**
	 * Returns CONSUMED so child views do not apply the same insets again; a failure only skips the
	 * padding.
	 */
	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		try {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		} catch (Exception ignore) {}
		return WindowInsetsCompat.CONSUMED;
	}
}
