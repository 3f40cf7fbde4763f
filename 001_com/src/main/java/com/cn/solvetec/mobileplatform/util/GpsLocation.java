package com.cn.solvetec.mobileplatform.util;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 最近一次定位得到的经纬度，及其地址（Android 的 Geocoder 反查，第一次读地址时查；查不到的项为 null）
 */
public class GpsLocation {

	private final double latitude;
	private final double longitude;
	private Address address;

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

	private synchronized Address getAddress() {
		if (address == null) {
			address = new Address(Locale.getDefault());
			try {
				List<Address> found = new Geocoder(SolvetecAnhuiApplication.getInstance2()).getFromLocation(latitude, longitude, 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (IOException e) {
				// 地理编码不可用
			}
		}
		return address;
	}

	public String getProvince() {
		return getAddress().getAdminArea();
	}

	public String getCity() {
		return getAddress().getLocality();
	}

	/** Geocoder 的地址里没有城市编码 */
	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return getAddress().getSubLocality();
	}

	public String getStreet() {
		return getAddress().getThoroughfare();
	}

	public String getStreetNumber() {
		return getAddress().getSubThoroughfare();
	}
}
