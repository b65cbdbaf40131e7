/*
 * Classifies the active network as Wi-Fi (1), mobile (2) or none/other (0) using
 * ConnectivityManager.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWork {
	public static int NetWorkUseful(Context c) {
		ConnectivityManager conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return 0;
		}
		NetworkInfo info = conn.getActiveNetworkInfo();
		// A missing or unavailable network, like an unrecognised type name, yields 0.
		if (info != null && info.isAvailable()) {
			String name = info.getTypeName();
			if (name.equalsIgnoreCase("WIFI")) {
				return 1;
			} else if (name.equalsIgnoreCase("MOBILE")) {
				return 2;
			} else {
				return 0;
			}
		}
		return 0;
	}
}
