/*
 * Binds each ordered commodity to one row of a comment form. A row shows the picture, name,
 * attributes, unit price, count and a total line in which the count and the total are colored. Its
 * edit box text is stored per position in commentMap, so the text survives row reuse and
 * getComment can read it back.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

import java.util.HashMap;

public class WriteCommentAdapter extends JavaBeanAdapter<BusinessUtil.JOrderCommoditys> {
	
	/**
	 * Text typed into each row, keyed by list position. getComment returns null for a row that was
	 * never shown, and empty text for one shown but never edited.
	 */
	private HashMap<Integer, String> commentMap = new HashMap<Integer, String>();

	public WriteCommentAdapter(Context context) {
		super(context, R.layout.write_comment_item);
	}

	public String getComment(int postion){
		return commentMap.get(postion);
	}
	@Override
	protected void bindView(final int position, JavaBeanAdapter.ViewHolder holder, BusinessUtil.JOrderCommoditys object) {
		ImageView goodsIcon = (ImageView) holder.getView(R.id.goods_icon);
		TextView goodsName = (TextView) holder.getView(R.id.goods_name);
		TextView goodsParamate = (TextView) holder.getView(R.id.goods_paramate);
		TextView goodsSinglePrice = (TextView) holder.getView(R.id.goods_single_price);
		TextView goodsCount = (TextView) holder.getView(R.id.goods_count);
		TextView totalPrice = (TextView) holder.getView(R.id.goods_total_price);
		EditText editText = (EditText) holder.getView(R.id.edit);
		final TextView hint = (TextView) holder.getView(R.id.text_hint);

		ImageLoader.getInstance().displayImage(object.DefaultPic, goodsIcon, ObreNixApp.getDefaultImageOptions());
		goodsName.setText(object.ProductName);
		goodsSinglePrice.setText(object.SalePrice + "");
		goodsCount.setText("×" + object.Num);
		// Commas in the attribute text become spaces, so "red,XL" shows as "red XL".
		goodsParamate.setText(object.ProductAttribute.replaceAll(",", " "));

		// The total is the string form of Num * SalePrice. The same string expression is used
		// again below, so the color spans match the printed text.
		String str = "共" + object.Num + "件,合计" + (object.Num * object.SalePrice) + "元";
		SpannableString ss = new SpannableString(str);
		// indexOf takes the first match, so the count span starts right after 共, at index 1.
		ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color)),
				str.indexOf(object.Num + ""), str.indexOf(object.Num + "") + (object.Num + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second span colors the first occurrence of the total text in str.
		ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color)),
				str.indexOf((object.Num * object.SalePrice) + ""), str.indexOf((object.Num * object.SalePrice) + "") + ((object.Num * object.SalePrice) + "").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalPrice.setText(ss);

		// Each edit stores the whole text under this row's position and shows its character count
		// in the hint view. A reused row drops the watcher of the row it showed before, then shows
		// this row's own text.
		editText.removeTextChangedListener((TextWatcher) editText.getTag());
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// position is captured per bind. Because the watcher is replaced on each bind,
				// each stored entry belongs to the row that was being edited.
				commentMap.put(position, s.toString());
				hint.setText(s.toString().length()+"");
			}
		};
		editText.addTextChangedListener(watcher);
		editText.setTag(watcher);
		// Setting the text fires the new watcher once. This writes the row's entry (empty text
		// when there was none) and sets the hint to its length.
		editText.setText(commentMap.get(position));
	}


}
