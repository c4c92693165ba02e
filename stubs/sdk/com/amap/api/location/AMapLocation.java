/*
 * Stand-in for the AMap location SDK: a fix with the city it lies in, or the error that kept it
 * from being had.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private final String city;
	private final String cityCode;
	private final AMapLocException exception;

	AMapLocation(Location location, String city, String cityCode, AMapLocException exception) {
		super(location);
		this.city = city;
		this.cityCode = cityCode;
		this.exception = exception;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
