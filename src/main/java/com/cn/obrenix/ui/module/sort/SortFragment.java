/*
 * Shows a category screen: three tabs each load second-level categories into a grid, and tapping a
 * grid item loads a paged goods list under an auto-scrolling ad pager. Requests go out through
 * JavaLogic.nativeExecuseCmd with a parameter map, and results come back in logicCallback, where
 * the map passed back with the result decides whether the list is replaced or extended. Refresh,
 * load-more, grid clicks and city changes share pageIndex, smallCategoryCode and bigCategoryCode,
 * and each one sets the page before calling getGoods. setupView must run before initData, because
 * initData fills the pager adapter that setupView creates.
 */
package com.cn.obrenix.ui.module.sort;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.GoodsListAdapter;
import com.cn.obrenix.ui.adapter.Sort2Adapter;
import com.cn.obrenix.ui.adapter.ViewPagerAdapter;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.shoppingcart.GoodsDetailsFragment;
import com.cn.obrenix.ui.widget.AutoScrollViewPager;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.SearchBarIcon;
import com.cn.obrenix.ui.widget.SortTabView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 分类界面
 */

public class SortFragment extends BaseFragment implements SortTabView.ViewCheckChangeListener, AdapterView.OnItemClickListener, LocationStatueManager.OnLocationstatueChangeListneer {

	private Sort2Adapter gridAdapter;
	private GoodsListAdapter listAdapter;

	@InjectView(id = R.id.easy)
	SortTabView easy;

	@InjectView(id = R.id.fastfood)
	SortTabView fastfood;

	@InjectView(id = R.id.fruits)
	SortTabView fruits;

	@InjectView(id = R.id.gridview)
	GridView gridView;

	@InjectView(id = android.R.id.list)
	RefreshListView listView;

	/**
	 * Index into tabs of the checked tab: 0 is fastfood, 1 easy, 2 fruits, following the array
	 * order built in initSortTab.
	 */
	private int sortType = 0;
	private AutoScrollViewPager pager;
	private ViewPagerAdapter pagerAdapter;
	LinearLayout pagerIndex;
	/**
	 * One-based page of the latest goods request; load-more advances it before the reply arrives.
	 */
	public int pageIndex = 1;
	/**
	 * Sent as a string but also parsed as an int in logicCallback to tell a short, final page.
	 */
	private String PageSize = "10";
	/**
	 * Taken after each refresh or load-more request and released in logicCallback when the goods
	 * reply comes in, whether it succeeded or not.
	 */
	SyncLock lock = new SyncLock();
	
	/**
	 * Every page received so far, kept so that the adapter can be rebuilt with all of them after
	 * each page.
	 */
	List<BusinessUtil.JGoodsBrief> goods;

	SortTabView[] tabs;

	TextView title;
	SearchBarIcon searchIcon;

	/**
	 * Empty until a grid category is clicked, so the first requests send only the big category.
	 */
	String smallCategoryCode = "";
	String bigCategoryCode;
	
	public static final String DEF_kuaiCan="10001000";
	public static final String DEF_guoShu="10003000";
	public static final String DEF_bianLi="10002000";
	
	BusinessUtil.JADStruct[] info;

	public SortFragment() {
		bigCategoryCode = "10001000";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sort_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupView();
		initData();
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		// The title and search icon are built once and reused if the title bar is set up again.
		if (title == null) {
			title = new TextView(getContext());
			title.setText(R.string.sort);
			title.setTextSize(16);
			title.setTextColor(getResources().getColor(R.color.white));

			Drawable sortDrawable = getResources().getDrawable(R.drawable.icon_sort);
			sortDrawable.setBounds(0, 0, sortDrawable.getMinimumWidth(), sortDrawable.getMinimumHeight());
			title.setCompoundDrawablePadding(AndroidUtil.dp2px(getContext(), 10));
			title.setCompoundDrawables(sortDrawable, null, null, null);
		}
		if (searchIcon == null) {
			searchIcon = new SearchBarIcon(getActivity());
		}
		getTitleBar().addLeftAction(title).addAction(searchIcon);
	}
	
