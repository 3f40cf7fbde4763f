package com.cn.solvetec.Util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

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
		if (location != null) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
					return addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				// 地理编码不可用
			}
		}
		return "";
	}
}
