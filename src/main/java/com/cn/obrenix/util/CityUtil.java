/*
 * Stores and reads the selected city as a name and code pair in shared preferences.
 */
package com.cn.obrenix.util;

import android.content.Context;

import com.tormeZa.BusinessUtil;

public class CityUtil {
	private static final String CITY_NAME = "city_name";
	private static final String CITY_CODE = "city_code";
	private static final String DEFAULT_NAME = "忻州市";
	private static final String DEFAULT_CODE = "140900";

	public static BusinessUtil.JCityStruct getCity(Context context) {
		// A new struct is built on every call, filled from the saved values or the defaults when
		// nothing has been saved yet.
		BusinessUtil.JCityStruct cityStruct = new BusinessUtil.JCityStruct();
		cityStruct.CityName = (String) SharedPreferencesUtil.getData(context,
				CITY_NAME, DEFAULT_NAME);
		cityStruct.CityCode = (String) SharedPreferencesUtil.getData(context,
				CITY_CODE, DEFAULT_CODE);
		return cityStruct;
	}

	/**
	 * Both keys are written so a later getCity returns a matching name and code.
	 */
	public static void saveCity(Context context, String cityName,
			String cityCode) {
		SharedPreferencesUtil.saveData(context, CITY_NAME, cityName);
		SharedPreferencesUtil.saveData(context, CITY_CODE, cityCode);
	}
}
