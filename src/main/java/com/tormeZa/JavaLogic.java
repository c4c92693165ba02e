/*
 * Static entry points for the app. Request methods pass a listener, a Cmd code and arguments to
 * Logic.send, and handle getters turn a long handle back into BusinessUtil records by calling
 * Logic.get with the wanted class. Other getters read Logic's shared static state (user, cart,
 * cities, addresses, ads, categories) directly, so they reflect whatever Logic last stored there.
 * Below these sit the state and order-status constants, and a small Handler helper whose
 * mainThread must run before testSynchThread.
 */
package com.tormeZa;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The logic layer. Requests go out through static calls (the called ones are carried out in Java
 * by Logic; the uncalled ones stay native) and results come back through ILogicListener.
 */
public class JavaLogic {

	/**
	 * key is the handle of the answer. Getters that take a long handler turn that answer into
	 * BusinessUtil objects.
	 */
	public interface ILogicListener {
		public void onLogicCallback(int cmd, int state, String message, long key, Object hash);
	}
	
	/**
	 * This is set only by mainThread; testSynchThread dereferences it, so calling that method
	 * first throws a NullPointerException.
	 */
	private Handler myHandler; 
	
	void onLogicCallbackOK(int cmd, String message, Object hash) {
		
		  HashMap<String, String> map = new HashMap<String, String>();  
		  

		  Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();  
		  
		  while (iter.hasNext()) {  
			  
		   Map.Entry<String, String> entry = iter.next();  
		   String key = entry.getKey();  
		   String val = entry.getValue();  
		   System.out.println(key + " " + val);
		  }  
		   

	}
	
