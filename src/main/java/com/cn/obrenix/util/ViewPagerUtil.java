/*
 * Builds full-size ImageViews for a ViewPager, one per advertisement or image path, with the
 * source object kept in each view's tag.
 */
package com.cn.obrenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.shoppingcart.GoodsDetailsFragment;
import com.tormeZa.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerUtil {
	
	public final static String PARAM_NAME = "name";
	public final static String PARAM_PATH = "path";

	public static final List<ImageView> getImages(BusinessUtil.JADStruct[] info, final Activity context) {
		List<ImageView> imgs = new ArrayList<ImageView>();
		// One LayoutParams object is shared by every image, so changing it for one view changes it
		// for all.
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.height = ViewPager.LayoutParams.FILL_PARENT;
		params.width = ViewPager.LayoutParams.FILL_PARENT;
		// One view per entry in info, in the same order.
		for (int i = 0; i < info.length; i++) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(params);
			// The tag carries the ad so the shared click handler can tell which ad was tapped.
			img.setTag(info[i]);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BusinessUtil.JADStruct info = (BusinessUtil.JADStruct) v.getTag();
					Bundle bundle = new Bundle();
					// Only ProductCode is passed to the details screen, under the key
					// "PRODUCTCODE".
					bundle.putString("PRODUCTCODE",
							info.ProductCode);
					Intent intent = SinglePaneActivity.buildIntent(context,
							GoodsDetailsFragment.class, bundle);
					// Started through the given Activity with request code 1, so its
					// onActivityResult receives the result.
					context.startActivityForResult(intent, 1);
				}
			});
			imgs.add(img);
		}
		return imgs;
	}
	
	/**
	 * Returns null, not an empty list, when paths is null or empty, so callers must check for
	 * null.
	 */
	public static List<ImageView> getImages(String[] paths,Context context) {
		List<ImageView> imgs = null;
		if(paths != null && paths.length!=0){
			imgs = new ArrayList<ImageView>();
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.height = ViewPager.LayoutParams.FILL_PARENT;
			params.width = ViewPager.LayoutParams.FILL_PARENT;
			for (int i = 0; i < paths.length; i++) {
				ImageView img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setLayoutParams(params);
				// Each view only holds its path in the tag; no image is loaded and no click
				// listener is set here.
				img.setTag(paths[i]);
				imgs.add(img);
			}
		}
		return imgs;
	}
}
