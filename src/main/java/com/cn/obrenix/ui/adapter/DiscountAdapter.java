/*
 * Binds flash-sale goods rows and picks a layout from a status code that DiscountUtil derives from
 * the begin and end time strings and a sold-out flag. bindView fills the shared fields first. It
 * then shows either the countdown-and-buy area or the finished area, and sets up two click
 * targets: the buy button opens the parameter screen or login, and the row opens the details
 * screen for a result. addAll sorts each incoming list by the same status code before passing it
 * to the base adapter, so rows appear grouped in ascending status order.
 */
package com.cn.obrenix.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.cn.obrenix.constants.GoodsConstants;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.launch.LoginActivity;
import com.cn.obrenix.ui.module.shoppingcart.GoodsDetailsFragment;
import com.cn.obrenix.ui.module.shoppingcart.GoodsParameterFragment;
import com.cn.obrenix.util.DiscountUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.extra.JavaBeanAdapter;
import com.tortalor.engine.util.DateUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiscountAdapter extends JavaBeanAdapter<BusinessUtil.JBenefitGoods> {
	/**
	 * Kept as an Activity because the row click uses startActivityForResult, which a plain Context
	 * does not offer.
	 */
	Activity ac;
	public DiscountAdapter(Activity context) {
		super(context, R.layout.discount_list_item);
		this.ac = context;
	}

	@Override
	protected void bindView(int position, ViewHolder holder,
							final BusinessUtil.JBenefitGoods object) {

		View discounting = holder.getView(R.id.discounting_layout);
		View discounted = holder.getView(R.id.discounted_layout);
		TextView discountedTextView = (TextView) holder.getView(R.id.tv_discounted);
		Button discountedBtn = (Button) holder.getView(R.id.btn_discounted);
		final Button discountingBtn = (Button) holder.getView(R.id.btn_discounting);
		TextView discountTimeLable = (TextView) holder.getView(R.id.discount_time_lable); // 活动开始前距离开始的时间，或活动进行时距离结束的时间
		TextView discountTime = (TextView) holder.getView(R.id.discount_time);

		View progressLayout = holder.getView(R.id.progress_layout);
		ProgressBar progress = (ProgressBar) holder.getView(R.id.progress_bar);
		TextView progressTextView = (TextView) holder.getView(R.id.tv_progress);
		TextView saleNumber = (TextView) holder.getView(R.id.sale_number);
		ImageView icon = (ImageView) holder.getView(R.id.goods_icon);
		TextView name = (TextView) holder.getView(R.id.goods_name);
		TextView introduce = (TextView) holder.getView(R.id.goods_introduce);
		TextView currentPrice = (TextView) holder
				.getView(R.id.goods_current_price);
		TextView oldPrice = (TextView) holder.getView(R.id.goods_old_price);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// 赋值
		name.setText(object.ProductName);
		introduce.setText(object.Detail);
		currentPrice.setText(object.SalePrice + "");
		oldPrice.setText(object.MarketPrice + "元");

		ImageLoader.getInstance().displayImage(object.IsDefaultPic, icon,
				ObreNixApp.getDefaultImageOptions());
		
		// The sold-out flag becomes true once sales reach the quota, e.g. BenefitNum 50 with
		// BenefitSellNum 50. Both times are parsed with the same pattern, so each countdown is a
		// plain millisecond difference taken once, when the row is bound.
		final int status = DiscountUtil.getDiscountType(object.beginTime,object.endTime, object.BenefitNum<=object.BenefitSellNum);
		long current_time = DateUtil.getCurrentTimeMillis();
		long begin_time = DateUtil.DateToTimeMilis("yyyy-MM-dd HH:mm:ss", object.beginTime);
		long end_time = DateUtil.DateToTimeMilis("yyyy-MM-dd HH:mm:ss", object.endTime);
		if (status==1) { //即将开始
			saleNumber.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			discounting.setVisibility(View.VISIBLE);
			discounted.setVisibility(View.GONE);
			String content = "仅售" + object.BenefitNum + "件";
			// Colours only the digits. For BenefitNum 20 the text is "仅售20件", the number first
			// occurs at index 2, and the span covers 2 to 4. The prefix holds no digits, so
			// indexOf cannot match earlier.
			int start = content.indexOf(object.BenefitNum+"");
			int end = start + (object.BenefitNum+"").length();
			SpannableString ss = new SpannableString(content);
			ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			saleNumber.setText(ss);
			discountTimeLable.setText("开始倒计时");
			// Upcoming rows count down to the start; the in-progress branch below counts down to
			// the end instead.
			discountTime.setText(DiscountUtil.getTime(begin_time-current_time));
			discountingBtn.setBackgroundResource(R.drawable.button_gray_backgroud);
			discountingBtn.setTextColor(getContext().getResources().getColor(R.color.unclick_color));
			discountingBtn.setText("即将开始");
		}else if (status==3) { //售罄
			saleNumber.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			discounting.setVisibility(View.GONE);
			discounted.setVisibility(View.VISIBLE);
			discountedTextView.setText("已售罄");
			discountedBtn.setBackgroundResource(R.drawable.button_gray_backgroud);
			discountedBtn.setTextColor(getContext().getResources().getColor(R.color.unclick_color));
			discountedBtn.setText("已售罄");
		}else if (status==2) { // 进行中
			saleNumber.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			discounting.setVisibility(View.VISIBLE);
			discounted.setVisibility(View.GONE);
			// ProductPrecent is a fraction held as text and scaled to a percentage. For example
			// "0.35" gives 35.0, which is shown as "35.0%" and truncated to progress 35. The bar
			// only moves when the value is non-null.
			if (object.ProductPrecent!=null) {
				float preVal = Float.parseFloat(object.ProductPrecent)*100;
				progressTextView.setText( preVal + "%");
			}else {
				progressTextView.setText( object.ProductPrecent+ "%");
			}
			if (object.ProductPrecent != null) {
				progress.setProgress((int) (Float.parseFloat(object.ProductPrecent) * 100));
			}
			discountTimeLable.setText("剩余时间");
			discountingBtn.setBackgroundResource(R.drawable.button_white_backgroud);
			discountingBtn.setTextColor(getContext().getResources().getColor(R.color.main_color));
			discountingBtn.setText("立即抢购");
			discountTime.setText(DiscountUtil.getTime(end_time-current_time));
		}else if (status==4) { // 已结束
			saleNumber.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			discounting.setVisibility(View.GONE);
			discounted.setVisibility(View.VISIBLE);
			discountedTextView.setText("已结束");
			discountedBtn.setBackgroundResource(R.drawable.button_gray_backgroud);
			discountedBtn.setTextColor(getContext().getResources().getColor(R.color.unclick_color));
			discountedBtn.setText("已结束");
		}

		// The upcoming and in-progress layouts share this button, so the click reads its label.
		// Only the "立即抢购" text, which the in-progress branch sets, leads anywhere. Logged-in users
		// get the parameter screen tagged as coming from a discount; everyone else is sent to
		// login.
		discountingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (discountingBtn.getText().toString().equals("立即抢购")) {
					if (JavaLogic.nativeIsLogin()) {
						Bundle b = new Bundle();
						b.putInt("fromType", GoodsConstants.FROM_TYPE_DISCOUNT);
						b.putString("PRODUCTCODE", object.ProductCode);
						getContext().startActivity(SinglePaneActivity.buildIntent(getContext(), GoodsParameterFragment.class, b));
					}else {
						getContext().startActivity(new Intent(getContext(), LoginActivity.class));
					}
				}
			}
		});
		// Passes the product code, both time strings and both counts, which are the same inputs
		// the status is computed from. Request code 1 is used so the hosting activity receives the
		// result.
		holder.getView(R.id.click_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putBoolean("from_discount", true);
				b.putString("begin", object.beginTime);
				b.putString("END", object.endTime);
				b.putString("PRODUCTCODE", object.ProductCode);
				b.putInt("ben", object.BenefitNum);
				b.putInt("sell", object.BenefitSellNum);
				ac.startActivityForResult(SinglePaneActivity.buildIntent(getContext(), GoodsDetailsFragment.class, b),1);
			}
		});
	}

	
	/**
	 * Sorts the caller's list in place before adding it, so the caller sees the new order too.
	 * Status is computed when this method runs, so the order reflects that moment rather than
	 * later binds.
	 */
	public void addAll(List<BusinessUtil.JBenefitGoods> list) {
		Collections.sort(list, new ComparatorGoods());
		super.addAll(list);
	}

	// 按活动状态排序
	public class ComparatorGoods implements Comparator<BusinessUtil.JBenefitGoods> {
	@Override
	public int compare(BusinessUtil.JBenefitGoods p1, BusinessUtil.JBenefitGoods p2) {
		// Ascending order puts status 1 before 2, 3 and 4. Collections.sort keeps items with equal
		// status in their incoming order.
		int status1 = DiscountUtil.getDiscountType(p1.beginTime,p1.endTime, p1.BenefitNum<=p1.BenefitSellNum);
		int status2 = DiscountUtil.getDiscountType(p2.beginTime,p2.endTime, p2.BenefitNum<=p2.BenefitSellNum);
		return status1 - status2;
	}
}
}
