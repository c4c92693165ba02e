/*
 * Shows a paged list of a product's comments for the PRODUCTCODE extra in the activity intent.
 * Setup, pull-to-refresh and load-more each send a CMD_SEARCH_USER_DISCUSS request for the current
 * page. logicCallback appends each returned page to jGoodsDiscuss and refills the adapter with the
 * whole list, while getObjectByParam2 supplies the result array for that command. pageIndex is
 * shared by the listeners and the callback, and lock is taken after each refresh or load-more
 * request and released at the end of the callback.
 */
package com.cn.obrenix.ui.module.shoppingcart;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.adapter.CommentAdapter;
import com.cn.obrenix.ui.extra.BaseListFragment;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.util.SyncLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CommentListFragment extends BaseListFragment {
	/**
	 * Every comment loaded so far, across pages; a page-1 result replaces it.
	 */
	List<BusinessUtil.JGoodsDiscuss> jGoodsDiscuss;
	String productCode;
	/**
	 * Sent as PageSize; the length < 10 check in logicCallback assumes this same size.
	 */
	String pageSize = "10";
	int pageIndex = 1;
	Button noData;
	CommentAdapter mAdapter;
	SyncLock lock = new SyncLock();

	@Override
	public Implement implement() {
		return new Implement() {

			@Override
			public RefreshListView.OnRefreshListener createOnfreshListener() {
				return new RefreshListView.OnRefreshListener() {

					@Override
					public void doRefresh() {
						// Refresh restarts from the first page, so the callback clears the old
						// list when page 1 comes back.
						pageIndex = 1;
						getComment(productCode, pageIndex);
						lock.lock();
					}

				};

			}

			@Override
			public List<View> createListHeaderView() {
				View v = LayoutInflater.from(getContext()).inflate(
						R.layout.load_more_layout, null);
				noData = (Button) v.findViewById(R.id.button);
				List<View> list = new ArrayList<View>();
				list.add(v);
				return list;
			}

			@Override
			public ListAdapter createAdapter() {
				mAdapter = new CommentAdapter(getContext());
				return mAdapter;
			}

			@Override
			public RefreshListView.OnLoadMoreListener createOnLoadMoreListener() {
				return new RefreshListView.OnLoadMoreListener() {

					@Override
					public void doLoadMore() {
						// Advances before the request; on failure logicCallback steps it back.
						pageIndex++;
						getComment(productCode, pageIndex);
						lock.lock();
					}
				};
			}

		};
	}

	@Override
	protected void setupTitleBar(TitleBar actionBar) {
		super.setupTitleBar(actionBar);
		actionBar.setTitle(R.string.total_comment);
	}

	@Override
	protected void setupView() {
		super.setupView();
		jGoodsDiscuss = new ArrayList<BusinessUtil.JGoodsDiscuss>();
		productCode = getActivity().getIntent().getExtras().getString(
				"PRODUCTCODE");
		getComment(productCode, pageIndex);
	}

	/**
	 * The PageIndex key set here is read back in logicCallback to tell which page answered.
	 */
	private void getComment(String productCode, int pageIndex) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", pageIndex + "");
		params.put("PageSize", pageSize);
		params.put("ProductCode", productCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_USER_DISCUSS, params);
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) hash;
		// Page number read from the map passed as hash, under the key getComment sets.
		int currentPageIndex = Integer.parseInt(map.get("PageIndex"));
		if (cmd == Cmd.CMD_SEARCH_USER_DISCUSS) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JGoodsDiscuss[] info = null;
				if (data != null) {
					info = (BusinessUtil.JGoodsDiscuss[]) data;
				}
				if (info != null && info.length > 0) {
					if (currentPageIndex == 1) {
						jGoodsDiscuss.clear();
						listView.onLoadMroeNone();
					}
					// A short page means there are no more pages: with size 10, a page of 4 ends
					// load-more.
					if (info.length < 10) {
						listView.onLoadMoreNo();
					}
					jGoodsDiscuss.addAll(Arrays.asList(info));
					// The adapter is refilled with the whole accumulated list, not just the new
					// page.
					mAdapter.clear();
					mAdapter.addAll(jGoodsDiscuss);
				} else {
					// An empty or null result also ends load-more.
					listView.onLoadMoreNo();
				}
			} else {
				// step back to the page that failed so it is requested again
				if (currentPageIndex > 1) {
					pageIndex = currentPageIndex - 1;
				} else {
					pageIndex = 1;
				}
			}
		}
		lock.unlock();
	}

	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		switch (cmd) {
		case Cmd.CMD_SEARCH_USER_DISCUSS:
			// Native lookup of the comment array for this result key; other commands give null.
			return JavaLogic.nativeGetGoodsDisscuss(key);
		default:
			break;
		}
		return null;
	}

}
