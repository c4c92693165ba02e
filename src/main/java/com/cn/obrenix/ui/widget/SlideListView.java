/*
 * A RefreshListView that passes touch events on to the SlideView under the finger. On ACTION_DOWN
 * the touched row decides which SlideView gets the gesture, and every event is then forwarded to
 * it before the normal pull-to-refresh handling.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class SlideListView extends RefreshListView {

	private SlideView mFocusedItemView;  
	private static final String TAG = "SlideListView";
	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	SlideView.OnSlideListener onSlideListener;
	
	
	public void setOnSlideListener(SlideView.OnSlideListener onSlideListener){
		this.onSlideListener=onSlideListener;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = pointToPosition(x, y);
			Log.e(TAG, "postion="+position);
			// Excludes header and footer rows: with 1 header, 1 footer and a count of 12,
			// positions 1 to 10 qualify and position 1 maps to item 0; a touch on no row gives -1
			// and takes the else branch.
			if ((position>(getHeaderViewsCount()-1))&&position<(getCount()-getFooterViewsCount())) {

				if (onSlideListener != null) {
					mFocusedItemView = onSlideListener.getSlideViewByPostion(position-getHeaderViewsCount());
					Log.e(TAG, "FocusedItemView="+mFocusedItemView);
				}
			}else{
				// A touch outside the data rows collapses the previously focused item and drops
				// it.
				if(mFocusedItemView!=null)
					mFocusedItemView.shrink();
				mFocusedItemView = null;
				
			}
			break;
		}

		
		}

		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}




}
