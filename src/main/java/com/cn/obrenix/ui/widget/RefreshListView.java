/*
 * A ListView with a pull-down refresh header and a load-more footer. Pulling while the header row
 * is visible moves the header through its top padding and steps refreshState through NONE,
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. Lifting the finger while armed shows the header fully
 * and runs the refresh listener on an AsyncTask, then hides the header again. The scroll listener
 * starts a load-more task when the last row is reached, and loadMoreState keeps a second load from
 * starting until the first one finishes. Touch handling only runs once a refresh listener is set.
 */
package com.cn.obrenix.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.obrenix.R;

import java.lang.reflect.Method;

public class RefreshListView extends ListView {

	/**
	 * Load-more states; loadMoreState starts at -1, which is neither LOADING nor LOAD_NO, so
	 * loading more is allowed from the start.
	 */
	private static final int LOAD_NONE = 0;
	private static final int LOADING = 1;
	private static final int LOAD_NO = 2;
	
	/**
	 * Refresh states; refreshState starts at -1 so that resetHeader(false) in init sees a state
	 * other than NONE and hides the header.
	 */
	private static final int NONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	
    private LinearLayout refreshLayout;
    private ImageView refreshImage;
    private ProgressBar refreshProgress;
    private TextView refreshText;
    private RotateAnimation pullAnim;
    private RotateAnimation releaseAnim;
    private int refreshState=-1;
    private int loadMoreState=-1;

