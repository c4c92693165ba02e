/*
 * Footer for loading more list items, built in code from its own layout. The four load methods
 * only switch visibility: loading and failure show the footer, while finish and no-data hide it.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cn.obrenix.R;

public class LoadMoreView extends LinearLayout {
	public enum Status {
		LOADING, FINISH, FAIL, NODATA
	}

	Button btnMore;

	public LoadMoreView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// inflate with a parent attaches the layout and returns the parent, so findViewById
		// searches this view's new children.
		btnMore = (Button) LayoutInflater.from(context)
				.inflate(R.layout.load_more_view, this).findViewById(R.id.button);
	}

	public void loadMore() {
		setVisibility(View.VISIBLE);
	}

	public void loadFinish() {
		setVisibility(View.GONE);
	}

	public void loadFail() {
		setVisibility(View.VISIBLE);
	}

	public void loadNoData() {
		setVisibility(View.GONE);
	}
}
