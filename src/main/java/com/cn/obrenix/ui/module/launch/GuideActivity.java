/*
 * Shows three guide images and then hands over to MainActivity. The images are loaded through
 * ImageLoader from drawable URIs. Tapping the third image, or the FlingLayout reporting that a
 * fling has finished, starts MainActivity and finishes this activity, so the guide does not stay
 * on the back stack.
 */
package com.cn.obrenix.ui.module.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseActivity;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.ui.widget.FlingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.annotation.InjectView;

/**
 * 第一次安装，引导界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener, FlingLayout.OnViewChangeListener {
	@InjectView(id = R.id.guide_1)
	ImageView guide1;
	@InjectView(id = R.id.guide_2)
	ImageView guide2;
	@InjectView(id = R.id.guide_3)
	ImageView guide3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().hide();
		setContentView(R.layout.guide_activity);
		setupView();
	}

	private void setupView() {

		String[] images = new String[] { "drawable://" + R.drawable.guide_1, "drawable://" + R.drawable.guide_2,
				"drawable://" + R.drawable.guide_3 };
		ImageLoader.getInstance().displayImage(images[0], guide1);
		ImageLoader.getInstance().displayImage(images[1], guide2);
		ImageLoader.getInstance().displayImage(images[2], guide3);

		// Only the last image is clickable; the first two are passed by swiping.
		guide3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == guide3) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void OnViewChanged(int currentView) {
	}

	@Override
	public void OnViewFlingFinished() {
		// Leaves the guide the same way as a click on the last image does.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
