/*
 * A tappable search placeholder; any tap on it opens SearchGoodsFragment in a SinglePaneActivity,
 * started for a result with request code 1 from the activity passed to the constructor.
 */
package com.cn.obrenix.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.home.SearchGoodsFragment;

public class SearchBarIcon extends LinearLayout implements View.OnClickListener {
    private Activity ac;

    public SearchBarIcon(Activity context) {
        super(context);
        init(context);
    }

    private void init(Activity context) {
    	ac=context;
        LayoutInflater.from(getContext()).inflate(R.layout.search_bar_icon, this);
        this.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
			ac.startActivityForResult(SinglePaneActivity.buildIntent(ac, SearchGoodsFragment.class, null), 1);
	
	}
}
