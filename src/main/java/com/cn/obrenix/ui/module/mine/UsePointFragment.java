/*
 * Exchanges points for a cash coupon. The user's points are read once from native user info when
 * the view is created. The add and minus buttons move the count in steps of 5 and the shown
 * balance in steps of 500, so the text views act as a running tally. Submit turns the count into
 * points and sends an exchange command with the user's identity. logicCallback closes the activity
 * on success and always makes submit clickable again.
 */
package com.cn.obrenix.ui.module.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.HashMap;

public class UsePointFragment extends BaseFragment implements JavaLogic.ILogicListener{

	@InjectView(id = R.id.my_point)
	TextView myPoint;
	@InjectView(id = R.id.count)
	TextView count;
	@InjectView(id = R.id.minus)
	ImageView minus;
	@InjectView(id = R.id.submit)
	Button submit;
	@InjectView(id = R.id.add)
	ImageView add;
	
	/**
	 * A snapshot taken in onViewCreated; it is not refreshed while the page is open.
	 */
	BusinessUtil.JUserInfo userInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.use_point_fragment,null);
		return view;
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar){
		super.setupTitleBar(titleBar);
		titleBar.setDisplayUpEnabled(true).setTitle("积分兑换");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		userInfo = JavaLogic.nativeGetUserInfo();
		setupView();
	}
	
	private void setupView(){
		// Seeds the shown balance, which the add and minus handlers parse back as an int, so the
		// value must be a plain integer.
		myPoint.setText(userInfo.Integral + "");
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are parsed from the text views on every tap, so the count view must
				// start with an integer from the layout.
				int num = Integer.parseInt(count.getText().toString());
				int userIntegral = Integer.parseInt(myPoint.getText().toString());
				// Example: with 1200 points, two taps give count 10 and balance 200; a third tap
				// is refused because 200 is below 500.
				if(userIntegral < 500){
					Toast.makeText(getContext(), "积分须满500以上才能兑换", Toast.LENGTH_SHORT).show();
				}else{
					count.setText((num+5)+"");
					myPoint.setText((userIntegral-500)+"");
				}
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(count.getText().toString());
				int userIntegral = Integer.parseInt(myPoint.getText().toString());
				// With a count that starts at zero and moves by 5, this stops at zero. Each step
				// back returns 500 to the shown balance.
				if(num!=0){
					count.setText((num-5)+"");
					myPoint.setText((userIntegral + 500)+"");
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}
	
	/**
	 * The count is in yuan, 100 points each, and the request is sent only when it spends at
	 * least 500 points. CouponDenomination is the points divided by 100, so a count of 5 (500
	 * points) gives 5. Integral is the user info value read when the page opened, not the
	 * displayed remainder.
	 */
	protected void submit(){
		// Example: a count of 10 gives 1000 points, which passes the check and is sent as
		// denomination 10.
		int integral = Integer.parseInt(count.getText().toString()) * 100;
		if(integral<500)
			Toast.makeText(getContext(), "积分不足~~", Toast.LENGTH_SHORT).show();
			
		else{
			// Blocks repeat taps while the request is out; logicCallback makes the button
			// clickable again.
			submit.setClickable(false);
			showProgress();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserCode", userInfo.UserCode);
			map.put("UserName", userInfo.UserName);
			map.put("Integral", userInfo.Integral+"");
			map.put("CouponDenomination", (integral/100)+"");
			JavaLogic.nativeExecuseCmd(this, Cmd.CMD_EXCHANGE_CASH_COUPON, map);
		}
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		hideProgress();
		if(cmd == Cmd.CMD_EXCHANGE_CASH_COUPON){
			if(state==JavaLogic.STATE_SUCCESS_BUFF){
				Toast.makeText(getContext(), "兑换成功，请到我的优惠券查看~", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}else
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
		// Runs after every reply, success or failure, including commands other than the exchange.
		submit.setClickable(true);
	}
}
