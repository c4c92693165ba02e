/*
 * Robolectric tests for the browsing screens: home, city choice, search, sort, discount and goods
 * details. The nested Geocoder shadow answers every reverse lookup with one fixed locality, so the
 * location screens always find a known city. The static helpers drive a ListView: rows counts data
 * rows, rowsWith lays the list out so row views exist and collects one view per row, pullToRefresh
 * fakes a downward drag, and loadMore scrolls to the end. MineTest and OrderTest reuse rows and
 * rowsWith. Each test starts MainActivity or opens a fragment through AppTestCase, then waits for
 * the asynchronous loads before it asserts.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.obrenix.ui.adapter.ViewPagerAdapter;
import com.cn.obrenix.ui.module.home.ImageDetailsFragment;
import com.cn.obrenix.ui.module.home.LocationFragment;
import com.cn.obrenix.ui.module.home.SearchGoodsFragment;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.ui.module.shoppingcart.CommentListFragment;
import com.cn.obrenix.ui.module.shoppingcart.GoodsDetailsFragment;
import com.cn.obrenix.ui.module.shoppingcart.GoodsParameterFragment;
import com.cn.obrenix.ui.module.sort.SortFragment;
import com.cn.obrenix.ui.widget.AutoScrollViewPager;
import com.cn.obrenix.ui.widget.SortTabView;
import com.cn.obrenix.util.CityUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the nested shadow here routes every Geocoder created during these tests through
 * CityGeocoder.
 */
@Config(shadows = BrowseTest.CityGeocoder.class)
public class BrowseTest extends AppTestCase {

