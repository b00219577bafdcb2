package com.minevan.gnetwifi;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Background AsyncTask that uploads the pending measurements by making an HTTP request
 * */
class MeasurementUploadTask extends AsyncTask<Void, String, String> {

	StringBuilder reply;
	List<String> sent;
	
    protected String sendMeasurements(Void... unused) {
    	HttpClient httpclient = null;
    	try {
    		httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
							MainActivity.uploadServer + "/G-NetWorld/insertmeasurementmultiple.php");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// Form keys are numbered from 1 (measurement1, measurement2, ...) in the iteration
			// order of uploadQueue, as queued when the upload starts.
			sent = new ArrayList<String>(MainActivity.uploadQueue);
			int i = 1;
			for (String block : sent) {
				nameValuePairs.add(new BasicNameValuePair("measurement" + String.valueOf(i),block));
				i++;
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			reply = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			
			while ((line = rd.readLine()) != null) {
				reply.append(line);
			}
			rd.close();
			// the server answers with a leading "1" on success
			if (reply.toString().substring(0, 1).equals("1")){
				publishProgress("OK");
			}

    	}
    	catch (Exception e) {
    	}
    	finally {
    		if (httpclient != null) httpclient.getConnectionManager().shutdown();
    	}
    	return null;
    }

    protected void showResult(String... s){
		try {
			if (s[0].equals("OK")){
				MainActivity.uploadStatus = "";
				// The items sent are dropped only after a confirmed reply. A failed run keeps them,
				// and items queued during the upload stay, for the next upload.
				MainActivity.uploadQueue.removeAll(sent);
			} else {
				Toast.makeText(activity,"Sending measurements:"+s[0], Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e){
			
		}
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendMeasurements(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showResult(values);
    }

    private MainActivity activity;
    /**
     * The status is reset to "" only when "OK" is published, so it stays "..." after a failed
     * upload.
     */
    public MeasurementUploadTask(MainActivity activity) {
    	// marks an upload as in progress
    	MainActivity.uploadStatus = "...";
    	this.activity = activity;
    }
}
