/*
 * Runs a sequence of network tests and records the results together with location and Wi-Fi
 * details. StartDataTest copies the target host and URLs into static fields, clears the results
 * view and starts a PingTask. runDownloadTests and runUploadTests each start a pair of tasks on
 * the thread pool unless cancelled is set. The tasks receive this activity and can post text
 * through appendResult. Results live in public static fields, and saveTestRecord turns them into
 * one tab-separated line for MeasurementUploadTask.
 */
package com.minevan.gnetwifi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;

public class TestDataActivity extends Activity {

	/**
	 * Each result starts at -9 and keeps it until something assigns a value. saveTestRecord writes
	 * whatever value each field holds at that moment.
	 */
	public static int minLatency=-9;
	public static int avgLatency=-9;
	public static int maxLatency=-9;
	public static int downloadSpeed=-9;
	public static int uploadSpeed=-9;
	public static int jitter=-9;
	public static int peakDownloadSpeed=-9;
	public static int packetLoss=-9;
	public static int peakUploadSpeed=-9;
	public static String pingHost="";
	public static String uploadUrl="";
	public static String downloadUrl="";

	PingTask pingTask;
	DownloadTask downloadTask;
	DownloadSpeedTask downloadSpeedTask;
	UploadTask uploadTask;
	UploadSpeedTask uploadSpeedTask;
	Context activityRef;
	/**
	 * Checked only by runDownloadTests and runUploadTests, so setting it stops later phases from
	 * starting but does not affect a ping already started.
	 */
	public boolean cancelled=false;
	/**
	 * 1024*1024 = 1,048,576 bytes, the size of the buffer filled in runUploadTests.
	 */
	int bufferSize=1024*1024;
	byte[] buffer;
	public HttpURLConnection downloadConnection;
	public HttpURLConnection uploadConnection;

	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Pads the content view by the system-bar insets so content is not drawn under the bars.
	 * Returning CONSUMED stops the insets from reaching child views.
	 */
	private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
		try {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		} catch (Exception e) {
		}
		return WindowInsetsCompat.CONSUMED;
	}


	/**
	 * Any exception, including a null location or a failing scanner getter, drops the whole record
	 * silently and starts no MeasurementUploadTask.
	 */
	public void saveTestRecord(){
		// Nothing is built or sent unless MainActivity.saveTestResults is set.
		try {
			if (MainActivity.saveTestResults) {
				Location location = MainActivity.locationTracker.lastLocation;
				String reportRecord =
						DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date())+"\t"
						+MainActivity.locationTracker.getLatitudeText(location)+"\t"
						+MainActivity.locationTracker.getLongitudeText(location)+"\t"
						+ MainActivity.wifiScanner.rssi + "\t"
						+ MainActivity.wifiScanner.ssid.replace(" ", "_") + "\t"
						+ MainActivity.wifiScanner.bssid + "\t"
						+ MainActivity.wifiScanner.connectedFrequency + "\t"
						+ MainActivity.wifiScanner.connectedChannel + "\t"
						+ MainActivity.wifiScanner.linkSpeed + "\t"
						+ MainActivity.wifiScanner.ipAddress + "\t"
						+ MainActivity.wifiScanner.macAddress + "\t"
						+ MainActivity.wifiScanner.getSecurityType() + "\t"
						+ MainActivity.wifiScanner.getStandard() + "\t"
						+ MainActivity.wifiScanner.getChannelWidth() + "\t"
						+ MainActivity.wifiScanner.getGatewayAddress() + "\t"
						+ MainActivity.networkStatus+ "\t" +
						MainActivity.wifiScanner.getDnsAddress()+ "\t" + MainActivity.wifiScanner.getScanInfo()+
								MainActivity.wifiScanner.getScanInfoSuffix()+
						MainActivity.sampleCount + "\t" +
						MainActivity.recordCount + "\t" +
						(int) (MainActivity.locationTracker.getSpeed(location)*3600/1000) + "\t\t" +
						MainActivity.locationTracker.getAltitudeText(location) + "\t" +
						((location.getProvider().toLowerCase().equals("gps")) ? "G" : "N") + "\t" +
						MainActivity.locationTracker.getAccuracyText(location)+"\t"+MainActivity.wifiScanner.getCenterChannel()+"\t"+MainActivity.wifiScanner.getChannelWidth()+"\t";

				// The nine test results are appended in a fixed order: min, max, avg latency,
				// download, upload, jitter, packet loss, peak download, peak upload.
				reportRecord =  reportRecord+minLatency+"\t"+maxLatency+"\t"+avgLatency+"\t"+downloadSpeed+"\t"+uploadSpeed +
						"\t"+jitter+"\t"+packetLoss+"\t"+peakDownloadSpeed+"\t"+peakUploadSpeed ;

				// The record is queued before MeasurementUploadTask starts, so the task can see it.
				MainActivity.uploadQueue.add(reportRecord);
				MeasurementUploadTask reportTask = new MeasurementUploadTask((MainActivity)activityRef);
				reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception ex){

		}
	}

	/**
	 * Download and download-speed tasks start side by side on the thread pool, so they run at the
	 * same time rather than one after the other.
	 */
	public void runDownloadTests(){

		try {
			if (!cancelled) {
				downloadTask = new DownloadTask(this);
				downloadSpeedTask = new DownloadSpeedTask(this);

				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				downloadSpeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch (Exception ex){

		}

	}
	public void runPingTest(){

		try {
			pingTask = new PingTask(this);
			pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}catch (Exception ex){

		}

	}
	/**
	 * The buffer is allocated and filled with 1s before either upload task starts, so both can
	 * read the full 1,048,576 bytes from the first moment.
	 */
	public void runUploadTests(){
		try {
			if (!cancelled) {
				uploadTask = new UploadTask(this);
				uploadSpeedTask = new UploadSpeedTask(this);
				buffer = new byte[bufferSize];
				Arrays.fill(buffer, 0, bufferSize, (byte) 1);
				uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				uploadSpeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		}catch (Exception ex){

		}
	}


	/**
	 * Goes through runOnUiThread, so task threads can call it. Each call reads the current text
	 * and appends s, so results add up until StartDataTest clears the view.
	 */
	public void appendResult(String s){

		try {
			runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							TextView testResultsTextView = findViewById(R.id.resultsView);
							testResultsTextView.setText(testResultsTextView.getText() + s);
						}
					}
			);
		}catch (Exception ex){

		}
	}
	/**
	 * The start button stays disabled until onBackPressed enables it. Resetting cancelled lets
	 * later phases run again after an earlier cancel.
	 */
	public void StartDataTest(View view){


		try {
			Button startBtn = findViewById(R.id.startBtn);
			startBtn.setEnabled(false);
			cancelled = false;
			// The host and URLs are copied at start, so later changes in MainActivity do not
			// affect a test already running.
			pingHost=MainActivity.pingHost;
			uploadUrl=MainActivity.uploadUrl;
			downloadUrl=MainActivity.downloadUrl;
			TextView testResultsTextView = findViewById(R.id.resultsView);
			testResultsTextView.setText("");
			runPingTest();
		}catch(Exception ex){

		}
	}

	@Override
	    public void onBackPressed() {
	        super.onBackPressed();
		try {
			// Set after super.onBackPressed, so any download or upload phase requested afterwards
			// starts nothing.
			cancelled = true;
			Button startBtn = findViewById(R.id.startBtn);
			startBtn.setEnabled(true);
		}catch(Exception ex){

		}

		    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_data);

		try {
			// Inset handling and dark system-bar icons apply only from VANILLA_ICE_CREAM on. Older
			// versions keep the default window layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
					return applyWindowInsets(v, insets);
				});

				final WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
				controller.setAppearanceLightStatusBars(false);
				controller.setAppearanceLightNavigationBars(false);
			}
		}catch (Exception ex){

		}

		cancelled=false;
	}

}
