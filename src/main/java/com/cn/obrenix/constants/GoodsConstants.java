/*
 * Holds keys and integer values for passing product data between screens. FROM_TYPE takes one of
 * three values that record where the purchase flow started. The other keys carry product fields
 * such as code, name, image, prices, benefit counts and status.
 */
package com.cn.obrenix.constants;

public class GoodsConstants {

	/**传递参数时候的key*/
	public static final String FROM_TYPE = "fromType";

	/** 从立即购买跳转 */
	public static final int FROM_TYPE_BUY = 1;
	/** 从加入购物车跳转 */
	public static final int FROM_TYPE_ADD_SHOPPING_CART = 2;
	/** 从优惠券跳转 */
	public static final int FROM_TYPE_DISCOUNT = 3;
	public static final int REQUEST_COLLECT = 1;
	/** 是否有优惠券 */
	public static final String PARAM_HAS_DISCOUNT = "HAS_DICOUNT";
	/** 商品购买数量 */
	public static final String PARAM_COUNT = "count";


	/** 商品编号 */
	public static final String PARAM_PRODUCTCODE = "PRODUCTCODE";
	/**
	 * These keys mix letter case, and string keys are case-sensitive, so both sides must use these
	 * constants rather than retyping the strings.
	 */
	public static final String PARAM_PRODUCTNAME = "ProductName";
	public static final String PARAM_PRODUCTIMAEG = "image";
	public static final String PARAM_ORDER_GOODS = "ORDER_GOODS";
	public static final String PARAM_CURRENT_PRICE = "currentprice";
	public static final String PARAM_OLD_PRICE = "oldprice";
	public static final String PARAM_DETAIL = "detail";
	public static final String PARAM_PARAMETE = "paramete";
	public static final String PARAM_BENEFIT_NUM = "ben";
	public static final String PARAM_BENEFIT_SELL_NUM = "sell";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_BEGIN = "begin";
	public static final String PARAM_END = "END";
	
	
	/**来自优惠券的数据对应的key*/
	public static final String FROM_DISCOUNT = "from_discount";
}
