/*
 * Tells whether a string holds anything besides ASCII letters and digits; an empty string holds
 * nothing else.
 */
package com.tortalor.engine.util;

public class ValidateUtil {

	/**
	 * True when text holds anything but letters and digits.
	 */
	public static boolean isContainSpecialCharacters(String text) {
		return !text.matches("[A-Za-z0-9]*");
	}
}
