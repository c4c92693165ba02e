/*
 * Binds one product comment per row. Each row gets the commenter's mobile passed through
 * MobileUtil.getHideMobile, the comment text, its time, and the user icon that
 * ObreNixApp.loadUserIcon loads from the comment's Path.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.tortalor.engine.core.extra.JavaBeanAdapter;
import com.tortalor.engine.util.MobileUtil;

public class CommentAdapter extends JavaBeanAdapter<BusinessUtil.JGoodsDiscuss>{

	public CommentAdapter(Context context) {
		// Unlike AboutAdapter's constructor, this one passes no item list to the base adapter.
		super(context, R.layout.comment_list_item);

	}

	@Override
	protected void bindView(int position, ViewHolder holder, BusinessUtil.JGoodsDiscuss object) {
		ImageView userIcon = (ImageView) holder.getView(R.id.user_icon);
		TextView userPhone = (TextView) holder.getView(R.id.user_phone);
		TextView comment = (TextView) holder.getView(R.id.comment);
		TextView time = (TextView) holder.getView(R.id.time);

		userPhone.setText(MobileUtil.getHideMobile(object.Mobeil));
		comment.setText(object.DiscussContent);
		time.setText(object.DiscussTime);
		ObreNixApp.loadUserIcon(userIcon, object.Path);
	}
}
