/*
 * Builds the app's title bar from widget_title_bar. The up arrow finishes the hosting activity.
 * Title and action setters change the views, and then changed() posts a layout request. Action
 * views are detached from any old parent first, so the same view can be added again each time a
 * screen sets the bar up. clear() returns the bar to empty between screens.
 */
package com.cn.obrenix.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tortalor.engine.util.AndroidUtil;

/**
 * The app's title bar: an up arrow, left actions, the title and right actions. Every setter
 * returns the bar so calls chain.
 */
public class TitleBar extends LinearLayout {

	private final ImageView navigationUp;
	private final LinearLayout leftActions;
	private final TextView title;
	private final LinearLayout actions;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Holds the bar at least 48dp tall, even when nothing is in it.
		setMinimumHeight(AndroidUtil.dp2px(context, 48));
		setBackgroundColor(getResources().getColor(R.color.main_color));
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);
		navigationUp = (ImageView) findViewById(R.id.title_bar_navigation_up);
		leftActions = (LinearLayout) findViewById(R.id.title_bar_left_actions);
		title = (TextView) findViewById(R.id.title_bar_title);
		actions = (LinearLayout) findViewById(R.id.title_bar_actions);
		navigationUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Context c = getContext();
				// Unwraps ContextWrappers until an Activity is found. If the chain ends without
				// one, the click does nothing.
				while (c instanceof ContextWrapper && !(c instanceof Activity)) {
					c = ((ContextWrapper) c).getBaseContext();
				}
				if (c instanceof Activity) {
					((Activity) c).finish();
				}
			}
		});
	}

	public TitleBar setTitle(CharSequence text) {
		title.setText(text);
		return changed();
	}

	public TitleBar setTitle(int resId) {
		title.setText(resId);
		return changed();
	}

	/**
	 * Shows the up arrow, which closes the activity.
	 */
	public TitleBar setDisplayUpEnabled(boolean enabled) {
		navigationUp.setVisibility(enabled ? VISIBLE : GONE);
		return this;
	}

	public TitleBar hide() {
		setVisibility(GONE);
		return this;
	}

	public TitleBar addAction(View view) {
		return addAction(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public TitleBar addAction(View view, ViewGroup.LayoutParams params) {
		// Without detaching, adding a view that already has a parent would throw.
		detach(view);
		actions.addView(view, params);
		return changed();
	}

	public TitleBar addLeftAction(View view) {
		detach(view);
		leftActions.addView(view);
		return changed();
	}

	/**
	 * Back to a shown bar with no title, arrow or actions.
	 */
	public TitleBar clear() {
		// Makes the bar visible again, so a screen that called hide() does not leave it hidden for
		// the next one.
		setVisibility(VISIBLE);
		title.setText(null);
		navigationUp.setVisibility(GONE);
		leftActions.removeAllViews();
		actions.removeAllViews();
		return changed();
	}

	/**
	 * Fragments may set the bar up while the window is being measured, when a plain
	 * requestLayout is lost, so the bar asks again once that pass is over.
	 */
	private TitleBar changed() {
		// Posted, so requestLayout runs after the current measure or layout pass has ended.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
		return this;
	}

	// A fragment re-adds the same action views each time it sets the bar up.
	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
