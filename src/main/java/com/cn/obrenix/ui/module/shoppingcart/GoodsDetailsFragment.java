/*
 * Shows one product's detail screen and drives buying, carting, collecting and sharing from it.
 * onViewCreated wires the buttons and builds the title bar: icons for normal products, countdown
 * text for discount products. It then registers a login listener that reloads on login or logout
 * and sends the native detail request keyed by the intent's product code. logicCallback handles
 * the replies for the detail, collect and cancel-collect commands, filling the list header and
 * comment adapter or showing toasts. For discount items a Timer started in onResume refreshes the
 * title every second until onPause cancels it, and WeChat share responses arrive through onResp
 * into the same shareListener used for QQ shares.
 */
package com.cn.obrenix.ui.module.shoppingcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.constants.GoodsConstants;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.CommentAdapter;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.extra.SinglePaneActivity.OnNewIntentListener;
import com.cn.obrenix.ui.module.launch.LoginActivity;
import com.cn.obrenix.ui.widget.GoodsDetailsHeader;
import com.cn.obrenix.ui.widget.ShareDialog;
import com.cn.obrenix.ui.widget.ShareDialog.OnShareClickListener;
import com.cn.obrenix.ui.widget.ShareDialog.OnShareClickListener.ShareType;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.DiscountUtil;
import com.cn.obrenix.util.LoginStatueManager;
import com.tormeZa.BusinessUtil.JGoodsDetail;
import com.tormeZa.BusinessUtil.JUserInfo;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.AndroidUtil;
import com.tortalor.engine.util.DateUtil;
import com.tortalor.engine.util.ShareManager;
import com.tortalor.engine.util.ShareManager.QQzoneBean;
import com.tortalor.engine.util.ShareManager.ShareListener;
import com.tortalor.engine.util.SyncLock;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance receives clicks on its own views, share-dialog choices, new intents from its
 * hosting activity and WeChat SDK events, so all these callbacks run against the same fields.
 */
