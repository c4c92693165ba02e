/*
 * Shows the signed-in user's shopping cart as a paged list with pull-to-refresh and load-more, a
 * select-all box, a running total and a delete action for checked rows. Page requests go out with
 * the pageIndex field and come back in logicCallback, which replaces or extends jShoppingCarts and
 * refills the adapter from it. The adapter reports checked-count changes through
 * onCheckedNumChange, which drives the delete icon, the select-all box and the checkout button
 * text. The cart reloads from page 1 on login and on cart changes signalled through
 * ShoppingCartChangeManager, and logout empties it.
 */
package com.cn.obrenix.ui.module.shoppingcart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.ShoppingCartListAdapter;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.LoginStatueManager;
import com.cn.obrenix.util.ShoppingCartChangeManager;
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

public class ShoppingCartFragment extends BaseFragment implements ShoppingCartListAdapter.OnCheckedListener,AdapterView.OnItemClickListener,View.OnClickListener{
	@InjectView(id = android.R.id.list)
	RefreshListView listView;
	
	@InjectView(id = R.id.checkbox)
	CheckBox checkbox;
	
	@InjectView(id = R.id.submit)
	Button button;
	@InjectView(id = R.id.goods_total_price)
	TextView total_price;
	
	TextView titleTextView;
	
	ImageView deleteView;
	
	ShoppingCartListAdapter mAdapter;
	
	TitleBar titleBar;
	
	/**
	 * Every page received since the last page-1 load, in order; the adapter is refilled from this
	 * whole list after each page.
	 */
	List<BusinessUtil.JShoppingCart> jShoppingCarts;
	
	/**
	 * Page length sent with each request; a page shorter than this ends load-more.
	 */
	private String pageSize = "10";
	/**
	 * Page sent next: load-more advances it before asking, and logicCallback steps it back when a
	 * later page is empty or fails.
	 */
	private int pageIndex  = 1;
	
