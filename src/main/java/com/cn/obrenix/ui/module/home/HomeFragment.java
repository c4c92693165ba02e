/*
 * Builds the home screen: an auto-scrolling ad banner with dot indicators, three category
 * shortcuts that jump to the sort tab, and a refreshable list of recommended goods for the saved
 * city. Cached data from JavaLogic is shown first. Then network commands go out through
 * JavaLogic.nativeExecuseCmd, and their replies arrive in logicCallback, which re-reads the cache
 * and refills the adapters. Refresh and load-more share the page counter and the SyncLock that
 * logicCallback releases. City changes from LocationStatueManager restart the list at page 1.
 */
package com.cn.obrenix.ui.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.GoodsListAdapter;
import com.cn.obrenix.ui.adapter.ViewPagerAdapter;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.ui.module.shoppingcart.GoodsDetailsFragment;
import com.cn.obrenix.ui.module.sort.SortFragment;
import com.cn.obrenix.ui.widget.AutoScrollViewPager;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.SearchBarIcon;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.CityUtil;
import com.cn.obrenix.util.LocationStatueManager;
import com.cn.obrenix.util.ViewPagerUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.AndroidUtil;
import com.tortalor.engine.util.SyncLock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, LocationStatueManager.OnLocationstatueChangeListneer {

	/**图片轮播*/
	@InjectView(id = R.id.pager) AutoScrollViewPager pager;
	/**轮播点*/
	@InjectView(id = R.id.pager_index_layout) LinearLayout pageIndex;
	@InjectView(id=R.id.fastfood) TextView fastfood;
	@InjectView(id=R.id.easy) TextView easy;
	@InjectView(id=R.id.fruits) TextView fruits;
	@InjectView(id=android.R.id.list) RefreshListView listview;
	/**
	 * 轮播图数据
	 */
	BusinessUtil.JADStruct[] info;
	ViewPagerAdapter viewPagerAdapter;
	SearchBarIcon searchIcon;
	GoodsListAdapter listAdapter;
	@InjectView(id=R.id.title_bar_navigation_up) ImageView navigation_up;
	TextView location;
	SyncLock lock=new SyncLock();
	private List<BusinessUtil.JGoodsBrief> goods;
	private String city;
	/**
	 * 1-based page of recommended goods last requested: doRefresh resets it to 1, doLoadMore
	 * increments it, and a failed reply rolls it back to the request's PageIndex minus one.
	 */
	private int page=1;
	/**
	 * Sent as the PageSize string with every goods request.
	 */
	private String pageSize="10";
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.home_fragment, container,false);
		ListView listview=(ListView) v.findViewById(android.R.id.list);
		// The header is added here, before setUpView calls setAdapter, because older platform
		// ListViews only accept header views added before the adapter is set; the null parent
		// gives the header no inherited layout params.
		listview.addHeaderView(inflater.inflate(R.layout.home_list_header, null));
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setUpView must run first because it creates viewPagerAdapter and listAdapter, which
		// setUpData fills.
		setUpView();
		setUpData();
	}

	private void setUpData() {
		// Shows any cached ads at once; getAdList then asks for fresh ones, and its successful
		// reply calls setAdData again.
		setAdData();
		// 请求轮播图
		getAdList();
		//获取缓存数据 如果有  显示
		if(goods == null){
			goods=Arrays.asList( JavaLogic.nativeGetRecommendedGoodsBrief());
			if(goods!=null&&goods.size()>0)
				listAdapter.addAll(goods);
		}
		//请求网络数据
		getRecommendedGoods(page+"");
	}
	
	private void setAdData(){
		 // Reads the cached ad list with the same value 1 that getAdList sends as DeptType.
		 info=JavaLogic.nativeGetAdList(1);
		 if(info != null&&info.length>0){
				// Clearing first makes a reply replace the banner instead of appending to it; an
				// empty or null result leaves the current banner and dots untouched.
				viewPagerAdapter.clear();
				viewPagerAdapter.addAll(ViewPagerUtil.getImages(info,getActivity()));
				initPageIndex(info.length);
		}
	}

	private void getAdList() {
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("DeptType", "1");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_AD_LIST, params);
	}
	/**
	 * 请求推荐商品
	 * @param pageIndex
	 */
	private void getRecommendedGoods(String pageIndex) {
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		// city comes from onAttach and is replaced by onChange, so requests always carry the
		// latest chosen city.
		params.put("CityName", city);
		// The reply comes back in logicCallback with this params map as its hash argument, which
		// is where PageIndex is read back from.
		JavaLogic.nativeExecuseCmd(this,Cmd.CMD_GET_FIRST_VIEW_GOODS, params);
	}

	public void onResume() {
		super.onResume();
		// Auto scroll runs only between onResume and onPause, which cancels it.
		pager.startAutoScroll(3000);
	}

	public void onPause() {
		super.onPause();
		pager.cancelAutoScroll();
	}

	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);

		// location and searchIcon are built once and kept in fields, so repeated title bar setups
		// reuse the same views instead of creating new ones.
		if(location == null) {
                        location = new TextView(getContext());
                        location.setText(city);
                        location.setTextSize(16);
     	                location.setTextColor(getResources().getColor(R.color.white));
     	                Drawable iconLocation=getResources().getDrawable(R.drawable.icon_location);
     	                // Bounds must be set by hand because setCompoundDrawables draws each
     	                // drawable at its current bounds rather than its intrinsic size.
     	                iconLocation.setBounds(0, 0, iconLocation.getMinimumWidth(), iconLocation.getMinimumHeight());
     	                Drawable iconPull=getResources().getDrawable(R.drawable.icon_location_pull);
     	                iconPull.setBounds(0, 0, iconPull.getMinimumWidth(), iconPull.getMinimumHeight());
     	                location.setCompoundDrawablePadding(AndroidUtil.dp2px(getContext(), 10));
     	                location.setCompoundDrawables(iconLocation, null, iconPull, null);
     	                location.setOnClickListener(this);
		}
		
		if(searchIcon == null) {
			searchIcon = new SearchBarIcon(getActivity());
		}

		getTitleBar().addLeftAction(location).addAction(searchIcon);
	}
	
	private void setUpView(){
		fastfood.setOnClickListener(this);
		// The tags 0, 1 and 2 are passed to SortFragment.setChecked in onClick to pick the
		// matching category.
		fastfood.setTag(0);
		easy.setOnClickListener(this);
		easy.setTag(1);
		fruits.setOnClickListener(this);
		fruits.setTag(2);
		// Starts empty; setAdData supplies the banner images.
		viewPagerAdapter=new ViewPagerAdapter(null);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(viewPagerAdapter);
		if(listAdapter==null)
			listAdapter=new GoodsListAdapter(getActivity());
		listview.setAdapter(listAdapter);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void doRefresh() {
				// A refresh always restarts from page 1; logicCallback then replaces the list.
				page=1;
				getRecommendedGoods(page+"");
				// Paired with lock.unlock() in the CMD_GET_FIRST_VIEW_GOODS branch of logicCallback.
				lock.lock();
			}
		});
		listview.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
			
			@Override
			public void doLoadMore() {
				// The page is advanced before the request; if it fails, logicCallback sets it back
				// so the next load-more asks for the same page again.
				page++;
				getRecommendedGoods(page+"");
				lock.lock();
			}
		});
		
	}

	/**
	 * 设置轮播点
	 * 
	 * @param size
	 */
	private void initPageIndex(int size) {
		// A size of 0 keeps the existing dots.
		if (size != 0) {
			pageIndex.removeAllViews();
			int margin = AndroidUtil.dp2px(getContext(), 2);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = margin;
			param.rightMargin = margin;
			for (int i = 0; i < size; i++) {
				ImageView iv = new ImageView(getContext());
				// Only the first dot starts selected, matching the pager's initial page 0;
				// onPageSelected moves it later.
				iv.setBackgroundResource(i == 0 ? R.drawable.pager_index_selected
						: R.drawable.pager_index_unselect);
				pageIndex.addView(iv, param);
			}	
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == location.getId()) {
			startActivity(SinglePaneActivity.buildIntent(getContext(), LocationFragment.class, null));
		}else if(id==fastfood.getId() || id==easy.getId() || id==fruits.getId()){
			// The sort screen is item 1 of MainActivity's adapter; the tab is switched and then
			// the category chosen from the tapped view's tag.
			Fragment f=((MainActivity)getBaseActivity()).adapter.getItem(1);
			if(f instanceof SortFragment){
				((MainActivity)getBaseActivity()).tabHost.setCurrentTab(1);
				((SortFragment)f).setChecked((Integer) v.getTag());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The saved city is read once there is a context, before the title bar shows it.
		city = CityUtil.getCity(activity).CityName;
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, so onChange can reach this fragment at
		// any point in its lifetime.
		LocationStatueManager.addOnLocationStateChangeListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
		LocationStatueManager.removeOnLocationStateChangeListener(this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from parent.getAdapter() rather than listAdapter so that positions
		// line up with the list including its header row.
		BusinessUtil.JGoodsBrief exam = (BusinessUtil.JGoodsBrief) ((Adapter) parent.getAdapter()).getItem(position);
		Bundle bundle=new Bundle();
		// PRODUCTCODE is the extra that the detail screens read back from their activity's intent.
		bundle.putString("PRODUCTCODE", exam.ProductCode );
		startActivityForResult(SinglePaneActivity.buildIntent(getContext(),GoodsDetailsFragment.class,bundle),1);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Skips positions that have no dot, such as when the pager shows more pages than
		// initPageIndex created.
		if (position < pageIndex.getChildCount()) {
			for (int i = 0; i < pageIndex.getChildCount(); i++) {
				pageIndex.getChildAt(i).setBackgroundResource(
						position == i ? R.drawable.pager_index_selected
								: R.drawable.pager_index_unselect);
			}
		}
		
	}	
	
	@Override
	public void logicCallback(int cmd, int state, String message,
			long key, Object hash, Object data) {
		if (cmd == Cmd.CMD_GET_FIRST_VIEW_GOODS) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map=(HashMap<String, String>) hash;
			// The page is read from the request's own params rather than the page field, which may
			// already have moved on by the time this reply arrives.
			int pageIndex=Integer.parseInt(map.get("PageIndex"));
			if(state == JavaLogic.STATE_SUCCESS_BUFF){
				// The reply does not carry the goods itself; the list is re-read from the native
				// cache.
				List<BusinessUtil.JGoodsBrief> list=Arrays.asList( JavaLogic.nativeGetRecommendedGoodsBrief());
				if(list!=null&&list.size()>0){
					// For pages after the first, a cached list as long as the one shown means
					// nothing new came back, e.g. 10 shown and page 2 returning 10, so load-more
					// is ended; otherwise the cache is taken as the full list so far and replaces
					// the adapter contents.
					if(pageIndex!=1&&list.size() == goods.size()){
						listview.onLoadMoreNo();
					}else{
						listview.onLoadMroeNone();
						listAdapter.clear();
						listAdapter.addAll(goods=list);//不为空时 显示数据
					}
				}
			}else{
				// 请求失败时回退页码
				if(pageIndex!=1){
					// Example: a failed request for page 3 sets page to 2, so the next load-more
					// asks for page 3 again.
					this.page=pageIndex-1;
				}
			}
			// Released on success and failure alike, so a waiting refresh or load-more handler is
			// never left blocked.
			lock.unlock();
		}else if(cmd==Cmd.CMD_SEARCH_AD_LIST){
			if(state == JavaLogic.STATE_SUCCESS_BUFF){
				setAdData();
			}
		}
	}

	@Override
	public void onChange(String cityName) {
		// Updates the title text and the city field together, then clears the list and reloads
		// page 1 for the new city.
		location.setText(city=cityName);
		listAdapter.clear();
		page=1;
		getRecommendedGoods(page+"");
	}
}
