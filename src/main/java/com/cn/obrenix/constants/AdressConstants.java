/*
 * Holds keys and codes for opening the address create or edit screen and for choosing a city.
 */
package com.cn.obrenix.constants;

public class AdressConstants {
	
	/**
	 * SinglePaneActivity页面对应的标题
	 */
	public static final String PARAM_TITLE = "title";
	
	
	/**
	 * AdressListAdapter uses this request code when it opens AdressCreateFragment for a result.
	 */
	public static final int REQUEST_CREATE_ADRESS_CODE = 1;
	/**
	 * 当前操作为创建地址
	 */
	public static final int TYPE_CREATE = 1;
	/**
	 * 当前操作为修改地址
	 */
	public static final int TYPE_FIX = 2;
	/**
	 * 当前操作为创建地址or修改地址
	 */
	public static final String PARAM_TYPE = "type";
	
	/**收货人姓名*/
	public static final String PARAM_NAME = "name";
	/**收货人手机*/
	public static final String PARAM_MOBILE = "mobile";
	/**收货人地址*/
	public static final String PARAM_ADRESS = "adress";
	/**收货人地址Code*/
	public static final String PARAM_ADRESS_CODE = "code";
	/** 是否为编辑地址模式 */
	public static final String PARAM_IS_EDIT = "edit";
	
	/**
	 * 选择城市
	 */
	public static final int REQUEST_SELECT_CITY = 1;
}
