/*
 * Pages through a user's orders filtered by the status passed as the "type" extra. Each request
 * sends the page index, a page size of 10, the user code and the status; on success the callback
 * replaces all rows with whatever nativeGetOrderListByStatus returns, and the end-of-data check
 * assumes that array holds every page loaded so far. Refresh resets to page 1 and load-more
 * increments the page; both lock a SyncLock that logicCallback unlocks. Rows deleted on a detail
 * screen are removed when it returns.
 */
package com.cn.obrenix.ui.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.constants.OrderConstants;
import com.cn.obrenix.ui.adapter.OrderListAdapter;
import com.cn.obrenix.ui.extra.BaseListFragment;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.util.AndroidUtil;
import com.tortalor.engine.util.SyncLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OrderListFragment extends BaseListFragment {
	
	public int status;
	List<BusinessUtil.JCOrderStruct> orders;
	TextView noDataTextView;
	/**
	 * Kept as a string for the request map and parsed in the callback for the end-of-data check.
	 */
	String pageSize = "10";
	/**
	 * 1-based page number; raised before a load-more request and lowered again when that request
	 * fails.
	 */
	int pageIndex = 1;
	Button more;
	@Override
	protected void setupView() {
		super.setupView();
		initData();
		listView.setDivider(null);
		listView.setDividerHeight(AndroidUtil.dp2px(getContext(), 12));
		orders = new ArrayList<>();
		// Rows already held for this status are shown at once, before the first request's reply.
		BusinessUtil.JCOrderStruct[] orderlist = JavaLogic.nativeGetOrderListByStatus(status);
		if (orderlist != null && orderlist.length > 0) {
			orders.addAll(Arrays.asList(orderlist));
			mAdapter.addAll(orders);
		}
		getOrderList(pageIndex);
		showProgress();
	}

	private void initData() {
		status = getActivity().getIntent().getExtras().getInt("type");
	}

	@Override
	public void onDestroy() {
		// The adapter is detached from JavaLogic before the fragment goes away.
		JavaLogic.nativeRemoveListener(mAdapter);
		super.onDestroy();
	}

	private void getOrderList(int pageIndex) {
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PageIndex", pageIndex + "");
		map.put("PageSize", pageSize);
		map.put("UserCode", info.UserCode);
		map.put("Status", status + "");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_ORDER_LIST, map);
	}

	@Override
	public BaseListFragment.Implement implement() {
		return new BaseListFragment.Implement() {

			@Override
			public RefreshListView.OnRefreshListener createOnfreshListener() {
				return new RefreshListView.OnRefreshListener() {
					@Override
					public void doRefresh() {
						pageIndex = 1;
						getOrderList(pageIndex);
						// Paired with the unlock at the end of logicCallback, after the request
						// has been sent.
						lock.lock();
					}};
			}

			@Override
			public List<View> createListHeaderView() {
				View headerView = LayoutInflater
						.from(getContext())
						.inflate(
								R.layout.order_list_nodata_header,null);
				// createAdapter passes this view to the adapter, so the header must be built
				// before that call.
				noDataTextView = (TextView) headerView.findViewById(R.id.nodata_textview);
				noDataTextView.setVisibility(View.GONE);
				List<View> listViews = new ArrayList<>();
				listViews.add(headerView);
				return listViews;
			}

			@Override
			public ListAdapter createAdapter() {
				mAdapter = new OrderListAdapter(OrderListFragment.this,noDataTextView);
				return mAdapter;
			}

			@Override
			public RefreshListView.OnLoadMoreListener createOnLoadMoreListener() {
				return new RefreshListView.OnLoadMoreListener(){
					@Override
					public void doLoadMore() {
						pageIndex ++;
						getOrderList(pageIndex);
						lock.lock();
					}
				};
			}
		};
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setDisplayUpEnabled(true)
				.setTitle(getActivity().getIntent().getExtras().getString("title"));
	}

	OrderListAdapter mAdapter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen's result carries the order code, whose row is removed before the
		// no-data state is rechecked.
		if (requestCode == OrderConstants.REQUEST_DELETE && resultCode == Activity.RESULT_OK) {
			String orderCode = data.getStringExtra("ORDER_CODE");
			mAdapter.remove(orderCode);
			mAdapter.refreshNoDataTextView();
		}
	}

	SyncLock lock = new SyncLock();

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		hideProgress();
		if (cmd == Cmd.CMD_SEARCH_ORDER_LIST) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JCOrderStruct[] orderlist = JavaLogic.nativeGetOrderListByStatus(status);
				if (orderlist != null && orderlist.length > 0) {
					if(pageIndex == 1){
						listView.onLoadMroeNone();
					}
					// A later page that leaves the row count unchanged means there is no more
					// data. For example, 20 rows before page 3 and still 20 after it. Fewer rows
					// than the pages asked for can hold, for example 7 after page 1, is the end too.
					if ((orders.size() == orderlist.length && pageIndex != 1) || orderlist.length < pageIndex * Integer.parseInt(pageSize)) {
						listView.onLoadMoreNo();
					}
					noDataTextView.setVisibility(View.GONE);
					orders.clear();
					orders.addAll(Arrays.asList(orderlist));
					mAdapter.clear();
					mAdapter.addAll(orders);
				} else {
					// An empty result shows the no-data header, clears every row and stops further
					// loading.
					noDataTextView.setVisibility(View.VISIBLE);
					orders.clear();
					mAdapter.clear();
					listView.onLoadMoreNo();
				}
			} else {
				// A failure undoes the page step, so the next load-more asks for the same page
				// again; a failed first page goes to 0 and load-more then requests page 1.
				if (pageIndex > 0)
					pageIndex--;
			}
		}
		// Runs for every command and state, so each lock taken by refresh or load-more is
		// released.
		lock.unlock();
	}
}
