/*
 * Shows the signed-in user's collected goods as a paged, checkable list and lets the user delete
 * the checked entries. Requests go out through JavaLogic.nativeExecuseCmd and answers come back in
 * logicCallback, where getObjectByParam2 turns a search result key into a goods brief list. The
 * goods field holds every page loaded so far, and the adapter is refilled from it after each page.
 * pageIndex tracks the last page requested and is stepped back when a page fails or comes back
 * empty. A successful delete reloads the list from page 1.
 */
package com.cn.obrenix.ui.module.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.adapter.GoodsListAdapter;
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

public class CollectFragment extends BaseListFragment{
	ImageView deleteView;
	List<BusinessUtil.JGoodsBrief> goods;
	int pageIndex = 1;
	String pageSize = "10";
	BusinessUtil.JUserInfo info;
	GoodsListAdapter mAdapter;
	@Override
	public BaseListFragment.Implement implement() {
		return new Implement(){
			@Override
			public RefreshListView.OnRefreshListener createOnfreshListener() {
				return new RefreshListView.OnRefreshListener() {
					@Override
					public void doRefresh() {
						// Refresh restarts at page 1; the callback clears the goods list when that
						// page returns. lock.lock() here pairs with lock.unlock() at the end of
						// the search branch of logicCallback.
						pageIndex = 1;
						sendGetCollectListTask(pageIndex);
						lock.lock();
					}
				};
			}

			@Override
			public RefreshListView.OnLoadMoreListener createOnLoadMoreListener() {
				return new RefreshListView.OnLoadMoreListener() {
					@Override
					public void doLoadMore() {
						// pageIndex is raised before the request. logicCallback lowers it again if
						// this page fails or is empty, so the next load-more asks for the same
						// page.
						pageIndex++;
						sendGetCollectListTask(pageIndex);
						lock.lock();
					}
				};
			}

			@Override
			public List<View> createListHeaderView() {
				return null;
			}

			@Override
			public ListAdapter createAdapter() {
				// The adapter is kept in mAdapter because logicCallback and the delete flow fill
				// it, clear it and read its check state.
				return mAdapter = new GoodsListAdapter(getContext(), true, false);
			}
		};
	}
	
	private void sendGetCollectListTask(int pageIndex) {
		HashMap<String, String> map = new HashMap<>();
		map.put("UserCode", info.UserCode);
		map.put("PageIndex", pageIndex+"");
		map.put("PageSize", pageSize);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_COLLECT, map);
	}

	@Override
	protected void setupView() {
		super.setupView();
		// initData must run first, because sendGetCollectListTask reads info.UserCode.
		initData();
		showProgress();
		sendGetCollectListTask(pageIndex);
	}
	SyncLock lock = new SyncLock();
	private void initData() {
		info = JavaLogic.nativeGetUserInfo();
		goods = new ArrayList<>();
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		switch (cmd) {
		case Cmd.CMD_SEARCH_COLLECT:
			hideProgress();
			if(state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JGoodsBrief[] brief = null;
				if(data instanceof BusinessUtil.JGoodsBrief[]) {
					brief = (BusinessUtil.JGoodsBrief[]) data;
				}
				if(brief != null && brief.length > 0) {
					// Example: page 2 returns 7 goods. The clear is skipped, onLoadMoreNo is
					// called since 7 < 10 (matching pageSize), the 7 are appended and the adapter
					// is refilled with the whole list.
					if(pageIndex == 1) {
						listView.onLoadMroeNone();
						this.goods.clear();
					}
					if(brief.length < 10) {
						listView.onLoadMoreNo();
					}
					this.goods.addAll(Arrays.asList(brief));
					mAdapter.clear();
					mAdapter.addAll(this.goods);
				} else {
					// An empty result, or one that is not a JGoodsBrief array, stops load-more. On
					// page 1 it empties the adapter; a later page keeps the goods shown and steps
					// the counter back to the last page that had goods. The goods list itself is
					// left as it was.
					listView.onLoadMoreNo();
					if(pageIndex == 1) {
						this.mAdapter.clear();
					} else {
						pageIndex--;
					}
				}
			} else {
				// A failed request on a later page steps pageIndex back; page 1 stays at 1.
				if(pageIndex != 1) {
					pageIndex--;
				}
			}
			lock.unlock();
			break;
		// A successful delete reloads from page 1, and the progress shown by sendDeleteTask is
		// hidden when that search answers. A failure hides it here and shows the server message.
		case Cmd.CMD_CANCEL_COLLECT:
			if(state == JavaLogic.STATE_SUCCESS_BUFF) {
				pageIndex = 1;
				sendGetCollectListTask(pageIndex);
			} else {
				hideProgress();
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		switch (cmd) {
		case Cmd.CMD_SEARCH_COLLECT:
			return JavaLogic.nativeGetGoodsBriefListByPoint(key);
		default:
			break;
		}
		return super.getObjectByParam2(cmd, key);
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.clear();
		// deleteView is built once and reused each time the title bar is set up; the bar is
		// cleared before the view is added again.
		if(deleteView == null) {
			deleteView = new ImageView(getContext());
			deleteView.setBackgroundResource(R.drawable.icon_delete);
		}
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only when at least one item is checked.
				if(mAdapter.getCheckCount() != 0)
					showDeleteDialog();
			}
		});
		titleBar
		.addAction(deleteView)
		.setTitle("我的收藏")
		.setDisplayUpEnabled(true);
		
	}
	protected void showDeleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.dialog_alert);
		dialog
		.setMessage("确认要删除么")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checked product codes go out as one string. Check marks are cleared right
				// away, before the server answers.
				sendDeleteTask(mAdapter.getCheckProductCode());
				mAdapter.clearChecked();
			}
		});
		dialog.show();
	}
	protected void sendDeleteTask(String checkProductCode) {
		HashMap<String, String> map = new HashMap<>();
		// The user code is read fresh from JavaLogic here rather than from the info field.
		map.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
		map.put("ProductCode", checkProductCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_CANCEL_COLLECT, map);
		showProgress();
	}
	
}
