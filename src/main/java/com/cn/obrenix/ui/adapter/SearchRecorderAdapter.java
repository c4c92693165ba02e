/*
 * Shows each stored search string as the text of a common_item row and hides the row's right icon;
 * the left icon is fetched but left as the layout defines it.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

public class SearchRecorderAdapter extends JavaBeanAdapter<String> {

	public SearchRecorderAdapter(Context context) {
		super(context, R.layout.common_item);
	}

	@Override
	protected void bindView(int position, ViewHolder holder, String object) {
		TextView text= holder.getView(R.id.common_item_text);
		ImageView left_icon= holder.getView(R.id.common_item_left_icon);
		ImageView right_icon= holder.getView(R.id.common_item_right_icon);
		text.setText(object);
		right_icon.setVisibility(View.GONE);
	}

}
