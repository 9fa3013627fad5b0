/*
 * Custom-styled dialog with a text field and OK and Cancel buttons. The views are bound in
 * onCreate, and each button forwards to a listener set by the caller. The dialog never dismisses
 * itself, so each listener decides whether to close it.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelnezo.ivms8700.R;

/**
 * 添加评论的输入对话框
 */
public class AddCommentDialog extends Dialog {

	private EditText mEdtComment;
	private OnOkClickListener mOnOkClickListener;
	private OnCancelClickListener mOnCancelClickListener;

	public AddCommentDialog(Context context) {
		// R.style.CustomDialog is applied as the dialog theme.
		super(context, R.style.CustomDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_add_comment_dialog);
		mEdtComment = (EditText) findViewById(R.id.msg_add_comment_edt);
		findViewById(R.id.msg_add_comment_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnOkClickListener != null) {
					// The input is trimmed, so whitespace-only text reaches the listener as an
					// empty string, and checking for that is the listener's job.
					mOnOkClickListener.onOkClick(mEdtComment.getText().toString().trim());
				}
			}
		});
		findViewById(R.id.msg_add_comment_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no cancel listener the button does nothing, not even closing the dialog.
				if (mOnCancelClickListener != null) {
					mOnCancelClickListener.onCancelClick();
				}
			}
		});
	}

	/**
	 * The click handlers read the listener fields at click time, so listeners can be set before or
	 * after show().
	 */
	public void setOnOkClickListener(OnOkClickListener listener) {
		mOnOkClickListener = listener;
	}

	public void setOnCancelClickListener(OnCancelClickListener listener) {
		mOnCancelClickListener = listener;
	}

	public interface OnOkClickListener {
		void onOkClick(String comment);
	}

	public interface OnCancelClickListener {
		void onCancelClick();
	}
}
