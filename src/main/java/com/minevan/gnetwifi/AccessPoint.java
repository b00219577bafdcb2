/*
 * Holds one scanned access point: its BSSID, SSID, link speed, signal level, channel, scan tick
 * and a description kept in label. It also holds a 32-row by 9-column text grid copied from the
 * caller's table. The constructor sets only these; every other field keeps its initializer value,
 * empty text or zero, until package code writes it.
 */
package com.minevan.gnetwifi;

public class AccessPoint {

	/**
	 * Only the first 32 rows and 9 columns of _table are copied. A short or missing row
	 * leaves its remaining cells null.
	 */
	public AccessPoint(final int _tick, final String _bssid, final String _ssid, final String _linkSpeed, final int _rssi, final int _channel, final String _description, final String[][] _table) {
		label = _description;
		bssid = _bssid;
		ssid = _ssid;
		tick = _tick;
		rssi = _rssi;
		linkSpeed=_linkSpeed;
		channel = _channel;
		for (int y = 0; y < 32; y++) {
			try {
				table[y][0] = _table[y][0];
				table[y][1] = _table[y][1];
				table[y][2] = _table[y][2];
				table[y][3] = _table[y][3];
				table[y][4] = _table[y][4];
				table[y][5] = _table[y][5];
				table[y][6] = _table[y][6];
				table[y][7] = _table[y][7];
				table[y][8] = _table[y][8];
			} catch (Exception e) {
			}
		}
	}
	int rssi = -30;
	int channel;
	int tick = -1;
	String linkSpeed = "", label = "", bssid = "", ssid = "";
	/**
	 * The field initializer runs before the constructor body, so the copy loop writes into this
	 * grid, not into the caller's row arrays.
	 */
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
