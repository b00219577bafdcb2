package com.minevan.gnetwifi;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Measures the average and highest upload speed while the upload task runs.
 */
class UploadSpeedTask extends AsyncTask<Void, Long, String> {
	
private TestDataActivity activity;
	
	public UploadSpeedTask(TestDataActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {	
			long startBytes;
			long endBytes;
			int period = 2000;
			SystemClock.sleep(period);
			// Uses transmitted bytes, with the same five 2 s windows after a 2 s warm-up. Example:
			// 250,000 bytes in one window gives 1000 kbps.
			startBytes = TrafficStats.getTotalTxBytes();
			long highestSpeedKbps = 0;
			for (int i = 1; i <= 10; i+=2) {  
				long windowStartBytes = TrafficStats.getTotalTxBytes();
				SystemClock.sleep(period);
				long windowEndBytes = TrafficStats.getTotalTxBytes();
				long speedKbps = ((windowEndBytes - windowStartBytes) * 8 / 2 / 1000);
				if (highestSpeedKbps < speedKbps)
					highestSpeedKbps = speedKbps;
			}
			endBytes = TrafficStats.getTotalTxBytes();
			long averageSpeedKbps = ((endBytes - startBytes) * 8 / 10 / 1000);
			
			// Marks only the instance now in uploadTask. Its restartUpload then stops the loop.
			activity.uploadTask.stopRequested = true;

			TestDataActivity.uploadSpeed = (int)averageSpeedKbps;
			// The highest speed goes to peakUploadSpeed and progress[1].
			TestDataActivity.peakUploadSpeed = (int)highestSpeedKbps;
			// Ends the upload that is in progress. A restarting UploadTask may have cleared it.
			try {
				activity.uploadConnection.disconnect();
			} catch(Exception ex) {
				
			}
			publishProgress(averageSpeedKbps, highestSpeedKbps);
		} catch(Exception ex) {
			
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		((TextView)activity.findViewById(R.id.status)).setText("Running - Upload");
		((TextView)activity.findViewById(R.id.avgUploadSpeed)).setText("...");
		((TextView)activity.findViewById(R.id.uploadSpeed)).setText("...");
		((TextView)activity.findViewById(R.id.result)).setText("Uploading:\n" + TestDataActivity.uploadUrl);
	}
	
	@Override
	protected void onProgressUpdate(Long... progress) {		
		((TextView)activity.findViewById(R.id.avgUploadSpeed)).setText(progress[0] + " kbps");
		((TextView)activity.findViewById(R.id.uploadSpeed)).setText(progress[1] + " kbps");
	}

	@Override
	protected void onCancelled() {
		
	}
		
	@Override
	protected void onPostExecute(String result) {
		try {	
			// On the UI thread, so an UploadTask that restarted while the flag was set above stops too.
			activity.uploadTask.stopRequested = true;
			// Starts the next stage even when measuring failed.
			activity.runDownloadTests();
		} catch(Exception ex) {
			
		}
    }
}