	/**
	 * The PageIndex entry is read back from the returned map in logicCallback to decide between
	 * replacing and appending.
	 */
	public void getGoods(String smallCategoryCode, String bigCategoryCode, int pageIndex) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PageIndex", pageIndex + "");
		map.put("PageSize", PageSize);
		map.put("SmallCategoryCode", smallCategoryCode);
		map.put("BigCategoryCode", bigCategoryCode);
		map.put("CityName", CityUtil.getCity(getContext()).CityName);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_GET_CATEGORY_3_GOODS, map);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationStatueManager.addOnLocationStateChangeListener (this);
	}
	
	private void setupView() {

		// Inflated without a parent, so AbsListView layout params are set by hand to fix the
		// header at 100dp inside the list.
		View header = LayoutInflater.from(getContext()).inflate(R.layout.ad_pager_layout, null);

		pager = (AutoScrollViewPager) header.findViewById(R.id.pager);
		pagerIndex = (LinearLayout) header.findViewById(R.id.pager_index_layout);

		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtil.dp2px(getContext(),
				100)));
		listView.addHeaderView(header);
		if (pagerAdapter == null) {
			pagerAdapter = new ViewPagerAdapter(null);
		}
		if (listAdapter == null) {
			listAdapter = new GoodsListAdapter(getActivity());
		}
		if (gridAdapter == null) {
			gridAdapter = new Sort2Adapter(getContext());
		}
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Dots are updated only when the page has a matching dot; with 3 dots and position
				// 1, dot 1 is selected and dots 0 and 2 are cleared.
				if (position < pagerIndex.getChildCount()) {
					for (int i = 0; i < pagerIndex.getChildCount(); i++) {
						pagerIndex.getChildAt(i).setBackgroundResource(
								position == i ? R.drawable.pager_index_selected : R.drawable.pager_index_unselect);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		gridView.setAdapter(gridAdapter);
		listView.setAdapter(listAdapter);
		gridView.setOnItemClickListener(SortFragment.this);
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

			@Override
			public void doLoadMore() {
				// The page is advanced before the request; if the reply fails, logicCallback steps
				// it back, so a failed page 2 returns pageIndex to 1.
				pageIndex++;
				getGoods(smallCategoryCode, bigCategoryCode, pageIndex);
				lock.lock();
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void doRefresh() {
				// A reply for page 1 clears the accumulated goods instead of appending to them.
				pageIndex = 1;
				getGoods(smallCategoryCode, bigCategoryCode, pageIndex);
				lock.lock();
			}
		});

		initSortTab();
	}

	private void initData() {
		// A view built again starts its new goods list from page 1.
		goods = new ArrayList<BusinessUtil.JGoodsBrief>();
		pageIndex = 1;
		// Cached ads are shown right away, and the CMD_SEARCH_AD_LIST reply calls setAdData again
		// to show the fetched list.
		setAdData();
		getAdList();
		getGoods(smallCategoryCode, bigCategoryCode, pageIndex);

	}

	private void setAdData() {
		info = JavaLogic.nativeGetAdList(1);
		// With a null or empty result the pager keeps its current pages and dots.
		if (info != null && info.length > 0) {
			pagerAdapter.clear();
			pagerAdapter.addAll(ViewPagerUtil.getImages(info, getActivity()));
			initPageIndex(info.length);
		}
	}
	
	

	@Override
	public void onDestroy() {
		remvoeTabsLogicListener();
		LocationStatueManager.removeOnLocationStateChangeListener (this);
		super.onDestroy();
	}

	/**
	 * Returns early when initSortTab never ran, and skips null tab entries.
	 */
	private void remvoeTabsLogicListener() {
		if (tabs == null || tabs.length == 0) {
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			SortTabView sortTabView = tabs[i];
			if (sortTabView != null) {
				JavaLogic.nativeRemoveListener(sortTabView);
			}
		}
	}

	/**
	 * A size of 0 leaves the existing dots in place; otherwise the dots are rebuilt, one per ad,
	 * with the first selected and 2dp margins on each side from a single shared params object.
	 */
	private void initPageIndex(int size) {
		if (size == 0) {
			return;
		} else {

			pagerIndex.removeAllViews();
			int margin = AndroidUtil.dp2px(getContext(), 2);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = margin;
			param.rightMargin = margin;
			for (int i = 0; i < size; i++) {
				ImageView iv = new ImageView(getContext());
				iv.setBackgroundResource(i == 0 ? R.drawable.pager_index_selected : R.drawable.pager_index_unselect);
				pagerIndex.addView(iv, param);
			}
		}

	}

	private void getAdList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DeptType", "1");
		JavaLogic.nativeExecuseCmd(SortFragment.this, Cmd.CMD_SEARCH_AD_LIST, map);
	}

	private void initSortTab() {

		// getCategorys takes the index plus one (1, 2, 3), the same value onCategoryVisiable
		// passes when it reloads a tab.
		tabs = new SortTabView[] { fastfood, easy, fruits };
		fastfood.setCheckChangeListener(SortFragment.this);
		easy.setCheckChangeListener(SortFragment.this);
		fruits.setCheckChangeListener(SortFragment.this);

		fastfood.setTitle(R.string.fastfoods);
		easy.setTitle(R.string.easy);
		fruits.setTitle(R.string.fruits);
		
		fastfood.getCategorys(1);
		easy.getCategorys(2);
		fruits.getCategorys(3);

		setChecked(sortType);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			// 点击了商品
			BusinessUtil.JGoodsBrief goods = (BusinessUtil.JGoodsBrief) ((Adapter) parent.getAdapter()).getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("PRODUCTCODE", goods.ProductCode);
			startActivity(SinglePaneActivity.buildIntent(getContext(), GoodsDetailsFragment.class, bundle));

		} else if (parent == gridView) {
			// 点击了分类
			tabs[sortType].hidePull();
			listAdapter.clear();
			Sort2Adapter adapter = (Sort2Adapter) gridView.getAdapter();
			// Receives the same one-based type that the tabs use for getCategorys.
			adapter.setCheckedPostion(sortType + 1, position);
			BusinessUtil.JCategoryLevel2 level2 = adapter.getItem(position);
			pageIndex = 1;
			// Both codes come from the clicked item, so later refreshes and load-mores stay in
			// this category.
			smallCategoryCode = level2.CategoryCode;
			bigCategoryCode = level2.ParentCode;
			getGoods(smallCategoryCode, bigCategoryCode, pageIndex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scrolls every 3000 ms while the fragment is resumed; onPause stops it.
		pager.startAutoScroll(3000);
	}

	@Override
	public void onPause() {
		super.onPause();
		pager.cancelAutoScroll();
	}

	/**
	 * An index past the end of tabs is ignored; otherwise the grid is hidden before the tab is
	 * checked.
	 */
	public void setChecked(Integer index) {
		if (tabs != null && tabs.length > index) {
			gridView.setVisibility(View.GONE);
			tabs[index].setCheck(true);
		}
	}

	@Override
	public void onChecked(View v) {
		if (tabs != null) {
			// Records the index of the tab that was checked and unchecks all the others; a view
			// that is not one of the tabs unchecks every tab and leaves sortType as it was.
			for (int i = 0; i < tabs.length; i++) {
				if (tabs[i] == v) {
					sortType = i;
				} else {
					tabs[i].setCheck(false);
				}
			}
		}
	}

	@Override
	public void onCategoryVisiable(View v, boolean isVisiable) {

		gridView.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		if (isVisiable) {
			// Categories are reloaded only when the view shown is the tab at sortType; for easy
			// (index 1) the grid is cleared and getCategorys(2) is called.
			for (int i = 0; i < tabs.length; i++) {
				if (v == tabs[i] && sortType == i) {
					gridAdapter.clear();
					tabs[i].getCategorys(i + 1);
				}
			}
		}
	}

	@Override
	public void onGetCategoryCallback(View v, final BusinessUtil.JCategoryLevel2[] categorys) {

		if (v instanceof SortTabView) {
			final SortTabView tab = ((SortTabView) v);
			if (tab.isChecked() == false) {
				// 此时已非当前选中菜单
				return;
			}
			if (categorys != null && categorys.length > 0) {
				// The adapter update is posted to the UI thread; an empty result leaves the grid
				// as it is.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridAdapter.addAll(tab.getType(), categorys);
					}
				});
			}
		}
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		if (cmd == Cmd.CMD_GET_CATEGORY_3_GOODS) {
			// 获取商品列表
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				// The page comes from the returned request map, not the field, so a late reply for
				// page 1 still clears the list.
				int pageIndex = Integer.parseInt(((HashMap<String, String>) hash).get("PageIndex"));
				BusinessUtil.JGoodsBrief[] brief = null;
				if (data == null) {
					brief = null;
				} else {
					brief = (BusinessUtil.JGoodsBrief[]) data;
				}
				if (brief != null && brief.length > 0) {
					if (pageIndex == 1) {
						listView.onLoadMroeNone();
						goods.clear();
					}
					// With PageSize 10, a reply of 7 items marks the end, so load-more stops.
					if (brief.length < Integer.parseInt(PageSize)) {
						// 不足以获取更多了
						listView.onLoadMoreNo();
					}
					goods.addAll(Arrays.asList(brief));
					// The adapter is refilled from the whole accumulated list instead of only the
					// new page.
					listAdapter.clear();
					listAdapter.addAll(goods);
				} else {
					listView.onLoadMoreNo();
				}
			} else if (this.pageIndex != 1) {
				this.pageIndex--;
			}
			lock.unlock();
		} else if (cmd == Cmd.CMD_SEARCH_AD_LIST) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				setAdData();
			}
		}
	}

	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		if (cmd == Cmd.CMD_GET_CATEGORY_3_GOODS) {
			return JavaLogic.nativeGetGoodsBriefListByPoint(key);
		} else {
			return null;
		}
	}

	@Override
	public void onChange(String cityName) {
		fastfood.clearData();
		easy.clearData();
		fruits.clearData();
		fastfood.getCategorys(1);
		easy.getCategorys(2);
		fruits.getCategorys(3);
		
		listAdapter.clear();
		pageIndex = 1;
		getGoods(smallCategoryCode, bigCategoryCode, pageIndex);
	}

}
