package com.minevan.gnetwifi;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads and discards the body at the URL in TestDataActivity.downloadUrl to generate receive
 * traffic. DownloadSpeedTask stops it through activity.downloadTask.
 */
class DownloadTask extends AsyncTask<Void, String, String> {

	private TestDataActivity activity;
	public volatile boolean downloading = true;
	public boolean speedMeasured = false;
	
	public DownloadTask(TestDataActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			BufferedInputStream input = null;
			try {	
				// Cleared first so a failed open leaves no earlier connection.
				activity.downloadConnection = null;
				URL url = new URL(TestDataActivity.downloadUrl);
				activity.downloadConnection = (HttpURLConnection)url.openConnection();
				activity.downloadConnection.setUseCaches(false);
				activity.downloadConnection.connect();
				input = new BufferedInputStream(url.openStream());
				byte data[] = new byte[1024];
				// read and discard the data until the download is stopped
				while (input.read(data) != -1 && downloading) {
				}
			    input.close();
			} catch(MalformedURLException ex) {
				activity.appendResult("\nCheck Download URL in Settings");
			} finally {
				if (input != null) input.close();
			}
		} catch(Exception ex) {
			
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {		

	}

	@Override
	protected void onCancelled() {
		
	}
		
	@Override
	protected void onPostExecute(String result) {
		restart(result);
    }
	
	/**
	 * Only replaces downloadTask when speed was not measured, the download still runs and the
	 * activity is not cancelled. The new task is stored, not started.
	 */
	protected void restart(String result) {
		try {
			if (!speedMeasured) {
				if (downloading) {
					if (!activity.cancelled) {
						activity.downloadConnection.disconnect();
						activity.downloadTask = new DownloadTask(activity);
					}
				}	
			}
		}
		catch(Exception ex) {
			
		}
	}
}
