/*
 * Shows one product line of an order: image, name, unit price and quantity. The fields are bound
 * in onFinishInflate. setOrderCommonitys then fills them from one order item and loads the picture
 * through the shared Universal Image Loader instance with the app's default options.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;

public class OrderGoodsView extends RelativeLayout {
	@InjectView(id = R.id.goods_icon)
	public ImageView goodsIcon;
	@InjectView(id = R.id.goods_name)
	public TextView goodsName;
	@InjectView(id = R.id.goods_single_price)
	public TextView goodsSinglePrice;
	@InjectView(id = R.id.goods_count)
	public TextView goodsCount;
	@InjectView(id = R.id.goods_paramate)
	public TextView goodsParamate;

	public OrderGoodsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Injector.injectView(this);
	}

	public void setOrderCommonitys(BusinessUtil.JOrderCommoditys jOrderCommoditys) {
		ImageLoader.getInstance().displayImage(jOrderCommoditys.DefaultPic,
				goodsIcon, ObreNixApp.getDefaultImageOptions());
		goodsName.setText(jOrderCommoditys.ProductName);
		goodsSinglePrice.setText(jOrderCommoditys.SalePrice + "");
		// The quantity is prefixed with a multiplication sign, so 3 shows as "×3".
		goodsCount.setText("×" + jOrderCommoditys.Num);
	}

}
