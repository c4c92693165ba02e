/*
 * Shows one order's details, loaded by the order code found in the host activity's intent extras.
 * getOrder sends a search command through JavaLogic; logicCallback stores the returned detail in
 * orderdetail and calls setupView, which sets labels, buttons and click handlers from the numeric
 * status. Paying, refunding, commenting and deleting either leave the screen or send another
 * command whose reply reloads the order. isChangeOrderStatus records that a payment or status
 * change succeeded, so leaving by back or up hands the order code to the caller with RESULT_OK.
 */
package com.cn.obrenix.ui.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.constants.OrderConstants;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.FirmOrderListAdapter;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.OrderUtil;
import com.cn.obrenix.util.PayUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.MobileUtil;
import com.tortalor.engine.util.pay.AliPayManageer;
import com.tortalor.engine.util.pay.PayResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OrderDetailsFragment extends BaseFragment implements PayUtil.OnPayTypeChooseListener,
        SinglePaneActivity.OnBackPressedListener {

    @InjectView(id = android.R.id.list)
    ListView listView;

    @InjectView(id = R.id.reciver_name)
    TextView reciverName;

    @InjectView(id = R.id.reciver_adress)
    TextView reciverAdress;

    @InjectView(id = R.id.order_actual_pay)
    TextView pay;

    @InjectView(id = R.id.order_coupon)
    TextView orderCoupon;

    @InjectView(id = R.id.order_information)
    TextView inforamtion;

    @InjectView(id = R.id.order_logistics_information)
    TextView orderLogisticsInformaion;

    @InjectView(id = R.id.order_status)
    TextView orderStatus;

    @InjectView(id = R.id.btn_left)
    Button leftButton;

    @InjectView(id = R.id.btn_middle)
    Button middleButton;

    @InjectView(id = R.id.btn_right)
    Button rightButton;

    @InjectView(id = R.id.refund)
    TextView refund;

    @InjectView(id = R.id.refund_layout)
    View refund_layout;

    /**
     * Read from the "ORDER_CODE" extra in onViewCreated; used for every reload request and
     * returned to the caller in setResultForDelete.
     */
    public String orderCode;

    /**
     * Stays null until a successful search reply carries data; a later reply with null data keeps
     * the previous value, which setupView then shows again.
     */
    private BusinessUtil.JCOrderDetail orderdetail;
    FirmOrderListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the intent has extras; without an "ORDER_CODE" entry orderCode is null and is
        // sent as such in the search map.
        orderCode = getActivity().getIntent().getExtras().getString("ORDER_CODE");
        // Created before the first load so it exists by the time the pay dialog can be opened; on
        // success the flag is set and the order reloaded so the new status is shown.
        aliPayManager = new AliPayManageer(getActivity(), new PayResultListener() {

            @Override
            public void onSucessed(String orderCode) {
                isChangeOrderStatus = true;
                getOrder();
            }

            @Override
            public void onFailed() {
                Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConfirmed() {
                Toast.makeText(getContext(), "支付确认中", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChecked(boolean ischecked) {

            }
        });
        getOrder();
    }

    /**
     * The reply arrives in logicCallback under CMD_SEARCH_ORDER_DETAIL, which hides the progress
     * shown here and calls setupView.
     */
    private void getOrder() {
        showProgress();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("OrderCode", orderCode);
        map.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
        JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_ORDER_DETAIL, map);
    }

    private void setupView() {
        // Only reached when no detail was ever received, since a successful reply with null data
        // leaves an earlier detail in place.
        if (orderdetail == null) {
            Toast.makeText(getContext(), "未获取到订单", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // setupView runs again after each reload, so all action buttons and the refund row are
        // first hidden and each status case shows only what it needs.
        leftButton.setVisibility(View.INVISIBLE);
        middleButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        refund_layout.setVisibility(View.GONE);
        orderLogisticsInformaion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.startMapActivity(getContext(), orderdetail.OrderCode);
            }
        });
        // Final so the listeners below capture the status at setup time; a reload replaces them
        // with listeners for the new status.
        final int orderstatus = orderdetail.Status;
        // Statuses not listed keep the reset state: no status text set and no visible buttons. The
        // logistics row is only enabled by 25 and 30 and only disabled by 55; other statuses leave
        // its earlier state.
        switch (orderstatus) {
        case 1: // 待付款
            orderStatus.setText("待支付");
            middleButton.setText("取消订单");
            rightButton.setText("付款下单");
            rightButton.setBackgroundResource(R.drawable.button_white_backgroud);
            rightButton.setTextColor(getResources().getColor(R.color.main_color));
            middleButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            break;
        case 5:
        case 10:
        case 15:
        case 20:
            orderStatus.setText("已下单");
            break;
        case 25:
        case 30:
            orderStatus.setText("发货中");
            orderLogisticsInformaion.setText("实时物流");
            orderLogisticsInformaion.setEnabled(true);
            rightButton.setText("联系师傅");
            rightButton.setVisibility(View.VISIBLE);
            break;
        case 35: // 退款审核中
            orderStatus.setText("退款审核中");
            orderLogisticsInformaion.setText("物流信息已过期");
            rightButton.setText("联系师傅");
            rightButton.setVisibility(View.VISIBLE);
            break;
        case 40:
        case 45:
            orderStatus.setText("退款成功");
            orderLogisticsInformaion.setText("物流信息已过期");
            rightButton.setText("删除订单");
            rightButton.setVisibility(View.VISIBLE);
            break;
        case 50: // 待评价
            orderStatus.setText("待评价");
            orderLogisticsInformaion.setText("物流信息已过期");
            middleButton.setText("删除订单");
            rightButton.setText("评价");
            middleButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            break;
        case 55: // 已评价
            orderStatus.setText("已评价");
            rightButton.setText("删除订单");
            orderLogisticsInformaion.setText("物流信息已过期");
            orderLogisticsInformaion.setEnabled(false);
            rightButton.setVisibility(View.VISIBLE);
            break;
        }
        // The refund row appears only for status 55, offering to apply, and 35, showing the review
        // in progress.
        if (orderstatus == 55 || orderstatus == 35) {
            refund_layout.setVisibility(View.VISIBLE);
            String text = null;
            if (orderstatus == 55) {
                text = "申请退款";
            } else if (orderstatus == 35) {
                text = "退款审核中";
            }
            refund.setText(text);
        }
        // Set for every status but acts only for 55 and 35, the only statuses where the row is
        // visible.
        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderstatus == 55) {
                    Bundle bundle = new Bundle();
                    // The refund price is the displayed paid amount with the currency symbol
                    // removed, so symbol plus "30.0" becomes "30.0"; this relies on the pay text
                    // set further down from the payment records.
                    bundle.putString("price", pay.getText().toString().replace(getString(R.string.price_icon), ""));
                    bundle.putString("ORDER_CODE", orderdetail.OrderCode);
                    // The refund screen's result returns to onActivityResult, which reloads the
                    // order on RESULT_OK.
                    startActivityForResult(SinglePaneActivity.buildIntent(getContext(), RequestRefundFragment.class, bundle), OrderConstants.REQUEST_REFUND);
                } else if (orderstatus == 35) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ORDER_CODE", orderdetail.OrderCode);
                    startActivity(SinglePaneActivity.buildIntent(getContext(), RefundDetailFragment.class, bundle));
                }
            }
        });
        // Right button actions by status: 50 opens the comment screen, 40, 45 and 55 delete, 5 to
        // 35 phone the contact number, and 1 opens the pay-type dialog whose choice comes back to
        // onTypeChoose.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (orderstatus) {
                case 50: // 待评价
                    startCommentFragment(orderdetail.OrderCommoditys, orderdetail.OrderCode);
                    break;
                case 40:
                case 45:
                case 55: // 已评价
                    deleteOrder(orderdetail.OrderCode);
                    break;
                case 5:
                case 10:
                case 15:
                case 20:
                case 25:
                case 30:
                case 35:
                    MobileUtil.call(orderdetail.ContactMobile, getContext());
                    break;
                case 1:
                    PayUtil.showPayDialog(getContext(), OrderDetailsFragment.this);
                    break;
                }
            }
        };
        // The middle button deletes for status 1 and 50, the two statuses that make it visible.
        View.OnClickListener middleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (orderstatus) {
                case 50: // 删除订单
                case 1:
                    deleteOrder(orderdetail.OrderCode);
                    break;
                }
            }
        };
        rightButton.setOnClickListener(click);
        middleButton.setOnClickListener(middleClick);
        reciverName.setText(orderdetail.ContactName + "  " + orderdetail.ContactMobile);
        reciverAdress.setText(orderdetail.ContactAddress);
        mAdapter = new FirmOrderListAdapter(getContext());
        listView.setAdapter(mAdapter);
        if (orderdetail.OrderCommoditys != null)
            mAdapter.addAll(Arrays.asList(orderdetail.OrderCommoditys));
        // PayType 4 records add to the coupon total and all others to the paid total; the method
        // label follows the last non-coupon record. For example, records (type 1, 30) and (type 4,
        // 5) give paid 30.0, coupon 5.0 and the Alipay label. With only coupon records, the label
        // stays "优惠券".
        BusinessUtil.JOrderPays[] orderPays = orderdetail.OrderPays;
        String payStatus = "优惠券";
        if (orderPays != null && orderPays.length > 0) {
            float pay = 0;
            float coupon = 0;
            for (int i = 0; i < orderPays.length; i++) {
                if (orderPays[i].PayType == 4) {
                    coupon += orderPays[i].PayAmount;
                } else {
                    pay += orderPays[i].PayAmount;
                    if (orderPays[i].PayType == 1)
                        payStatus = "支付宝支付";
                    else if (orderPays[i].PayType == 2) {
                        payStatus = "微信支付";
                    } else {
                        payStatus = "货到付款";
                    }
                }
            }
            // The totals are floats, so the text reads like symbol plus "-5.0"; with no records
            // both views keep their layout text.
            orderCoupon.setText(getString(R.string.price_icon) + "-" + coupon);
            this.pay.setText(getString(R.string.price_icon) + pay);
        }
        // If several records carry a serial number, the last non-empty one is shown. With no
        // records there is none.
        String oderSerialNum = null;
        for (int i = 0; orderPays != null && i < orderPays.length; i++) {
            if (!TextUtils.isEmpty(orderdetail.OrderPays[i].SerialNum)) {
                oderSerialNum = orderdetail.OrderPays[i].SerialNum;
            }
        }
        // Builds the multi-line information block; the transaction number line is added only when
        // some record has a non-empty serial number.
        StringBuffer information = new StringBuffer();
        information.append("订单编号: " + orderdetail.OrderCode + "\n");
        information.append("支付方式: " + payStatus + "\n");
        if (!TextUtils.isEmpty(oderSerialNum))
            information.append("支付交易号: " + oderSerialNum + "\n");
        information.append("创建时间: " + orderdetail.CreateOrderTime);
        inforamtion.setText(information.toString());
    }

    /**
     * On success the reply sets the result for the caller and closes the screen; on failure only a
     * message is shown.
     */
    private void deleteOrder(String orderCode) {
        showProgress();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("OrderCode", orderCode);
        map.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
        JavaLogic.nativeExecuseCmd(this, Cmd.CMD_DEL_ORDER, map);
    }

    /**
     * Copies the array into an ArrayList so it can go into the bundle as a Serializable; a null
     * array yields an empty list.
     */
    protected void startCommentFragment(BusinessUtil.JOrderCommoditys[] orderCommoditys, String orderCode) {
        Bundle bundle = new Bundle();
        ArrayList<BusinessUtil.JOrderCommoditys> datas = new ArrayList<BusinessUtil.JOrderCommoditys>();
        for (int i = 0; orderCommoditys != null && i < orderCommoditys.length; i++) {
            datas.add(orderCommoditys[i]);
        }
        bundle.putSerializable("PARAM_JCOrderStruct", datas);
        bundle.putString("ORDER_CODE", orderCode);
        startActivity(SinglePaneActivity.buildIntent(getContext(), WriteCommentFragment.class, bundle));
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        // Up navigation reports a changed order the same way onBackPressed does before closing.
        titleBar.findViewById(R.id.title_bar_navigation_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChangeOrderStatus)
                    setResultForDelete();
                OrderDetailsFragment.this.finish();
            }
        });
        titleBar.setDisplayUpEnabled(true).setTitle("订单详情");
    }

    @Override
    public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
        // Progress is hidden for every command, matching the showProgress before each request.
        hideProgress();
        if (cmd == Cmd.CMD_SEARCH_ORDER_DETAIL) {
            if (state == JavaLogic.STATE_SUCCESS_BUFF) {
                if (data != null)
                    orderdetail = (BusinessUtil.JCOrderDetail) data;
                setupView();
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (cmd == Cmd.CMD_DEL_ORDER) {
            String orderCode = ((HashMap<String, String>) hash).get("OrderCode");
            if (state == JavaLogic.STATE_SUCCESS_BUFF) {
                setResultForDelete();
                finish();
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        } else if (cmd == Cmd.CMD_UPDATE_ORDER_STATUS) {
            if (state == JavaLogic.STATE_SUCCESS_BUFF)// 成功
            {
                isChangeOrderStatus = true;
                getOrder();
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used both after a delete and after any status change; the order list screen, when it started
     * this screen with REQUEST_DELETE, removes the row with this code.
     */
    private void setResultForDelete() {
        Intent intent = new Intent();
        intent.putExtra("ORDER_CODE", orderCode);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    // 以point为参数
    @Override
    protected Object getObjectByParam2(int cmd, long key) {
        if (cmd == Cmd.CMD_SEARCH_ORDER_DETAIL) {
            return JavaLogic.nativeGetOrderDetailByPoint(key);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the refund request reloads; all other results are ignored.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case OrderConstants.REQUEST_REFUND:
                getOrder();
                break;
            }
            break;
        }
    }

    AliPayManageer aliPayManager;
    /**
     * Set by a successful payment or status update; read when leaving to decide whether to report
     * a result.
     */
    boolean isChangeOrderStatus = false;

    @Override
    public void onTypeChoose(int position) {
        // Position 1 pays the amount of the order's existing type 1 payment record and does
        // nothing when there is none. Position 3 asks OrderUtil to change the order type to "2"
        // with progress shown. Other positions are ignored.
        switch (position) {
        case 1:
            BusinessUtil.JOrderPays jOrderPays = getJOrderPays(position);
            if (jOrderPays != null) {
                aliPayManager.pay("712外卖订单", "暂无订单详情", jOrderPays.PayAmount + "", orderCode);
            }
            break;
        case 3:
            if (orderCode != null) {
                showProgress();
                OrderUtil.changeOrderType(this, orderCode, "2");
            }
            break;
        }
    }

    /**
     * Returns the first record with the given PayType, or null when none matches or there are no
     * records; orderdetail must already be loaded.
     */
    private BusinessUtil.JOrderPays getJOrderPays(int payType) {
        BusinessUtil.JOrderPays jOrderPays;
        for (int i = 0; orderdetail.OrderPays != null && i < orderdetail.OrderPays.length; i++) {
            jOrderPays = orderdetail.OrderPays[i];
            if (jOrderPays.PayType == payType)
                return jOrderPays;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (isChangeOrderStatus) {
            setResultForDelete();
        }
        finish();
    }

}
