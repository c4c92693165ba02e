/*
 * Lists delivery addresses for AdressListFragment and sends address changes through JavaLogic.
 * Each row shows the address, name and mobile and marks the default one. In edit mode, set by
 * setDisplayEdit, each row also shows edit and delete buttons. Tapping a non-default checkbox
 * sends an update that makes that address the default, and delete first asks for confirmation.
 * Both commands show the fragment's progress dialog, and this adapter receives their results in
 * onLogicCallback, which reloads the list on success or toasts the message on failure.
 */
package com.cn.obrenix.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.constants.AdressConstants;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.mine.AdressCreateFragment;
import com.cn.obrenix.ui.module.mine.AdressListFragment;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.extra.JavaBeanAdapter;

import java.util.HashMap;

public class AdressListAdapter extends
		JavaBeanAdapter<BusinessUtil.JDetailAddress> implements
		JavaLogic.ILogicListener {
	AdressListFragment fragment;

	public AdressListAdapter(AdressListFragment fragment) {
		super(fragment.getContext(), R.layout.adress_item);
		this.fragment = fragment;
	}

	private boolean isVisiable;

	/**
	 * notifyDataSetInvalidated makes every row bind again, so the edit and delete buttons follow
	 * the new mode.
	 */
	public void setDisplayEdit(boolean isVisiable) {
		this.isVisiable = isVisiable;
		notifyDataSetInvalidated();
	}

	@Override
	protected void bindView(int position, ViewHolder holder,
			final BusinessUtil.JDetailAddress object) {
		ImageView checkbox = (ImageView) holder.getView(R.id.checkbox);
		TextView title = (TextView) holder.getView(R.id.title);
		TextView adress = (TextView) holder.getView(R.id.adress);
		TextView name = (TextView) holder.getView(R.id.name);
		TextView edit = (TextView) holder.getView(R.id.edit);
		TextView delete = (TextView) holder.getView(R.id.delete);

		if (isVisiable) {
			edit.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		} else {
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}

		// Listeners are set on every bind because row views are reused; each closure keeps this
		// row's address.
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAdressCreate(object);
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(object.AddressCode);
			}
		});

		// IsDefault is compared with the string "1", so any other value, null included, counts as
		// not default.
		if ("1".equals(object.IsDefault)) {
			checkbox.setBackgroundResource(R.drawable.checkbox_checked);
			title.setText("默认地址");
		} else {
			checkbox.setBackgroundResource(R.drawable.checkbox);
			title.setText(object.UserName);
		}

		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the default address outside edit mode returns RESULT_OK and closes the
				// screen, and in edit mode it does nothing. A non-default address is sent off to
				// become the default.
				if ("1".equals(object.IsDefault)) {
					if (!isVisiable) {
						fragment.getActivity().setResult(Activity.RESULT_OK);
						fragment.finish();
					}
				} else {
					fixAdress(object);
				}
			}
		});

		adress.setText(object.Address);
		name.setText(object.UserName + "  " + object.Mobile);

	}

	
	protected void showDeleteDialog(final String code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
				R.style.dialog_alert);
		builder.setMessage("确定要删除地址么?");
		// The negative button, labelled confirm, deletes; the positive button, labelled cancel,
		// only dismisses.
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendDeleteTask(code);
						dialog.dismiss();
					}
				});
		
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	protected void sendDeleteTask(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AddressCode", code);
		params.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_DELETE_ADDRESS, params);
		
		fragment.showProgress();
	}
	protected void fixAdress(BusinessUtil.JDetailAddress object) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserName", object.UserName);
		map.put("Mobile", object.Mobile);
		map.put("Address", object.Address);
		// The existing fields go back with an empty Detail and IsDefault set to "1", so the update
		// marks this address as the default.
		map.put("Detail", "");
		map.put("AddressCode", object.AddressCode);
		map.put("IsDefault", "1");
		map.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_UPDATE_ADDRESS, map);
		
		fragment.showProgress();
	}

	protected void startAdressCreate(BusinessUtil.JDetailAddress object) {
		Bundle bundle = new Bundle();
		// TYPE_FIX, together with the current name, mobile, address and code, opens the create
		// screen as an edit. The fragment gets the result under REQUEST_CREATE_ADRESS_CODE.
		bundle.putInt(AdressConstants.PARAM_TYPE,
				AdressConstants.TYPE_FIX);
		bundle.putString(AdressConstants.PARAM_ADRESS, object.Address);
		bundle.putString(AdressConstants.PARAM_ADRESS_CODE,
				object.AddressCode);
		bundle.putString(AdressConstants.PARAM_MOBILE, object.Mobile);
		bundle.putString(AdressConstants.PARAM_NAME, object.UserName);
		fragment.startActivityForResult(SinglePaneActivity.buildIntent(getContext(),
				AdressCreateFragment.class, bundle),
				AdressConstants.REQUEST_CREATE_ADRESS_CODE);
	}

	@Override
	public void onLogicCallback(int cmd, int state, final String message, long key,
			Object hash) {
		// On success the list is reloaded on the UI thread with the inverse of the edit flag. On
		// failure the progress dialog is hidden and the returned message is toasted.
		if (state == JavaLogic.STATE_SUCCESS_BUFF) {
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fragment.getAdress(!isVisiable);
				}
			});
		} else {
			fragment.hideProgress();
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
}
