/*
 * A search widget made of a text field and search icon, a list of recent searches with a
 * clear-history footer, and a RefreshListView for results. Views are bound by Injector through
 * @InjectView after the layout is inflated. Focus on the text field shows the listener's history
 * and hides the results, while losing focus or having no history does the reverse. The search icon
 * and history rows both pass a keyword to MSearchBarListener.onSearchClick.
 */
package com.cn.obrenix.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.adapter.SearchRecorderAdapter;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.core.annotation.Injector;
import com.tortalor.engine.util.AndroidUtil;

public class SearchBar extends LinearLayout implements View.OnClickListener ,AdapterView.OnItemClickListener{
	/**
	 * Annotated fields are null until Injector.injectView runs in init.
	 */
	@InjectView(id=R.id.et_search)
	EditText searchEdittext;
	@InjectView(id=R.id.iv_search)
	ImageView searchButton;
	private MSearchBarListener mListener;
	@InjectView(id=R.id.search_record_list)
	ListView listView;
	@InjectView(id=R.id.search_history)
	TextView searchHistory;
	@InjectView(id=android.R.id.list)
	public
	RefreshListView searchListView;
	
	SearchRecorderAdapter adapter;
	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchBar(Context context) {
		super(context);
		init(context);
	}

   /**
    * Sets the results list's adapter; the history list keeps its own SearchRecorderAdapter.
    */
   public void setAdapter(ListAdapter adapter){
	   searchListView .setAdapter(adapter);
   }
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.search_bar, this);
		// Must follow the inflate so that the annotated ids exist in the view tree.
		Injector.injectView(this);
		searchButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter=new SearchRecorderAdapter(context));
		// The footer is the button's parent from load_more_layout, not the button alone.
		Button clear = (Button) LayoutInflater.from(context).inflate(R.layout.load_more_layout, null).findViewById(R.id.button);
		clear.setText("删除历史记录");
		clear.setVisibility(VISIBLE);
		// Shown under the history list, so it hides with the history.
		listView.addFooterView((View) clear.getParent());
		clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored recent searches, then switches back to the results list.
				JavaLogic.deleteRecentlySearchGoods();
				SearchBar.this.hideHistory();
			}
		});
		searchEdittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String []searchs = null;
					if(mListener!=null){
						searchs = mListener.getRencentSearchHistory();
					}
					// History is shown only for a non-empty array; the adapter's previous contents
					// are replaced.
					if(searchs!=null&&searchs.length>0){
						adapter.clear();
						adapter.addAll(searchs);
						showHistory();
						
					}else{
						hideHistory();
					}
				}else{
					hideHistory();
				}
			}
		});
		// mListener is still null here, so this focus finds no history; setMSearchBarListener
		// loads it instead.
		searchEdittext.requestFocus();
	}
	private void showHistory(){
		listView.setVisibility(View.VISIBLE);
		searchHistory.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.GONE);
	}
	public void hideHistory(){
		listView.setVisibility(View.GONE);
		searchHistory.setVisibility(View.GONE);
		searchListView.setVisibility(View.VISIBLE);
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==searchButton.getId()){
			if(mListener!=null){
				String searchText = searchEdittext.getText().toString();
				// Empty text returns early, leaving text, focus and keyboard as they are.
				if(TextUtils.isEmpty(searchText))return;
					mListener.onSearchClick(searchText);
				searchEdittext.setText("");
				// Losing focus runs the focus handler, which hides the history.
				searchEdittext.clearFocus();
			}
			AndroidUtil.hideSoftInput(searchEdittext, getContext());
		}
	}
	public void setMSearchBarListener(MSearchBarListener listener){
		this.mListener=listener;
		// The listener must not be null, since history is requested from it right away.
		String []searchs =mListener.getRencentSearchHistory();
		if(searchs!=null&&searchs.length>0){
			adapter.clear();
			adapter.addAll(searchs);
			showHistory();
		}
	}
	public interface MSearchBarListener{
		abstract void onSearchClick(String key);
		abstract void onBackClick();
		abstract String []getRencentSearchHistory();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing focus hides the history before the chosen entry is searched.
		searchEdittext.clearFocus();
		if(mListener!=null){
			mListener.onSearchClick((String)((Adapter)parent.getAdapter()).getItem(position));
		}
	}
	public boolean isShowSearchHistory(){
		// The history label's visibility serves as the flag for which list is shown.
		return searchHistory.getVisibility()==View.VISIBLE;
	}

}
