/*
 * Builds, shows and returns a cancelable progress dialog with the app's dialog style and a fixed
 * loading message; the caller keeps the result to dismiss it.
 */
package com.cn.obrenix.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.cn.obrenix.R;

public class ProgressDialogUtil {
	public static ProgressDialog showDefaultProgressDialog(Context context) {
		ProgressDialog pd = new ProgressDialog(context, R.style.dialog_alert);
		pd.setCancelable(true);
		pd.setMessage("加载中");
		pd.show();
		return pd;
	}

}
