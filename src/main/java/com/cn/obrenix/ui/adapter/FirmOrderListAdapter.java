/*
 * Binds one order line item per row, showing its image, name, unit price, quantity and attributes;
 * a null item leaves its recycled row untouched.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

public class FirmOrderListAdapter extends JavaBeanAdapter<BusinessUtil.JOrderCommoditys> {

	public FirmOrderListAdapter(Context context) {
		super(context, R.layout.order_goods_item);
	}

	@Override
	protected void bindView(int position, ViewHolder holder,
			BusinessUtil.JOrderCommoditys object) {
		
		if (object == null) return;

		ImageView goods_icon = (ImageView)holder.getView(R.id.goods_icon);
		TextView goods_name = (TextView)holder.getView(R.id.goods_name);
		TextView goods_paramate = (TextView)holder.getView(R.id.goods_paramate);
		TextView goods_single_price = (TextView)holder.getView(R.id.goods_single_price);
		TextView goods_count = (TextView)holder.getView(R.id.goods_count);
		
		
		// DefaultPic may list several images separated by commas, and only the first is loaded, so
		// "a.jpg,b.jpg" loads "a.jpg". A value made only of commas splits to an empty array, which
		// the length check skips.
		if (!TextUtils.isEmpty(object.DefaultPic)) {
			String arr[] = object.DefaultPic.split(",");
			if (arr != null && arr.length > 0) {
				ImageLoader.getInstance().displayImage(arr[0], goods_icon, ObreNixApp.getDefaultImageOptions());
			}
		}

		goods_name.setText(object.ProductName);
		goods_single_price.setText(object.SalePrice+"");
		goods_count.setText("×" + object.Num);
		// Attribute pairs are separated by semicolons, and each one becomes a space, so "a;b"
		// shows as "a b".
		goods_paramate.setText(object.ProductAttribute.replaceAll(";", " "));
	}
}
