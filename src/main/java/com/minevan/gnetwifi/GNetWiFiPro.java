/*
 * Application subclass that adds nothing beyond the default Application.
 */
package com.minevan.gnetwifi;

import android.app.Application;

public class GNetWiFiPro extends Application {
}
