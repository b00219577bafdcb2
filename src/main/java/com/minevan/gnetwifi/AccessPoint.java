package com.minevan.gnetwifi;

public class AccessPoint {

	/**
	 * Values are stored under the field names as given: _freq goes to channel, _mac to ssid and
	 * _mode to level. Only the first 32 rows and 9 columns of i are copied. A short or missing row
	 * leaves its remaining cells null.
	 */
	public AccessPoint(final int _freq, final String _bssid, final String _capabilities, final String _mac, final int _rssi, final int _mode, final String _description, final String[][] i) {
		label = _description;
		bssid = _bssid;
		capability = _capabilities;
		channel = _freq;
		rssi = _rssi;
		ssid=_mac;
		level = _mode;
		for (int y = 0; y < 32; y++) {
			try {
				table[y][0] = i[y][0];
				table[y][1] = i[y][1];
				table[y][2] = i[y][2];
				table[y][3] = i[y][3];
				table[y][4] = i[y][4];
				table[y][5] = i[y][5];
				table[y][6] = i[y][6];
				table[y][7] = i[y][7];
				table[y][8] = i[y][8];
			} catch (Exception e) {
			}
		}
	}
	int rssi = -30;
	int level;
	int channel = -1;
	String ssid = "", label = "", bssid = "", capability = "";
	String[][] table = new String[32][9];
	String timestamp = "";
	int rowCount = 0;
	String sourceId = "";
	String band = "";
	int frequency = 0;
	String vendor = "";
	String securityType = "";
	int width = 0;
	String extra = "";
	String provider = "";
	int priority = 0;
	String group = "";
	String tag = "";
	int interval = 0;
	String note = "";
	String security = "";
	int count = 0;
}
