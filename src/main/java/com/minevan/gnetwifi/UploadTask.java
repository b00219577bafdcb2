package com.minevan.gnetwifi;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Posts the activity's buffer to the upload URL as multipart form data
 * and starts itself again until stopped.
 */
class UploadTask extends AsyncTask<Void, String, String> {
	
	private TestDataActivity activity;
	public boolean stopRequested = false;
	
	public UploadTask(TestDataActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		int currentPosition = 0;
		try {	
			// Cleared first so a failed open leaves no earlier connection.
			activity.uploadConnection = null;
			URL url = new URL(TestDataActivity.uploadUrl);
			activity.uploadConnection = (HttpURLConnection)url.openConnection();
			String boundary = "*****"; 
			String lineEnd = "\r\n";
		    String twoHyphens = "--";
		    activity.uploadConnection.setDoInput(true);
		    activity.uploadConnection.setDoOutput(true);
		    activity.uploadConnection.setUseCaches(false);
		    activity.uploadConnection.setRequestMethod("POST");
		    activity.uploadConnection.setRequestProperty("Connection", "Keep-Alive");
		    activity.uploadConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream output = new DataOutputStream(activity.uploadConnection.getOutputStream());
			// Body: boundary line, blank line with no part headers, data, closing boundary.
			output.writeBytes(twoHyphens + boundary + lineEnd);
			output.writeBytes(lineEnd);
			// Sends bufferSize bytes from offset 0. If the buffer is shorter, the call throws, and
			// the message is appended below.
			output.write(activity.buffer, currentPosition, activity.bufferSize);
			output.writeBytes(lineEnd);
			output.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			output.flush();
			output.close();
			// Waits for the reply status. The response body is never read.
			activity.uploadConnection.getResponseCode();
		} catch(MalformedURLException ex) {
			activity.appendResult("\nCheck Upload URL in Settings");
		} catch(Exception ex) {
			ex.printStackTrace();
			activity.appendResult("\n" + ex.getMessage());
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {		
		
	}

	@Override
	protected void onCancelled() {
		
	}
		
	@Override
	protected void onPostExecute(String result) {
		restartUpload(result);
    }
	
	/**
	 * Starts a new UploadTask on the thread pool after each POST, until stopRequested is set or the
	 * activity is cancelled. The new task is stored in uploadTask so UploadSpeedTask can reach
	 * the running one.
	 */
	protected void restartUpload(String result) {
		try {
			if (!stopRequested) {
				if (!activity.cancelled) {
					activity.uploadConnection.disconnect();
					activity.uploadTask = new UploadTask(activity);
					activity.uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}	
			}
		}
		catch(Exception ex) {
			
		}
	}
}
