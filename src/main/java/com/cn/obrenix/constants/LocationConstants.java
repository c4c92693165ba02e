/*
 * Holds the request code and result key for picking a city.
 */
package com.cn.obrenix.constants;

public class LocationConstants {
	public static final int REQUEST_LOCATION_CODE = 100;
	public static final String PARAM_LOCATION_CITY_NAME = "name";
}
