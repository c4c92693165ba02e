/*
 * Holds keys for order details passed between screens, plus request codes.
 */
package com.cn.obrenix.constants;

public class OrderConstants {
	/** 订单标题 */
	public static final String PARAM_ORDER_TITLE = "title";
	/** 订单类型 */
	public static final String PARAM_ORDER_TYPE = "type";
	/** 订单code */
	public static final String PARAM_ORDER_CODE = "ORDER_CODE";
	/** 订单价钱 */
	public static final String PARAM_PRICE = "price";
	/**
	 * The refund and delete request codes are 0 and 2, so results from the two can be told apart.
	 */
	public static final int REQUEST_REFUND = 0;
	public static final int REQUEST_DELETE = 2;
	public static final String PARAM_JCOrderStruct = "PARAM_JCOrderStruct";
}
