/*
 * Shows a modal dialog for choosing a payment type and reports the choice as an integer to a
 * callback.
 */
package com.cn.obrenix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.cn.obrenix.R;

public class PayUtil {
	public static interface OnPayTypeChooseListener {
		public void onTypeChoose(int type);
	}

	public static void showPayDialog(Context context,
			final OnPayTypeChooseListener listener) {
		// Built fresh on each call; the listener and radio buttons are captured by the click
		// handlers below.
		final Dialog dialog = new Dialog(context, R.style.dialog_alert);
		View view = LayoutInflater.from(context).inflate(R.layout.pay_dialog,
				null);
		final RadioButton wx = (RadioButton) view.findViewById(R.id.wx_pay);
		final RadioButton zfb = (RadioButton) view.findViewById(R.id.zfb_pay);
		final RadioButton hdfk = (RadioButton) view.findViewById(R.id.hdfk_pay);
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling closes the dialog without calling the listener.
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mapping: wx_pay gives 2, zfb_pay gives 1, hdfk_pay gives 3; 1 is also
						// the result if nothing is checked.
						int type = 1;
						if (wx.isChecked()) {
							type = 2;
						} else if (zfb.isChecked()) {
							type = 1;
						} else if (hdfk.isChecked()) {
							type = 3;
						}
						if (listener != null) {
							listener.onTypeChoose(type);
						}
						// Dismissed after the listener runs, so the listener sees the dialog still
						// open.
						dialog.dismiss();
					}
				});
		// zfb_pay is preselected, so submitting without touching the options returns 1.
		zfb.setChecked(true);
		dialog.setContentView(view);
		dialog.show();
	}

}
