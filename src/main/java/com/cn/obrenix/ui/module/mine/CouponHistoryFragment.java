/*
 * Lists coupon history through a CouponHistoryAdapter. Its refresh, load-more and header factories
 * all return null, and it sends no requests, so logicCallback has nothing to handle.
 */
package com.cn.obrenix.ui.module.mine;

import android.view.View;
import android.widget.ListAdapter;

import com.cn.obrenix.bean.ui.Order;
import com.cn.obrenix.ui.adapter.CouponHistoryAdapter;
import com.cn.obrenix.ui.extra.BaseListFragment;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.TitleBar;

import java.util.List;

public class CouponHistoryFragment extends BaseListFragment {
	CouponHistoryAdapter mAdapter;
	@Override
	public Implement implement() {
		return new Implement() {
			@Override
			public RefreshListView.OnRefreshListener createOnfreshListener() {
				return null;
			}

			@Override
			public RefreshListView.OnLoadMoreListener createOnLoadMoreListener() {
				return null;
			}

			@Override
			public List<View> createListHeaderView() {
				return null;
			}

			@Override
			public ListAdapter createAdapter() {
				return mAdapter = new CouponHistoryAdapter(getContext());
			}
		};
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setDisplayUpEnabled(true).setTitle("历史记录");
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		// After the base setup, the adapter receives two newly constructed Order objects; these
		// are the only rows the list is given.
		mAdapter.add(new Order());
		mAdapter.add(new Order());
	}

	@Override
	public void logicCallback(int cmd, int state, String message,long key, Object hash, Object data) {
		
	}

}
