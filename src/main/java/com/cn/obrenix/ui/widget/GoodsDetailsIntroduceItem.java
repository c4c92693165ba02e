/*
 * Groups the name, current price, old price, label and favourite views of a goods summary so a
 * parent can set them through public fields. The injector fills these fields in onFinishInflate,
 * so they are null until inflation has finished; the header reaches them as goods.name and
 * similar.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;

public class GoodsDetailsIntroduceItem extends LinearLayout {

	public GoodsDetailsIntroduceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoodsDetailsIntroduceItem(Context context) {
		super(context);
	}

	@InjectView(id = R.id.goods_name)
	public TextView name;
	@InjectView(id = R.id.goods_current_price)
	public TextView currentPrice;
	@InjectView(id = R.id.goods_old_price)
	public TextView oldPrice;
	@InjectView(id = R.id.goods_lable)
	public TextView lable;
	@InjectView(id = R.id.goods_favorite)
	public ImageView favorite;

	@Override
	protected void onFinishInflate() {
		Injector.injectView(this);
	}
}
