/*
 * Holds display fields for an order row, all kept as strings, counts and prices included;
 * CouponHistoryAdapter binds these objects.
 */
package com.cn.obrenix.bean.ui;

public class Order {

	public String status;
	public String count;
	public String userPhone;
	public String totalPrice;
	public String singlePrice;
	public String goodsIcon;
	public String goodsName;
	public String goodsModel;
	public String goodsSize;
	public String goodsColor;
	public String userIcon;
}
