/*
 * Sends device and network details from SurveyActivity as a URL-encoded form POST to the upload
 * server's survey script, on the AsyncTask's background thread. The outcome goes through
 * publishProgress as "OK" or as an "Error:..." string, and onProgressUpdate hands it to showResult
 * on the UI thread. showResult toasts the server reply or the error, opens the results page on
 * success, and re-enables the upload button in both cases. The reply field is filled on the
 * background thread before "OK" is published, and showResult reads it afterwards.
 */
package com.minevan.gnetwifi;

import android.os.AsyncTask;
import android.widget.Button;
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
 * Background AsyncTask that uploads the device survey by making an HTTP request
 * */
class SurveyUploadTask extends AsyncTask<Void, String, String> {

	StringBuilder reply;
	
    protected String sendSurvey(Void... unused) {
    	HttpClient httpclient = null;
    	try {
    		httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
							MainActivity.uploadServer + "/survey/surveyinsert.php");
			
			// The capacity is only an initial size, and the list grows to hold all 19 pairs. The
			// form keys don't match the activity field names, so match each key to its field by
			// the line it is on, not by name.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("brand",activity.deviceBrand));
			nameValuePairs.add(new BasicNameValuePair("manufacturer",activity.deviceManufacturer));
			nameValuePairs.add(new BasicNameValuePair("device_model",activity.deviceModel));
			nameValuePairs.add(new BasicNameValuePair("build_number",activity.buildId));
			nameValuePairs.add(new BasicNameValuePair("android_sdk",activity.androidVersion));
			nameValuePairs.add(new BasicNameValuePair("app_version",activity.appVersionLabel));
			nameValuePairs.add(new BasicNameValuePair("app_code",String.valueOf(activity.appVersionCode)));
			nameValuePairs.add(new BasicNameValuePair("phone_type",activity.carrierName));
			nameValuePairs.add(new BasicNameValuePair("technology",activity.networkType));
			nameValuePairs.add(new BasicNameValuePair("tech_num",activity.networkLabel));
			nameValuePairs.add(new BasicNameValuePair("cellid",activity.cellIdKnown));
			nameValuePairs.add(new BasicNameValuePair("level",activity.signalInRange));
			nameValuePairs.add(new BasicNameValuePair("qual",activity.lacKnown));
			nameValuePairs.add(new BasicNameValuePair("neighbors",activity.hasExtraInfo));
			nameValuePairs.add(new BasicNameValuePair("snr",activity.operatorKnown));
			nameValuePairs.add(new BasicNameValuePair("cqi",activity.cellularKnown));
			nameValuePairs.add(new BasicNameValuePair("lterssi",activity.networkKnown));
			nameValuePairs.add(new BasicNameValuePair("signalstring",activity.signalReport));
			nameValuePairs.add(new BasicNameValuePair("psc",activity.dataKnown));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			reply = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			
			while ((line = rd.readLine()) != null) {
				reply.append(line);
			}
			rd.close();
			// A 2xx response counts as success whatever its content; another status is reported
			// as "Error:<status line> - <reply>".
			if (response.getStatusLine().getStatusCode() / 100 == 2) {
				publishProgress("OK");
			} else {
				publishProgress("Error:"+response.getStatusLine()+" - "+reply);
			}
    	}
    	catch (Exception e) {
    		// e.getClass().toString() includes the "class " prefix, so an IOException with message
    		// "x" yields "Error:class java.io.IOException - x".
    		publishProgress("Error:"+e.getClass().toString()+" - "+e.getMessage());
    	}
    	finally {
    		// The shutdown runs on every path to release the connection. httpclient is null only
    		// if creating it failed.
    		if (httpclient != null) httpclient.getConnectionManager().shutdown();
    	}
    	return null;
    }

    protected void showResult(String... test){
		if (test[0].equals("OK")){
			// reply is always set on this path, because "OK" is published only after the whole
			// body has been read.
			Toast.makeText(activity,reply, Toast.LENGTH_SHORT).show();
			try {
				// Exceptions from opening the results page are swallowed so that the button below
				// is still re-enabled.
				activity.openResultsPage();
			}
			catch (Exception e){
				
			}
			
		} else {
			Toast.makeText(activity,test[0], Toast.LENGTH_SHORT).show();
		}
		Button sb= activity.findViewById(R.id.uploadButton);
		sb.setEnabled(true);

    }

    @Override
    protected String doInBackground(Void... params) {
        return sendSurvey(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showResult(values);
    }

    private SurveyActivity activity;
    /**
     * The activity supplies the form values, which are read on the background thread, and the
     * context for the toasts and the button.
     */
    public SurveyUploadTask(SurveyActivity activity) {
        this.activity = activity;
    }
}