	/**
	 * Each refresh or load-more request calls lock after sending, and every logicCallback calls
	 * unlock, whatever the command.
	 */
	SyncLock lock = new SyncLock();
	protected void setupView() {
		// The list is new for each view, while the adapter is kept across views. The select-all
		// box below is therefore set from whatever rows the adapter still holds.
		jShoppingCarts = new ArrayList<BusinessUtil.JShoppingCart>();
		if(mAdapter == null){
			mAdapter = new ShoppingCartListAdapter(getContext());
			mAdapter.setOnCheckedListener(this);
		}
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void doRefresh() {
				pageIndex = 1;
				sendGetShoppingcartList(pageIndex);
				lock.lock();
			}
		});
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
			
			@Override
			public void doLoadMore() {
				pageIndex++;
				sendGetShoppingcartList(pageIndex);
				lock.lock();
			}
		});
		checkbox.setChecked(mAdapter.getCount() == mAdapter.getCheckedNum() && mAdapter.getCount() != 0);
		checkbox.setOnClickListener(this);
		button.setOnClickListener(this);
		
		// Logout empties the list and resets paging, and login reloads page 1. Kept in a field so
		// onDestroy can remove it; a view built again first removes the one of the view before.
		LoginStatueManager.removeOnLoginStateChangeListener(loginListener);
		LoginStatueManager.addOnLoginStateChangeListener(loginListener = new LoginStatueManager.OnLoginStatueChangeListener() {
			
			@Override
			public void onLogoutFinishCallback() {
				jShoppingCarts.clear();
				mAdapter.clear();
				pageIndex = 1;
				checkbox.setEnabled(false);
			}
			
			@Override
			public void onLoginFinishCallback() {
				sendGetShoppingcartList();
				checkbox.setEnabled(true);
			}
		});
		// Only a signed-in user loads the cart here; otherwise the first load waits for the login
		// callback.
		if(JavaLogic.nativeIsLogin()){
			checkbox.setEnabled(true);
			sendGetShoppingcartList();
		}
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		this.titleBar = titleBar;
		// The bar is cleared and the same two views are added back each time; they are only
		// created on the first call.
		titleBar.clear();
		if(titleTextView == null){
			titleTextView = new TextView(getContext());
			titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			titleTextView.setText(R.string.shopping_cart);
			titleTextView.setTextColor(getContext().getResources().getColor(R.color.white));
			titleTextView.setTextSize(16);
			Drawable drawable = getResources().getDrawable(R.drawable.icon_shoppingcart);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleTextView.setCompoundDrawablePadding(AndroidUtil.dp2px(getContext(), 10));
			titleTextView.setCompoundDrawables(drawable, null, null, null);
		}
		if(deleteView == null){
			deleteView = createDeleteView();
		}
		titleBar.addAction(deleteView);
		titleBar.addLeftAction(titleTextView);
		// mAdapter is created in setupView and may still be null here, which keeps the delete icon
		// hidden.
		deleteView.setVisibility(mAdapter == null || mAdapter.getCheckedNum()<=0?View.GONE:View.VISIBLE);
		// Replaces the fragment listener that createDeleteView set, so a tap asks for confirmation
		// before deleting.
		deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}
	/**
	 * Cancel only closes the dialog; confirm sends the delete request.
	 */
	protected void showDeleteDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(),R.style.dialog_alert);
		      dialog.setMessage("确认要删除么")  
              .setNegativeButton("取消",  
              new DialogInterface.OnClickListener() {// 取消按钮  
                  public void onClick(DialogInterface dialog,  
                          int which) {
                	  
                  }  
              }).setPositiveButton("确定",// 提供确定按钮  
                      new DialogInterface.OnClickListener() {// 设置确定按钮的功能  
                          public void onClick(DialogInterface dialog,  
                                  int which) {  
                        	  sendDeleteTask();
                          }  
                      });  
		      dialog.show();
	}
	
	protected void sendDeleteTask(){
		showProgress();
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("UserCode", info.UserCode);
		params.put("ProductCode",mAdapter.getCheckedProduceCode());
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_DELETE_SHOPPING_CART, params);
		// Checks are cleared as soon as the request goes out, before the reply arrives.
		mAdapter.clearChecked();
	}
	private ImageView createDeleteView(){
		ImageView v = new ImageView(getContext());
		v.setBackgroundResource(R.drawable.icon_delete);
		v.setOnClickListener(this);
		return v;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shoppingcart_fragment, container, false);
	}
	
	LoginStatueManager.OnLoginStatueChangeListener loginListener;

	/**
	 * The change listener lives as long as the fragment, not its view, and onDestroy removes it
	 * together with the login listener.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShoppingCartChangeManager.addOnShoppingCartChangeListener(onShoppingCartChangeListener = new ShoppingCartChangeManager.OnShoppingCartChangeListener() {
			
			@Override
			public void onChange() {
				sendGetShoppingcartList();
			}
		});
	}
	
	public void onDestroy() {
		super.onDestroy();
		ShoppingCartChangeManager.removeListener(onShoppingCartChangeListener);
		LoginStatueManager.removeOnLoginStateChangeListener(loginListener);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupView();
	}
	
	/**
	 * The PageIndex sent is always the pageIndex field, not index, so every caller sets the field
	 * first. Nothing is sent while there is no user info.
	 */
	private void sendGetShoppingcartList(int index){
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		if(info != null){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("UserCode", info.UserCode);
			params.put("PageSize", pageSize);
			params.put("PageIndex", pageIndex + "");
			JavaLogic.nativeExecuseCmd(this, Cmd.CMD_GET_SHOPPING_CART,params);
		}
	}
	
	public void sendGetShoppingcartList(){
		pageIndex = 1;
		sendGetShoppingcartList(pageIndex);
	}
	
	ShoppingCartChangeManager.OnShoppingCartChangeListener onShoppingCartChangeListener;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onCheckedNumChange(int checkedNum) {
			// The select-all box is checked only when every row is checked and the list is not
			// empty.
			deleteView.setVisibility(checkedNum>0?View.VISIBLE:View.GONE);
		if(checkedNum == mAdapter.getCount() && mAdapter.getCount() != 0){
			checkbox.setChecked(true);
		}else{
			checkbox.setChecked(false);
		}
		// IsFree is the delivery threshold. With rows checked and a total above it, the button
		// offers checkout with the count; otherwise it shows the shortfall, so a threshold of 30
		// and a total of 12.5 read 差17.5元配送. With nothing checked it shows the threshold and ￥0.
		int free= JavaLogic.nativeGetUserInfo().IsFree;
		if(checkedNum > 0){
			float totalprice = mAdapter.getCheckedTotalPrice();
			String text = "";
			if(totalprice > free){
				text = "结算("+checkedNum+")";
			}else {
				text = "差"+(free-totalprice)+"元配送";
			}
			button.setText(text);
			total_price.setText("￥"+totalprice);
		}else{
			button.setText("满"+free+"元配送");
			total_price.setText("￥0");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(checkbox.getId() == id){
			// isChecked already holds the state after this click, so the tap checks or unchecks
			// all rows.
			if(checkbox.isChecked()){
				mAdapter.checkedAll();
			}else{
				mAdapter.clearChecked();
			}
		}else if(v == button){
			int num = mAdapter.getCheckedNum();
			// Checkout needs at least one checked row and a total of at least 20, separate from
			// the delivery threshold; below 20 only a toast appears.
			if(num != 0){
				float total = mAdapter.getCheckedTotalPrice();
				if(total >= 20f){
					startFirmFragment();
				}else{
					Toast.makeText(getContext(), "最低20元起下单", Toast.LENGTH_SHORT).show();
				}
			}
		}
	} 
	private void startFirmFragment(){
		FirmOrderFragment.startFirmOrderFragment(getContext(), mAdapter.hasDiscount(), mAdapter.getJOrderCommoditys());
	}

	@Override
	public void logicCallback(int cmd, int state, String message,
			long key, Object hash, Object data) {
		lock.unlock();
		HashMap<String, String> hashMap = (HashMap<String, String>) hash;
		if(cmd == Cmd.CMD_GET_SHOPPING_CART){
			hideProgress();
			// The page number is read from the request parameters handed back with the reply, not
			// from pageIndex, which may have moved on since.
			int index = Integer.parseInt(hashMap.get("PageIndex"));
			if(state == JavaLogic.STATE_SUCCESS_BUFF){
				BusinessUtil.JShoppingCart[] cart = JavaLogic.nativeGetShoppingCart();
				if(cart != null && cart.length >0){
					// Page 1 drops all earlier rows, and a page with fewer than pageSize rows ends
					// load-more. Page 1 with 10 rows and then page 2 with 4 rows leave 14 rows and
					// no more loading.
					if(index == 1){
						listView.onLoadMroeNone();
						jShoppingCarts.clear();
					}
					if(cart.length<Integer.parseInt(pageSize)){
						listView.onLoadMoreNo();
					}
					jShoppingCarts.addAll(Arrays.asList(cart));
					mAdapter.clear();
					mAdapter.addAll(jShoppingCarts);
				}else{
					// An empty page 1 empties the cart; an empty later page only ends paging and
					// steps back to the last page that had goods.
					if(index == 1){
						jShoppingCarts.clear();
						mAdapter.clear();
					}else{
						pageIndex = index - 1;
					}
					listView.onLoadMoreNo();
				}
			}else{
				// a failed page load steps back to the previous page
				if(index > 1){
					pageIndex = index - 1;
				}else{
					pageIndex = 1;
				}
			}
		}else if(cmd == Cmd.CMD_DELETE_SHOPPING_CART){
			if(state == JavaLogic.STATE_SUCCESS_BUFF){
				// This fragment's own change listener reloads page 1 from this signal; the
				// progress is hidden here only on failure.
				ShoppingCartChangeManager.onChange();
			}else{
				Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
				hideProgress();
			}
		}
	}
}
