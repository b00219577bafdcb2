/*
 * Measures download speed from the device-wide received-byte counter while DownloadTask generates
 * traffic. It samples five 2 s windows, keeps the fastest as the peak and the whole span as the
 * average, and stores both in TestDataActivity's static fields. It then stops the download through
 * activity.downloadTask and downloadConnection. onPostExecute re-enables the start button and
 * saves the record.
 */
package com.minevan.gnetwifi;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

class DownloadSpeedTask extends AsyncTask<Void, Long, String> {
	
	private TestDataActivity activity;
	
	public DownloadSpeedTask(TestDataActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {	
			long startBytes;
			long endBytes;
			int period = 2000;
			// Lets the download get under way before sampling starts.
			SystemClock.sleep(period);
			startBytes = TrafficStats.getTotalRxBytes();
			long highestSpeedKbps = 0;
			// i runs 1, 3, 5, 7, 9, so there are five windows and about 10 s in all.
			for (int i = 1; i <= 10; i+=2) {  
				long windowStartBytes = TrafficStats.getTotalRxBytes();
				SystemClock.sleep(period);
				long windowEndBytes = TrafficStats.getTotalRxBytes();
				// Window bits per second in kbps: 2,500,000 bytes gives 20,000,000 / 2 / 1000 =
				// 10000.
				long speedKbps = ((windowEndBytes - windowStartBytes) * 8 / 2 / 1000);
				if (highestSpeedKbps < speedKbps)
					highestSpeedKbps = speedKbps;
			}
			endBytes = TrafficStats.getTotalRxBytes();
			// Spans the five windows' 10 s, so 10,000,000 bytes gives 80,000,000 / 10 / 1000 =
			// 8000 kbps.
			long averageSpeedKbps = ((endBytes - startBytes) * 8 / 10 / 1000);
			DownloadTask downloadTask = activity.downloadTask;
			// speedMeasured is set before downloading is cleared, so restart() will not replace
			// the task once the read loop ends. If downloadTask is null, nothing is stored or
			// published.
			downloadTask.speedMeasured = true;
			TestDataActivity.downloadSpeed = (int)averageSpeedKbps;
			TestDataActivity.peakDownloadSpeed = (int)highestSpeedKbps;
			downloadTask.downloading = false;	
			activity.downloadConnection.disconnect();
			publishProgress(averageSpeedKbps, highestSpeedKbps);
		} catch(Exception ex) {
			
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		((TextView)activity.findViewById(R.id.status)).setText("Running - Download");
		((TextView)activity.findViewById(R.id.downloadSpeed)).setText("...");
		((TextView)activity.findViewById(R.id.averageSpeed)).setText("...");
		((TextView)activity.findViewById(R.id.result)).setText("Downloading:\n" + TestDataActivity.downloadUrl);
	}
	
	@Override
	protected void onProgressUpdate(Long... progress) {		
		try {
			((TextView)activity.findViewById(R.id.averageSpeed)).setText(progress[0] + " kbps");
			((TextView)activity.findViewById(R.id.downloadSpeed)).setText(progress[1] + " kbps");
			((TextView)activity.findViewById(R.id.status)).setText("");
		} catch(Exception ex) {
			
		}
	}

	@Override
	protected void onCancelled() {
		
	}
		
	@Override
	protected void onPostExecute(String result) {
		try {	
			// Also runs after a failed measurement, so the saved record holds whatever the static
			// speed fields contain at that point.
			Button btnStart = activity.findViewById(R.id.startBtn);
			btnStart.setEnabled(true);
			((TextView)activity.findViewById(R.id.result)).setText("");
			((TextView)activity.findViewById(R.id.status)).setText("Ready");
			
			activity.saveTestRecord();

		} catch(Exception ex) {
			
		}
    }
}
