/*
 * Confirms an order before it is created: it lists the goods passed in the intent, shows the total
 * with an optional coupon, picks the default delivery address and submits the order. initData
 * reads the extras written by startFirmOrderFragment before setupView builds the screen. The
 * address comes from the locally held address list or, when that list has no default, from a
 * CMD_SEARCH_ADDRESS_LIST request, and the picker activity can change it. Submitting validates,
 * asks for a pay type, then sends CMD_CREATE_ORDER. logicCallback handles the replies to both
 * commands, and getObjectByParam2 fetches each command's result.
 */
package com.cn.obrenix.ui.module.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.bean.ui.FirmOrderGoods;
import com.cn.obrenix.constants.GoodsConstants;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.FirmOrderListAdapter;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.ui.module.mine.AdressListFragment;
import com.cn.obrenix.ui.module.mine.OrderDetailsFragment;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.OrderStatueManager;
import com.cn.obrenix.util.PayUtil;
import com.cn.obrenix.util.ShoppingCartChangeManager;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

public class FirmOrderFragment extends BaseFragment implements View.OnClickListener {
	@InjectView(id = android.R.id.list)
	ListView listview;
	@InjectView(id = R.id.reciver_layout)
	View reciverLayout;
	@InjectView(id = R.id.discount_layout)
	View discountLayout;
	@InjectView(id = R.id.submit)
	Button submit;
	@InjectView(id = R.id.firm_order_count)
	TextView frimCount;
	@InjectView(id = R.id.dispatch_type)
	TextView dispatchType;
	@InjectView(id = R.id.discount_price)
	TextView discountPrice;
	@InjectView(id = R.id.checkbox)
	CheckBox discountCheckbox;
	@InjectView(id = R.id.reciver_name)
	TextView reciveName;
	@InjectView(id = R.id.reciver_adress)
	TextView reciveAdress;
	@InjectView(id = R.id.remark)
	EditText remark;

	/**
	 * Set by the caller; when true the coupon row is hidden.
	 */
	private boolean hasDiscount = false;

