/*
 * A tab header view for choosing a category type, keeping its own checked state, a toggled
 * drop-down indicator (pull) and a cached array of level-2 categories for one type. Clicking
 * checks the tab or toggles the indicator and reports through ViewCheckChangeListener.
 * getCategorys serves the cached array, else a locally stored list, else sends
 * CMD_GET_CATEGORY_2_LIST and picks the result up in onLogicCallback. The type field is shared
 * between the request and the callback, so the callback reads the list for whatever type was
 * requested last.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.util.CityUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;

import java.util.HashMap;
import java.util.List;

public class SortTabView extends LinearLayout implements View.OnClickListener,
		JavaLogic.ILogicListener {
	@InjectView(id = R.id.title)
	public TextView title;
	@InjectView(id = R.id.pull)
	public ImageView pull;
	@InjectView(id = R.id.line)
	public View line;
	/**
	 * Becomes true on the first click and stays true until setCheck(false) is called from outside.
	 */
	private boolean isCheck = false;
	ViewCheckChangeListener checkChangeListener;
	/**
	 * Not read or written in this class.
	 */
	List<BusinessUtil.JGoodsBrief> datas;
	/**
	 * Cached categories for the current type; null means not loaded yet, which makes getCategorys
	 * fetch again.
	 */
	BusinessUtil.JCategoryLevel2[] categorys;

	public SortTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sort_tab_view, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the constructor has inflated sort_tab_view into this layout, so title, pull
		// and line can only be used after this point.
		Injector.injectView(this);
		this.setOnClickListener(this);
	}

	/**
	 * Dropping the cache makes the next getCategorys call reload instead of reusing the array of
	 * an earlier type.
	 */
	public void clearData() {
		categorys = null;
	}

	int type = -1;

	public void getCategorys(final int type) {
		// Stored before any request so onLogicCallback can read the list for the same type.
		this.type = type;
		if (categorys == null) {
			// A non-null result here skips the network command and notifies the listener at once.
			categorys = JavaLogic.nativeGetCategory2List(type);
		}
		if (categorys != null) {
			onGetCategoryCallback();
		} else {
			JavaLogic.nativeExecuseCmd(SortTabView.this,
					Cmd.CMD_GET_CATEGORY_2_LIST, new HashMap<String, String>() {
						{
							// Types other than 1, 2 or 3 send the request without a ParentCode
							// entry.
							if (type == 1) {
								put("ParentCode", "10001000");
							} else if (type == 2) {
								put("ParentCode", "10002000");
							} else if (type == 3) {
								put("ParentCode", "10003000");
							}
							put("CategoryLevel", "2");
							put("Type", "1");
							put("CityName", CityUtil
									.getCity(getContext()).CityName);
						}
					});

		}
	}

	private void onGetCategoryCallback() {
		// A null or empty array and a missing listener are both ignored, so listeners never
		// receive an empty category list.
		if (checkChangeListener != null && categorys != null
				&& categorys.length > 0) {
			checkChangeListener.onGetCategoryCallback(this, categorys);
		}
	}

	public boolean isChecked() {
		return isCheck;
	}

	public void setTitle(int resID) {
		if (title != null) {
			title.setText(resID);
		}
	}

	public void onClick(View v) {
		int visiable = View.VISIBLE;
		// The first click only checks the tab and shows the indicator; later clicks toggle the
		// indicator between VISIBLE and INVISIBLE.
		if (isCheck == false) {
			isCheck = true;
			setCheck(isCheck);
		} else {
			// While checked, a visible indicator becomes INVISIBLE and a hidden one becomes
			// VISIBLE, and the listener gets the new state.
			if (pull.getVisibility() == View.VISIBLE) {
				visiable = View.INVISIBLE;
			} else {
				visiable = View.VISIBLE;
			}
		}
		pull.setVisibility(visiable);
		if (checkChangeListener != null) {
			checkChangeListener.onCategoryVisiable(v,
					visiable == View.VISIBLE ? true : false);
		}

	}

	/**
	 * Hides the indicator without changing the checked state, and tells the listener the category
	 * list is now hidden.
	 */
	public void hidePull() {
		pull.setVisibility(View.INVISIBLE);
		if (checkChangeListener != null) {
			checkChangeListener.onCategoryVisiable(this, false);
		}

	}

	/**
	 * 设置选中状态，更新标题颜色和下划线，选中时通知监听器
	 */
	public void setCheck(boolean check) {
		this.isCheck = check;
		int backgroundColor = getContext().getResources().getColor(
				R.color.title_color);
		int visiable = View.INVISIBLE;
		if (isCheck) {
			backgroundColor = getContext().getResources().getColor(
					R.color.main_color);
			visiable = View.VISIBLE;
		} else {
			// Unchecking also hides the indicator, but no listener is notified of that.
			pull.setVisibility(View.INVISIBLE);
		}
		line.setVisibility(visiable);
		title.setTextColor(backgroundColor);
		// Only checking fires onChecked; setCheck(false) is silent.
		if (checkChangeListener != null && check) {
			checkChangeListener.onChecked(this);
		}
	}

	public void setCheckChangeListener(ViewCheckChangeListener listener) {
		checkChangeListener = listener;

	}

	public static interface ViewCheckChangeListener {
		public void onChecked(View view);

		public void onCategoryVisiable(View view, boolean visiable);

		public void onGetCategoryCallback(View view,
				BusinessUtil.JCategoryLevel2[] categorys);
	}

	@Override
	public void onLogicCallback(int cmd, int state, String message, long key,
			Object hash) {
		if (cmd == Cmd.CMD_GET_CATEGORY_2_LIST) {
			// Any other state is ignored, so a failed request leaves the cache and listener
			// untouched.
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JCategoryLevel2[] categorys = JavaLogic
						.nativeGetCategory2List(type);
				// An empty result keeps the previous cache and sends no notification.
				if (categorys != null && categorys.length > 0) {
					this.categorys = categorys;
					onGetCategoryCallback();
				}
			}
		}
	}

	public int getType() {
		return type;
	}
}
