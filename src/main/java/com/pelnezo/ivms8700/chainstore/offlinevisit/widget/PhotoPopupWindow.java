/*
 * As soon as it is built, shows a full-width popup at the bottom of the parent's window offering
 * take photo, album and cancel. The first two buttons run the caller's listeners and do not close
 * the popup themselves. Cancel dismisses it, and a tap outside also closes it.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnezo.ivms8700.R;

/**
 * 底部弹出的照片来源选择：拍照、从相册选择、取消；创建即显示
 */
public class PhotoPopupWindow extends PopupWindow {

    public PhotoPopupWindow(Context context, View parent, View.OnClickListener takePhotoListener,
            View.OnClickListener albumListener) {
        // The final true makes the window focusable, so it takes key events such as Back while it
        // is shown.
        super(LayoutInflater.from(context).inflate(R.layout.chain_photo_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.chain_popup_take_photo).setOnClickListener(takePhotoListener);
        view.findViewById(R.id.chain_popup_album).setOnClickListener(albumListener);
        view.findViewById(R.id.chain_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 点击外部可关闭
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
