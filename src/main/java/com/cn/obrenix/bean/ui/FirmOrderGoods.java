/*
 * Holds one ordered product: code, name, picture, specifications, unit price and quantity.
 */
package com.cn.obrenix.bean.ui;

public class FirmOrderGoods {

	public String productCode;
	public String productName;
	public String productPic;// 图片
	public String productDetail;// 规格
	public String productParameter;// 规格参数
	public float productPrice;// 单价
	public int productCount;// 数量

}
