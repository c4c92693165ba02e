/*
 * Shows AboutBean items as rows of the about_list_item layout, copying each bean's title and
 * message into the row's two text views.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.bean.ui.AboutBean;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

import java.util.List;

public class AboutAdapter extends JavaBeanAdapter<AboutBean> {

	public AboutAdapter(Context context, List<AboutBean> objects) {
		// The list passed in becomes the base adapter's items.
		super(context, R.layout.about_list_item, objects);
	}

	@Override
	protected void bindView(int position, ViewHolder holder, AboutBean object) {
		TextView title = (TextView) holder.getView(R.id.title);
		TextView message = (TextView) holder.getView(R.id.message);
		title.setText(object.title);
		message.setText(object.message);
	}

}
