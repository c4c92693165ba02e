/*
 * Lists cart entries with a check box and an inline quantity editor, and turns the checked entries
 * into totals and order lines. Checked codes and submitted quantities are kept by ProductCode in
 * adapter fields, so they survive row recycling and are read back on each bind.
 * getCheckedTotalPrice, getJOrderCommoditys and hasDiscount walk the checked codes and map them
 * back to rows with getPositionByProductCode. The OnCheckedListener receives the checked count
 * after check changes, quantity submits, checkedAll and clearChecked.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartListAdapter extends JavaBeanAdapter<BusinessUtil.JShoppingCart> {
	
	/**
	 * Checked ProductCodes in the order they were checked, with no duplicates;
	 * getCheckedProduceCode joins them in that order.
	 */
	private List<String> checkedList=new ArrayList<String>();
	/**
	 * Quantities confirmed with the submit button, keyed by ProductCode. A code with no entry uses
	 * the cart entry's Num.
	 */
	private Map<String, Integer> countList=new HashMap<String, Integer>();
	private OnCheckedListener mListener;
	
	public ShoppingCartListAdapter(Context context) {
		super(context, R.layout.shoppingcart_list_item);
	}

	@Override
	protected void bindView(int position, ViewHolder holder,final BusinessUtil.JShoppingCart object) {
		final CheckBox checkbox=holder.getView(R.id.checkbox);
		checkbox.setTag(position);
		ImageView goods_icon=holder.getView(R.id.goods_icon);
		TextView goods_name=holder.getView(R.id.goods_name);
		final View default_layout=holder.getView(R.id.default_layout);
		TextView goods_paramate=holder.getView(R.id.goods_paramate);
		TextView goods_single_price=holder.getView(R.id.goods_single_price);
		final TextView goods_count=holder.getView(R.id.goods_count);
		View pen=holder.getView(R.id.pen);
		final View edit_layout=holder.getView(R.id.edit_layout);
		TextView jian=holder.getView(R.id.jian);
		TextView add=holder.getView(R.id.add);
		final TextView edit_count=holder.getView(R.id.edit_count);
		ImageView submit=holder.getView(R.id.submit);
		// The listener is replaced before setChecked restores the stored state. Any change event
		// that setChecked fires therefore updates checkedList for this row's product, not for the
		// product a recycled view showed before.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!checkedList.contains(object.ProductCode)) {
						checkedList.add(object.ProductCode);
					}
				}else {
					if (checkedList.contains(object.ProductCode)) {
						checkedList.remove(object.ProductCode);
					}
				}
				if (mListener!=null) {
					mListener.onCheckedNumChange(checkedList.size());
				}
			}
		});
		checkbox.setChecked(checkedList.contains(object.ProductCode));
		pen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_layout.setVisibility(View.VISIBLE);
				default_layout.setVisibility(View.GONE);
			}
		});
		// Submitting stores the edited quantity and closes the editor. The listener is called with
		// the unchanged checked count, which lets it recompute totals after the quantity change.
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count = Integer.parseInt(edit_count.getText().toString());
				countList.put(object.ProductCode, count);
				edit_count.setText(new StringBuilder().append(count).toString());
				goods_count.setText("×"+count);
				edit_layout.setVisibility(View.GONE);
				default_layout.setVisibility(View.VISIBLE);
				if (mListener!=null) {
					mListener.onCheckedNumChange(checkedList.size());
				}
			}
		});
		// Each bind closes the editor, so values stepped with the minus and plus keys but not
		// submitted are dropped when the row is rebound.
		edit_layout.setVisibility(View.GONE);
		default_layout.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(object.IsDefaultPic, goods_icon, ObreNixApp.getDefaultImageOptions());
		goods_name.setText(object.ProductName);
		// Semicolons and commas become spaces, e.g. red;XL,cotton shows as red XL cotton.
		goods_paramate.setText(object.ProductAttribute.replaceAll(";", " ").replaceAll(",", " "));
		goods_single_price.setText(""+object.SalePrice);
		int count=0;
		if (countList.get(object.ProductCode)==null) {
			count=object.Num;
		}else {
			count=countList.get(object.ProductCode);
		}
		goods_count.setText("×"+count);
		edit_count.setText(new StringBuilder().append(count).toString());
		jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The minus key stops at 0 and the plus key has no upper limit. Neither changes
				// countList until submit.
				int count = Integer.parseInt(edit_count.getText().toString());
				if (count>0) {
					edit_count.setText(""+(count-1));
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count = Integer.parseInt(edit_count.getText().toString());
				edit_count.setText(""+(count+1));
			}
		});
		
	}
	
	public int getCheckedNum(){
		return checkedList.size();
	}
	
	public void setOnCheckedListener(OnCheckedListener listener) {
		mListener=listener;
	}
	
	public void checkedAll(){
		// Replaces the checked set with every row's code, then rebinds so the check boxes match.
		checkedList.clear();
		for (int i = 0; i < getCount(); i++) {
			checkedList.add(getItem(i).ProductCode);
		}
		notifyDataSetChanged();
		if (mListener!=null) {
			mListener.onCheckedNumChange(checkedList.size());
		}
	}
	
	public void clearChecked() {
		checkedList.clear();
		notifyDataSetChanged();
		if (mListener!=null) {
			mListener.onCheckedNumChange(checkedList.size());
		}
	}
	
	/**
	 * 获取商品数量
	 * @param position
	 */
	public int getGoodsCount(int position) {
		BusinessUtil.JShoppingCart shoppingCart = getItem(position);
		// A submitted value wins over Num, e.g. Num 3 with a submitted 5 gives 5, and with no
		// submit gives 3.
		Integer count = countList.get(shoppingCart.ProductCode);
		if (count==null) {
			return shoppingCart.Num;
		}
		return count;
	}

	public float getCheckedTotalPrice() {
		// Sums quantity times SalePrice over the checked codes, e.g. 2 × 9.5 plus 1 × 4.0 gives
		// 23.0.
		float allprice=0;
		for (int i = 0; i < checkedList.size(); i++) {
			String productCode = checkedList.get(i);
			int positionByProductCode = getPositionByProductCode(productCode);
			BusinessUtil.JShoppingCart item = getItem(positionByProductCode);
			if (item!=null) {
				allprice+=getGoodsCount(positionByProductCode)*item.SalePrice;
			}
		}
		return allprice;
	}

	public String getCheckedProduceCode() {
		// Joins in checking order, e.g. A1,B2. With nothing checked the result is an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < checkedList.size(); i++) {
			String productCode = checkedList.get(i);
			sb.append(productCode);
			if (i!=checkedList.size()-1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the first row with this ProductCode, or -1 when none matches or the list is empty.
	 * productCode must not be null.
	 */
	public int getPositionByProductCode(String productCode) {
		if (getCount()!=0) {
			for (int i = 0; i < getCount(); i++) {
				BusinessUtil.JShoppingCart cart = getItem(i);
				if (productCode.equals(cart.ProductCode)) {
					return i;
				}
			}
		}
		return -1;
	}

	public interface OnCheckedListener {
		public void onCheckedNumChange(int num);
	}

	public ArrayList<BusinessUtil.JOrderCommoditys> getJOrderCommoditys() {
		// One order line per checked row: the quantity comes from getGoodsCount, and SalePrice
		// fills both BasePrice and SalePrice.
		ArrayList<BusinessUtil.JOrderCommoditys> arrayList=new ArrayList<BusinessUtil.JOrderCommoditys>();
		for (int i = 0; i < checkedList.size(); i++) {
			String productCode = checkedList.get(i);
			int positionByProductCode = getPositionByProductCode(productCode);
			// Codes no longer in the list are skipped, as in hasDiscount.
			if (positionByProductCode == -1) {
				continue;
			}
			BusinessUtil.JShoppingCart item = getItem(positionByProductCode);
			int goodsCount = getGoodsCount(positionByProductCode);
			BusinessUtil.JOrderCommoditys jOrderCommoditys=new BusinessUtil.JOrderCommoditys();
			jOrderCommoditys.BasePrice = item.SalePrice;
			jOrderCommoditys.DefaultPic = item.IsDefaultPic;
			jOrderCommoditys.MarketPrice = item.MarketPrice;
			jOrderCommoditys.Num = goodsCount;
			jOrderCommoditys.ProductAttribute = item.ProductAttribute;
			jOrderCommoditys.ProductCode = item.ProductCode;
			jOrderCommoditys.ProductDetail = item.ProductDetail;
			jOrderCommoditys.ProductName = item.ProductName;
			jOrderCommoditys.SalePrice = item.SalePrice;
			arrayList.add(jOrderCommoditys);
		}
		return arrayList;
	}
	public boolean hasDiscount() {
		// True as soon as any checked row still in the list has IsBenefit equal to 1.
		for (int i = 0; i < checkedList.size(); i++) {
			String productCode = checkedList.get(i);
			int positionByProductCode = getPositionByProductCode(productCode);
			if (positionByProductCode!=-1) {
				BusinessUtil.JShoppingCart item = getItem(positionByProductCode);
				if (item.IsBenefit==1) {
					return true;
				}
			}
		}
		return false;
	}
}
