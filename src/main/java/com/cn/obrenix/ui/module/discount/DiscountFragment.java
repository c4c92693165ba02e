/*
 * Lists discounted goods for the current city, page by page, ten items per page. Each request goes
 * through JavaLogic.nativeExecuseCmd. logicCallback receives the reply, adds the goods to the
 * accumulated list and refills the adapter from it. A refresh or a city change from
 * LocationStatueManager starts again at page 1, and load-more moves to the next page. A failed
 * page request rolls the page number back. While the fragment is resumed, a timer redraws the list
 * every second.
 */
package com.cn.obrenix.ui.module.discount;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.adapter.DiscountAdapter;
import com.cn.obrenix.ui.extra.BaseListFragment;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.CityUtil;
import com.cn.obrenix.util.LocationStatueManager;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.util.AndroidUtil;
import com.tortalor.engine.util.SyncLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscountFragment extends BaseListFragment implements LocationStatueManager.OnLocationstatueChangeListneer {
	/**
	 * One-based number of the page last requested.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as a string. logicCallback treats fewer than 10 items in a reply as the last page.
	 */
	private String pageSize = "10";
	String cityName;
	DiscountAdapter mAdapter;
	/**
	 * All pages received so far. The adapter is rebuilt from this list on each successful reply.
	 */
	List<BusinessUtil.JBenefitGoods> discounts;
	TextView title;
	Timer timer;
	/**
	 * lock() is called after each refresh or load-more request, and unlock() at the start of every
	 * callback.
	 */
	SyncLock lock = new SyncLock();

	@Override
	public void onAttach(Activity activity) {
		// The saved city is read once there is a context.
		cityName = CityUtil.getCity(activity).CityName;
		super.onAttach(activity);
	}

	@Override
	public Implement implement() {
		return new Implement() {

			@Override
			public RefreshListView.OnRefreshListener createOnfreshListener() {
				return new RefreshListView.OnRefreshListener() {

					@Override
					public void doRefresh() {
						pageIndex = 1;
						getDiscount(pageIndex, cityName);
						lock.lock();
					}
				};
			}

			@Override
			public RefreshListView.OnLoadMoreListener createOnLoadMoreListener() {
				return new RefreshListView.OnLoadMoreListener() {

					@Override
					public void doLoadMore() {
						// The page is advanced before the request. If the request fails,
						// logicCallback sets it back, so a failing page 3 leaves pageIndex at 2.
						pageIndex++;
						getDiscount(pageIndex, cityName);
						lock.lock();
					}
				};
			}

			@Override
			public ListAdapter createAdapter() {
				return mAdapter = new DiscountAdapter(getActivity());
			}

			@Override
			public List<View> createListHeaderView() {
				return null;
			}
		};

	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		// The title view is built only once and re-added each time the title bar is set up.
		if (title == null) {
			title = new TextView(getContext());
			title.setText(R.string.discount);
			title.setTextSize(16);
			title.setTextColor(getResources().getColor(R.color.white));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_discount);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title.setCompoundDrawablePadding(AndroidUtil.dp2px(getContext(), 10));
			title.setCompoundDrawables(drawable, null, null, null);
		}
		getTitleBar().addLeftAction(title);
	}

	@Override
	protected void setupView() {
		super.setupView();
		// super.setupView has already created mAdapter through createAdapter; here the first page
		// is requested, also when the view is built again after more pages were loaded.
		discounts = new ArrayList<BusinessUtil.JBenefitGoods>();
		pageIndex = 1;
		getDiscount(pageIndex, cityName);
	}

	@Override
	public void onResume() {
		super.onResume();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. The redraw is posted to the UI thread, and only when
				// the adapter has rows.
				if (mAdapter == null)
					return;
				if (mAdapter.getCount() <= 0)
					return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}

				});
			}
		};

		// A cancelled Timer cannot be scheduled again, so each resume creates a new one. onPause
		// cancels it.
		timer = new Timer();
		timer.schedule(mTimerTask, 1000, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so city changes reach this fragment for its whole
		// lifetime.
		LocationStatueManager.addOnLocationStateChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocationStatueManager.removeOnLocationStateChangeListener(this);
	}

	private void getDiscount(int PageIndex, String CityName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CityName", CityName);
		map.put("PageIndex", PageIndex + "");
		map.put("PageSize", pageSize);
		// The reply arrives in logicCallback with the same command number and this map as hash.
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_BENEFIT_LIST, map);
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		lock.unlock();
		// The page number comes from the request map rather than from pageIndex. This way the
		// reply is handled as the page it actually asked for.
		int index = Integer.parseInt((String) ((HashMap) hash).get("PageIndex"));
		if (cmd == Cmd.CMD_SEARCH_BENEFIT_LIST) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JBenefitGoods[] discount = JavaLogic.nativeGetBenefitGoods();
				if (discount != null && discount.length > 0) {
					// On page 1, onLoadMroeNone is called and the list is cleared, so a refresh
					// replaces the old items instead of appending to them.
					if (index == 1) {
						listView.onLoadMroeNone();
						discounts.clear();
					}
					// A short page, for example 7 items, is the last one, so load-more is closed.
					if (discount.length < 10) {
						listView.onLoadMoreNo();
					}
					discounts.addAll(Arrays.asList(discount));
					// The adapter is emptied and then given the whole accumulated list, not just
					// the new page.
					mAdapter.clear();
					mAdapter.addAll(discounts);
				}else{
					// A null or empty reply also closes load-more.
					listView.onLoadMoreNo(); 
				}
			} else {
				// A failed page 1 leaves pageIndex unchanged. A later page steps back, so the next
				// load-more asks for the same page again.
				if (index > 1) {
					pageIndex = index - 1;
				}
			}
		}
	}

	@Override
	public void onChange(String cityName) {
		this.cityName = cityName;
		// The adapter is emptied at once. The discounts list is cleared only when the page-1 reply
		// arrives.
		mAdapter.clear();
		pageIndex = 1;
		getDiscount(pageIndex, cityName);
	}
}
