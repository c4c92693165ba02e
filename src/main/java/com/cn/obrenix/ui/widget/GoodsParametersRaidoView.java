/*
 * Shows one product attribute as a title above a MultiLineRadioGroup of check boxes, one per
 * sub-option. setAttri copies the option names into the group and has it rebuild its children.
 * hasChecked and getCheckedAttri then read the check state straight from those children, so every
 * child must be a CheckBox. The view is built only in code, and its constructor inflates the
 * layout and injects the fields.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;

import java.util.ArrayList;

public class GoodsParametersRaidoView extends LinearLayout implements
		android.widget.RadioGroup.OnCheckedChangeListener {

	@InjectView(id = R.id.title)
	private TextView title;
	@InjectView(id = R.id.radio_group)
	private MultiLineRadioGroup radioGroup;
	BusinessUtil.JBigAttribute atrribute;

	public GoodsParametersRaidoView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.goods_parameters_radio_view, this);
		Injector.injectView(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			group.getChildAt(i).getId();
		}
	}

	public void setTitle(String str) {
		title.setText(str);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setAttri(BusinessUtil.JBigAttribute jBigAttribute) {
		this.atrribute = jBigAttribute;
		title.setText(jBigAttribute.BigAttrName);
		// Names are collected in the order of SmallAttributeList, so the group's entries follow
		// that order.
		ArrayList<String> attrs = new ArrayList<String>();
		for (int i = 0; i < jBigAttribute.SmallAttributeList.length; i++) {
			attrs.add(jBigAttribute.SmallAttributeList[i].SmallAttrName);
		}
		radioGroup.setChildCount(attrs.size());
		radioGroup.setValues(attrs);
		radioGroup.refreshView();
	}

	public boolean hasChecked() {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// Each child is cast to CheckBox; a child of any other type throws ClassCastException.
			CheckBox element = (CheckBox) radioGroup.getChildAt(i);
			if (element.isChecked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns "title:option" for the first checked box, for example "Color:Red", or null when none
	 * is checked. The prefix is read from the title view, so calling setTitle after setAttri
	 * changes it.
	 */
	public String getCheckedAttri() {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			CheckBox element = (CheckBox) radioGroup.getChildAt(i);
			if (element.isChecked()) {
				return title.getText().toString() + ":"
						+ element.getText().toString();
			}
		}
		return null;
	}

	public String getTitle() {
		return title.getText().toString();
	}

}
