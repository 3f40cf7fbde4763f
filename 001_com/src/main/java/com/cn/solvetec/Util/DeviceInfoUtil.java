package com.cn.solvetec.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cn.solvetec.mobileplatform.util.GpsLocation;

/**
 * Where the phone was last located: Android's last known location, and the name of its city from
 * the Geocoder ("" when there is none). Pages ask for the city as getLocalCityName.
 */
public class DeviceInfoUtil {

	public static Location getLastLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// 无定位权限
		}
		return null;
	}

	public static String getDeviceInfo(Context context) {
		Location location = getLastLocation(context);
		String city = location == null ? null : new GpsLocation(location).getCity();
		return city == null ? "" : city;
	}
}
