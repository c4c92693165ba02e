/*
 * Shows second-level categories in a grid and marks one cell with the main color and the selected
 * placeholder icon. A cell is marked only when its position equals the checked position and the
 * type last given to addAll equals the type given to setCheckedPostion.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.tormeZa.BusinessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

public class Sort2Adapter extends JavaBeanAdapter<BusinessUtil.JCategoryLevel2> {
	private int chekcedPostion = -1;
	int checkedType=-1;
	/**
	 * The two option sets differ only in the icon shown while loading or after a failure.
	 */
	DisplayImageOptions imageDefaultOptions=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.sort2_icon_normal)
	.showImageOnFail(R.drawable.sort2_icon_normal)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	DisplayImageOptions imageSelectedOptions=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.sort2_icon_selected)
	.showImageOnFail(R.drawable.sort2_icon_selected)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	private int showType=-1;


	/**二级
	 * @param context
	 */
	public Sort2Adapter(Context context) {
		super(context, R.layout.sort_grid_list_item);
	}

	/**
	 * Clears the position without notifying, so the mark disappears only when rows are next bound.
	 */
	public void initCheckedPostion() {
		chekcedPostion = -1;
	}
	/**
	 * The highlight applies only while the data shown was added with the same type as type. A
	 * position from another type highlights nothing.
	 */
	public void setCheckedPostion(int type,int position) {
		chekcedPostion = position;
		checkedType = type;
		notifyDataSetInvalidated();
	}

	@Override
	protected void bindView(int position, ViewHolder holder, BusinessUtil.JCategoryLevel2 object) {
		TextView text=holder.getView(R.id.text);
		ImageView image=holder.getView(R.id.icon);
		DisplayImageOptions options;
		if (position==chekcedPostion&&showType==checkedType) {
			text.setTextColor(getContext().getResources().getColor(R.color.main_color));
			options = imageSelectedOptions;
		}else {
			text.setTextColor(getContext().getResources().getColor(R.color.unclick_color));
			options = imageDefaultOptions;
		}
		text.setText(object.CategoryName);
		ImageLoader.getInstance().displayImage(object.Path, image, options);
	}

	/**
	 * Records the type before appending, so bindView compares it with checkedType. The checked
	 * position is not cleared here.
	 */
	public void addAll(int type,BusinessUtil.JCategoryLevel2[] list) {
		showType = type;
		addAll(list);
	}

}
