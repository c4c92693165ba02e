/*
 * Adapts Order objects to rows that use the discount_history_item layout.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.bean.ui.Order;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

public class CouponHistoryAdapter extends JavaBeanAdapter<Order>{

	public CouponHistoryAdapter(Context context) {
		// As with CommentAdapter, no item list is passed to the base constructor.
		super(context, R.layout.discount_history_item);
	}

	@Override
	protected void bindView(int position, ViewHolder holder, Order object) {
		TextView time = (TextView) holder.getView(R.id.time);
		time = (TextView) holder.getView(R.id.time);
		
	}

}
