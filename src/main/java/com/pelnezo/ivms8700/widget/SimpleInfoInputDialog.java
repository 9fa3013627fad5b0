/*
 * Presents a dialog with a title, a message, a text field, and confirm and cancel buttons, built
 * from strings the constructor stores until onCreate inflates the layout. Text is converted to
 * upper case as it is typed and is read back trimmed through getEdtInput. The cancel button
 * dismisses the dialog, and every dismissal closes the soft keyboard through the application
 * object. The views exist only after onCreate, which runs when the dialog is first shown, so
 * setOnClickListener and setCancelBtnVisible do nothing if called earlier.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;

/**
 * <p/>
 * <p/>
 * 带有输入框的对话框
 * Use: for input something  by hand
 * <p/>
 * <p/>
 */
public class SimpleInfoInputDialog extends Dialog {
    private Button btnConfirm;
    private Button btnCancel;
    private TextView txtTitle;
    private TextView txtMsg;
    private EditText edtInput;
    private String strTitle;
    private String strMsg;
    private String strHintInput;
    private Activity mActivity;
    private static int mTheme = R.style.CustomDialog;
    private View viewBtnDivider;

    public SimpleInfoInputDialog(Activity context, String title, String msg, String edtHint) {
        super(context, mTheme);
        mActivity = context;
        strTitle = title;
        strMsg = msg;
        strHintInput = edtHint;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The null check makes a call before the dialog is first shown a silent no-op; register
        // the listener after show().
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(onClickListener);
        }
    }

    public String getEdtInput() {
        // Returns null before onCreate has run. After that it returns the text with leading and
        // trailing whitespace removed; for example, "  AB " becomes "AB".
        return edtInput == null ? null : edtInput.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_title_msg_input);
        // Asks for the soft keyboard when the dialog opens and resizes the window to make room for
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtMsg = (TextView) findViewById(R.id.txt_msg);
        edtInput = (EditText) findViewById(R.id.et_pwd);
        // A null title, message or hint leaves the layout's default in place.
        if (strTitle != null) {
            txtTitle.setText(strTitle);
        }

        if (strMsg != null) {
            txtMsg.setText(strMsg);
        }

        if (strHintInput != null) {
            edtInput.setHint(strHintInput);
        }

        edtInput.addTextChangedListener(new TextWatcher() {
            int index = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself before setText, because setText would otherwise call
                // afterTextChanged again and recurse without end. It re-adds itself afterward.
                edtInput.removeTextChangedListener(this);
                // The cursor is saved before setText moves it and restored afterward. Example:
                // typing "a" then "b" gives "AB" with the cursor back at 2.
                index = edtInput.getSelectionStart();// 获取光标位置
                edtInput.setText(s.toString().toUpperCase());
                edtInput.setSelection(index);
                edtInput.addTextChangedListener(this);
            }
        });
        viewBtnDivider = findViewById(R.id.view_btn_divider);
        btnConfirm = (Button) findViewById(R.id.confirm_btn);
        btnCancel = (Button) findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 对话框关闭时收起输入法
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether it comes from the cancel button or from code.
                MyApplication.getInstance().closeIme(mActivity);
            }
        });
    }

    /**
     * 设置"取消"按钮是否可见
     *
     * @param isVisible
     */
    public void setCancelBtnVisible(boolean isVisible) {
        // Ignored before onCreate, while both views are still null. GONE removes the cancel button
        // and its divider from the layout instead of leaving a gap.
        if (btnCancel != null && viewBtnDivider != null) {
            if (!isVisible) {
                btnCancel.setVisibility(View.GONE);
                viewBtnDivider.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
                viewBtnDivider.setVisibility(View.VISIBLE);
            }
        }
    }
}
