package com.cn.solvetec.mobileplatform.util;

import android.location.Location;

/**
 * 最近一次定位得到的经纬度
 */
public class GpsLocation {

	private final double latitude;
	private final double longitude;

	public GpsLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
