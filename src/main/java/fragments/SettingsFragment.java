/*
 * Shows the preference screen inflated from R.xml.preferences and sets the root folder entry's
 * summary to the static MainActivity.rootFolder.
 */
package fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.minevan.gnetwifi.MainActivity;
import com.minevan.gnetwifi.R;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences have to be inflated first, or findPreference below has nothing to look
		// up.
		addPreferencesFromResource(R.xml.preferences);
		// Any exception while setting the summary, such as the null from findPreference when the
		// key is absent, is dropped, so the screen still opens.
		try {
			// as in SettingsActivity: the summary shows MainActivity.rootFolder
			findPreference("rootfolder").setSummary(MainActivity.rootFolder);
		} catch (Exception summaryException) {}
	}
}
