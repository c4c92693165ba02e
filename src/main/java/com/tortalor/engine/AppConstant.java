package com.tortalor.engine;

/**
 * Holds the QQ and WeChat login app ids as compile-time constants.
 */
public class AppConstant {
	
	//qq open api id

	public static final String QQ_API_ID = "YOUR_QQ_APP_ID";
	
	//微信登陆
	public static final String WX_API_ID ="YOUR_WX_APP_ID";
	
}
