/*
 * Shows the signed-in user's coupon count and offers a title-bar action that opens the coupon
 * history screen in a SinglePaneActivity. It sends no commands, so its logicCallback does nothing.
 */
package com.cn.obrenix.ui.module.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;

/**我的优惠券*/
public class CouponFragment extends BaseFragment{
	@InjectView(id=R.id.coupon)
	TextView coupon;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discount_fragment, null);
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		// The history action is a plain TextView built in code, with 14 sp white text.
		TextView right = new TextView(getContext());
		right.setTextSize(14);
		right.setTextColor(Color.WHITE);
		right.setText("历史");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SinglePaneActivity.buildIntent(getContext(), CouponHistoryFragment.class, null));
			}
		});
		titleBar.setTitle("优惠券").setDisplayUpEnabled(true).addAction(right);
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The count is read from JavaLogic on every resume, so it is current again when the user
		// comes back from the history screen.
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		coupon.setText(info.Coupons+"");
	}
}
