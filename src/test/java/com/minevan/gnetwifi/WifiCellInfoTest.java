package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The values WifiCellInfo's callers read, computed from what the Wi-Fi and phone shadows give. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class WifiCellInfoTest {

	@Test
	public void theMembersCallersUseAreComputedFromTheInput() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setNetworkOperator("310260");
		shadowOf(tm).setNetworkOperatorName("Carrier");
		Fixtures.runTasksOnThreads();
		Fixtures.feedWifi(app);
		// connected to Lab5: 802.11ac, 80 MHz centred on 5210 MHz; Annex shares its channel
		Fixtures.connect(app, "Lab5", "aa:bb:cc:00:00:03", -40, 5180);
		Fixtures.setScan(app, Fixtures.scan("Office", "aa:bb:cc:00:00:01", -52, 2437, "[WPA2-PSK-CCMP][ESS]"),
				Fixtures.scan("Cafe", "aa:bb:cc:00:00:02", -70, 2412, "[ESS]"),
				WifiScreenTest.standard(Fixtures.scan("Lab5", "aa:bb:cc:00:00:03", -40, 5180, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"),
						ScanResult.WIFI_STANDARD_11AC, ScanResult.CHANNEL_WIDTH_80MHZ, 5210),
				Fixtures.scan("Annex", "aa:bb:cc:00:00:04", -75, 5180, "[WPA2-EAP-CCMP][ESS]"));
		Robolectric.buildActivity(MainActivity.class).setup();
		Fixtures.refresh(1);

		WifiCellInfo w = MainActivity.wifiScanner;
		assertSame(w, MainActivity.wifiState);
		assertSame(w, MainActivity.networkState);
		assertEquals(Arrays.asList(5180, 36, 144, -40), Arrays.asList(w.connectedFrequency, w.connectedChannel, w.linkSpeed, w.rssi));
		assertEquals(Arrays.asList("192.168.1.23", "5 GHz", "802.11ac", "80", "42", "WPA_WPA2", "192.168.1.1", "8.8.8.8", "100%", "-75"),
				Arrays.asList(w.ipAddress, w.getBandName(), w.getStandard(), w.getChannelWidth(), w.getCenterChannel(),
						w.getSecurityType(), w.getGatewayAddress(), w.getDnsAddress(), w.getLinkQuality(), w.getNoise()));
		// the strongest other access point, and the others strongest first with tabs up to six
		assertEquals("Office -52", w.getPeerName() + " " + w.getPeerRssi());
		assertEquals("Office\taa:bb:cc:00:00:01\t-52\tCafe\taa:bb:cc:00:00:02\t-70\tAnnex\taa:bb:cc:00:00:04\t-75\t", w.getScanInfo());
		assertEquals("\t\t\t\t\t\t\t\t\t", w.getScanInfoSuffix());
		assertEquals(Arrays.asList("aa:bb:cc:00:00:03", "5180", "Lab5", "-40", "1", " ", "PSK", "WPA_WPA2", "36", "80"), Arrays.asList(w.scanTable[0]));
		// the cellular half, from TelephonyManager
		assertEquals(Arrays.asList("4G", "LTE", "Carrier", "310", "260"), Arrays.asList(w.getNetworkGeneration(), w.getNetworkTypeName(),
				w.operatorName, w.getCellFilePrefix(), w.getCellFileSuffix()));
	}
}
