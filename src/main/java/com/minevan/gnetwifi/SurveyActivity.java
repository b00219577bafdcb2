/*
 * onCreate copies device build data, the app version and readings from MainActivity.wifiScanner
 * into fields and TextViews, and derives YES, NO or "-" availability flags from those readings.
 * SendSurvey disables the upload button and starts a SurveyUploadTask for this activity on the
 * thread pool, while openResultsPage opens the results page under MainActivity.uploadServer in a
 * viewer app. All of onCreate's reading sits in one try block, so the first error stops it and
 * leaves every later field at its default.
 */
package com.minevan.gnetwifi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class SurveyActivity extends Activity {
    /**
     * Defaults kept when the matching check is false or never reached; dataKnown stays "-" unless
     * the network generation is "3G".
     */
    String cellIdKnown = "NO";
    String signalInRange = "NO";
    String lacKnown = "NO";
    String hasExtraInfo = "NO";
    String operatorKnown = "NO";
    String cellularKnown = "NO";
    String networkKnown = "NO";
    String dataKnown = "-";
    @SuppressWarnings("unused")
    String carrierLabel = "";
    @SuppressWarnings("unused")
    String networkLabel = "";
    String deviceBrand = "";
    String deviceManufacturer = "";
    String androidVersion = "";
    String buildId = "";
    String deviceModel = "";
    String carrierName = "";
    String networkType = "";
    String networkSubtype = "";
    String appVersionLabel = "";
    int appVersionCode = 0;
    String signalReport = "";

    /**
     * Pads the view by the system bar insets and returns CONSUMED so children do not apply them
     * again.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        try {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } catch (Exception ignore) {}
        return WindowInsetsCompat.CONSUMED;
    }

    public void openResultsPage()
    {
        try {
            // A missing viewer app throws ActivityNotFoundException, which is swallowed here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.uploadServer + "/survey/surveyresults.php")));
        } catch (Exception ex) {}
    }
    /**
     * The (View) parameter gives the signature that an android:onClick handler needs.
     */
    public void SendSurvey(View v)
    {
        Button btn = findViewById(R.id.uploadButton);
        try {
            // Disabled before the task starts, so further taps cannot start a second upload from
            // this button.
            btn.setEnabled(false);
            // THREAD_POOL_EXECUTOR lets the upload run in parallel instead of queueing on
            // AsyncTask's serial executor.
            new SurveyUploadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        catch (Exception e) {

        }
    }
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
            }
        } catch (Exception ignore) {}

        try {
            deviceBrand = Build.BRAND;
            ((TextView) this.findViewById(R.id.dbrand)).setText(deviceBrand);
            deviceManufacturer = Build.MANUFACTURER;
            ((TextView) this.findViewById(R.id.dmanufacturer)).setText(deviceManufacturer);
            buildId = Build.ID;
            ((TextView) this.findViewById(R.id.buildId)).setText(buildId);
            deviceModel = Build.MODEL;
            ((TextView) this.findViewById(R.id.dmodel)).setText(deviceModel);
            androidVersion = String.valueOf(Build.VERSION.SDK_INT);
            ((TextView) this.findViewById(R.id.androidVersion)).setText(androidVersion);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionLabel = "G-NetTrack Pro - " + pInfo.versionName;
            appVersionCode = pInfo.versionCode;
            ((TextView) this.findViewById(R.id.appVersion)).setText(appVersionLabel);
            // MainActivity.wifiScanner must already exist: if it is null, the block ends here with
            // the device and version fields set and all network fields and flags at their
            // defaults.
            carrierName = MainActivity.wifiScanner.getCarrierName();
            ((TextView) this.findViewById(R.id.carrierName)).setText(carrierName);
            networkType = MainActivity.wifiScanner.getNetworkGeneration();
            networkSubtype = MainActivity.wifiScanner.getNetworkTypeName();
            networkLabel = MainActivity.wifiScanner.networkLabel;
            ((TextView) this.findViewById(R.id.networkType)).setText(MainActivity.wifiScanner.getNetworkGeneration() + "-" + MainActivity.wifiScanner.getNetworkTypeName());


            // Joins the raw signal, cell location, neighbor and cell info text into signalReport,
            // which no view on this screen shows.
            signalReport = "SignalStrength(API7):" +
                    MainActivity.wifiScanner.signalStringRaw + "\n\n" +
                    "CellLocation(API1):" +
                    MainActivity.wifiScanner.cellLocation + ":" +
                    MainActivity.wifiScanner.cellCode + ":" +
                    MainActivity.wifiScanner.areaCode + "\n\n" +
                    "NeighboringCellInfo(API3):" +
                    MainActivity.wifiScanner.neighboringCellInfo + "\n\n" +
                    "CellInfo(API17):" +
                    MainActivity.wifiScanner.cellInfo;

            // YES for any code that is not "0" and does not start with "-": "12345" gives YES,
            // "-5" gives NO. An empty code makes substring(0,1) throw, ending the whole block.
            if (!MainActivity.wifiScanner.cellCode.equals("-1") && !MainActivity.wifiScanner.cellCode.equals("0") && !MainActivity.wifiScanner.cellCode.equals("--") && !MainActivity.wifiScanner.cellCode.substring(0,1).equals("-"))
                cellIdKnown = "YES";

            ((TextView) this.findViewById(R.id.cellIdAvailability)).setText(cellIdKnown);

            // Both bounds are strict: -100 gives YES, while -20 or -190 give NO.
            if (MainActivity.wifiScanner.getSignalDbm() > -190 && MainActivity.wifiScanner.getSignalDbm() < -20)
                signalInRange = "YES";

            ((TextView) this.findViewById(R.id.signalInRange)).setText(signalInRange);

            // Unlike the cell code, only the exact values "-", "-1" and "0" count as unknown, so
            // "-5" gives YES.
            if (!MainActivity.wifiScanner.areaCode.equals("-")  && !MainActivity.wifiScanner.areaCode.equals("-1") && !MainActivity.wifiScanner.areaCode.equals("0"))
                lacKnown = "YES";

            ((TextView) this.findViewById(R.id.areaCodeAvailability)).setText(lacKnown);

            if (MainActivity.wifiScanner.moreInfoCount > 0)
                hasExtraInfo = "YES";

            ((TextView) this.findViewById(R.id.moreInfoAvailablity)).setText(hasExtraInfo);

            // This and the next two checks use "-" rather than "NO" when the value is "-", so once
            // reached they read "YES" or "-".
            if (!MainActivity.wifiScanner.operatorName.equals("-"))
                operatorKnown = "YES";
            else
                operatorKnown = "-";

            ((TextView) this.findViewById(R.id.operatorKnown)).setText(operatorKnown);

            if (!MainActivity.wifiScanner.getCallState().equals("-"))
                cellularKnown = "YES";
            else
                cellularKnown = "-";

            ((TextView) this.findViewById(R.id.cellularActivityStatus)).setText(cellularKnown);

            if (!MainActivity.wifiScanner.getDataConnectionState().equals("-"))
                networkKnown = "YES";
            else
                networkKnown = "-";

            ((TextView) this.findViewById(R.id.networkExchangeStatus)).setText(networkKnown);

            // Data activity is judged only for 3G: empty, "-1" or "0" gives NO, anything else YES.
            if (MainActivity.wifiScanner.getNetworkGeneration().equals("3G")) {
                if (MainActivity.wifiScanner.getDataActivity().equals("") || MainActivity.wifiScanner.getDataActivity().equals("-1") || MainActivity.wifiScanner.getDataActivity().equals("0"))
                    dataKnown = "NO";
                else
                    dataKnown = "YES";
            }

            ((TextView) this.findViewById(R.id.dataActivityStatus)).setText(dataKnown);
        }
        catch (Exception e) {
        }
    }
	}
