/*
 * Lays every screen out as a vertical column, with the TitleBar on top and a FrameLayout under it
 * that fills the rest of the height. super.onCreate must run before any setContentView, because
 * the overrides put the given view into that FrameLayout rather than replacing the window content.
 * Each setContentView replaces whatever the FrameLayout held and then runs Injector.injectView
 * over it. InjectView fields are therefore filled only once content has been set.
 */
package com.cn.obrenix.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cn.obrenix.ui.widget.TitleBar;
import com.tortalor.engine.Forelet;
import com.tortalor.engine.core.annotation.Injector;

/**
 * Activity frame: the app's TitleBar above the content. Setting the content keeps the title bar
 * and fills the activity's InjectView fields.
 */
public class BaseActivity extends FragmentActivity {

	private TitleBar titleBar;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleBar = new TitleBar(this, null);
		content = new FrameLayout(this);
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the content frame take all the height the title bar leaves
		// over.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// Calls the superclass directly, because this class's own setContentView overrides would
		// try to put the root inside content.
		super.setContentView(root);
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating against content with attachToRoot false lets the layout's root params be
		// resolved for a FrameLayout without adding the view twice.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, content, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Setting content again replaces the earlier view instead of stacking a second one on top.
		content.removeAllViews();
		content.addView(view, params);
		// Runs after addView, so the injector can find the views the layout just brought in.
		Injector.injectView(this, content);
	}

	protected void commitFragmentTransaction(Forelet.FragmentTransaction transaction) {
		transaction.commit(getSupportFragmentManager());
	}
}
