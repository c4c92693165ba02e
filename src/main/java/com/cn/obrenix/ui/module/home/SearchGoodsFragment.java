/*
 * Runs a paged product search from a search bar and lists the results. A search click resets to
 * page 1, clears the old results and sends a search command through JavaLogic. The list's
 * load-more callback then advances pageIndex and sends the next page for the same words. Replies
 * arrive in logicCallback, which takes the page number from the echoed request map, merges that
 * page into goods and refills the adapter. getObjectByParam2 fetches the result data for a
 * callback key. setupView must run before any search, since it creates goods and the adapter.
 */
package com.cn.obrenix.ui.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.GoodsListAdapter;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.SearchBar;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.SyncLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchGoodsFragment extends BaseFragment implements SearchBar.MSearchBarListener,
		SinglePaneActivity.OnBackPressedListener {

	@InjectView(id = R.id.search_bar)
	SearchBar searchBar;

	/**
	 * Sent with every request as PageSize.
	 */
	String pageSize = "10";
	/**
	 * 1-based page last requested. It is reset on each new search and stepped back by one when a
	 * later page fails.
	 */
	int pageIndex = 1;

	SyncLock lock = new SyncLock();
	/**
	 * Words of the current search, reused by load-more so that later pages query the same text.
	 */
	String words;

	/**
	 * Results accumulated across pages; the adapter is always refilled from this whole list.
	 */
	List<BusinessUtil.JGoodsBrief> goods;
	GoodsListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.search_goods_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupView();
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.hide();
	}

	private void setupView() {
		searchBar.setMSearchBarListener(this);
		searchBar.setAdapter(adapter = new GoodsListAdapter(this));

		searchBar.searchListView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

			@Override
			public void doLoadMore() {
				// Advances before sending, so after page 1 the first load-more requests "2".
				pageIndex++;
				search(pageIndex + "", words);
				lock.lock();
			}
		});

		goods = new ArrayList<BusinessUtil.JGoodsBrief>();
	}

	/**
	 * 返回
	 */
	@Override
	public void onBackClick() {
		if (searchBar.isShowSearchHistory()) {
			searchBar.hideHistory();
		} else {
			finish();
		}
	}

	/**
	 * 搜索
	 */
	@Override
	public void onSearchClick(String words) {
		// Empty text is ignored, which keeps the previous results and page.
		if (!TextUtils.isEmpty(words)) {
			showProgress();
			pageIndex = 1;
			this.words = words;
			goods.clear();
			adapter.clear();
			search(pageIndex + "", words);
		}
	}

	/**
	 * 调用搜索逻辑层
	 */
	private void search(String pageIndex, String words) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		params.put("ProductName", words);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_GOODS, params);
	}

	/**
	 * 获取搜索历史记录
	 */
	@Override
	public String[] getRencentSearchHistory() {
		return JavaLogic.nativeGetRecentlySearch();
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		if (cmd == Cmd.CMD_SEARCH_GOODS) {
			hideProgress();
			// The page comes from the request map echoed with the reply, not from pageIndex, so
			// each reply is handled as the page it asked for.
			int currentPage = Integer.parseInt(((HashMap<String, String>) hash).get("PageIndex"));
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JGoodsBrief[] brief = null;
				if (data != null) {
					brief = (BusinessUtil.JGoodsBrief[]) data;
				}
				if (brief != null && brief.length > 0) {
					// A non-empty page 1 replaces earlier results, and later pages append to them.
					if (currentPage == 1) {
						goods.clear();
					}
					goods.addAll(Arrays.asList(brief));
					adapter.clear();
					adapter.addAll(goods);
				} else {
					// An empty first page means no matches; an empty later page tells the list
					// there is nothing more to load.
					if (currentPage == 1) {
						Toast.makeText(getContext(), "无搜索结果", Toast.LENGTH_LONG).show();
					} else {
						searchBar.searchListView.onLoadMoreNo();
					}
				}
			} else {
				// a failed page load rolls back so the same page is requested again
				if (currentPage != 1) {
					// Example: a failed page 3 sets pageIndex to 2, so the next load-more
					// increments back to 3.
					currentPage--;
					pageIndex = currentPage;
				}
			}
			lock.unlock();
		}
	}

	@Override
	public void onBackPressed() {
		onBackClick();
	}

	@Override
	public Object getObjectByParam2(int cmd, long key) {
		Object obj = null;
		if (cmd == Cmd.CMD_SEARCH_GOODS) {
			// Only the search command has data to fetch: the key selects its goods brief list, and
			// other commands yield null.
			obj = JavaLogic.nativeGetGoodsBriefListByPoint(key);
		}
		return obj;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 1 is forwarded: the host activity reports RESULT_OK and
		// this screen closes.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			getActivity().setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
