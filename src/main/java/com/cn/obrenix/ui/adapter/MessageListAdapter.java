/*
 * Lists messages in swipeable rows, wraps each item view in a SlideView, and deletes a message
 * through a native command. Only the most recently opened row stays slid open, because onSlide
 * collapses the previous one. A delete click shows progress and sends the message and user codes.
 * onLogicCallback gets that map back, hides progress and drops the matching item.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.SlideView;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter implements SlideView.OnSlideListener,JavaLogic.ILogicListener{

	/**
	 * The row that is currently slid open, if any.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private List<BusinessUtil.JMessageInfo> messages;
	/**
	 * Maps each position to the view last bound there; a recycled SlideView can also stay listed
	 * under older positions.
	 */
	Map<Integer,SlideView> slideViews = new HashMap<Integer,SlideView>();
	Context context;
	LayoutInflater inflater;
	BaseFragment mFragment;
	public MessageListAdapter(BaseFragment frag) {
		this.context = frag.getContext();
		mFragment = frag;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// Only an opening slide is recorded; other statuses just trigger the collapse above.
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
		
	}

	@Override
	public SlideView getSlideViewByPostion(int position) {
		return slideViews.get(position);
	}

	@Override
	public int getCount() {
		// A list that has not been set yet counts as empty.
		return messages==null?0:messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages == null ? null :messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BusinessUtil.JMessageInfo info = messages.get(position);
		SlideView slideView = null;
		// New rows get the slide listener once, when created, and recycled ones keep it; a
		// convertView is therefore expected to be a SlideView built here.
		if (convertView == null) {
			View itemView = inflater.inflate(
					R.layout.message_list_item, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(this);
		} else {
			slideView = (SlideView) convertView;
		}
		
		slideViews.put(position, slideView);
		TextView content = (TextView) slideView.findViewById(R.id.content);
		TextView time = (TextView) slideView.findViewById(R.id.time);
		
		View holder = slideView.findViewById(R.id.holder);
		holder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Progress stays up until the callback for this command hides it.
				mFragment.showProgress();
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("MessageInfoCode", info.MessageInfoCode);
				map.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
				// 56: 删除消息
				JavaLogic.nativeExecuseCmd(MessageListAdapter.this, Cmd.CMD_DELETE_MSG, map);
			}
		});
		content.setText(info.Content);
		time.setText(info.SendTime);
		
		return slideView;
	}

	/**
	 * Keeps the caller's list by reference, so later successful deletes remove items from that
	 * same list.
	 */
	public void set(List<BusinessUtil.JMessageInfo> list) {
		this.messages = list;
		notifyDataSetChanged();
	}
	@Override
	public void onLogicCallback(int cmd, int state, String message, long key,
			Object hash) {
		// Progress is hidden whatever the outcome. Only state 1 removes a row: the first one whose
		// code matches the code carried in the callback map.
		if (cmd == Cmd.CMD_DELETE_MSG) {
			mFragment.hideProgress();
			@SuppressWarnings("unchecked")
			HashMap<String,String> data = (HashMap<String, String>) hash;
			String code = data.get("MessageInfoCode");
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				for (int i=0;i<messages.size();i++) {
					BusinessUtil.JMessageInfo info =messages.get(i);
					if (info.MessageInfoCode.equals(code)) {
						messages.remove(i);
						// The data change is announced through runOnUiThread, so the adapter is
						// notified on the UI thread.
						mFragment.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								notifyDataSetInvalidated();
							}
						});
						break;
					}
				}
			}
		}
		
	}


}
