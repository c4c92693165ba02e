/*
 * Holds up to childCount CheckBoxes built from values, one per value. Callers set the count and
 * the values and then call refreshView to rebuild the boxes. onCheckedChanged keeps at most one
 * box checked. onMeasure and onLayout run the same left-to-right pass: a child starts a new line
 * when it would pass the width, lines are margin apart, and each child is followed by margin.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortalor.engine.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice CheckBoxes laid out left to right, wrapping onto as many lines as they need.
 */
public class MultiLineRadioGroup extends ViewGroup implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Gap in pixels, both between boxes on a line and between lines.
	 */
	private final int margin;
	private int childCount;
	private List<String> values = new ArrayList<String>();

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin = AndroidUtil.dp2px(context, 6);
	}

	/**
	 * Neither setter changes the views; refreshView must be called afterwards.
	 */
	void setChildCount(int count) {
		childCount = count;
	}

	void setValues(List<String> values) {
		this.values = values;
	}

	/**
	 * Rebuilds one CheckBox per value, up to the child count.
	 */
	void refreshView() {
		removeAllViews();
		// Builds min(childCount, values.size()) boxes. For example, a count of 3 with 5 values
		// gives 3 boxes, and a count of 0 gives none.
		for (int i = 0; i < childCount && i < values.size(); i++) {
			CheckBox box = new CheckBox(getContext());
			box.setText(values.get(i));
			box.setOnCheckedChangeListener(this);
			addView(box);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Unchecking the other boxes calls this again with isChecked false, and that call does
		// nothing, so there is no loop.
		if (isChecked) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != button) {
					((CheckBox) child).setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit there is nothing to wrap against, so everything stays on one
			// line.
			width = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, used = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The first child on a line is always placed, even when it is wider than the row. For
			// example, with width 100, margin 6 and boxes 40 wide, x goes from 0 to 46 to 92, and
			// the third box wraps because 92 + 40 > 100.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + margin;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + margin;
			// used includes the margin after the last box, so the widest line counts one extra
			// margin.
			used = Math.max(used, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The height is the sum of the earlier lines and their gaps, plus the height of the last
		// line.
		setMeasuredDimension(resolveSize(used, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Must wrap exactly as onMeasure does, or children would be placed on lines their
			// measured height does not cover.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + margin;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + margin;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
