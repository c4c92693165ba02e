/*
 * Binds brief goods rows with a rounded image, the current price and a struck-through market
 * price, plus an optional checkbox for picking several items. Selections live in checkList, which
 * all rows share. They are read back through getCheckCount and getCheckProductCode and emptied
 * with clearChecked. A row click opens the details screen with request code 1, sent through the
 * fragment when one was given, otherwise through the context if it is an Activity.
 */
package com.cn.obrenix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.shoppingcart.GoodsDetailsFragment;
import com.tormeZa.BusinessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tortalor.engine.core.extra.JavaBeanAdapter;
import com.tortalor.engine.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends JavaBeanAdapter<BusinessUtil.JGoodsBrief> {

	boolean isDisplayCheckbox = false;
	boolean isDisplayPriceUnit = false;
	/**
	 * Field initializers run after the super constructor, and that is when getContext() is called
	 * here to size the 2dp corner radius. RGB_565 uses half the bitmap memory of ARGB_8888.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default)
			.showImageOnFail(R.drawable.img_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(AndroidUtil.dp2px(getContext(), 2.0F))).build();
	List<BusinessUtil.JGoodsBrief> checkList = new ArrayList<BusinessUtil.JGoodsBrief>();
	Fragment fragment;

	public GoodsListAdapter(Context context, boolean isDisplayCheckbox,boolean isDisplayPriceUnit) {
		super(context, R.layout.goods_list_item);
		this.isDisplayCheckbox = isDisplayCheckbox;
		this.isDisplayPriceUnit = isDisplayPriceUnit;
	}

	/**
	 * By default there is no checkbox and the price unit icon is shown.
	 */
	public GoodsListAdapter(Context context) {
		this(context, false, true);
	}

	/**
	 * Keeping the fragment means the fragment, not its activity, receives the details result.
	 */
	public GoodsListAdapter(Fragment frag) {
		this(frag.getActivity());
		fragment = frag;
	}

	@Override
	protected void bindView(int position, ViewHolder holder,
			final BusinessUtil.JGoodsBrief object) {
		ImageView icon = (ImageView) holder.getView(R.id.goods_icon);
		TextView name = (TextView) holder.getView(R.id.goods_name);
		TextView introduce = (TextView) holder.getView(R.id.goods_introduce);
		TextView currentPrice = (TextView) holder
				.getView(R.id.goods_current_price);
		TextView oldPrice = (TextView) holder.getView(R.id.goods_old_price);
		CheckBox checkbox = (CheckBox)holder.getView(R.id.checkbox);
		checkbox.setVisibility(isDisplayCheckbox?View.VISIBLE:View.GONE);
		View price_unit_view = holder.getView(R.id.goods_price_icon);
		price_unit_view.setVisibility(isDisplayPriceUnit?View.VISIBLE:View.GONE);
		name.setText(object.ProductName);
		introduce.setText(object.Detail);
		currentPrice.setText(""+object.SalePrice);
		currentPrice.setVisibility(View.VISIBLE);
		oldPrice.setText(getContext().getResources().getString(R.string.price_add_unit,""+object.MarketPrice));
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		ImageLoader.getInstance().displayImage(object.ImgUrl, icon,
				imageOptions);

		holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("PRODUCTCODE", object.ProductCode);
				// When there is no fragment and the context is not an Activity, the click does
				// nothing.
				if (fragment != null)
					fragment.startActivityForResult(SinglePaneActivity
							.buildIntent(getContext(),
									GoodsDetailsFragment.class, bundle), 1);
				else {
					Context context = getContext();
					if (context instanceof Activity) {
						((Activity) context)
								.startActivityForResult(
										SinglePaneActivity.buildIntent(
												getContext(),
												GoodsDetailsFragment.class,
												bundle), 1);
					}
				}
			}
		});
		// The listener is attached before setChecked restores the state. The restore therefore
		// reaches this row's listener, not one left on a recycled checkbox by another item.
		// Because it sets the state checkList already holds, any add or remove it triggers leaves
		// checkList as it was.
		if (checkbox.getVisibility() != View.GONE) {
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The contains checks keep each item at most once, matched by equals.
					if (isChecked) {
						if(!checkList.contains(object)) {
							checkList.add(object);
						}
					}else {
						if (checkList.contains(object)) {
							checkList.remove(object);
						}
					}
				}
			});
			checkbox.setChecked(checkList.contains(object));
		}
	}
	
	public int getCheckCount() {
		return checkList.size();
	}
	
	/**
	 * Joins codes in the order the items were checked, so checking A then B gives "A,B". Returns
	 * null when nothing is checked.
	 */
	public String getCheckProductCode() {
		if (checkList != null && checkList.size() > 0) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < checkList.size(); i++) {
				buf.append(checkList.get(i).ProductCode);
				if (i != checkList.size() - 1) {
					buf.append(",");
				}
			}
			return buf.toString();
		}
		return null;
	}
	
	/**
	 * Views are not refreshed here, so visible checkboxes keep their ticks until they are bound
	 * again.
	 */
	public void clearChecked() {
		checkList.clear();
	}
}
