/*
 * Sends order status changes to the native logic layer for the logged-in user.
 */
package com.cn.obrenix.util;

import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;

import java.util.HashMap;

public class OrderUtil {
	public static final String getOrderType(int state) {
		String type = null;
		switch (state) {
		default:
			break;
		}
		return type;
	}

	/**
	 * 修改订单状态
	 * 
	 * @param code
	 */
	public static void changeOrderType(JavaLogic.ILogicListener lis, String code,
			String status) {
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		// When not logged in or when user info is missing, no command is sent and the listener
		// never gets a callback.
		if (JavaLogic.nativeIsLogin() && info != null) {
			HashMap<String, String> para = new HashMap<String, String>();
			para.put("OrderCode", code);
			para.put("Status", status);
			para.put("UserCode", info.UserCode);
			para.put("UserName", info.UserName);
			// The listener receives the result of CMD_UPDATE_ORDER_STATUS through its logic
			// callback.
			JavaLogic.nativeExecuseCmd(lis, Cmd.CMD_UPDATE_ORDER_STATUS, para);
		}
	}
}
