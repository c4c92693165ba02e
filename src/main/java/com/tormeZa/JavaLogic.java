package com.tormeZa;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Java side of the native logic layer. Requests go out through static native calls and results
 * come back through ILogicListener.
 */
public class JavaLogic {

	/**
	 * cbuff is native memory. Getters that take a long handler turn such memory into BusinessUtil
	 * objects.
	 */
	public interface ILogicListener {
		public void onLogicCallback(int i, int subCmd, String domain, long cbuff, Object args);
		// cbuff 为c 的内存数据，需要转换，请参考 BusinessUtil类
	}
	
	private Handler myHandler; 
	
	void onLogicCallbackOK(int i, String domain, Object args) {
		
		  HashMap<String, String> map = new HashMap<String, String>();  
		  

		  Iterator iter = map.entrySet().iterator();  
		  
		  while (iter.hasNext()) {  
			  
		   Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();  
		   String key = entry.getKey();  
		   String val = entry.getValue();  
		   System.out.println(key + " " + val);
		  }  
		   

	}
	
	/**
	 * The no-argument Handler binds to the Looper of the calling thread. Call this on a thread
	 * that has a Looper, or the constructor throws.
	 */
	void mainThread() {

		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				int mm = msg.what;
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * myHandler is only set by mainThread, so that must run first. The short sleep gives the
	 * handler's thread time to take the message.
	 */
	void testSynchThread() {
		Message message = new Message();
		message.what = 1;
		myHandler.sendMessage(message);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}
 
	
	public static native void nativeResetUserInfo(String str);
	
	//ログイン
	public static native void nativeLogin(ILogicListener listener,String mb);
	
	// ログアウト
	public static native void nativeLogout();
	
	//　ログイン状態の確認
	public static native boolean nativeIsLogin();
	
	// 他のインターフェ
	public static native void nativeExecuseCmd(ILogicListener listener,int cmd,HashMap<String, String> arg);
	public static native void nativeExecuseUploadCmd(ILogicListener listener,int cmd,HashMap<String, String> arg);
	public static native void nativeExecuseCmdOrder(ILogicListener listener,int cmd,HashMap<String, String> arg,Object orderArgs);
	public static native void nativeExecuseCmdWithObject(ILogicListener listener,int cmd,HashMap<String, String> arg,Object obj);

	public static native void nativeRequestRecommendedGoods(ILogicListener listener, String  arg);
	public static native long  nativeGetRecommendedGoods();
	
	public static native void nativeRequestGetGoodsDetail(ILogicListener listener, String  productCode);
	public static native BusinessUtil.JGoodsDetail nativeGetGoodsDetailObj(long handler);
	
	public static native void nativeRequestGetGoodsAnnexList(ILogicListener listener, String productCode);
	public static native String[] nativeGetGoodsAnnexList(long handler);
	
	public static native void nativeRequestGetCategory3List(ILogicListener listener, String CategoryCode,String userCode);
	public static native BusinessUtil.JGoodsBrief[] nativeGetGoodsBriefListByPoint(long handler);
	
	public static native BusinessUtil.JADStruct[] nativeGetAdList(int type);
	
	public static native BusinessUtil.JVersionStruct nativeGetVersionObj(long handler);
	public static native String getVersion();
	
	public static native BusinessUtil.JUserInfo nativeGetUserInfo();
	
	
	
	
	public static native BusinessUtil.JShoppingCart[] nativeGetShoppingCart();
	
	
	public static native BusinessUtil.JBenefitGoods[] nativeGetBenefitGoods();
	public static native int  nativeGetBenefitGoodsCount();
	
	
	
	public static native BusinessUtil.JCategoryLevel2[] nativeGetCategory2List(int type);
	public static native BusinessUtil.JDetailAddress[] nativeGetAddressList();
	
	//获取推荐商品
	public static native BusinessUtil.JGoodsBrief[]  nativeGetRecommendedGoodsBrief();
	
	public static native int nativeGetRecommendedGoodsBriefCount();

	public static native BusinessUtil.JGoodsBrief[]  nativeGetSearchGoodsBrief(long handler);

	//获取评论
	public static native BusinessUtil.JGoodsDiscuss[]  nativeGetGoodsDisscuss(long handler);

	public static native BusinessUtil.JCityStruct[]   nativeGetCityList();
	//错误code
	public static final int STATE_ERROR_TIMEOUT=11;//连接超时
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
	public static final int ORDER_Wait_Pay	=100;//待付款
	public static final int ORDER_Have_Commit=101;//已提交
	public static final int ORDER_Delivery	=102;//待发货
	public static final int ORDER_WAIT_Discus=103;//待评论
	public static final int ORDER_Service	=104;//待维护
	
	
	public static native void deleteRecentlySearchGoods();
	public static native String[] nativeGetRecentlySearch();

	public static native BusinessUtil.JCOrderStruct[] nativeGetOrderListByStatus(int orderStatus);
	public static native BusinessUtil.JCOrderStruct[] nativeGetOrderList();
	public static native String nativeGetOrderCodeByPoint(long handler);
	public static native BusinessUtil.JCOrderDetail nativeGetOrderDetailByPoint(long handler);
	public static native BusinessUtil.JMessageInfo[] nativeGetMsgList(long handler);
	public static native BusinessUtil.JUserLatIngStruct nativeGetUserLatIngByPoing(long handler);
	public static native BusinessUtil.JOrderRefundPayStruct nativeGetOrderRefundPayInfoByPoint(long handler);
	
	public static native long nativeInit(String str);
	
	public static native void nativeRemoveCmdListener(ILogicListener listener,int cmd);
	
	public static native void nativeRemoveListener(ILogicListener listener);
	
	
	
	
}
