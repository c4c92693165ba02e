/*
 * Shows one city name per row and hides the row's key label and divider line.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

public class LocationAdapter extends JavaBeanAdapter<BusinessUtil.JCityStruct> {

	public LocationAdapter(Context context) {
		super(context, R.layout.location_item);
	}

	@Override
	protected void bindView(int position, ViewHolder holder, BusinessUtil.JCityStruct city) {
		TextView cityTextView = (TextView) holder.getView(R.id.city);
		TextView key = (TextView) holder.getView(R.id.key);
		View line = holder.getView(R.id.line);
		// Hidden on every bind, so no recycled row shows them.
		line.setVisibility(View.GONE);
		key.setVisibility(View.GONE);
		cityTextView.setText(city.CityName);
	}
}
