/*
 * Time helpers: the current time, and parsing a date string with a pattern into epoch
 * milliseconds.
 */
package com.tortalor.engine.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Parses date with pattern into milliseconds; 0 when it does not parse.
	 */
	public static long DateToTimeMilis(String pattern, String date) {
		try {
			// Locale.CHINA fixes the month and weekday names the pattern matches, so parsing does
			// not follow the device locale; the time zone stays the device default.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}
}
