/*
 * Password dialog that ConfirmPatternActivity offers instead of drawing the pattern. It shows the
 * current user name from Config and asks for the login password. On confirm it hides the keyboard,
 * rejects an empty field with a toast, and compares the input with the password held in Config. A
 * match calls the activity's onConfirmed and resets the shared try counter; a mismatch shows an
 * error toast.
 */
package com.pelnezo.ivms8700.gesture;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.widget.Toaster;

/**
 * 手势密码  检查界面的对话框
 */
public class MyDialog extends Dialog{

    private ConfirmPatternActivity mActivity;
    /**
     * Theme used by the one-argument constructor.
     */
    private static int mTheme  = R.style.CustomDialog;

    public MyDialog(ConfirmPatternActivity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
    }

    public MyDialog(ConfirmPatternActivity activity) {
        super(activity, mTheme);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_login_pwd);
        // Opens with the keyboard showing and resizes the window so the buttons stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView txtUserName = (TextView) findViewById(R.id.tv_content);
        final EditText  et_pwd  = (EditText)  findViewById(R.id.et_pwd);
        txtUserName.setText(Config.getIns().getName());
        Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDialog.this.dismiss();
            }
        });

        final Button confirm_btn = (Button) findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	 /* hide soft keyboard */
        		InputMethodManager imm = (InputMethodManager)mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(confirm_btn.getWindowToken(), 0);

         		 /* check psw is null? */
          		 if(StringUtil.isStrEmpty(et_pwd.getText().toString())){
          			 // Returning here leaves the dialog open so the user can type a password.
          			 Toaster.showShort(mActivity, R.string.tx_psw_isnull);
          			 return;
          		 }

                 // 校验成功
          		  if(Config.getIns().getPsw().equals(et_pwd.getText().toString())){
          			// Confirmation takes the same path as a correct drawing, so the CancelGesture
          			// extra decides between clearing the pattern and setting a new one.
          			mActivity.onConfirmed();
          			MyApplication.getInstance().resetGesturePswdTryCount();
          		  }else{
          			Toaster.showShort(mActivity, R.string.pswErr);
          		  }

                  // This runs after both a match and a mismatch, so another attempt after a wrong
                  // password means reopening the dialog.
                  MyDialog.this.dismiss();
            }
        });
    }
}
