/*
 * List row made of a content frame and a delete holder laid side by side, where scrollX decides
 * how much of the holder shows. The owner passes touch events to onRequireTouchEvent. The row
 * follows the drag and, on release, snaps to fully open or closed and reports the result to the
 * OnSlideListener. shrink closes the row without telling the listener.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cn.obrenix.R;

/**
 * A list row that slides left to show its delete holder.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	/**
	 * These two values are what onSlide receives as status.
	 */
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);

		SlideView getSlideViewByPostion(int position);
	}

	private final FrameLayout content;
	private final View holder;
	private OnSlideListener listener;
	/**
	 * X of the previous event, so each move scrolls by its own delta.
	 */
	private float lastX;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		content = (FrameLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		// Goes into the content frame, so the holder stays to its right.
		content.addView(view);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	/**
	 * Closes the row.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * Follows a horizontal drag; on release the row opens when more than half the holder shows.
	 */
	void onRequireTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging left raises the scroll. The result is clamped between 0 and the holder's
			// width, so the row never opens past the holder or slides the other way.
			int x = (int) (getScrollX() + lastX - event.getX());
			scrollTo(Math.max(0, Math.min(holder.getWidth(), x)), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row opens only when more than half the holder shows. For example, with a holder
			// 120 wide, a scroll of 61 opens fully and a scroll of 60 closes.
			boolean open = getScrollX() > holder.getWidth() / 2;
			scrollTo(open ? holder.getWidth() : 0, 0);
			if (listener != null) {
				listener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			}
			break;
		}
	}
}
