/*
 * Runs the system ping against TestDataActivity.pingHost in a child process and turns its summary
 * into latency, jitter and packet-loss figures. doInBackground collects all of stdout and
 * publishes it once, also after a failure. onProgressUpdate parses that text on the UI thread,
 * stores rounded integers in TestDataActivity's static fields and shows them. onPostExecute then
 * calls activity.runUploadTests, so the test sequence continues whether or not parsing succeeded.
 */
package com.minevan.gnetwifi;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class PingTask extends AsyncTask<Void, String, String> {

	private TestDataActivity activity;
	public boolean pinging = true;
	
	public PingTask(TestDataActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Kept as a field so that text read before an exception is still available in the catch block.
	 */
	String output = "";
	
	@Override
	protected String doInBackground(Void... params) {
		String host = TestDataActivity.pingHost;
		Process process = null;
		try {	
			int pingCount = 100;
			int deadlineSeconds = 10;
			// -c 100 caps the echoes, -q prints only the summary, and -w 10 stops ping after 10 s,
			// whichever comes first.
			String command = "ping -c " + String.valueOf(pingCount) + " -q -w " + String.valueOf(deadlineSeconds) + " " + host;
			process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		  
			output = "";
			String result;
			// Blocks until ping exits and closes stdout, at most around the 10 s deadline. stderr
			// is not read.
			while ((result = reader.readLine()) != null) {
				output += result + "\n";
			}
			reader.close();

			publishProgress(output);
		} catch(Exception ex) {
			// What was read so far, if anything, so the parse shows the check messages.
			publishProgress(output);
		} finally {
			// Ends ping if it still runs and closes its streams.
			if (process != null) process.destroy();
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		TextView stats = activity.findViewById(R.id.status);
		stats.setText("Running - Ping");
		((TextView)activity.findViewById(R.id.minLatency)).setText("...");
		((TextView)activity.findViewById(R.id.maxLatency)).setText("...");
		((TextView)activity.findViewById(R.id.avgLatency)).setText("...");
		((TextView)activity.findViewById(R.id.jitter)).setText("...");
		((TextView)activity.findViewById(R.id.packetLoss)).setText("...");
		((TextView)activity.findViewById(R.id.result)).setText("Pinging:\n" + TestDataActivity.pingHost);
	}
	
	@Override
	public void onProgressUpdate(String... progress) {
		// progress[0] holds the whole collected output.
		parsePingOutput(progress);
	}

	@Override
	protected void onCancelled() {
		
	}
		
	@Override
	protected void onPostExecute(String result) {
		try {	
			// Starts the upload stage. doInBackground always returns null, so this runs after a
			// failed ping too.
			activity.runUploadTests();
		} catch(Exception ex) {
			
		}
    }
	
	// Reads the rtt min/avg/max/mdev summary and the packet loss from the ping output
	public void parsePingOutput(String... progress) {
		
		try {

			// Worked case: for "rtt min/avg/max/mdev = 10.2/15.6/23.4/3.1 ms", pos lands just past
			// "= " and end at " ms", giving "10.2/15.6/23.4/3.1".
			int pos = progress[0].indexOf("=") + 2;
			int end = progress[0].indexOf(" ms");
			String rttStats = progress [0].substring(pos, end);
			// The parts come in min, avg, max, mdev order.
			String[] rttParts = rttStats.split("/");
			String minRtt = rttParts[0];
			String avgRtt = rttParts[1];
			String maxRtt = rttParts[2];
			String mdevRtt = rttParts[3];
			// The example gives min 10, avg 16, max 23 and mdevRtt 3 after rounding. The fourth
			// value is stored in jitter.
			Double minRttDouble = Double.valueOf(minRtt);
			Double maxRttDouble = Double.valueOf(maxRtt);
			Double avgRttDouble = Double.valueOf(avgRtt);
			Double mdevRttDouble = Double.valueOf(mdevRtt);
			minRtt = String.valueOf((int)Math.round(minRttDouble));
			maxRtt = String.valueOf((int)Math.round(maxRttDouble));
			avgRtt = String.valueOf((int)Math.round(avgRttDouble));
			mdevRtt = String.valueOf((int)Math.round(mdevRttDouble));
			// Math.round rounds halves up, so 15.5 becomes 16.
			TestDataActivity.minLatency = (int)Math.round(minRttDouble);
			TestDataActivity.maxLatency = (int)Math.round(maxRttDouble);
			TestDataActivity.avgLatency = (int)Math.round(avgRttDouble);
			TestDataActivity.jitter = (int)Math.round(mdevRttDouble);
			
			((TextView)activity.findViewById(R.id.minLatency)).setText(minRtt + " ms");
			((TextView)activity.findViewById(R.id.maxLatency)).setText(maxRtt + " ms");
			((TextView)activity.findViewById(R.id.avgLatency)).setText(avgRtt + " ms");
			((TextView)activity.findViewById(R.id.jitter)).setText(mdevRtt + " ms");
			
		} catch(Exception ex) {
			// If no "=" or " ms" is found, indexOf returns -1 and substring throws, so the code
			// ends up here. The latency fields keep their previous values and the views still show
			// "...".
			TextView tv = activity.findViewById(R.id.messages);
			tv.setText(tv.getText() + "\nCheck Ping URL in Settings");
		}
			
		try {
			// Adding 10 skips "received, " itself. From "10 packets transmitted, 0 received, 100%
			// packet loss" it takes "100". This block is separate from the rtt block, so loss can
			// still show when the latency parse fails.
			int packetPos = progress[0].indexOf("received, ") + 10;
			int packetEPos = progress[0].indexOf("%");
			String percentage = progress[0].substring(packetPos, packetEPos);
			Double percentageDouble = Double.valueOf(percentage);
			percentage = String.valueOf((int)Math.round(percentageDouble));
			TestDataActivity.packetLoss = (int)Math.round(percentageDouble);
			((TextView)activity.findViewById(R.id.packetLoss)).setText(percentage + " %");
		} catch(Exception ex) {
			try {
				// Empty output, for example after a failed exec, also ends up here because both
				// indexOf calls return -1.
				TextView tv = activity.findViewById(R.id.messages);
				tv.setText(tv.getText() + "\nCheck data connection");
			} catch(Exception ex1) {
				
			}
		}
	}
}
