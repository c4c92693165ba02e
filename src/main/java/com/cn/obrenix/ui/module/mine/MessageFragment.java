/*
 * Shows the user's messages in a swipeable list paged 10 at a time, with pull-to-refresh and
 * load-more. getMessage sends CMD_SEARCH_MSG, getObjectByParam2 turns a result key into a message
 * array, and logicCallback merges pages into the messages list and hands it to the adapter.
 * pageIndex is rewritten from each response's request parameters. Each refresh or load-more calls
 * lock.lock(), which logicCallback pairs with lock.unlock(). The adapter also receives slide
 * events and is removed from JavaLogic's listeners in onDestroy.
 */
package com.cn.obrenix.ui.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.MessageListAdapter;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.SlideListView;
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

public class MessageFragment extends BaseFragment {
	@InjectView(id = android.R.id.list)
	SlideListView listview;
	MessageListAdapter adapter;
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_fragment, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		info = JavaLogic.nativeGetUserInfo();
		setupView();
	}
	
	@Override
	public void onDestroy() {
		// The adapter is unregistered from JavaLogic before the base teardown runs.
		JavaLogic.nativeRemoveListener(adapter);
		super.onDestroy();
	}
	
	private void setupView() {
		adapter = new MessageListAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void doLoadMore() {
				pageIndex++;
				getMessage(pageIndex);
				lock.lock();
			}
		});
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void doRefresh() {
				pageIndex = 1;
				getMessage(pageIndex);
				lock.lock();
			}
		});
		listview.setOnSlideListener(adapter);
		// The first load uses pageIndex 1, its initial value.
		getMessage(pageIndex);
	}
	int pageIndex = 1;
	BusinessUtil.JUserInfo info;
	private void getMessage(int pageIndex) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
		param.put("PageIndex", pageIndex+"");
		// A page size of 10 matches the info.length < 10 check in logicCallback that ends
		// load-more.
		param.put("PageSize", "10");
		param.put("Type","1");
		param.put("MessageType", "1"); 
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_MSG, param);
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setDisplayUpEnabled(true).setTitle("我的消息");
	}

	@Override
	public void logicCallback(int cmd, int state, String message,long key, Object hash, Object data) {
		HashMap<String, String> param = (HashMap) hash;
		// pageIndex is taken from the request this response answers, so it matches that page even
		// if a refresh or load-more changed it in the meantime. For example, a failed page 3 sets
		// it to 3 and then to 2, so the next load-more asks for page 3 again.
		this.pageIndex = Integer.parseInt(param.get("PageIndex"));
		if(cmd == Cmd.CMD_SEARCH_MSG) {
			if(state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JMessageInfo[] info = null;
				if(data != null) {
					info = (BusinessUtil.JMessageInfo[]) data;
				}
				// The list is created on the first response, so it is null until then.
				if(this.messages == null) {
					this.messages = new ArrayList<BusinessUtil.JMessageInfo>();
				}
				if(info != null && info.length > 0) {
					if(pageIndex == 1) {
						this.messages.clear();
						listview.onLoadMroeNone();
					}
					if(info.length < 10) {
						listview.onLoadMoreNo();
					}
					this.messages.addAll(Arrays.asList(info));
					adapter.set(messages);
				} else {
					// An empty page stops load-more and keeps the messages already shown, but for
					// an empty page 1, which leaves no messages.
					if(pageIndex == 1) {
						this.messages.clear();
						adapter.set(messages);
					}
					listview.onLoadMoreNo();
				}
			} else {
				if(pageIndex > 1)
					pageIndex--;
				else
					pageIndex = 1;
			}
		}
		// unlock runs for every callback, whatever the command or state.
		lock.unlock();
	}
	List<BusinessUtil.JMessageInfo> messages;
	SyncLock lock = new SyncLock();
	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		if(cmd == Cmd.CMD_SEARCH_MSG) {
			return JavaLogic.nativeGetMsgList(key);
		}
		return null;
	}
}
