/*
 * Preference screen built from R.xml.preferences that applies the saved "screenorientation"
 * setting and shows MainActivity.rootFolder as the summary of the "rootfolder" entry.
 */
package com.minevan.gnetwifi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String screenOrientation = sharedPrefs.getString("screenorientation", "1");
			// The setting is stored as a string such as "1"; a non-numeric value throws and leaves
			// the orientation unchanged.
			setRequestedOrientation(Integer.valueOf(screenOrientation));
		} catch (Exception orientationException) {}
		try {
			SharedPreferences sharedPreferences = getPreferenceScreen()
					.getSharedPreferences();
			// If "rootfolder" is missing, the null result throws and only the summary step is
			// skipped.
			Preference rootFolderPlaceHolder = (EditTextPreference) findPreference("rootfolder");
			rootFolderPlaceHolder.setSummary(MainActivity.rootFolder);

		} catch (Exception summaryException) {}
	}
}
