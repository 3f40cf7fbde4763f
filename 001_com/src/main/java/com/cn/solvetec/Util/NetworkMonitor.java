/*
 * Maps the device's active connection to an int code using the Context's ConnectivityManager.
 */
package com.cn.solvetec.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
	public Context context = null;

	public NetworkMonitor(Context c) {
		Logger.error("Network", "--Network-->>");
		this.context = c;
	}

	public int getNetworkType() {
		// Stays -1 when there is no active network or it is unavailable.
		int netWorkType = -1;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cManager.getActiveNetworkInfo();

		if (null != netInfo && netInfo.isAvailable()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

				netWorkType = 1;
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// For mobile data the extra info decides: text containing "wap" in any case gives
				// -2, other text gives 1, and missing info gives -3. All other network types also
				// give -3.
				String extraInfo = netInfo.getExtraInfo();

				if (null != extraInfo) {
					if (extraInfo.toLowerCase().contains("wap")) {
						netWorkType = -2;
					} else {
						netWorkType = 1;
					}
				} else {
					netWorkType = -3;
				}
			} else {
				netWorkType = -3;
			}
		}

		return netWorkType;
	}

}
