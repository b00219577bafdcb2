/*
 * Runs an AsyncTask whose background step only publishes one progress update and returns null. The
 * UI thread then switches the map screen into a refreshing state and afterwards restores it.
 * onProgressUpdate routes to showRefreshing, which disables the three buttons, and onPostExecute
 * routes to showMap, which puts mapBitmap on the image view and re-enables them.
 */
package com.minevan.gnetwifi;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

class MapLoaderTask extends AsyncTask<Void, Void, String> {

	private MainActivity activity;

	Button toggleButton;
	Button zoomInButton;
	Button zoomOutButton;
	ImageView mapView;
	TextView statusText;
	Bitmap mapBitmap;

	URL mapUrl = null;

	protected String loadMapInBackground(Void... params) {

		try {
			// Publishing with no values makes onProgressUpdate run on the UI thread, because the
			// view updates cannot be made from this worker thread.
			publishProgress();
		} catch (Exception exception) {
		}

		return null;
	}

	protected void showMap(String result) {

		try {
			// set map image

			mapView.setImageBitmap(mapBitmap);

			// enable controls
			toggleButton.setEnabled(true);
			zoomInButton.setEnabled(true);
			zoomOutButton.setEnabled(true);


			// set status message
			statusText.setText("Showing map requires internet connection and GPS fix");

		} catch (Exception exception) {
		}
	}

	protected void showRefreshing(Void... params) {

		try {
			// disable controls
			toggleButton.setEnabled(false);
			zoomInButton.setEnabled(false);
			zoomOutButton.setEnabled(false);

			// set status message
			statusText.setText("Refreshing map...");

		} catch (Exception exception) {
		}
	}

	public MapLoaderTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		return loadMapInBackground(params);
	}

	@Override
	protected void onPostExecute(String result){
		showMap(result);
	}

	@Override
	protected void onProgressUpdate(Void... items){
		showRefreshing(items);
	}

}
