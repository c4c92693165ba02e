/*
 * One tile in an order summary: a count badge above an order-type label with an icon, which opens
 * the order list for its status when tapped. The constructor inflates the layout and makes the
 * whole view its own click target, and onFinishInflate then binds the badge and label.
 * setOrderType supplies the status and title passed on by a tap.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.launch.LoginActivity;
import com.cn.obrenix.ui.module.mine.OrderListFragment;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;

public class OrderCountView extends LinearLayout implements
		android.view.View.OnClickListener {
	@InjectView(id = R.id.order_count)
	RedRoundTextView orderCount;
	@InjectView(id = R.id.order_type)
	TextView orderType;
	Context mContext;
	/**
	 * Stays -1 until setOrderType gives a status; it is sent as the "type" extra.
	 */
	int orderStatus=-1;

	public OrderCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Injector.injectView(this);
	}

	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.order_count_view, this);
		setOnClickListener(this);
	}

	public void setCount(int count) {
		orderCount.setCount(count);
	}

	public void setOrderType(String type, int resId,int orderStatus) {
		this.orderStatus=orderStatus;
		orderType.setText(type);
		Drawable drawable = getResources().getDrawable(resId);
		// Drawables given to setCompoundDrawables need explicit bounds to be drawn; here the
		// bounds are the drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The icon goes in the top slot, above the label text.
		orderType.setCompoundDrawables(null, drawable, null, null);
	}

	@Override
	public void onClick(View v) {
		// Logged-out users go to login, and the order list is not opened afterwards.
		if (!JavaLogic.nativeIsLogin()) {
			mContext.startActivity(new Intent(getContext(), LoginActivity.class));
		}else{
			Bundle bundle=new Bundle();
			bundle.putInt("type", orderStatus);
			// The label text doubles as the title of the opened list.
			bundle.putString("title", orderType.getText().toString());
			mContext.startActivity(SinglePaneActivity.buildIntent(mContext, OrderListFragment.class, bundle));
		}
	}
}
