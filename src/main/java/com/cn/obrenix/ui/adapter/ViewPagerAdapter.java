/*
 * Shows a list of ImageViews as ViewPager pages, loading each page's picture when the page is
 * created. The URL comes from the view's tag, which is either a JADStruct (its Path is used) or a
 * String. Pages are picked by position modulo the list size, so position 5 with 3 views shows view
 * 2.
 */
package com.cn.obrenix.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.obrenix.ObreNixApp;
import com.tormeZa.BusinessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<ImageView> mImageViewList;

	/**
	 * A null list becomes an empty list, so getCount returns 0 instead of throwing. A non-null
	 * list is kept by reference.
	 */
	public ViewPagerAdapter(List<ImageView> imageViewList) {
		if (imageViewList == null) {
			this.mImageViewList = new ArrayList<ImageView>();
		} else {
			this.mImageViewList = imageViewList;
		}
	}

	@Override
	public int getCount() {
		return mImageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the ImageView itself, because instantiateItem returns the view it
		// adds.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mImageViewList.get(position % mImageViewList.size()));
	}

	/**
	 * 任意一个Item将要被显示前,都会调用它(这里决定了位置)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = mImageViewList.get(position % mImageViewList.size());
		Object object = mImageViewList.get(position).getTag();
		String url = null;
		// A tag of any other type, or no tag, leaves url null. The picture is then not loaded, but
		// the view is still added.
		if (object instanceof BusinessUtil.JADStruct) {
			url = ((BusinessUtil.JADStruct) object).Path;
		} else if (object instanceof String) {
			url = (String) object;
		}
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, imageView, ObreNixApp.getDefaultImageOptions());
		}
		container.addView(imageView);
		return mImageViewList.get(position % mImageViewList.size());
	}

	/**
	 * New views are appended after the current ones, and the pager is notified of the change.
	 */
	public void addAll(List<ImageView> images) {
		mImageViewList.addAll(images);
		notifyDataSetChanged();
	}

	public void clear() {
		mImageViewList.clear();
	}

}