    /**
     * Natural height of the header; a top padding of original minus this value pushes the header
     * fully above the list.
     */
    private int refreshLayout_height;
    private int refreshLayout_originalTopPadding;
    /**
     * Y where the current pull starts counting, moved along with the finger while the list is not
     * at its top.
     */
    private int touchY;
    private boolean isRefreshable=false;
    private boolean isLoadMoreable;
    private ValueAnimator refreshLayout_anim;
	/**
	 * Absolute movement added up since ACTION_DOWN, used only to tell horizontal drags from
	 * vertical ones.
	 */
	private float xDistance;
	private float yDistance;
	private float xLast;
	private float yLast;
	private Button loadMore;
	

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		pullAnim = new RotateAnimation(0, -180,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        pullAnim.setDuration(250);
        pullAnim.setFillAfter(true);
        releaseAnim = new RotateAnimation(-180, 0,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnim.setDuration(250);
        releaseAnim.setFillAfter(true);
        refreshLayout=(LinearLayout)(LayoutInflater.from(context).inflate(R.layout.refresh_header,null));
        refreshText = (TextView)refreshLayout.findViewById(R.id.refreshText);
        refreshImage = (ImageView)refreshLayout.findViewById(R.id.refreshImage);
        refreshProgress = (ProgressBar)refreshLayout.findViewById(R.id.refreshProgress);
        refreshLayout_originalTopPadding = refreshLayout.getPaddingTop();
        // MeasureSpec value 0 is UNSPECIFIED, so this yields the header's natural height before it
        // is attached.
        refreshLayout.measure(0, 0);
        refreshLayout_height = refreshLayout.getMeasuredHeight();
        View loadMoreLayout=(LayoutInflater.from(context).inflate(R.layout.load_more_layout, null));
        loadMore = (Button)loadMoreLayout.findViewById(R.id.button);
        addFooterView(loadMoreLayout);
        // The header is adapter row 0, so getFirstVisiblePosition()==0 means the header is on
        // screen.
        addHeaderView(refreshLayout);
        setOnScrollListener(onScrollListener);
        resetHeader(false);
	}
	/**
	 * LOAD_NO blocks further load-more until onLoadMroeNone sets LOAD_NONE again; onloadComplete
	 * keeps it.
	 */
	public void onLoadMoreNo(){
		
		loadMoreState=LOAD_NO;
		loadMore.setText("无更多数据");
		loadMore.setVisibility(View.GONE);
	}
	public void onLoadMroeNone(){
	     loadMoreState=LOAD_NONE;
	}

	
	
	public void setOnRefreshListener(OnRefreshListener l){
		refreshListener = l;
		// A null listener turns pull-to-refresh handling off.
		isRefreshable=(l!=null);
	}
	
	   private OnRefreshListener refreshListener;
	    public interface OnRefreshListener {
	    	abstract void doRefresh();
	    }
	    
        private  OnLoadMoreListener loadMoreListener;
	    public void setOnLoadMoreListener(OnLoadMoreListener l){
	    	loadMoreListener=l;
	    	isLoadMoreable=(l!=null);
	    }
	    
	    public interface OnLoadMoreListener{
	    	public abstract void doLoadMore();
	    }
	    
	    

		@Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // While a refresh or load is running, gestures only scroll the list.
	        if(!isRefreshable || refreshState==REFRESHING||loadMoreState==LOADING) {
	            return super.onTouchEvent(event);
	        }

	        int y = (int)event.getY();
	        switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            touchY = y;
	            break;
	        case MotionEvent.ACTION_UP:
	            // Only an armed pull starts a refresh; a partial pull slides the header back and
	            // NONE does nothing.
	            if(refreshState==RELEASE_TO_REFRESH) {
	                prepareForRefresh();
	            } else if(refreshState==PULL_TO_REFRESH) {
	                resetHeader(true);
	            }
	            break;
	        case MotionEvent.ACTION_CANCEL:
	            // A parent took the gesture over: the pull is dropped.
	            resetHeader(true);
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if(getFirstVisiblePosition()==0) {
	                refreshImage.setVisibility(View.VISIBLE);
	                // The header's bottom edge shows how far it is revealed; once it reaches the
	                // full height the pull is armed.
	                int distance = refreshLayout.getBottom();
	                // From RELEASE back below full height the arrow turns back with releaseAnim;
	                // on the first pull from NONE the arrow is left unanimated.
	                if (distance < refreshLayout_height && refreshState!=PULL_TO_REFRESH) {
	                	refreshText.setText(R.string.refresh_pull);
	                    if(refreshState!=NONE) {
	                        refreshImage.clearAnimation();
	                        refreshImage.startAnimation(releaseAnim);
	                    }
	                    refreshState=PULL_TO_REFRESH;
	                } else if (distance >= refreshLayout_height && refreshState!=RELEASE_TO_REFRESH) {
	                	refreshText.setText(R.string.refresh_release);
	                    refreshImage.clearAnimation();
	                    refreshImage.startAnimation(pullAnim);
	                    refreshState=RELEASE_TO_REFRESH;
	                } 
	                applyHeaderPadding(event);
	            } else {
	                // Keeps the pull distance counting from the moment the list reaches its top.
	                touchY = y;
	            }
	            break;
	        }
	        return super.onTouchEvent(event);
	    }

		
	    @Override
		public boolean onInterceptTouchEvent(final MotionEvent ev) {
			// Horizontal drags return false so that child rows keep the gesture; vertical ones get
			// the normal ListView intercept.
			switch (ev.getAction()) {  
	        case MotionEvent.ACTION_DOWN:  
	            xDistance = yDistance = 0f;  
	            xLast = ev.getX();  
	            yLast = ev.getY();  
	            break;  
	        case MotionEvent.ACTION_MOVE:  
	            final float curX = ev.getX();  
	            final float curY = ev.getY();  

	            xDistance += Math.abs(curX - xLast);  
	            yDistance += Math.abs(curY - yLast);  
	            xLast = curX;  
	            yLast = curY;  

	            // mostly horizontal movement: leave it to the children
	            if(xDistance > yDistance){  
	                return false;  
	            }  
	      }  

	      return super.onInterceptTouchEvent(ev);  
		}
	   
	    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//滚动到最底端，触发事件
				if(firstVisibleItem + visibleItemCount == totalItemCount
						&&getAdapter()!=null
						&&getAdapter().getCount()>3){
					// During a refresh the footer is hidden and no load starts.
					if(refreshState==REFRESHING){
						loadMore.setVisibility(View.GONE); 
						return;
					}
					if(isLoadMoreable && loadMoreState!=LOADING && loadMoreState!=LOAD_NO){
						// Set before the task runs so that later onScroll calls see LOADING and
						// start no second task.
						loadMoreState=LOADING;
						loadMore.setText("加载中...");
						loadMore.setVisibility(View.VISIBLE); 
					      loadMoreTask loadMoreTask= new  loadMoreTask();  
					      loadMoreTask.execute();   
		                return;  
					}
				}
			}
		};
		
		private void applyHeaderPadding(MotionEvent ev){  
	        //adjust the refreshLayout_header's padding ,to make user feel the movement of the refreshLayout_header  
	        int historySize = ev.getHistorySize();
	        int pointerCount = 1;  
	        // getPointerCount is looked up by reflection; if that fails, a single pointer is
	        // assumed.
	        try {
	      	  	Method getpCount = MotionEvent.class.getDeclaredMethod("getPointerCount");
	      	  	pointerCount= (Integer) getpCount.invoke(ev);
			}
			catch (Exception e) {
				e.printStackTrace();
	  			}
	        for (int h = 0; h < historySize; h++) {  
	            for (int p = 0; p < pointerCount; p++) { 
	            	int historicalY = 0;
	            	// per-pointer historical Y through reflection, single-pointer value as fallback
	            	try {
	        			Method historicalYMethod = MotionEvent.class.getDeclaredMethod("getHistoricalY", int.class, int.class);
	        			historicalY = ((Float)historicalYMethod.invoke(ev, p, h)).intValue();
	        		} catch (NoSuchMethodException e) {
	        			// Falls back to the single-pointer historical Y; any other failure leaves
	        			// historicalY at 0.
	        			historicalY=(int)ev.getHistoricalY(h);
	        		}
	        		catch (Exception e) {
	        			e.printStackTrace();
	        		}  
	                // Pulls are damped by 1.7: with a header 60 px high, the finger must move
	                // about 102 px below touchY to reveal it fully and arm the refresh.
	                int topPadding = (int)((historicalY - touchY)/1.7);  
	                setHeaderPadding(refreshLayout_originalTopPadding - refreshLayout_height + topPadding);  
	            }  
	        }  
	    }  

	    private void resetHeader(boolean animation) {
	        // Only acts when a pull or refresh is active, so repeated calls don't restart the
	        // hiding animation.
	        if(refreshState!=NONE){
		        refreshState=NONE;
		        resetHeaderPadding(animation);
		        
	        }
	    }
	    private void resetHeaderPadding(boolean animation) {
	        if(animation) {
	        	animSetHeaderPadding(refreshLayout_originalTopPadding - refreshLayout_height);
	        } else {
	            setHeaderPadding(refreshLayout_originalTopPadding - refreshLayout_height);
	        }
	    }
	    private void setHeaderPadding(int top) {
	        refreshLayout.setPadding(refreshLayout.getPaddingLeft(), top, refreshLayout.getPaddingRight(), refreshLayout.getPaddingBottom());
	    }
	    private void animSetHeaderPadding(int top) {
	        // Cancels any running padding animation so that two animators don't set the padding at
	        // the same time.
	        if(refreshLayout_anim!=null) {
	        	refreshLayout_anim.cancel();
	        }
	        // Animates from the current padding to the target over 400 ms.
	        refreshLayout_anim = ValueAnimator.ofInt(refreshLayout.getPaddingTop(),top).setDuration(400);
	        refreshLayout_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					setHeaderPadding((Integer)animator.getAnimatedValue());
				}
			});
	        refreshLayout_anim.start();
	    }

	    private void prepareForRefresh() {
	    	// The target is the original padding, so the header stays fully shown while
	    	// refreshing.
	    	animSetHeaderPadding(refreshLayout_originalTopPadding);
	        refreshImage.setVisibility(View.GONE);
	        refreshImage.setImageDrawable(null);
	        refreshProgress.setVisibility(View.VISIBLE);
	        refreshText.setText(R.string.refresh_loading);
	        // REFRESHING blocks touch handling and load-more until onRefreshComplete resets the
	        // state.
	        refreshState=REFRESHING;
	        RefreshTask refreshTask = new RefreshTask();
	        refreshTask.execute();   
	    }

	   /**
	    * doRefresh runs on the AsyncTask's background thread, and onRefreshComplete runs on the UI
	    * thread as soon as it returns, so the listener must finish its work inside doRefresh.
	    */
	   private class RefreshTask extends AsyncTask<Void, Void, Void> {
	    	@Override
	    	protected Void doInBackground(Void... params) {
	    		onRefresh();  
	    		return null;
	    	}
	    	@Override
	    	protected void onPostExecute(Void v) {
	    		onRefreshComplete();  
	    	}
	    }
	   private class loadMoreTask extends AsyncTask<Void, Void, Void> {
	    	@Override
	    	protected Void doInBackground(Void... params) {
	    		onLoadMore();  
	    		return null;
	    	}
	    	@Override
	    	protected void onPostExecute(Void v) {
	    		onloadComplete();  
	    	}
	    }
	   
	   public void onloadComplete() {
           // A LOAD_NO state set during the load survives, so no further loads start.
           if(loadMoreState!=LOAD_NO)
        	   loadMoreState=LOAD_NONE;
	       loadMore.setVisibility(View.GONE); 
	   }

	   void onRefresh() {
	        if(refreshListener!=null){
	    	   refreshListener.doRefresh();
	        }
	    }
	   
	   void onLoadMore() {
		   if(loadMoreListener!=null)
			   loadMoreListener.doLoadMore();
		}
	   
	    void onRefreshComplete() {
	        // Clears REFRESHING and animates the header out of view.
	        resetHeader(true);
	        refreshText.setText(R.string.refresh_completed);
			// Restores the arrow that prepareForRefresh cleared; it stays hidden until the next
			// pull makes it visible.
			refreshImage.setImageResource(R.drawable.refresh_arrow);
	        refreshImage.clearAnimation();
	        refreshImage.setVisibility(View.GONE);
	        refreshProgress.setVisibility(View.GONE);
	    }

}