	/** A device whose geocoder places every position in 太原市. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("太原市");
			a.setPostalCode("140100");
			return Collections.singletonList(a);
		}
	}

	/**
	 * When a ListView has headers or footers, getAdapter returns a HeaderViewListAdapter whose
	 * count includes them, so the wrapped adapter is counted instead. For example, 10 goods plus
	 * one footer give getCount 11, but rows returns 10. The list must already have an adapter, or
	 * this throws.
	 */
	static int rows(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/**
	 * Only attached child views are searched, so this first measures and lays the list out at
	 * 480x4000 to turn a full page of rows into children. The result follows on-screen child
	 * order, not adapter position. A header or footer holding the id is included, and each child
	 * gives at most its first matching view.
	 */
	static List<View> rowsWith(ListView list, int id) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> found = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				found.add(list.getChildAt(i).findViewById(id));
			}
		}
		return found;
	}

	static void pullToRefresh(ListView list) {
		// The drag only starts a refresh from the top of the list, so the list jumps to position 0
		// first.
		list.setSelection(0);
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at x 100, y 10, and every later event reuses the same start time t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// There are 40 moves, from y 20 to y 800 in steps of 20, with each event timed y ms after
		// t.
		for (int y = 20; y <= 800; y += 20) {
			// The event is created at y-10, and addBatch then makes y its current point, so each
			// move carries one historical sample. For y = 20, that is 10 then 20.
			MotionEvent move = MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y - 10, 0);
			move.addBatch(t + y, 100, y, 1, 1, 0);
			list.dispatchTouchEvent(move);
			// A frame passes between two moves.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		// The finger lifts at y 800, 790 px below where it went down, which ends the drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/** Scrolls to the end of a full page and waits until the next page has come back empty. */
	static void loadMore(ListView list) {
		// Selecting the last position (getCount includes any header or footer) does nothing
		// visible until rowsWith lays the list out; its returned list is not needed.
		list.setSelection(list.getCount() - 1);
		rowsWith(list, R.id.button);
		waitFor(() -> "无更多数据".equals(text(list, R.id.button)));
	}

	@Test
	public void homeShowsAdsAndPagesGoodsOfTheCity() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Tab 0 of the main adapter is the home screen, and the other views are found inside its
		// root view.
		View home = main.adapter.getItem(0).getView();
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		ListView list = (ListView) home.findViewById(android.R.id.list);
		waitFor(() -> rows(list) == 10);
		// Scrolling to the last row and laying the list out makes it fetch the next page. With
		// this data, that page adds 3 rows to the 10 already shown.
		list.setSelection(list.getCount() - 1);
		rowsWith(list, R.id.parent);
		waitFor(() -> rows(list) == 13);
		pullToRefresh(list);
		// The count falls back to 10, not 23, so a refresh replaces the rows instead of appending
		// to them.
		waitFor(() -> rows(list) == 10);

		// The R.id.easy shortcut on home switches the tab host to tab 1 and checks the SortTabView
		// with the same id in that tab's fragment.
		home.findViewById(R.id.easy).performClick();
		assertEquals(1, main.tabHost.getCurrentTab());
		SortTabView easy = (SortTabView) main.adapter.getItem(1).getView().findViewById(R.id.easy);
		assertTrue(easy.isChecked());

		// After the refresh, the first attached row is the first goods of page one, whose details
		// carry the name checked below.
		rowsWith(list, R.id.parent).get(0).performClick();
		GoodsDetailsFragment details = opened(main, GoodsDetailsFragment.class);
		waitFor(() -> text(details.getView(), R.id.goods_name).equals("鱼香肉丝盖饭"));

		// Auto-scroll shows every page, also more than the pager keeps as its children.
		List<ImageView> five = new ArrayList<ImageView>();
		for (int i = 0; i < 5; i++) {
			five.add(new ImageView(main));
		}
		List<Integer> shown = new ArrayList<Integer>();
		// The listener records every selected position, so the wait below shows the pager reached
		// the last page rather than just looping over the first ones.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				shown.add(position);
			}
		});
		// Swapping in an adapter with five ImageViews means the last page is index 4.
		pager.setAdapter(new ViewPagerAdapter(five));
		pager.startAutoScroll(10);
		waitFor(() -> shown.contains(4));
		// Auto-scroll is stopped so the pager does not keep paging after the test.
		pager.cancelAutoScroll();
	}

	@Test
	public void choosingACityReloadsHomeSortAndDiscount() {
		MainActivity main = start(MainActivity.class, new Intent());
		// The home list starts with 10 rows for the city already stored by CityUtil.
		ListView home = (ListView) main.adapter.getItem(0).getView().findViewById(android.R.id.list);
		waitFor(() -> rows(home) == 10);
		// Before the first location fix the header holds no city, and tapping it changes nothing.
		LocationFragment unlocated = open(LocationFragment.class, null);
		((ListView) unlocated.getView().findViewById(android.R.id.list)).findViewById(R.id.city).performClick();
		assertEquals("忻州市", CityUtil.getCity(main).CityName);
		// The screen is not finishing, which shows the tap neither stored a city nor closed the
		// screen.
		assertFalse(unlocated.getActivity().isFinishing());
		// The shadow location manager gets a default GPS fix. The shadow geocoder turns any
		// position into 太原市, so the next location screen has a city for its header.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		LocationFragment location = open(LocationFragment.class, null);
		ListView cities = (ListView) location.getView().findViewById(android.R.id.list);
		waitFor(() -> rows(cities) == 3);
		// ListView.findViewById returns the first match among its children, which here is the city
		// in the header.
		TextView located = (TextView) cities.findViewById(R.id.city);
		assertEquals("太原市", located.getText().toString());
		located.performClick();
		assertEquals("太原市", CityUtil.getCity(main).CityName);
		// Storing the city reloads home to 4 rows and the discount tab (tab 2) to 0 rows for that
		// city.
		waitFor(() -> rows(home) == 4);
		ListView discount = (ListView) main.adapter.getItem(2).getView().findViewById(android.R.id.list);
		waitFor(() -> rows(discount) == 0);

		// Picking a city from the list works the same way.
		LocationFragment again = open(LocationFragment.class, null);
		ListView list = (ListView) again.getView().findViewById(android.R.id.list);
		// The item position counts the header as ListView positions do, and the assertion shows
		// position 2 is 忻州市.
		list.performItemClick(null, 2, 0);
		assertEquals("忻州市", CityUtil.getCity(main).CityName);
		// Switching back restores both lists: home to 10 rows and discount to 4.
		waitFor(() -> rows(home) == 10 && rows(discount) == 4);
	}

	@Test
	public void searchPagesByNameAndKeepsRecentSearches() {
		SearchGoodsFragment search = open(SearchGoodsFragment.class, null);
		View v = search.getView();
		type(v, R.id.et_search, "盖饭");
		click(v, R.id.iv_search);
		ListView results = (ListView) v.findViewById(android.R.id.list);
		waitFor(() -> rows(results) == 3);
		type(v, R.id.et_search, "面");
		click(v, R.id.iv_search);
		// A second term replaces the results: the list again holds that term's 3 matches.
		waitFor(() -> rows(results) == 3);

		SearchGoodsFragment next = open(SearchGoodsFragment.class, null);
		View w = next.getView();
		ListView history = (ListView) w.findViewById(R.id.search_record_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		// A fresh search screen lists past terms newest first, so the last term typed comes first.
		assertEquals("面", history.getAdapter().getItem(0));
		assertEquals("盖饭", history.getAdapter().getItem(1));
		// The history list is shown while the search box has focus. Tapping item 1 reruns that
		// term and swaps the history for 3 visible results.
		w.findViewById(R.id.et_search).requestFocus();
		history.performItemClick(null, 1, 0);
		ListView found = (ListView) w.findViewById(android.R.id.list);
		waitFor(() -> rows(found) == 3 && found.getVisibility() == View.VISIBLE);

		w.findViewById(R.id.et_search).requestFocus();
		assertEquals(View.VISIBLE, history.getVisibility());
		// The first view with R.id.button in the history list clears the history: the list hides,
		// and the stored recent searches become empty.
		rowsWith(history, R.id.button).get(0).performClick();
		assertEquals(View.GONE, history.getVisibility());
		assertEquals(0, JavaLogic.nativeGetRecentlySearch().length);
	}

	@Test
	public void sortShowsCategoriesPerTabAndPagesTheirGoods() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Tab 1 must be current before its fragment's view is used, and adapter item 1 is that
		// SortFragment.
		main.tabHost.setCurrentTab(1);
		SortFragment sort = (SortFragment) main.adapter.getItem(1);
		View v = sort.getView();
		AutoScrollViewPager pager = (AutoScrollViewPager) v.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		ListView goods = (ListView) v.findViewById(android.R.id.list);
		waitFor(() -> rows(goods) == 6);
		// The fruits tab shows a grid of two subcategories. Picking grid item 1 filters the goods
		// list from 6 rows down to 1.
		v.findViewById(R.id.fruits).performClick();
		AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.gridview);
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 0);
		waitFor(() -> rows(goods) == 1);
		rowsWith(goods, R.id.parent).get(0).performClick();
		GoodsDetailsFragment details = opened(main, GoodsDetailsFragment.class);
		waitFor(() -> text(details.getView(), R.id.goods_name).length() > 0);
	}

	@Test
	public void discountShowsStatesAndOpensDetailsInDiscountMode() {
		loginNewUser("abc123");
		MainActivity main = start(MainActivity.class, new Intent());
		main.tabHost.setCurrentTab(2);
		ListView list = (ListView) main.adapter.getItem(2).getView().findViewById(android.R.id.list);
		// Every one of the 4 rows has each of the views read below, so the indexes of the rowsWith
		// results line up with rows 0 to 3.
		waitFor(() -> rows(list) == 4);
		List<View> buttons = rowsWith(list, R.id.btn_discounting);
		assertEquals("即将开始", ((TextView) buttons.get(0)).getText().toString());
		assertEquals("立即抢购", ((TextView) buttons.get(1)).getText().toString());
		// The label shows the sold share with one decimal, while the bar gets the same share as a
		// whole number.
		assertEquals("24.0%", ((TextView) rowsWith(list, R.id.tv_progress).get(1)).getText().toString());
		assertEquals(24, ((ProgressBar) rowsWith(list, R.id.progress_bar).get(1)).getProgress());
		List<View> times = rowsWith(list, R.id.discount_time);
		// Each pattern allows two neighbouring hours, so the countdowns still match if the clock
		// passes an hour boundary while the test runs.
		assertTrue(((TextView) times.get(0)).getText().toString().matches("0[23]:\\d\\d:\\d\\d"));
		assertTrue(((TextView) times.get(1)).getText().toString().matches("0[56]:\\d\\d:\\d\\d"));
		List<View> ended = rowsWith(list, R.id.tv_discounted);
		assertEquals("已售罄", ((TextView) ended.get(2)).getText().toString());
		assertEquals("已结束", ((TextView) ended.get(3)).getText().toString());

		// Row 0 has not started yet, so its details open in discount mode: the add-to-cart control
		// is hidden and the right button repeats the row's state.
		rowsWith(list, R.id.click_layout).get(0).performClick();
		GoodsDetailsFragment details = opened(main, GoodsDetailsFragment.class);
		waitFor(() -> text(details.getView(), R.id.goods_name).equals("可乐"));
		assertEquals(View.GONE, details.getView().findViewById(R.id.add_shopping_cart).getVisibility());
		assertEquals("即将开始", text(details.getView(), R.id.bug_right));

		// The goods on sale are bought at the sale price.
		buttons.get(1).performClick();
		GoodsParameterFragment buy = opened(main, GoodsParameterFragment.class);
		waitFor(() -> text(buy.getView(), R.id.goods_current_price).equals("8.0"));
	}

	private static BusinessUtil.JGoodsBrief[] collects() {
		// Reads page 1 of up to 10 of the user's collected goods. AppTestCase.fetch sends command
		// 37 and reads the result with nativeGetGoodsBriefListByPoint.
		return fetch(37, JavaLogic::nativeGetGoodsBriefListByPoint, "UserCode", userCode(), "PageIndex", "1", "PageSize", "10");
	}

	@Test
	public void goodsDetailsCollectPicturesCommentsAndShare() {
		loginNewUser("abc123");
		Bundle args = new Bundle();
		args.putString("PRODUCTCODE", "P1001");
		GoodsDetailsFragment details = open(GoodsDetailsFragment.class, args);
		View v = details.getView();
		waitFor(() -> text(v, R.id.goods_name).equals("鱼香肉丝盖饭"));
		ListView comments = (ListView) v.findViewById(android.R.id.list);
		// The details page shows its 2 comments inline, and they are loaded once the name has
		// appeared.
		assertEquals(2, rows(comments));

		// The first tap adds P1001. A second details screen for the same product then shows it as
		// collected, and its tap removes it, leaving 0.
		click(v, R.id.goods_favorite);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		BusinessUtil.JGoodsBrief[] collected = collects();
		assertEquals(1, collected.length);
		assertEquals("P1001", collected[0].ProductCode);
		Bundle again = new Bundle();
		again.putString("PRODUCTCODE", "P1001");
		GoodsDetailsFragment reopened = open(GoodsDetailsFragment.class, again);
		waitFor(() -> text(reopened.getView(), R.id.goods_name).length() > 0);
		click(reopened.getView(), R.id.goods_favorite);
		waitFor(() -> collects().length == 0);

		// The remaining clicks go back to the first details view v, which still works after the
		// second screen was opened.
		click(v, R.id.image_details);
		ImageDetailsFragment images = opened(details.getActivity(), ImageDetailsFragment.class);
		LinearLayout content = (LinearLayout) images.getView().findViewById(R.id.content);
		waitFor(() -> content.getChildCount() == 2);

		click(v, R.id.comment);
		CommentListFragment all = opened(details.getActivity(), CommentListFragment.class);
		ListView allComments = (ListView) all.getView().findViewById(android.R.id.list);
		waitFor(() -> rows(allComments) == 2);

		ViewGroup actions = (ViewGroup) v.findViewById(R.id.title_bar_actions);
		// Title bar action 1 opens the share dialog. Tencent.lastShare and
		// WXAPIFactory.lastRequest hold the last share each of them was given, so the QQ and
		// WeChat paths can be checked separately.
		actions.getChildAt(1).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.qq_friend).performClick();
		assertEquals("鱼香肉丝盖饭", Tencent.lastShare.getString("title"));
		actions.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.friend_group).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
	}
}
