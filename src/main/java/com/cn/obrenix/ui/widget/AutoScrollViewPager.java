/*
 * Extends ViewPager with a timer that advances pages on a fixed period and a switch that stops it
 * from taking over touch gestures. A TimerTask runs on the timer's background thread, works out
 * the next index and sends it as the message code to a Handler. The Handler then calls
 * setCurrentItem on the thread that built the view. Pages advance only after startAutoScroll, and
 * cancelAutoScroll stops them.
 */
package com.cn.obrenix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AutoScrollViewPager extends ViewPager {

	/**
	 * Index of the page the timer last sent, kept apart from the pager's own current item and
	 * touched only from the timer thread.
	 */
	private AtomicInteger currentIndex = new AtomicInteger(0);
	private Timer timer;
	private scorllTask task;
	/**
	 * Period in milliseconds, also used as the wait before the first advance;
	 * startAutoScroll(long) overwrites it, so the no-argument form reuses the last value given.
	 */
	private long defaultDelay = 2000;
	private boolean scrollable = true;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			setCurrentItem(msg.what);
		};
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll(long delay) {
		defaultDelay = delay;
		task = new scorllTask();
		timer = new Timer();
		// The first advance comes after one delay, then one per delay: with 2000 the pages move at
		// 2 s, 4 s, 6 s.
		timer.schedule(task, defaultDelay, defaultDelay);
	}

	public void startAutoScroll() {
		startAutoScroll(defaultDelay);
	}

	public void cancelAutoScroll() {
		// A cancelled Timer cannot be scheduled again, so both references are dropped and the next
		// start builds fresh ones.
		if (timer != null)
			timer.cancel();
		task = null;
		timer = null;
	}

	private class scorllTask extends TimerTask {
		@Override
		public void run() {
			// Wraps on the page count: with 3 pages the index goes 1, 2, 0, 1. With no pages
			// nothing is sent.
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count != 0) {
				if (currentIndex.get() >= count - 1) {
					currentIndex.set(0);
				} else {
					currentIndex.addAndGet(1);
				}
				handler.sendEmptyMessage(currentIndex.get());
			}
		}
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, the pager never takes a gesture away from its children, so swipes
		// that start on a child do not page.
		return scrollable ? super.onInterceptTouchEvent(ev) : false;
	}

}