	BusinessUtil.JDetailAddress adress;
	/**
	 * Coupon amount of the logged-in user, read once in initData; 0 hides the coupon row.
	 */
	int coupons = 0;
	FirmOrderGoods[] goods;
	ArrayList<BusinessUtil.JOrderCommoditys> commoditys;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.firm_order_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		setupView();
	}

	/**
	 * Must run before setupView, which reads commoditys and coupons.
	 */
	private void initData() {
		coupons = JavaLogic.nativeGetUserInfo().Coupons;
		Bundle bu = getActivity().getIntent().getExtras();
		commoditys = (ArrayList<BusinessUtil.JOrderCommoditys>) bu
				.getSerializable(GoodsConstants.PARAM_ORDER_GOODS);
		hasDiscount = bu.getBoolean(GoodsConstants.PARAM_HAS_DISCOUNT, false);
	}

	/**
	 * Picks the first address whose IsDefault is "1" into adress. Returns false when the list is
	 * null, empty or has no default, and leaves adress unchanged in that case.
	 */
	private boolean loadAdress() {
		BusinessUtil.JDetailAddress[] adresss = JavaLogic.nativeGetAddressList();
		boolean success = false;
		if (adresss == null || adresss.length == 0) {
			success = false;
		} else {
			for (int i = 0; i < adresss.length; i++) {
				if ("1".equals(adresss[i].IsDefault)) {
					adress = adresss[i];
					success = true;
					break;
				}
			}
		}
		return success;
	}

	/**
	 * Requests the user's address list; the reply comes to logicCallback, which runs loadAdress
	 * again.
	 */
	public void getAdress() {
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserCode", info.UserCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_ADDRESS_LIST, params);
		showProgress();
	}

	/**
	 * Entry point for other screens: the extras keys used here must match the ones initData reads.
	 */
	public static void startFirmOrderFragment(Context context,
			boolean hasDiscount, ArrayList<BusinessUtil.JOrderCommoditys> list) {
		Bundle bu = new Bundle();
		bu.putBoolean(GoodsConstants.PARAM_HAS_DISCOUNT, hasDiscount);
		bu.putSerializable(GoodsConstants.PARAM_ORDER_GOODS, list);
		Intent intent = com.cn.obrenix.ui.extra.SinglePaneActivity
				.buildIntent(context, FirmOrderFragment.class, bu);
		context.startActivity(intent);
	}

	private void setupView() {
		// Draws the total once with no coupon, so count and price are set before any submit.
		setTotalPrice(0);
		setUpAdress();
		reciverLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putBoolean("edit", false);
				// Request code 1; onActivityResult reloads the default address when the picker
				// returns RESULT_OK.
				startActivityForResult(SinglePaneActivity.buildIntent(
						getContext(), AdressListFragment.class, b), 1);

			}
		});

		FirmOrderListAdapter adapter = new FirmOrderListAdapter(getContext());
		listview.setAdapter(adapter);
		adapter.addAll(commoditys);

		// The coupon row shows only when the user has coupons and the caller did not flag a
		// discount.
		if (coupons == 0 || hasDiscount) {
			discountLayout.setVisibility(View.GONE);
		} else {
			discountPrice.setText(coupons + "元优惠券");
		}
		discountCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Passes the coupon amount to subtract, or 0 to restore the full total.
						setTotalPrice(isChecked ? coupons : 0);
					}
				});
		submit.setOnClickListener(this);
	}

	/**
	 * count and price hold the last computed totals; vilidate and sendCreateOrderTask read them.
	 */
	int count;
	float price;

	/**
	 * Sums Num and SalePrice*Num over commoditys, subtracts the coupon and floors the result at 0.
	 * Example: items 12.5 x 2 and 5 x 1 give count 3 and price 30.0; with a coupon of 10, price is
	 * 20.0 and the text reads 共计3件，总金额20.0元.
	 */
	private void setTotalPrice(int coupons) {
		count = 0;
		price = 0;
		for (int i = 0; i < this.commoditys.size(); i++) {
			count += this.commoditys.get(i).Num;
			price += this.commoditys.get(i).SalePrice
					* this.commoditys.get(i).Num;
		}
		price -= coupons;
		price = price <= 0 ? 0 : price;
		String s = "共计" + count + "件，总金额" + price + "元";
		SpannableString ss = new SpannableString(s);
		// Colours the first occurrence of the count digits and of the price text with main_color.
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.main_color)), s.indexOf(count + ""), s
						.indexOf(count + "") + (count + "").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.main_color)), s.indexOf(price + ""), s
						.indexOf(price + "") + (price + "").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		frimCount.setText(ss);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the submit button is registered with this listener.
		if (id == submit.getId()) {
			if (vilidate()) {
				// The pay type picked in the dialog becomes the second or only pay entry in the
				// order.
				PayUtil.showPayDialog(getContext(), new PayUtil.OnPayTypeChooseListener() {

					@Override
					public void onTypeChoose(int type) {
						sendCreateOrderTask(type);
					}
				});
			}
		}
	}

	/**
	 * Needs an address and a price of at least 20 after any coupon. Each failure shows its own
	 * toast and returns false.
	 */
	private boolean vilidate() {
		boolean validate = false;
		if (adress == null) {
			Toast.makeText(getContext(), "请选择收货地址", Toast.LENGTH_SHORT).show();
		} else if (price < 20) {
			Toast.makeText(getContext(), "最低20元起下单,或加入购物车后一起下单",
					Toast.LENGTH_SHORT).show();
		} else {
			validate = true;
		}
		return validate;
	}

	@Override
	protected void setupTitleBar(TitleBar actionBar) {
		super.setupTitleBar(actionBar);
		actionBar.setDisplayUpEnabled(true).setTitle("确认订单");
	}

	private void sendCreateOrderTask(int payType) {
		showProgress();
		// Contact fields come from the chosen address, and totals come from the last setTotalPrice
		// call.
		BusinessUtil.JUserInfo user = JavaLogic.nativeGetUserInfo();
		BusinessUtil.JCreateOrderStruct order = new BusinessUtil.JCreateOrderStruct();
		order.UserName = user.LoginName;
		order.UserCode = user.UserCode;
		order.ContactName = adress.UserName;
		order.ContactMobile = adress.Mobile;
		order.ContactAddress = adress.Address;
		order.TotalPrice = price;
		order.Quantity = count;
		order.Remarks = remark.getText().toString();
		BusinessUtil.JOrderCommoditys[] g = new BusinessUtil.JOrderCommoditys[commoditys.size()];
		order.OrderCommoditys = commoditys.toArray(g);

		// When the box is checked, price has already had the coupon taken off. A coupon that covers
		// the whole goods total (price is 0) becomes the only pay entry, type 4. Otherwise the
		// coupon is entry 0 and the chosen pay type covers price. Without the coupon, the whole
		// price goes to the chosen type.
		if (discountCheckbox.isChecked() && price <= 0) {
			order.OrderPays = new BusinessUtil.JOrderPays[1];
			BusinessUtil.JOrderPays orderpay1 = new BusinessUtil.JOrderPays();
			orderpay1.PayType = 4;
			orderpay1.PayAmount = coupons;
			order.OrderPays[0] = orderpay1;
		} else if (discountCheckbox.isChecked()) {
			order.OrderPays = new BusinessUtil.JOrderPays[2];
			BusinessUtil.JOrderPays orderpay1 = new BusinessUtil.JOrderPays();
			orderpay1.PayType = 4;
			orderpay1.PayAmount = coupons;
			order.OrderPays[0] = orderpay1;
			BusinessUtil.JOrderPays orderpay2 = new BusinessUtil.JOrderPays();
			orderpay2.PayType = payType;
			orderpay2.SerialNum = "";
			orderpay2.PayAmount = price;
			order.OrderPays[1] = orderpay2;
		} else {
			order.OrderPays = new BusinessUtil.JOrderPays[1];
			BusinessUtil.JOrderPays orderpay2 = new BusinessUtil.JOrderPays();
			orderpay2.PayType = payType;
			orderpay2.SerialNum = "";
			orderpay2.PayAmount = price;
			order.OrderPays[0] = orderpay2;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The params map is empty; the order object carries all the data.
		JavaLogic.nativeExecuseCmdOrder(this, Cmd.CMD_CREATE_ORDER, params, order);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Progress is hidden on any result; only RESULT_OK reloads the address.
		hideProgress();
		if (resultCode == Activity.RESULT_OK) {
			setUpAdress();
		}
	}

	/**
	 * Uses the locally held list first and asks the server only when no default is found there.
	 */
	private void setUpAdress() {
		if (loadAdress()) {
			refreshAdress();
		} else {
			getAdress();
		}
	}

	private void refreshAdress() {
		if (adress != null) {
			reciveName.setText(adress.UserName + "  " + adress.Mobile);
			reciveAdress.setText(adress.Address);
		}
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		hideProgress();
		if (cmd == Cmd.CMD_CREATE_ORDER) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				// On success the stack is cleared back to MainActivity, the order and cart
				// listeners are told of the change, and the new order's details open on top.
				Intent it = new Intent(getContext(), MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				OrderStatueManager.onOrderChange();
				ShoppingCartChangeManager.onChange();
				String orderCode = null;
				if (data != null) {
					// When present, data is taken as the order code string and passed as
					// ORDER_CODE; otherwise ORDER_CODE is null.
					orderCode = ((String) data);
				}
				Bundle b = new Bundle();
				b.putString("ORDER_CODE", orderCode);
				startActivity(SinglePaneActivity.buildIntent(getContext(),
						OrderDetailsFragment.class, b));
			} else {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}

		} else if (cmd == Cmd.CMD_SEARCH_ADDRESS_LIST) {

			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				BusinessUtil.JDetailAddress[] adresss = null;
				if (data instanceof BusinessUtil.JDetailAddress[]) {
					adresss = (BusinessUtil.JDetailAddress[]) data;
				}
				// The reply's array only gates this step: loadAdress reads the list again through
				// nativeGetAddressList.
				if (adresss != null && loadAdress()) {
					refreshAdress();
				}
			} else {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		if (cmd == Cmd.CMD_CREATE_ORDER) {
			// Fetches each command's result by key; any other command yields null.
			return JavaLogic.nativeGetOrderCodeByPoint(key);
		} else if (cmd == Cmd.CMD_SEARCH_ADDRESS_LIST) {
			return JavaLogic.nativeGetAddressList();
		}
		return null;
	}
}
