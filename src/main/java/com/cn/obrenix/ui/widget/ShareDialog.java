/*
 * A full-width dialog anchored to the bottom of the screen, with four share buttons and a cancel
 * button. A tap on a share button reports its ShareType to the listener given at construction, and
 * every tap, cancel included, then dismisses the dialog.
 */
package com.cn.obrenix.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cn.obrenix.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
    OnShareClickListener shareListener;
    public ShareDialog(Context context, OnShareClickListener shareListener) {
        super(context, R.style.dialog_alert);
        this.shareListener = shareListener;
        setCancelable(true);
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        // The window attributes are changed in place to make the dialog span the screen width and
        // wrap its height.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        contentView.findViewById(R.id.qq_friend).setOnClickListener(this);
        contentView.findViewById(R.id.wx_friend).setOnClickListener(this);
        contentView.findViewById(R.id.qq_space).setOnClickListener(this);
        contentView.findViewById(R.id.friend_group).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qq_friend) {
            onShareClick(OnShareClickListener.ShareType.QQ_FRIEND);
        } else if (id == R.id.wx_friend) {
            onShareClick(OnShareClickListener.ShareType.WX_FRIEND);
        } else if (id == R.id.qq_space) {
            onShareClick(OnShareClickListener.ShareType.QQ_SPACE);
        } else if (id == R.id.friend_group) {
            onShareClick(OnShareClickListener.ShareType.FRIEND_GROUP);
        }
        dismiss();
    }

    public void onShareClick(OnShareClickListener.ShareType type) {
        // A null listener is allowed; share taps then just close the dialog.
        if (shareListener != null) {
            shareListener.onShareClick(type);
        }
    }

    public interface OnShareClickListener {
        enum ShareType {QQ_FRIEND, WX_FRIEND, QQ_SPACE, FRIEND_GROUP}

        void onShareClick(ShareType type);
    }
}
