/*
 * Quantity picker with minus and plus buttons around a number that starts at 1, and the buttons
 * never take it below 1. The number is kept only as the text of the middle view: each click parses
 * that text, and getGoodsNumber parses it again.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;

public class GoodsNumberView extends LinearLayout implements
		android.view.View.OnClickListener {

	@InjectView(id = R.id.minus)
	private TextView minus;
	@InjectView(id = R.id.plus)
	private TextView plus;
	@InjectView(id = R.id.number)
	private TextView number;

	public GoodsNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflates the layout into this view from the constructor, so its children exist by the
		// time onFinishInflate binds them.
		LayoutInflater.from(context).inflate(R.layout.goods_count_view, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Injector.injectView(this);
		number.setText("1");
		plus.setOnClickListener(this);
		minus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int count = Integer.parseInt(number.getText().toString());
		if (id == plus.getId()) {
			number.setText(String.valueOf(count + 1));
		} else if (id == minus.getId()) {
			// Minus stops at 1: from 2 it shows 1, and from 1 nothing changes.
			if (count != 1) {
				number.setText(String.valueOf(count - 1));
			}
		}
	}

	public int getGoodsNumber() {
		return Integer.parseInt(number.getText().toString());
	}
}
