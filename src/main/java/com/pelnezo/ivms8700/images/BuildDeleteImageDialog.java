/*
 * A static factory that returns the dialog created but not shown, so the caller must call show.
 * Only the positive button reaches the listener.
 */
package com.pelnezo.ivms8700.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelnezo.ivms8700.R;

/**
 * 删除图片/录像的确认对话框
 */
public class BuildDeleteImageDialog {

	public static AlertDialog buildDeleteImageDialog(Activity activity, final OnDeleteImageListener listener) {
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.images_delete_confirm)
				.setPositiveButton(R.string.images_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null listener is allowed; the button then just closes the dialog.
						if (listener != null) {
							listener.onDeleteImage();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
