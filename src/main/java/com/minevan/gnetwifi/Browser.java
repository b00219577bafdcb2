/*
 * Picks an image file by browsing the file system, listing folders and .jpg, .jpeg, .png or .bmp
 * files sorted by name ignoring case. It opens at the folder saved under "currentfolder", or by
 * default at the floorplan log folder under MainActivity.rootFolder. Tapping a readable folder
 * saves it to that preference and relists it; tapping an image asks for confirmation and returns
 * its path under "selectedfile" with RESULT_OK. Back moves up one path segment and leaves the
 * screen once at "/".
 */
package com.minevan.gnetwifi;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Browser extends ListActivity {

	/**
	 * Kept in step with filePaths: row i of the list shows displayNames entry i and opens
	 * filePaths entry i, and populateList replaces both together.
	 */
	private List displayNames = null;
	private List filePaths = null;
	/**
	 * A listing of exactly this path gets no "/" and "../" rows at its top.
	 */
	private String rootPath = "/";
	private TextView pathLabel;
	/**
	 * Path of the last tapped row, read by onBackPressed and returned for a chosen image; it stays
	 * empty until a row is tapped.
	 */
	String currentPath = "";
	String previousPath = "";

	String startFolder = "/";



	/**
	 * Pads the view by the system bar insets and returns CONSUMED so child views do not apply them
	 * again; a failure only skips the padding.
	 */
	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		try {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		} catch (Exception ignore) {}
		return WindowInsetsCompat.CONSUMED;
	}

	void populateList(String path) {
		pathLabel.setText("> " + path);
		displayNames = new ArrayList();
		filePaths = new ArrayList();
		// get a file at the given path
		File f = new File(path);
		// listFiles returns null when the path is not a readable directory. Fall back to "/" and
		// then to the floorplan log folder. If all three are null, the list holds only "/" and "../".
		File[] files = f.listFiles();
		try {
			if (files == null) {
				f = new File("/");
				files = f.listFiles();
				if (files == null)
					files = new File(MainActivity.rootFolder + "/" + MainActivity.appName + "_Logs/floorplan").listFiles();
				if (files == null)
					files = new File[0];
			}
			Arrays.sort(files);
			// Object sorting is stable, so names equal ignoring case, such as "A.png" and "a.png",
			// keep the path order from the first sort.
			Arrays.sort(files, new Comparator() {

				@Override
				public int compare(Object arg0, Object arg1) {
					File i1 = (File) arg0;
					File i2 = (File) arg1;

					String c1 = i1.getName().toLowerCase(Locale.getDefault());
					String c2 = i2.getName().toLowerCase(Locale.getDefault());

					return String.valueOf(c1).compareTo(c2);
				}
			});

			if (!path.equals(rootPath)) {
				// add the root first with the name "/"
				displayNames.add(rootPath);
				filePaths.add(rootPath);
				// add "../"
				displayNames.add("../");
				// The parent of the requested path, also after the "/" fallback (whose parent is null).
				filePaths.add(new File(path).getParent());

			}

			// Rows and paths are added under the same test, keeping both lists aligned; the checks
			// are case-sensitive, so "IMG.JPG" is skipped.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// only track directories and image files
				if (file.isDirectory()
						|| file.getName().endsWith(".jpg")
						|| file.getName().endsWith(".jpeg")
						|| file.getName().endsWith(".png")
						|| file.getName().endsWith(".bmp")) {

					// add the path to the path list
					filePaths.add(file.getPath());
				}
				if (file.isDirectory()) {
					displayNames.add(file.getName() + "/");
				} else {
					if (file.getName().endsWith(".jpg")
							|| file.getName().endsWith(".jpeg")
							|| file.getName().endsWith(".png")
							|| file.getName().endsWith(".bmp"))
						displayNames.add(file.getName());
				}

			}
			// reset list view
			ArrayAdapter fileList = new ArrayAdapter(this, R.layout.row,
					displayNames);
			setListAdapter(fileList);
		} catch (Exception e) {
		}
	}
	/**
	 * Moves currentPath up one segment and relists, e.g. "/sdcard/Pictures" becomes "/sdcard", and
	 * "/sdcard" becomes "/" because a last slash at index 0 leaves parentPath at "/".
	 */
	@Override
	public void onBackPressed() {
		try {
			String parentPath = "/";
			if(currentPath.equals("/"))
			{
				super.onBackPressed();
			}
			else {
				if(currentPath.lastIndexOf("/") != 0)
					parentPath = currentPath.substring(0, (currentPath.lastIndexOf("/") ));
				currentPath = parentPath;
				populateList(currentPath);
			}
		} catch (Exception e) {
			// Reached, for example, while currentPath is still empty: lastIndexOf gives -1 and
			// substring(0, -1) throws, so back leaves the screen.
			super.onBackPressed();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
		try {
			// VANILLA_ICE_CREAM is API 35; only from there on is the content padded by the system
			// bars and are light bar icons requested.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));
				WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
				controller.setAppearanceLightStatusBars(false);
				controller.setAppearanceLightNavigationBars(false);
			}
		} catch (Exception ignore) {}

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		startFolder = sharedPrefs.getString("currentfolder", MainActivity.rootFolder + "/" + MainActivity.appName + "_Logs/floorplan");

		// Must be set before populateList, which writes the path label first.
		pathLabel = findViewById(R.id.path);
		populateList(startFolder);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// position indexes filePaths directly because populateList adds rows and paths in step.
		final File file = new File((String) filePaths.get(position));
		previousPath = currentPath;
		currentPath = (String) filePaths.get(position);
		if (file.isDirectory()) {
			if (file.canRead()) {

				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
				// Saved with commit, which writes synchronously, so the next onCreate opens this
				// folder.
				prefsEditor.putString("currentfolder",
						(String) filePaths.get(position));
				prefsEditor.commit();

				populateList((String) filePaths.get(position));
			} else {
				new AlertDialog.Builder(this)
						.setTitle("Can not open: [" + file.getName() + "]")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Do nothing.
									}
								}).show();
			}
		} else {
			new AlertDialog.Builder(this)
					.setTitle("Select file " + file.getName() + "?")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent resultIntent = new Intent();
									// currentPath was set to the tapped image's path above, so
									// that path is the one returned.
									resultIntent.putExtra("selectedfile",
											currentPath);
									setResult(RESULT_OK, resultIntent);
									finish();
								}
							}).show();

		}
	}
}
