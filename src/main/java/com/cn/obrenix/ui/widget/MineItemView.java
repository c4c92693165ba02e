/*
 * A row with an icon, a title and an introduction line, whose setters write straight into the
 * child views. The fields are bound in onFinishInflate, so the setters need an instance inflated
 * from XML and must run after that call.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;

public class MineItemView extends RelativeLayout {

	@InjectView(id = R.id.icon)
	ImageView icon;
	@InjectView(id = R.id.title)
	TextView title;
	@InjectView(id = R.id.introduce)
	TextView introduce;

	public MineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Injector.injectView(this);
	}

	public void setImage(int resId) {
		// The icon is set as the background rather than the image source, so it stretches to the
		// view's bounds.
		icon.setBackgroundResource(resId);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setIntroduce(String introduce) {
		this.introduce.setText(introduce);
	}
}
