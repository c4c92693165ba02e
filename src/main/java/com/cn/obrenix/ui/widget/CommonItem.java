/*
 * Row widget that inflates common_item into itself and exposes the left icon and text so callers
 * can fill them.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.R;

/**
 * A clickable row: a hidden left icon, the text and an arrow.
 */
public class CommonItem extends FrameLayout {

	public ImageView left;
	public TextView text;

	public CommonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this view as the parent, so the layout's views become its children.
		LayoutInflater.from(context).inflate(R.layout.common_item, this);
		left = (ImageView) findViewById(R.id.common_item_left_icon);
		text = (TextView) findViewById(R.id.common_item_text);
		// Made clickable in the constructor, so the row takes touches and shows pressed states
		// even before a listener is set.
		setClickable(true);
	}
}
