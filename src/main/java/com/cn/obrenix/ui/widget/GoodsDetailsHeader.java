/*
 * Shows the header of a goods detail page: an auto-scrolling image pager, name and prices, sales
 * and points lines, a parameter list that folds away, and rows that open comments or image
 * details. After inflation the injector binds the child views, and initView sets their labels and
 * click handlers. setJGoodsDetail then fills the views from one detail record and keeps that
 * record for onClick. The favourite icon goes to an OnCollectListener supplied by the host, or to
 * the login screen when nobody is logged in. isCollected updates both the icon and the stored
 * record's flag.
 */
package com.cn.obrenix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.adapter.ViewPagerAdapter;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.home.ImageDetailsFragment;
import com.cn.obrenix.ui.module.launch.LoginActivity;
import com.cn.obrenix.ui.module.shoppingcart.CommentListFragment;
import com.cn.obrenix.util.ViewPagerUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;
import com.tortalor.engine.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class GoodsDetailsHeader extends LinearLayout implements
		android.view.View.OnClickListener {

	@InjectView(id = R.id.pager)
	public AutoScrollViewPager autoScrollViewPager;
	@InjectView(id = R.id.goods)
	public GoodsDetailsIntroduceItem goods;
	@InjectView(id = R.id.goods_points)
	public TextView goodsPoint;
	@InjectView(id = R.id.goods_sales)
	public TextView goodsSales;
	public @InjectView(id = R.id.goods_param_layout)
	LinearLayout goodsParamLayout;
	@InjectView(id = R.id.parameter)
	public CommonItem parameter;
	@InjectView(id = R.id.comment)
	public CommonItem comment;
	@InjectView(id = R.id.image_details)
	public CommonItem imageDetails;
	@InjectView(id = R.id.goods_favorite)
	public ImageView goodsCollect;

	public GoodsDetailsHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		// Injection has to come first because initView reads the bound fields.
		Injector.injectView(this);
		initView();
	}

	private void initView() {
		// The strike-through paint flag marks the old price as crossed out.
		goods.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		comment.text.setText(R.string.total_comment);
		imageDetails.text.setText(R.string.image_details);
		parameter.text.setText(R.string.goods_param);
		parameter.setOnClickListener(this);
		comment.setOnClickListener(this);
		imageDetails.setOnClickListener(this);
		goodsCollect.setOnClickListener(this);
	}

	/**
	 * Clears earlier entries, adds one TextView per string with a 10 dp left margin, then adds a
	 * single horizontal divider at the end; an empty list leaves only the divider.
	 */
	public void setGoodsParamLayout(List<String> params) {
		goodsParamLayout.removeAllViews();
		for (int i = 0; i < params.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(params.get(i));
			tv.setTextColor(getContext().getResources().getColor(
					R.color.unclick_color));
			tv.setTextSize(AndroidUtil.sp2px(getContext(), 6));
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(AndroidUtil.dp2px(getContext(), 10), 0, 0,
					0);
			goodsParamLayout.addView(tv, layoutParams);
		}
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.divider_horizontal, null);
		goodsParamLayout.addView(v);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The parameter row toggles the list between visible and gone.
		if (id == parameter.getId()) {
			goodsParamLayout
					.setVisibility(goodsParamLayout.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		} else if (id == comment.getId()) {
			// Clicks before setJGoodsDetail do nothing, since the product code comes from the
			// stored record.
			if (details != null) {
				Bundle bundle = new Bundle();
				bundle.putString("PRODUCTCODE", details.ProductCode);
				getContext()
						.startActivity(
								SinglePaneActivity.buildIntent(getContext(),
										CommentListFragment.class, bundle));
			}
		} else if (id == imageDetails.getId()) {
			if (details != null) {
				Bundle bundle = new Bundle();
				bundle.putString("PRODUCTCODE", details.ProductCode);
				getContext().startActivity(
						SinglePaneActivity.buildIntent(getContext(),
								ImageDetailsFragment.class, bundle));
			}
		} else if (id == goodsCollect.getId()) {
			if (details != null) {
				if (JavaLogic.nativeIsLogin()) {
					// A flag of 0 means not yet collected, so the click asks to add; any other
					// value asks to remove. The icon is not changed here, so isCollected is the
					// way to show the outcome.
					if (details.IsCollectProduct == 0) {
						if (onCollectListener != null) {
							onCollectListener.collect(details);
						}
					} else {
						if (onCollectListener != null) {
							onCollectListener.removeCollect(details);
						}
					}
				} else {
					// Logged-out users are sent to the login screen instead, and no listener call
					// is made.
					getContext().startActivity(
							new Intent(getContext(), LoginActivity.class));
				}
			}
		}
	}

	/**
	 * Implemented by the host to add or remove the favourite for the given record.
	 */
	public interface OnCollectListener {
		public void collect(BusinessUtil.JGoodsDetail details);

		public void removeCollect(BusinessUtil.JGoodsDetail details);
	}

	OnCollectListener onCollectListener;

	public void setOnCollectListener(OnCollectListener onCollectListener) {
		this.onCollectListener = onCollectListener;
	}

	BusinessUtil.JGoodsDetail details;

	/**
	 * A null record is ignored and the previous content stays.
	 */
	public void setJGoodsDetail(BusinessUtil.JGoodsDetail details) {
		if (details != null) {
			this.details = details;
			goods.name.setText(details.ProductName);
			goods.currentPrice.setText(details.SalePrice + "");
			goods.oldPrice.setText(details.MarketPrice + "元");
			goods.lable.setText(details.Detail);
			ArrayList<String> params = new ArrayList<String>();
			// The parameter text is one comma-separated string; each comma becomes a line break,
			// so "a,b" shows as two lines inside a single TextView.
			params.add(details.ProductParameter.replaceAll(",", "\n"));
			setGoodsParamLayout(params);
			// Image keys are comma-separated; a null or empty value keeps the current pages.
			if (!TextUtils.isEmpty(details.IsDefaultPic)) {
				String[] keys = details.IsDefaultPic.split(",");
				setGoodsImage(keys);
			}
			goodsSales
					.setText(getSpannableString(R.string.cumulative_sales_add,
							details.SellNum + ""));
			// Points are the sale price cast to int, so any fraction is dropped toward zero: 19.9
			// gives 19.
			goodsPoint.setText(getSpannableString(R.string.goods_points_add,
					(int) details.SalePrice + ""));
			// Logged-out users always see the unfavourited icon, and the stored flag is reset to 0
			// as well.
			if (JavaLogic.nativeIsLogin()) {
				isCollected(details.IsCollectProduct == 1);
			} else {
				isCollected(false);
			}
		}
	}

	/**
	 * Created on the first image load and then reused, so later records replace the pages in the
	 * same adapter.
	 */
	ViewPagerAdapter pagerAdapter;

	private void setGoodsImage(String[] split) {
		if (split != null) {
			if (pagerAdapter == null) {
				pagerAdapter = new ViewPagerAdapter(null);
				autoScrollViewPager.setAdapter(pagerAdapter);
			}
			List<ImageView> images = ViewPagerUtil.getImages(split, getContext());
			if (images != null) {
				// Old pages are cleared only when new images were produced; a null list keeps
				// them.
				pagerAdapter.clear();
				pagerAdapter.addAll(images);
			}
		}
	}

	/**
	 * Formats the string resource with content and colours the first occurrence of content in the
	 * result. For example, a template "Sold %s" with "12" gives "Sold 12", coloured from 5 to 7.
	 */
	public SpannableStringBuilder getSpannableString(int resId, String content) {
		String text = getContext().getString(resId, content);
		int start = text.indexOf(content);
		int end = start + content.length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.main_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	public void isCollected(boolean isCollected) {
		this.goodsCollect
				.setBackgroundResource(isCollected ? R.drawable.icon_favorite
						: R.drawable.icon_unfavorite);
		// Keeps the record's flag in step with the icon, so the next favourite click chooses add
		// or remove from it.
		details.IsCollectProduct = isCollected ? 1 : 0;

	}

}
