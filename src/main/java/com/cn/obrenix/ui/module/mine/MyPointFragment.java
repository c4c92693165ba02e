/*
 * Shows the signed-in user's point balance with the number in the main color, plus a title bar
 * action that opens UsePointFragment. The text is rebuilt in each onResume, so a balance changed
 * on the use-points screen shows on return.
 */
package com.cn.obrenix.ui.module.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class MyPointFragment extends BaseFragment
{
	@InjectView(id=R.id.my_point)
	TextView	myPoint;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.my_point_fragment, null);
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar)
	{
		super.setupTitleBar(titleBar);
		TextView tv=new TextView(MyPointFragment.this.getContext());
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setText("使用积分");
		tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyPointFragment.this.startActivity(SinglePaneActivity.buildIntent(
						MyPointFragment.this.getContext(), UsePointFragment.class, null));
			}
		});
		titleBar.setTitle("我的积分").setDisplayUpEnabled(true).addAction(tv);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setupView();
	}
	
	private void setupView()
	{
		BusinessUtil.JUserInfo info=JavaLogic.nativeGetUserInfo();
		// The span covers the first match of the number's text; for example, Integral 120 gives
		// "我的积分:  120分" with color on indices 7 to 10. Needs nativeGetUserInfo non-null.
		String s="我的积分:  "+info.Integral+"分";
		SpannableString spannableString=new SpannableString(s);
		int start=s.indexOf(""+info.Integral);
		int end=start+(""+info.Integral).length();
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		myPoint.setText(spannableString);
	}
	
	/**
	 * No command is sent from this screen, so there is nothing to handle here.
	 */
	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data)
	{
		
	}
}