public class GoodsDetailsFragment extends BaseFragment implements OnClickListener, OnShareClickListener,
        OnNewIntentListener, IWXAPIEventHandler {

    @InjectView(id = R.id.title_bar)
    TitleBar titleBar;
    @InjectView(id = android.R.id.list)
    ListView listView;
    @InjectView(id = R.id.add_shopping_cart)
    Button add;
    @InjectView(id = R.id.bug_right)
    Button buy;

    /**
     * Created in onCreate and used by share, onShareClick and onNewIntent, so those must not run
     * before onCreate.
     */
    private IWXAPI mWXApi;

    /**
     * Inflated on its own and added as the list's header; logicCallback pushes loaded details and
     * collect state into it.
     */
    GoodsDetailsHeader header;
    CommentAdapter adapter;
    /**
     * Assigned only when the detail command succeeds with a JGoodsDetail; the buy, add and share
     * paths read it afterwards.
     */
    JGoodsDetail details;
    String productCode;

    ImageView shoppingcart, share, back;

    LoginStatueManager.OnLoginStatueChangeListener loginListener;
    /**
     * Refreshed from the "from_discount" extra in each onResume and passed on as "HAS_DICOUNT" to
     * the parameter screen.
     */
    boolean isFromDiscount = false;
    TextView leftText, rightText;
    /**
     * Created in onResume for discount items only and cancelled in onPause; a cancelled Timer
     * cannot be rescheduled, so each resume makes a new one.
     */
    Timer timer;

    /**
     * Released at the end of every logicCallback, whatever the command.
     */
    SyncLock lock = new SyncLock();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        // Hands the activity's current intent to the WeChat SDK, which calls onReq or onResp on
        // this fragment if that intent carries a WeChat message.
        mWXApi.handleIntent(getActivity().getIntent(), this);
        // The base title bar is hidden because this screen uses its own titleBar from the layout.
        if(getTitleBar()!=null) getTitleBar().hide();
    }

    /**
     * Sends plain text to WeChat; shareToTimeline chooses the timeline scene over a one-to-one
     * chat. Both callers pass the shop link as the text.
     */
    public void share(String text, boolean shareToTimeline){
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textObj.text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "text" followed by the current milliseconds, so shares made in different
        // milliseconds get distinct transaction ids.
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goods_details_fragment, container, false);
        // Inflated without a parent because it becomes a ListView header rather than part of the
        // fragment layout.
        header = (GoodsDetailsHeader) inflater.inflate(R.layout.goods_details_header, null);
        header.setOnCollectListener(new GoodsDetailsHeader.OnCollectListener() {

            @Override
            public void removeCollect(JGoodsDetail details) {
                sendRemoveCollectTask(details);
            }

            @Override
            public void collect(JGoodsDetail details) {
                sendCollectTask(details);
            }
        });
        ((ListView) view.findViewById(android.R.id.list)).addHeaderView(header);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupTitle runs after setupView, and refreshTitle changes the add and buy buttons;
        // initData runs last so the first request starts with the views ready.
        setupView();
        setupTitle();
        initData();
    }

    private void initData() {
        // Kept in a field so onDestroy can remove it. Both events reload because the request
        // carries UserCode only when someone is logged in, so the details match the current user.
        LoginStatueManager.addOnLoginStateChangeListener(loginListener = new LoginStatueManager.OnLoginStatueChangeListener() {

            @Override
            public void onLogoutFinishCallback() {
                sendGetProductTask();
            }

            @Override
            public void onLoginFinishCallback() {
                sendGetProductTask();
            }
        });
        sendGetProductTask();
    }

    private void sendGetProductTask() {
        // Read from the intent on every call. After onNewIntent replaces the intent, a reload
        // fetches the new product. The intent must carry extras.
        String productCode = getActivity().getIntent().getExtras().getString("PRODUCTCODE");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ProductCode", productCode);
        if (JavaLogic.nativeIsLogin()) {
            JUserInfo info = JavaLogic.nativeGetUserInfo();
            map.put("UserCode", info.UserCode);
        }
        // command 22: load product details
        JavaLogic.nativeExecuseCmd(this, Cmd.CMD_GET_GOODS_DETAIL, map);
        // Cancelling the progress dialog closes the screen, since there is nothing to show without
        // details.
        showProgress().setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistered so the login manager stops calling sendGetProductTask on a destroyed
        // fragment.
        LoginStatueManager.removeOnLoginStateChangeListener(loginListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFromDiscount = getActivity().getIntent().getExtras().getBoolean("from_discount", false);
        if (isFromDiscount) {

            // Runs on the Timer's own thread and posts refreshTitle to the UI thread, because
            // refreshTitle changes views.
            TimerTask task = new TimerTask() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            refreshTitle();
                        }

                    });
                }
            };

            timer = new Timer();

            // First run after 1000 ms, then every 1000 ms, so the countdown text changes once a
            // second.
            timer.schedule(task, 1000, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void setupTitle() {
        // Read directly from the intent because setupTitle runs from onViewCreated, before
        // onResume has set the field.
        boolean isFromDiscount = getActivity().getIntent().getExtras().getBoolean("from_discount", false);
        // Both branches get the half-transparent background; the non-discount branch sets it a
        // second time.
        titleBar.setBackgroundColor(getResources().getColor(R.color.half_trans));
        if (!isFromDiscount) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.half_trans));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 24 dp right margin separates the cart icon from the share icon that follows it.
            params.setMargins(0, 0, AndroidUtil.dp2px(getContext(), 24), 0);

            back = createImageView(R.drawable.back);
            shoppingcart = createImageView(R.drawable.icon_details_shoppingcart);
            share = createImageView(R.drawable.icon_details_share);

            // All three icons route to onClick, which matches them by reference.
            titleBar.addLeftAction(back)
                    .addAction(shoppingcart, params)
                    .addAction(share);
            back.setOnClickListener(this);
            shoppingcart.setOnClickListener(this);
            share.setOnClickListener(this);
        } else {
            // In discount mode the back, cart and share icons are never created, so the matching
            // onClick branches cannot fire. These two labels are filled by refreshTitle.
            leftText = new TextView(getContext());
            leftText.setTextSize(14);
            leftText.setTextColor(Color.WHITE);
            rightText = new TextView(getContext());
            rightText.setTextSize(14);
            rightText.setTextColor(Color.WHITE);

            titleBar.setDisplayUpEnabled(true).addAction(rightText).addLeftAction(leftText);
            refreshTitle();
        }
    }

    public void refreshTitle() {
        // Rereads the flag, so the method does nothing for non-discount products even when the
        // timer calls it.
        boolean isFromDiscount = getActivity().getIntent().getExtras().getBoolean("from_discount", false);

        if (isFromDiscount) {

            String beginTime = getActivity().getIntent().getExtras().getString("begin");
            // The start time comes from "begin" and the end time from "END"; both are parsed with
            // the same pattern.
            String endTime = getActivity().getIntent().getExtras().getString("END");
            long begin = DateUtil.DateToTimeMilis("yyyy-MM-dd HH:mm:ss", beginTime);
            long end = DateUtil.DateToTimeMilis("yyyy-MM-dd HH:mm:ss", endTime);

            int benefitNum = getActivity().getIntent().getExtras().getInt("ben");
            int sellNum = getActivity().getIntent().getExtras().getInt("sell");

            // status: 1 not started, 2 on sale, 3 sold out, 4 finished
            int status = DiscountUtil.getDiscountType(beginTime, endTime, benefitNum == sellNum);
            long currentTime = System.currentTimeMillis();

            String leftText = null;
            String rightText = null;

            // Full-width, 36 dp high, with 70 dp side margins; applied to buy whenever add is
            // hidden, so the lone button sits inset in the bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dp2px(
                    getContext(), 36));
            params.leftMargin = AndroidUtil.dp2px(getContext(), 70);
            params.rightMargin = AndroidUtil.dp2px(getContext(), 70);

            if (status == 1) {
                leftText = "开始倒计时";
                // Time until the start. With begin ten minutes ahead, 600000 ms is handed to
                // DiscountUtil.getTime.
                long countdown = begin - currentTime;
                rightText = DiscountUtil.getTime(countdown);

                add.setVisibility(View.GONE);
                buy.setText("即将开始");
                buy.setLayoutParams(params);
                buy.setEnabled(false);
            } else if (status == 2) {
                leftText = "剩余时间";
                long countdown = end - currentTime;
                rightText = DiscountUtil.getTime(countdown);
                // Status 2 re-enables buy and resets its text but leaves add's visibility and
                // buy's layout as they are.
                buy.setEnabled(true);
                buy.setText("立即购买");
            } else if (status == 3) {
                leftText = "已售罄";
                add.setVisibility(View.GONE);
                buy.setText(leftText);
                buy.setLayoutParams(params);
                buy.setEnabled(false);
            } else if (status == 4) {
                leftText = "已结束";
                add.setVisibility(View.GONE);
                buy.setText(leftText);
                buy.setLayoutParams(params);
                buy.setEnabled(false);
            }

            // The locals shadow the view fields, hence this. These views are null outside discount
            // mode. For status 3 and 4, rightText stays null, so the right label shows nothing.
            if (this.leftText != null) this.leftText.setText(leftText);
            if (this.rightText != null) this.rightText.setText(rightText);
        }
    }

    private ImageView createImageView(int resId) {
        ImageView iv = new ImageView(getContext());
        // The drawable is set as the background, so the view takes the drawable's size.
        iv.setBackgroundResource(resId);
        return iv;
    }

    private void setupView() {
        // Created only once and kept, so a recreated view reuses the same comment list.
        if (adapter == null) adapter = new CommentAdapter(getContext());
        listView.setAdapter(adapter);
        buy.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buy and add are matched by id. The title icons are built in code without ids, so they
        // are compared by reference.
        int id = v.getId();
        if (id == buy.getId()) {
            if (JavaLogic.nativeIsLogin()) {
                startGoodsParameterFragment(GoodsConstants.FROM_TYPE_BUY);
            } else { // 未登录, 则执行登录操作
                login();
            }
        } else if (id == add.getId()) {
            if (JavaLogic.nativeIsLogin()) {
                startGoodsParameterFragment(GoodsConstants.FROM_TYPE_ADD_SHOPPING_CART);
            } else { // 未登录, 则执行登录操作
                login();
            }
        } else if (v == shoppingcart) {
            if (JavaLogic.nativeIsLogin()) {
                // Reports RESULT_OK to the activity that started this one, then closes.
                getActivity().setResult(Activity.RESULT_OK);
                finish();
            } else { // 未登录, 则执行登录操作
                login();
            }
        } else if (v == share) {
            // This fragment receives the chosen target in onShareClick.
            new ShareDialog(getContext(), this).show();
        } else if (v == back) {
            getActivity().onBackPressed();
        }
    }

    private void sendCollectTask(JGoodsDetail details) {
        // Takes the current user's name and code. The quantity sent is always 1, and the default
        // picture goes under "DefaultPic".
        JUserInfo info = JavaLogic.nativeGetUserInfo();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("UserName", info.UserName);
        map.put("UserCode", info.UserCode);
        map.put("num", "1");
        map.put("ProductName", details.ProductName);
        map.put("ProductCode", details.ProductCode);
        map.put("DefaultPic", details.IsDefaultPic);
        map.put("MarketPrice", String.valueOf(details.MarketPrice));
        map.put("SalePrice", String.valueOf(details.SalePrice));
        // command 35: add to favourites
        JavaLogic.nativeExecuseCmd(this, Cmd.CMD_COLLECT_GOODS, map);
        showProgress();
    }

    private void sendRemoveCollectTask(JGoodsDetail details) {
        JUserInfo info = JavaLogic.nativeGetUserInfo();
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the user and product codes are needed to remove a collect.
        map.put("UserCode", info.UserCode);
        map.put("ProductCode", details.ProductCode);
        // command 36: remove from favourites
        JavaLogic.nativeExecuseCmd(this, Cmd.CMD_CANCEL_COLLECT, map);
        showProgress();
    }

    private void login() {
        // The result is not awaited here; the login listener reloads the details once login
        // finishes.
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    private void startGoodsParameterFragment(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", type);
        // The loaded details are passed as a Serializable together with the buy-or-add type, so
        // the parameter screen needs no second request.
        bundle.putSerializable("detail", details);
        bundle.putBoolean("HAS_DICOUNT", isFromDiscount);
        Intent intent = SinglePaneActivity.buildIntent(getContext(), GoodsParameterFragment.class, bundle);
        startActivity(intent);
    }

    @Override
    public void onShareClick(ShareType type) {
        // The QQ branches report through shareListener; the WeChat branches report back through
        // onResp, which calls the same listener.
        ShareManager manager = ShareManager.getInstance(getActivity(), shareListener);
        if (type == ShareType.QQ_FRIEND) {
            ShareManager.QQfriendBean bean = manager.new QQfriendBean(details.Detail, "http://www.shop.example",
                    details.ProductName, details.IsDefaultPic, "示例商城");
            manager.share(bean);
        } else if (type == ShareType.QQ_SPACE) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            // QQ Zone takes a list of images; it holds only the default picture.
            imageUrls.add(details.IsDefaultPic);
            QQzoneBean bean = manager.new QQzoneBean(details.Detail, "http://www.shop.example", details.ProductName,
                    imageUrls);
            manager.share(bean);

        } else if (type == ShareType.WX_FRIEND) {
            // The app is registered with WeChat before each send; if registration fails, a toast
            // appears and nothing is sent.
            if (mWXApi.registerApp("YOUR_WECHAT_APP_ID")) {
                share("http://www.shop.example", false);
            } else {
                Toast.makeText(getContext(), "register fail", Toast.LENGTH_SHORT).show();
            }
        } else if (type == ShareType.FRIEND_GROUP) {
            if (mWXApi.registerApp("YOUR_WECHAT_APP_ID")) {
                share("http://www.shop.example", true);
            } else {
                Toast.makeText(getContext(), "register fail", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void logicCallback(final int cmd, int state, String message, long key, Object hash, Object data) {
        if (cmd == Cmd.CMD_GET_GOODS_DETAIL) {
            // Each command hides the progress dialog that its sender showed.
            hideProgress();
            if (state == JavaLogic.STATE_SUCCESS_BUFF) {
                if (data instanceof JGoodsDetail) {
                    details = (JGoodsDetail) data;
                    header.setJGoodsDetail(details);
                    // The comment list is replaced only when the new list is non-empty, so a
                    // reload with no comments keeps the previous entries.
                    if (details.DiscussList != null && details.DiscussList.length > 0) {
                        adapter.clear();
                        adapter.addAll(details.DiscussList);
                    }
                } else {
                    // A successful reply without a JGoodsDetail closes the screen, as does any
                    // failure after its message is toasted.
                    finish();
                }
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (cmd == Cmd.CMD_COLLECT_GOODS) {
            hideProgress();
            if (state == JavaLogic.STATE_SUCCESS_BUFF) {
                // On a successful collect the header's state flips to collected; cancel-collect
                // below flips it back.
                header.isCollected(true);
                Toast.makeText(getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
            }
        } else if (cmd == Cmd.CMD_CANCEL_COLLECT) {
            hideProgress();
            if (state == JavaLogic.STATE_SUCCESS_BUFF) {
                header.isCollected(false);
            } else {
                Toast.makeText(getContext(), "取消失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every command, including ones none of the branches handle.
        lock.unlock();
    }

    @Override
    protected Object getObjectByParam2(int cmd, long key) {
        // key is turned into a details object only for command 22. Every other command gets
        // null.
        if (cmd == Cmd.CMD_GET_GOODS_DETAIL) {
            return JavaLogic.nativeGetGoodsDetailObj(key);
        }
        return null;
    }

    /**
     * Shared by the QQ and WeChat paths. Errors show a generic toast, success shows a completion
     * toast, and a cancel does nothing.
     */
    ShareListener shareListener = new ShareListener() {

        @Override
        public void onError(String msg) {
            Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object obj) {
            Toast.makeText(getContext(), "分享完成", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the activity's intent makes later extra reads in sendGetProductTask, onResume
        // and refreshTitle see the new values; the intent is then offered to WeChat.
        getActivity().setIntent(intent);
        mWXApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.v("weixin resp code:",resp.errCode+"");
        // ERR_OK reports completion, a user cancel stays silent, and an auth denial or any other
        // code reports an error with WeChat's error text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (shareListener != null) shareListener.onError(resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (shareListener != null) shareListener.onCancel();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (shareListener != null) shareListener.onComplete(null);
                break;
            default:
                if (shareListener != null) shareListener.onError(resp.errStr);
                break;
        }
    }

}
