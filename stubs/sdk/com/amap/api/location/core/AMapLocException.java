/*
 * Stand-in for the AMap location SDK: the outcome of a fix, 0 when it succeeded.
 */
package com.amap.api.location.core;

public class AMapLocException {

	private final int errorCode;
	private final String errorMessage;

	public AMapLocException(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
