/*
 * Shows one product's picture, prices, description and one attribute picker per attribute group,
 * then either adds the product with the chosen attributes and count to the shopping cart or opens
 * the order-confirmation screen for it. Setup reads the host activity's intent extras. For most
 * entry types the product detail arrives in those extras; the discount entry asks for it by
 * product code and fills the screen when logicCallback gets the reply. Button clicks are ignored
 * until details is set. The attribute string and validation both walk the picker rows that
 * setupData added to content, in order.
 */
package com.cn.obrenix.ui.module.shoppingcart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.cn.obrenix.constants.GoodsConstants;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.GoodsNumberView;
import com.cn.obrenix.ui.widget.GoodsParametersRaidoView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.ShoppingCartChangeManager;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsParameterFragment extends BaseFragment implements View.OnClickListener{
	@InjectView(id = R.id.goods_icon)
	ImageView icon;//商品图片
	@InjectView(id = R.id.goods_current_price)
	TextView salePrice;//现价
	@InjectView(id = R.id.goods_old_price)
	TextView marketPrice;//原价
	@InjectView(id = R.id.goods_name)
	TextView name;//商品名称
	@InjectView(id = R.id.goods_introduce)
	TextView introduce;//商品描述
	
	@InjectView(id = R.id.content)
	LinearLayout content;
	
	@InjectView(id = R.id.goods_count_view)
	GoodsNumberView numberView;
	
	@InjectView(id = R.id.bottom)
	View bottom;
	@InjectView(id = R.id.add_shopping_cart)
	Button add;
	
	@InjectView(id = R.id.bug_right)
	Button buy2;
	
	@InjectView(id = R.id.sure_buy)
	Button buy;
	
	@InjectView(id = R.id.bottom1)
	View bottom1;
	
	
	/**
	 * Set from the extras or from the detail reply; onClick does nothing while it is null.
	 */
	BusinessUtil.JGoodsDetail details;
	
	/**
	 * Entry type from the fromType extra, -1 when absent; it picks the visible buttons and what
	 * the buy button does.
	 */
	private int type = -1;
	
	boolean isDiscount = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.goods_parameter_fragment, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
	
	private void initData(){
		// The extras must be present, since fromType decides whether the detail comes with them or
		// is fetched.
		Bundle bundle = getActivity().getIntent().getExtras();
		type = bundle.getInt("fromType", -1);
		isDiscount =  bundle.getBoolean("HAS_DICOUNT");
		setupView();
		// setupView runs first, so the buttons match the type before any data is shown.
		if(type != GoodsConstants.FROM_TYPE_DISCOUNT){
			details = (BusinessUtil.JGoodsDetail) bundle.getSerializable("detail");
			setupData();
		}else if(type == GoodsConstants.FROM_TYPE_DISCOUNT){
			bottom1.setVisibility(View.GONE);
			requestGoodsDetail();
		}
	}
	
	public void requestGoodsDetail(){
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		// The product code is read again from the intent extras, and logicCallback handles the
		// reply under CMD_GET_GOODS_DETAIL.
		params.put("ProductCode", getActivity().getIntent().getExtras().getString("PRODUCTCODE"));//商品编号
		JavaLogic.nativeExecuseCmd(this,Cmd.CMD_GET_GOODS_DETAIL,params);
	}
	
	private void setupView(){
		// Buy and add-to-cart entries hide bottom and relabel buy for that action; the discount
		// entry hides buy and bottom1; any other type keeps the layout as inflated.
		if(type == GoodsConstants.FROM_TYPE_BUY){
			bottom.setVisibility(View.GONE);
			buy.setText("确认购买");
		}else if(GoodsConstants.FROM_TYPE_ADD_SHOPPING_CART == type){//添加购物车
			bottom.setVisibility(View.GONE);
			buy.setText("确认添加");
		}else if(GoodsConstants.FROM_TYPE_DISCOUNT == type){
			buy.setVisibility(View.GONE);
			bottom1.setVisibility(View.GONE);
		}
		buy2.setOnClickListener(this);
		add.setOnClickListener(this);
		buy.setOnClickListener(this);
	}
	
	private void setupData(){
		if(details != null){
			if(!TextUtils.isEmpty(details.IsDefaultPic)){
				// Only the first of the comma-separated picture URLs is shown.
				String[] imageUrls = details.IsDefaultPic.split(",");
				if(imageUrls != null && imageUrls.length > 0){
					ImageLoader.getInstance().displayImage(imageUrls[0], icon, ObreNixApp.getDefaultImageOptions());
				}
			}
			name.setText(details.ProductName);
			salePrice.setText(details.SalePrice + "");
			salePrice.setVisibility(View.VISIBLE);
			marketPrice.setText(details.MarketPrice + "");
			introduce.setText(details.Detail);
			// One picker row per attribute group, in list order; getAttr and vilidate later read
			// these rows back by position.
			for(int i=0;i<details.BigAttriList.length;i++){
				GoodsParametersRaidoView view = new GoodsParametersRaidoView(getContext());
				view.setAttri(details.BigAttriList[i]);
				content.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(details != null){
			// The buy button acts by entry type: the buy type goes to the order screen, the
			// add-to-cart type sends the cart request, and any other type does nothing. buy2
			// always orders and add always adds, and every path validates first.
			if(v == buy){
				if(vilidate()){
					if(type == GoodsConstants.FROM_TYPE_BUY){
						startFirmOrderFragment();
					}else if(type == GoodsConstants.FROM_TYPE_ADD_SHOPPING_CART){
						sendAddShoppingcartTask();
					}
				
				}
			}else if(v == buy2){
				if(vilidate()){
						startFirmOrderFragment();
				}
			}else if(v == add){
				if(vilidate()){
					sendAddShoppingcartTask();
				}
			}
		}
	}
	
	private void sendAddShoppingcartTask(){
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserCode", info.UserCode);
		params.put("ProductCode", details.ProductCode);
		params.put("Num", numberView.getGoodsNumber()+"");
		params.put("AttrParameter", getAttr());//添加参数
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_ADD_SHOPPING_CART, params);
	}
	
	private String getAttr(){
		// Joins each row's checked attribute with ';' between rows, then strips every '选择'. Rows
		// giving A and B yield "A;B"; no rows yield an empty string.
		String attr = "";
		for(int i=0;i<content.getChildCount();i++){
			GoodsParametersRaidoView view = (GoodsParametersRaidoView) content.getChildAt(i);
			attr += view.getCheckedAttri();
			if(i != content.getChildCount()-1){
				attr += ";";
			}
		}
		attr = attr.replaceAll("选择", "");
		return attr;
	}
	
	private boolean vilidate(){
		// Returns false at the first row with nothing checked, after a toast naming that row's
		// title; with every row checked, or no rows, it returns true.
		boolean flag = false;
		for(int i=0;i<content.getChildCount();i++){
			GoodsParametersRaidoView view = (GoodsParametersRaidoView) content.getChildAt(i);
			if(!view.hasChecked()){
				Toast.makeText(getContext(), "请选择" + view.getTitle(), Toast.LENGTH_SHORT).show();
				return flag;
			}
		}
		flag = true;
		return flag;
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setTitle("选择属性").setDisplayUpEnabled(true);
	}
	
	public void startFirmOrderFragment(){
		// Builds a one-item order with no cart id, since the item does not come from the cart;
		// BasePrice copies SalePrice.
		BusinessUtil.JOrderCommoditys orderGoods = new BusinessUtil.JOrderCommoditys();
		orderGoods.ShoopingId = null;
		orderGoods.ProductCode = details.ProductCode;
		orderGoods.ProductName = details.ProductName;
		orderGoods.ProductDetail = details.Detail;
		orderGoods.Num = numberView.getGoodsNumber();
		orderGoods.ProductAttribute = getAttr();
		orderGoods.MarketPrice = details.MarketPrice;
		orderGoods.SalePrice = details.SalePrice;
		orderGoods.BasePrice = details.SalePrice;
		orderGoods.DefaultPic = details.IsDefaultPic;
		
		ArrayList<BusinessUtil.JOrderCommoditys> data = new ArrayList<BusinessUtil.JOrderCommoditys>();
		data.add(orderGoods);
		// isDiscount comes from the HAS_DICOUNT extra.
		FirmOrderFragment.startFirmOrderFragment(getContext(), isDiscount, data);
	}

	@Override
	public void logicCallback(int cmd, int state, String message,
			long key, Object hash, Object data) {
		hideProgress();
		if(cmd == Cmd.CMD_GET_GOODS_DETAIL){
			// The reply object is kept even on failure; on success the screen is filled, otherwise
			// the screen is closed.
			if(data != null){
				details = (BusinessUtil.JGoodsDetail) data;
			}
			if(state == JavaLogic.STATE_SUCCESS_BUFF){
				setupData();
			}else{
				finish();
			}
		}else if(cmd == Cmd.CMD_ADD_SHOPPING_CART){
			if(state == JavaLogic.STATE_SUCCESS_BUFF){
				// ShoppingCartFragment registers a listener with this manager that reloads its
				// first page.
				ShoppingCartChangeManager.onChange();
				Toast.makeText(getContext(), "恭喜您添加购物车成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		if(cmd == Cmd.CMD_GET_GOODS_DETAIL){
			return JavaLogic.nativeGetGoodsDetailObj(key);
		}
		return null;
	}
}
