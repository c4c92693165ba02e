/*
 * Draws a filled circle in the main colour with the count in bold white text at its centre, and
 * draws nothing when the count is zero or negative. setCount stores the value and invalidates the
 * view so that onDraw runs again.
 */
package com.cn.obrenix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cn.obrenix.R;
import com.tortalor.engine.util.AndroidUtil;

public class RedRoundTextView extends View {
	private int count = 0;
	Paint paint;
	private int textSize;

	public RedRoundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		// Text size is fixed at 8 sp, converted to pixels once at construction.
		textSize = AndroidUtil.sp2px(getContext(), 8);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public int getCount() {
		return count;
	}

	@SuppressLint({ "ResourceAsColor", "DrawAllocation" })
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count > 0) {
			// Centre and radius both come from the width, so the circle fits a square view; a view
			// shorter than it is wide clips the circle at top and bottom.
			int center = getWidth() / 2;
			int radius = getWidth() / 2;
			paint.setColor(getResources().getColor(R.color.main_color));
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			canvas.drawCircle(center, center, radius, paint);
			paint.setStrokeWidth(0);
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			float textWidth = paint.measureText(String.valueOf(count));
			Rect rect = new Rect();
			paint.getTextBounds(String.valueOf(count), 0, String.valueOf(count)
					.length(), rect);
			// The left edge is the centre minus half the measured text width, and the baseline is
			// the centre plus half the glyph-bounds height. For example, a width of 20 px gives a
			// centre of 10, so text 8 px wide starts at 6.
			canvas.drawText(String.valueOf(count), center - textWidth / 2,
					center + rect.height() / 2, paint);
		}
	}
}
