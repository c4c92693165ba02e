/*
 * Shows five top-level pages in a ViewPager, switched either by swiping or by tapping a row of
 * text labels. The TabHost holds which page is current. A tap or swipe sets the TabHost's current
 * tab, and onTabChanged then moves the pager and recolours the labels, so the two stay in step.
 * The "tab_tag" extra, read in onCreate and onNewIntent, selects a tab by its tag.
 */
package com.cn.obrenix.ui.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseActivity;
import com.cn.obrenix.ui.module.discount.DiscountFragment;
import com.cn.obrenix.ui.module.home.HomeFragment;
import com.cn.obrenix.ui.module.mine.MineFragment;
import com.cn.obrenix.ui.module.shoppingcart.ShoppingCartFragment;
import com.cn.obrenix.ui.module.sort.SortFragment;
import com.tortalor.engine.util.AndroidUtil;

/**
 * 主界面: the tabs home, sort, discount, shopping cart and mine. The shown tab sets up the title
 * bar. The extra "tab_tag" picks the tab to show.
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	/**
	 * TAGS, LABELS and fragments are matched by index, so tab i, label i and page i must stay in
	 * the same order.
	 */
	private static final String[] TAGS = { "home", "sort", "discount", "shoppingcart", "mine" };
	private static final int[] LABELS = { R.string.home, R.string.sort, R.string.discount, R.string.shopping_cart,
			R.string.mine };

	/**
	 * Built once with the activity. The adapter always hands out these same instances.
	 */
	private final Fragment[] fragments = { new HomeFragment(), new SortFragment(), new DiscountFragment(),
			new ShoppingCartFragment(), new MineFragment() };

	public FragmentPagerAdapter adapter;
	public TabHost tabHost;
	private ViewPager pager;
	/** The tab labels; the TabHost's own tab widget stays hidden. */
	private LinearLayout tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id must have setup() called before tabs can be added.
		tabHost.setup();
		tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		for (int i = 0; i < TAGS.length; i++) {
			// Copied into a final local so each click listener keeps its own index.
			final int tab = i;
			TextView label = new TextView(this);
			label.setText(LABELS[i]);
			label.setGravity(Gravity.CENTER);
			label.setPadding(0, AndroidUtil.dp2px(this, 12), 0, AndroidUtil.dp2px(this, 12));
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tabHost.setCurrentTab(tab);
				}
			});
			// Width 0 with weight 1 gives all five labels equal shares of the bar.
			tabBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			// Each tab's content is an empty View, because the pages themselves live in the
			// ViewPager.
			tabHost.addTab(tabHost.newTabSpec(TAGS[i]).setIndicator(getString(LABELS[i])).setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainActivity.this);
				}
			}));
		}
		pager = (ViewPager) findViewById(R.id.pager);
		// With 5 pages the limit is 4, so every page stays created and none is destroyed when the
		// user switches away.
		pager.setOffscreenPageLimit(fragments.length - 1);
		pager.setAdapter(adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// A swipe makes the matching tab current. onTabChanged then finds the pager already on
		// that page, so the two do not loop.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabHost.setCurrentTab(position);
			}
		});
		// Set only after the tabs are added, so adding the first tab cannot call onTabChanged
		// before the pager exists.
		tabHost.setOnTabChangedListener(this);
		showTab(getIntent());
		// Called directly because tab 0 became current during addTab, before the listener was set.
		// Without this call the label colours would stay unset.
		onTabChanged(tabHost.getCurrentTabTag());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in line with the latest "tab_tag" for later reads.
		setIntent(intent);
		showTab(intent);
	}

	private void showTab(Intent intent) {
		String tag = intent.getStringExtra("tab_tag");
		if (tag != null) {
			tabHost.setCurrentTabByTag(tag);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Jumps without animation, since the change may come from a tap on a distant label.
		pager.setCurrentItem(tabHost.getCurrentTab(), false);
		// Only the current tab's label gets the main colour, and the others get the title colour.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(
					i == tabHost.getCurrentTab() ? R.color.main_color : R.color.title_color));
		}
	}
}