	void mainThread() {

		// The no-argument Handler binds to the Looper of the calling thread, so mainThread must
		// run on a thread that has one, such as the main thread; otherwise construction throws.
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Posts a message with what=1, then blocks the calling thread for 100 ms; if this runs on the
	 * handler's own thread, the message cannot be handled until this method returns.
	 */
	void testSynchThread() {
		Message message = new Message();
		message.what = 1;
		myHandler.sendMessage(message);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			// Sleep clears the interrupt flag when it throws, and setting it again lets callers
			// still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
 
	
	/**
	 * Passes the JSON string to Logic.resetUser without parsing it here.
	 */
	public static void nativeResetUserInfo(String json) {
		Logic.resetUser(json);
	}
	
	//登录
	public static native void nativeLogin(ILogicListener listener,String mb);
	
	// 退出登录
	public static void nativeLogout() {
		// nativeIsLogin only reads Logic.user, so it reports logged out once that field is null.
		Logic.logout();
	}
	
	// 是否已登录
	public static boolean nativeIsLogin() {
		// Logged in exactly when Logic.user is non-null; nativeGetUserInfo returns the same field.
		return Logic.user != null;
	}
	
	// 其他接口
	public static void nativeExecuseCmd(ILogicListener listener,int cmd,HashMap<String, String> arg) {
		// The map fills both argument slots, while the object and file slots stay null; a null arg
		// is passed through unchecked.
		Logic.send(listener, cmd, arg, arg, null, null);
	}
	public static void nativeExecuseUploadCmd(ILogicListener listener,int cmd,HashMap<String, String> arg) {
		// The last slot takes the map's "filepath" value, and without that key HashMap.get gives
		// null; a null arg map throws a NullPointerException here.
		Logic.send(listener, cmd, arg, arg, null, arg.get("filepath"));
	}
	/**
	 * This and nativeExecuseCmdWithObject make the same Logic.send call, putting their extra
	 * object in the fifth slot.
	 */
	public static void nativeExecuseCmdOrder(ILogicListener listener,int cmd,HashMap<String, String> arg,Object orderArgs) {
		Logic.send(listener, cmd, arg, arg, orderArgs, null);
	}
	public static void nativeExecuseCmdWithObject(ILogicListener listener,int cmd,HashMap<String, String> arg,Object obj) {
		Logic.send(listener, cmd, arg, arg, obj, null);
	}

	public static native void nativeRequestRecommendedGoods(ILogicListener listener, String  arg);
	public static native long  nativeGetRecommendedGoods();
	
	public static native void nativeRequestGetGoodsDetail(ILogicListener listener, String  productCode);
	/**
	 * Like the other handle getters, this asks Logic.get for the answer behind handler, typed as
	 * the class literal passed, here a single JGoodsDetail.
	 */
	public static BusinessUtil.JGoodsDetail nativeGetGoodsDetailObj(long handler) {
		return Logic.get(handler, BusinessUtil.JGoodsDetail.class);
	}
	
	/**
	 * Unlike the other senders, the fourth slot gets the bare productCode string rather than the
	 * map, which holds it under "ProductCode".
	 */
	public static void nativeRequestGetGoodsAnnexList(ILogicListener listener, String productCode) {
		HashMap<String, String> arg = new HashMap<String, String>();
		arg.put("ProductCode", productCode);
		Logic.send(listener, Cmd.CMD_GET_GOODS_AnnexList, arg, productCode, null, null);
	}
	public static String[] nativeGetGoodsAnnexList(long handler) {
		// Annex images come back as a plain String array rather than a record type.
		return Logic.get(handler, String[].class);
	}
	
	public static native void nativeRequestGetCategory3List(ILogicListener listener, String CategoryCode,String userCode);
	public static BusinessUtil.JGoodsBrief[] nativeGetGoodsBriefListByPoint(long handler) {
		return Logic.get(handler, BusinessUtil.JGoodsBrief[].class);
	}
	
	/**
	 * Returns the entry stored in Logic.ads for this type as it stands, with no request made here.
	 */
	public static BusinessUtil.JADStruct[] nativeGetAdList(int type) {
		return Logic.ads.get(type);
	}
	
	public static BusinessUtil.JVersionStruct nativeGetVersionObj(long handler) {
		return Logic.get(handler, BusinessUtil.JVersionStruct.class);
	}
	public static native String getVersion();
	
	public static BusinessUtil.JUserInfo nativeGetUserInfo() {
		return Logic.user;
	}
	
	
	
	
	public static BusinessUtil.JShoppingCart[] nativeGetShoppingCart() {
		return Logic.cart;
	}
	
	
	public static BusinessUtil.JBenefitGoods[] nativeGetBenefitGoods() {
		return Logic.benefitGoods;
	}
	public static native int  nativeGetBenefitGoodsCount();
	
	
	
	/**
	 * Categories are looked up per type in Logic.categories, the same way ads are.
	 */
	public static BusinessUtil.JCategoryLevel2[] nativeGetCategory2List(int type) {
		return Logic.categories.get(type);
	}
	public static BusinessUtil.JDetailAddress[] nativeGetAddressList() {
		return Logic.addresses;
	}
	
	//获取推荐商品
	public static BusinessUtil.JGoodsBrief[]  nativeGetRecommendedGoodsBrief() {
		// Unlike the neighbouring getters, which read a stored field, this calls
		// Logic.getRecommended.
		return Logic.getRecommended();
	}
	
	public static native int nativeGetRecommendedGoodsBriefCount();

	public static native BusinessUtil.JGoodsBrief[]  nativeGetSearchGoodsBrief(long handler);

	//获取评论
	public static BusinessUtil.JGoodsDiscuss[]  nativeGetGoodsDisscuss(long handler) {
		return Logic.get(handler, BusinessUtil.JGoodsDiscuss[].class);
	}

	public static BusinessUtil.JCityStruct[]   nativeGetCityList() {
		return Logic.cities;
	}
	//错误code
	public static final int STATE_ERROR_TIMEOUT=11;//连接超时
	/**
	 * Error states occupy 11 to 17 and success states 1 to 2, so the ranges never overlap and a
	 * state can be classed by its value alone.
	 */
	public static final int STATE_ERROR_REQERROR=12;//请求错误
	public static final int STATE_ERROR_NETERROR=13;//网络中断 
	public static final int STATE_ERROR_FILERROR=14;//文件读取错误
	public static final int STATE_ERROR_CANCEL=15;//取消下载
	
	public static final int STATE_ERROR_PARAMER=16;//参数存在无效字符
	public static final int STATE_ERROR_GZIP=17;//解压错误
	
	//要求成功
	public static final int STATE_SUCCESS_BUFF=1;//成功，数据在缓存中
	public static final int STATE_SUCCESS_FILE=2;//成功，数据在文件中
	
	
	
	//订单状排序
	public static final int ORDER_All	=0;//所有订单
	/**
	 * 0 selects every order and 100 to 104 the single states; nativeGetOrderListByStatus takes
	 * such an int.
	 */
	public static final int ORDER_Wait_Pay	=100;//待付款
	public static final int ORDER_Have_Commit=101;//已提交
	public static final int ORDER_Delivery	=102;//待发货
	public static final int ORDER_WAIT_Discus=103;//待评论
	public static final int ORDER_Service	=104;//待维护
	
	
	/**
	 * Logic keeps the recent searches; this clears them, and nativeGetRecentlySearch reads them
	 * back.
	 */
	public static void deleteRecentlySearchGoods() {
		Logic.clearRecentSearches();
	}
	public static String[] nativeGetRecentlySearch() {
		return Logic.getRecentSearches();
	}

	public static BusinessUtil.JCOrderStruct[] nativeGetOrderListByStatus(int orderStatus) {
		return Logic.getOrders(orderStatus);
	}
	public static native BusinessUtil.JCOrderStruct[] nativeGetOrderList();
	/**
	 * The order-code answer comes back as a bare String rather than a record.
	 */
	public static String nativeGetOrderCodeByPoint(long handler) {
		return Logic.get(handler, String.class);
	}
	public static BusinessUtil.JCOrderDetail nativeGetOrderDetailByPoint(long handler) {
		return Logic.get(handler, BusinessUtil.JCOrderDetail.class);
	}
	public static BusinessUtil.JMessageInfo[] nativeGetMsgList(long handler) {
		return Logic.get(handler, BusinessUtil.JMessageInfo[].class);
	}
	public static BusinessUtil.JUserLatIngStruct nativeGetUserLatIngByPoing(long handler) {
		return Logic.get(handler, BusinessUtil.JUserLatIngStruct.class);
	}
	public static BusinessUtil.JOrderRefundPayStruct nativeGetOrderRefundPayInfoByPoint(long handler) {
		return Logic.get(handler, BusinessUtil.JOrderRefundPayStruct.class);
	}
	
	/**
	 * Starts Logic with the cache directory and returns its long result unchanged.
	 */
	public static long nativeInit(String cacheDir) {
		return Logic.init(cacheDir);
	}
	
	public static native void nativeRemoveCmdListener(ILogicListener listener,int cmd);
	
	/**
	 * Removes the listener through Logic as a whole, whereas nativeRemoveCmdListener above stays
	 * native and names one cmd.
	 */
	public static void nativeRemoveListener(ILogicListener listener) {
		Logic.removeListener(listener);
	}
	
	
	
	
}
