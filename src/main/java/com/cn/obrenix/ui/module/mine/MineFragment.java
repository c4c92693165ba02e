/*
 * Shows the signed-in user's account page: nickname and icon, five order-status counters and menu
 * rows that open other screens through SinglePaneActivity, or a login button when nobody is signed
 * in. On view creation it registers listeners with the static order and login managers and shows
 * the signed-in state. It also replays a stored name and password through a login command. Results
 * of that command, and of the order-count and icon-upload commands, come back through
 * logicCallback. After login the user code goes through the handler to JPush as an alias. Tapping
 * the icon starts a chain of activity results: camera or picker, then a 200 by 200 crop, then a
 * saved PNG that is uploaded.
 */
package com.cn.obrenix.ui.module.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.launch.LoginActivity;
import com.cn.obrenix.ui.widget.MineItemView;
import com.cn.obrenix.ui.widget.OrderCountView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.LoginStatueManager;
import com.cn.obrenix.util.OrderStatueManager;
import com.cn.obrenix.util.SharedPreferencesUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.CUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.AndroidUtil;
import com.tortalor.engine.util.FileUtil;
import com.tortalor.engine.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class MineFragment extends BaseFragment implements
		android.view.View.OnClickListener
{
	@InjectView(id = R.id.my_point)
	MineItemView									myPoint;
	@InjectView(id = R.id.my_favorite)
	MineItemView									myFavorite;
	@InjectView(id = R.id.all_order)
	MineItemView									allOrder;
	@InjectView(id = R.id.discount)
	MineItemView									discount;
	@InjectView(id = R.id.adress)
	MineItemView									adress;
	@InjectView(id = R.id.message)
	MineItemView									message;

	@InjectView(id = R.id.user_icon)
	ImageView										userIcon;
	@InjectView(id = R.id.user_change_nickname)
	ImageView										userChangeNickName;
	@InjectView(id = R.id.setting)
	ImageView										setting;
	@InjectView(id = R.id.user_nickname)
	TextView										userNickName;

	@InjectView(id = R.id.order_to_place)
	OrderCountView									orderToPlace;
	@InjectView(id = R.id.order_have_place)
	OrderCountView									orderHavePlace;
	@InjectView(id = R.id.order_delivering)
	OrderCountView									orderDelivering;
	@InjectView(id = R.id.order_to_evaluation)
	OrderCountView									orderToEvaluation;
	@InjectView(id = R.id.order_customer_service)
	OrderCountView									orderCustomerService;
	@InjectView(id = R.id.login)
	Button											login;
	@InjectView(id = R.id.logined_layout)
	View											logined_layout;
	TextView										title;
	/**
	 * Request code for the camera capture. onActivityResult tells results apart by comparing
	 * against this, SELECT_PIC_KITKAT (3), IMAGE_REQUEST_CODE (4), PIC_CROP (5) and the nickname
	 * request code, so a clash would send a result down the wrong branch.
	 */
	private final int	REQUEST_CODE_CAMERA_PERSONALBACKGROUND	=	2;
	/**
	 * Target file of the latest camera capture, <external cache>/<user code>/<millis>.jpg;
	 * onActivityResult reads it back, so it must still point at that file when the camera returns.
	 */
	File				mCameraPicture;
	Uri	mCameraUri;
	
	OrderStatueManager.OnOrderChangeListener		orderlistener;
	LoginStatueManager.OnLoginStatueChangeListener	loginlistener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.mine_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// setupView gives each counter its title, icon and order type, which must happen before
		// onLogin below sets their counts.
		setupView();
		// Both listeners are kept in fields so onDestroy can unregister the same instances from
		// the static managers; a view built again first removes those of the view before.
		OrderStatueManager.removeOnOrderChangeListener(orderlistener);
		LoginStatueManager.removeOnLoginStateChangeListener(loginlistener);
		OrderStatueManager
				.addOnOrderChangeListener(orderlistener = new OrderStatueManager.OnOrderChangeListener()
				{
					@Override
					public void onChange()
					{
						sendGetOrderCountTask();
					}
				});
		LoginStatueManager
				.addOnLoginStateChangeListener(loginlistener = new LoginStatueManager.OnLoginStatueChangeListener()
				{
					@Override
					public void onLogoutFinishCallback()
					{
						// Logout resets the header to the signed-out form, with counters at zero
						// and the login button shown, and stops JPush delivery; onLogin resumes
						// it.
						updateUI(JavaLogic.nativeIsLogin());
						JPushInterface.stopPush(getActivity()
								.getApplicationContext());
					}
					
					@Override
					public void onLoginFinishCallback()
					{
						MineFragment.this.onLogin();
					}
				});
		// With an existing session, the launching activity's "type" extra picks a screen to open
		// at once: "1" opens messages, "5" coupons, and any other value or none opens nothing.
		if (JavaLogic.nativeIsLogin())
		{
			this.onLogin();
			String type=getActivity().getIntent().getStringExtra("type");
			if("1".equals(type))
			{
				startActivity(SinglePaneActivity.buildIntent(getContext(), MessageFragment.class,null));
			}else if("5".equals(type))
			{
				startActivity(SinglePaneActivity.buildIntent(getContext(), CouponFragment.class,null));
			}
		}
		// A saved name and password start a fresh login command even when a session already
		// exists; the outcome arrives in logicCallback, where state 17 blanks both saved values so
		// this step is skipped next time.
		String name = (String) SharedPreferencesUtil.getData(getContext(),
				"user_name", "");
		String pwd = (String) SharedPreferencesUtil.getData(getContext(),
				"user_pwd", "");
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd))
			login(name, pwd);
	}
	
	/**
	 * Refreshes the header, asks for order counts, resumes JPush and queues MSG_SET_ALIAS with the
	 * user code, so the alias is set later from reciveMessage. UserCode is read directly, so
	 * nativeGetUserInfo must be non-null here.
	 */
	public void onLogin()
	{
		updateUI(JavaLogic.nativeIsLogin());
		sendGetOrderCountTask();
		JPushInterface.resumePush(getActivity().getApplicationContext());
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
				JavaLogic.nativeGetUserInfo().UserCode));
	}
	
	@Override
	protected void reciveMessage(Message msg)
	{
		super.reciveMessage(msg);
		// Only MSG_SET_ALIAS is handled; msg.obj carries the alias string, posted by onLogin or by
		// the retry in mAliasCallback.
		switch (msg.what)
		{
		case MSG_SET_ALIAS: // 设置别名
			// 调用 JPush 接口来设置别名。
			JPushInterface.setAliasAndTags(getActivity()
					.getApplicationContext(), (String) msg.obj, null,
					mAliasCallback);
			break;
		}
	}
	
	/**
	 * Receives the outcome of setAliasAndTags. Code 0 needs nothing more. For code 6002 the same
	 * alias is posted again after 60 000 ms (1000 * 60), and only while the network is connected,
	 * so the retry repeats each minute as long as 6002 keeps coming back. Any other code is
	 * ignored.
	 */
	private final TagAliasCallback	mAliasCallback	=
															new TagAliasCallback()
															{
																@Override
																public void gotResult(
																		int code,
																		String alias,
																		Set<String> tags)
																{
																	switch (code)
																	{
																	case 0:
																		break;

																	case 6002:
																		if (AndroidUtil
																				.isNetConnected(getActivity()))
																		{
																			mHandler.sendMessageDelayed(
																					mHandler.obtainMessage(
																							MSG_SET_ALIAS,
																							alias),
																					1000 * 60);
																		}
																		break;
																	}
																}
															};
	
	/**
	 * Sends the order-count command only when user info exists. Success lands in logicCallback
	 * under CMD_SEARCH_ORDER_SUM, which reads the counts from nativeGetUserInfo rather than from
	 * the callback's data. Called from onLogin, onResume and each order change.
	 */
	protected void sendGetOrderCountTask()
	{
		if (JavaLogic.nativeGetUserInfo() != null)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
			JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_ORDER_SUM,
					map);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removal uses the instances stored in onViewCreated; without it the static managers would
		// keep calling into this destroyed fragment.
		OrderStatueManager.removeOnOrderChangeListener(orderlistener);
		LoginStatueManager.removeOnLoginStateChangeListener(loginlistener);
	}
	
	private void setupView()
	{
		login.setOnClickListener(this);
		setting.setOnClickListener(this);
		userChangeNickName.setOnClickListener(this);
		ObreNixApp.getDefaultImageOptions();
		// Only here do the counters get label, icon and order type; updateUI and logicCallback
		// later change just the counts.
		orderToPlace.setOrderType(getString(R.string.order_to_place),
				R.drawable.icon_order_to_place, JavaLogic.ORDER_Wait_Pay);
		orderHavePlace.setOrderType(getString(R.string.order_have_place),
				R.drawable.icon_order_have_place, JavaLogic.ORDER_Have_Commit);
		orderDelivering.setOrderType(getString(R.string.order_delivering),
				R.drawable.icon_order_delivering, JavaLogic.ORDER_Delivery);
		orderToEvaluation.setOrderType(getString(R.string.order_to_evaluation),
				R.drawable.icon_order_to_comment, JavaLogic.ORDER_WAIT_Discus);
		orderCustomerService.setOrderType(
				getString(R.string.order_customer_service),
				R.drawable.icon_order_service, JavaLogic.ORDER_Service);
		allOrder.setImage(R.drawable.icon_all_order);
		allOrder.setTitle("全部订单");
		allOrder.setIntroduce("查看所有>>");
		allOrder.setOnClickListener(this);
		myFavorite.setImage(R.drawable.icon_my_favorite);
		myFavorite.setTitle("我的收藏");
		myFavorite.setIntroduce("收藏的商品");
		myFavorite.setOnClickListener(this);
		myPoint.setImage(R.drawable.icon_my_point);
		myPoint.setTitle("我的积分");
		myPoint.setIntroduce("获得的积分");
		myPoint.setOnClickListener(this);
		discount.setImage(R.drawable.icon_mine_discount);
		discount.setTitle("优惠券");
		discount.setIntroduce("我的优惠券");
		discount.setOnClickListener(this);
		adress.setImage(R.drawable.icon_adress);
		adress.setTitle("收货地址");
		adress.setIntroduce("常用的收货地址");
		adress.setOnClickListener(this);
		message.setImage(R.drawable.icon_message);
		message.setTitle("我的消息");
		message.setIntroduce("查看所有消息>>");
		message.setOnClickListener(this);
		userIcon.setOnClickListener(this);
	}
	
	/**
	 * With a session, shows the logged-in block, the nickname edit button, icon and name, and
	 * hides the login button. Without one, zeroes all five counters and reverses that visibility.
	 * The logged-in branch needs nativeGetUserInfo to be non-null.
	 */
	private void updateUI(boolean isLogined)
	{
		BusinessUtil.JUserInfo info;
		if (isLogined)
		{
			info = JavaLogic.nativeGetUserInfo();
			logined_layout.setVisibility(View.VISIBLE);
			userChangeNickName.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			ObreNixApp.loadUserIcon(userIcon);
			userNickName.setText(info.UserName);
		} else
		{
			orderToPlace.setCount(0);
			orderHavePlace.setCount(0);
			orderDelivering.setCount(0);
			orderToEvaluation.setCount(0);
			orderCustomerService.setCount(0);
			logined_layout.setVisibility(View.GONE);
			userChangeNickName.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// While signed out, any click opens LoginActivity whatever view was tapped; the id tests
		// below run only with a session.
		if (!JavaLogic.nativeIsLogin())
			login();
		else if (id == login.getId())
			login();
		else if (id == userChangeNickName.getId())
			changeNickName();
		else if (id == setting.getId())
		{
			if (JavaLogic.nativeIsLogin())
				startActivity(SinglePaneActivity.buildIntent(getContext(),
						SettingFragment.class, null));
			else
				login();
		}
		else if (id == adress.getId())
			startAdressFragment();
		else if (id == myPoint.getId())
			startMyPointFragment();
		else if(id == discount.getId())
		{
			startActivity(SinglePaneActivity.buildIntent(getContext(),
					CouponFragment.class, null));//优惠券
		}else if(id == message.getId())
			startActivity(SinglePaneActivity.buildIntent(getContext(), MessageFragment.class,null));
		else if (id == allOrder.getId())
		{
			// The bundle passes ORDER_All as "type" and a title to OrderListFragment.
			Bundle bundle = new Bundle();
			bundle.putInt("type", JavaLogic.ORDER_All);
			bundle.putString("title", "全部订单");
			startActivity(SinglePaneActivity.buildIntent(getContext(),
					OrderListFragment.class, bundle));
		} else if (id == myFavorite.getId())
		{
			//我的收藏
			startActivity(SinglePaneActivity.buildIntent(getContext(),
					CollectFragment.class, null));
		} else if(id==userIcon.getId())
		{
			// Item order matters: index 0 (take photo) starts the camera and index 1 (upload local
			// photo) the picker, matching the which values in showIconChoiceDialog.
			String[] items=new String[]{"拍照","上传本地照片"};
			showIconChoiceDialog(items);
		}
	}
	
	/**
	 * Shows the items as a list dialog; which is the tapped index, so 0 leads to the camera, 1 to
	 * the picker, and any further item would do nothing.
	 */
	public void showIconChoiceDialog(String[] items)
	{
		new AlertDialog.Builder(getContext(),
				R.style.dialog_alert).setTitle("提示").setItems(items,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case 0:
							startCameraPersonalBackground();
							break;
						case 1:
							startActivityPersonalBackground();
							break;
						}
					}
				}).show();
	}
	
	/**
	 * 打开照相机选择背景图片
	 */
	private void startCameraPersonalBackground()
	{
		// Storage is checked before the capture target is built, since the photo is written under
		// the external cache directory.
		if(!AndroidUtil.isSdcardReady())
		{
			Toast.makeText(getContext(),
					"没有sd卡",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!AndroidUtil
				.isSdcardAvailable())
		{
			Toast.makeText(getContext(),
					"空间不足",
					Toast.LENGTH_LONG).show();
			return;
		}
		try
		{
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = String.valueOf(System
					.currentTimeMillis()) + ".jpg";
			// The file sits in a per-user folder, for example <external cache>/<user
			// code>/<millis>.jpg; reading UserCode needs a signed-in user, which onClick checks
			// before this dialog opens.
			mCameraPicture = new File(getContext()
					.getExternalCacheDir()
					.getAbsolutePath()
					+ "/" + JavaLogic.nativeGetUserInfo().UserCode,
					fileName);
			// The user folder must exist before the camera can write into it.
			FileUtil
					.createParentDir(mCameraPicture);
			mCameraUri = Uri
					.fromFile(mCameraPicture);
			// EXTRA_OUTPUT makes the camera write the image to mCameraPicture rather than return
			// it in the result, which is why onActivityResult checks that the file exists.
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT, mCameraUri);
			startActivityForResult(intent,
					REQUEST_CODE_CAMERA_PERSONALBACKGROUND);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(getContext(),
					"打开相机失败", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Picker request codes; the SDK level picks one, and onActivityResult handles both the same
	 * way.
	 */
	private static final int SELECT_PIC_KITKAT = 3;
	private static final int IMAGE_REQUEST_CODE = 4;
	
	/**
	 * 打开相册选择背景图片
	 */
	private void startActivityPersonalBackground()
	{
		// 打开图片浏览的activity
		try
		{
			Intent intent = new Intent(
					Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Whichever code is used, a returned content Uri goes on to startPhotoZoom.
			if (Build.VERSION.SDK_INT >= 19)
				startActivityForResult(intent,
						SELECT_PIC_KITKAT);
			else
				startActivityForResult(intent,
						IMAGE_REQUEST_CODE);
		} catch (ActivityNotFoundException notFoundE)
		{
		}
	}
	
	private void startMyPointFragment()
	{
		startActivity(SinglePaneActivity.buildIntent(getContext(),
				MyPointFragment.class, null));
	}
	
	private void startAdressFragment()
	{
		startActivity(SinglePaneActivity.buildIntent(getContext(),
				AdressListFragment.class, null));
	}
	
	private void changeNickName()
	{
		// Started for a result, so RESULT_OK under REQUEST_CHANGE_NICKNAME makes onActivityResult
		// reload the name from nativeGetUserInfo.
		startActivityForResult(
				SinglePaneActivity.buildIntent(getContext(),
						ChangeNicknameFragment.class, null),
				ChangeNicknameFragment.REQUEST_CHANGE_NICKNAME);
	}
	
	/**
	 * Auto-login with stored credentials: the keys are the command's parameter names and "Type" is
	 * fixed to "3"; the reply comes back to logicCallback as CMD_LOGIN.
	 */
	private void login(String userName, String password)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("LoginName", userName);
		map.put("LoginPwd", password);
		map.put("Type", "3");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_LOGIN, map);
	}
	
	private void login()
	{
		startActivity(new Intent(getContext(), LoginActivity.class));
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar)
	{
		super.setupTitleBar(titleBar);
		titleBar.hide();
	}
	
	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data)
	{
		// Progress is hidden for every command, including the order-count one, which never shows
		// it.
		hideProgress();
		// Both commands handled below succeed with STATE_SUCCESS_BUFF; a successful CMD_LOGIN also
		// lands here and triggers nothing further in this method.
		if (state == JavaLogic.STATE_SUCCESS_BUFF)
		{
			if (cmd == Cmd.CMD_SEARCH_ORDER_SUM)
			{
				CUtil.CLog("查询订单数量成功.");
				BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
				if (info != null)
				{
					orderToPlace.setCount(info.StayPaid);
					orderHavePlace.setCount(info.CreatOrder);
					orderDelivering.setCount(info.Delivery);
					orderToEvaluation.setCount(info.StayDiscuss);
					orderCustomerService.setCount(info.CustomerService);
				}
			} else if (cmd == Cmd.CMD_UPLOAD_IMG)
				ObreNixApp.loadUserIcon(userIcon);
		} else if (state == 17)
		{
			if (cmd == Cmd.CMD_LOGIN)
			{
				SharedPreferencesUtil.saveData(getContext(),
						"user_name", "");
				SharedPreferencesUtil.saveData(getContext(),
						"user_pwd", "");
				JavaLogic.nativeLogout();
				LoginStatueManager.finishLogout();
			}
		} else
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by request code: nickname reload, then picker and camera both
		// feeding startPhotoZoom, then the crop result, which is saved and uploaded.
		if (requestCode == ChangeNicknameFragment.REQUEST_CHANGE_NICKNAME
				&& resultCode == Activity.RESULT_OK)
		{
			userNickName.setText(JavaLogic.nativeGetUserInfo().UserName);
		} else if (requestCode == IMAGE_REQUEST_CODE
				|| requestCode == SELECT_PIC_KITKAT)
		{
			// A cancelled picker or one without a Uri ends the chain here.
			if (resultCode == Activity.RESULT_OK && data != null
					&& data.getData() != null)
			{
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == REQUEST_CODE_CAMERA_PERSONALBACKGROUND)
		{
			// The camera result carries no Uri, so the picture is read from mCameraPicture; a
			// cancelled capture or a file that was never written stops the chain.
			if (resultCode == Activity.RESULT_OK && mCameraPicture != null
					&& mCameraPicture.exists())
			{
				Uri uri = Uri.fromFile(mCameraPicture);
				startPhotoZoom(uri);
			}
		} else if (requestCode == PIC_CROP)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The crop returns the bitmap itself in "data" because startPhotoZoom asks for
				// return-data. It is saved as <external cache>/<millis>.png before upload, in the
				// app's own cache while external storage is unavailable.
				Bitmap thePic = (Bitmap) data.getExtras().getParcelable("data");
				String parent = AndroidUtil.getCacheDir(getContext()).getAbsolutePath();
				String fileName = System.currentTimeMillis() + ".png";
				if (FileUtil.saveBitmap(thePic, parent, fileName))
					sendUploadUserIconTask(parent + "/" + fileName);
				else
					Toast.makeText(getContext(), "保存图片失败",
							Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Crop request code, used by startPhotoZoom and matched last in onActivityResult.
	 */
	final int PIC_CROP = 5;
	
	/**
	 * Hands the image to the system crop activity for a square 200 by 200 result returned as a
	 * bitmap; PIC_CROP brings it back to onActivityResult.
	 */
	public void startPhotoZoom(Uri uri)
	{
		if (uri == null)
		{
			Log.i("tag", "The uri is not exist.");
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		// On API 19 and above the Uri is turned into a file path by ImageUtil.getPath and rebuilt
		// as a file Uri; older levels pass the Uri as received.
		if (Build.VERSION.SDK_INT >= 19)
		{
			String url = ImageUtil.getPath(getContext(), uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else intent.setDataAndType(uri, "image/*");
		// 开启裁剪：打开的Intent所显示的View可裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出尺寸
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// 是否将数据保留在Bitmap中返回
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PIC_CROP);
	}
	
	/**
	 * Progress stays up until logicCallback hides it; path is the PNG saved from the crop.
	 */
	private void sendUploadUserIconTask(String path)
	{
		showProgress();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("filepath", path);
		JavaLogic.nativeExecuseUploadCmd(this,
				Cmd.CMD_UPLOAD_IMG, map);
	}
	
	@Override
	public void onResume()
	{
		// Order counts are requested again each time the page comes back to the foreground.
		super.onResume();
		registerMessageReceiver();
		sendGetOrderCountTask();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with registerMessageReceiver in onResume; since each registration creates a new
		// receiver, this keeps one registered at a time.
		getActivity().unregisterReceiver(mMessageReceiver);
	}
	
	private MessageReceiver	mMessageReceiver;
	/**
	 * Action the receiver listens for; KEY_MESSAGE and KEY_EXTRAS name the string extras it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION =
																"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Highest system priority puts this receiver ahead of others for the same ordered broadcast.
	 */
	public void registerMessageReceiver()
	{
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		getActivity().registerReceiver(mMessageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Shows message and extras in a toast; a missing extra is printed as "null" by the
			// string concatenation.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()))
			{
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				showMsg.append("extras : " + extras + "\n");
				Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * What code of the alias message, handled in reciveMessage and posted again by mAliasCallback.
	 */
	private static final int	MSG_SET_ALIAS	= 1001;
}
