/*
 * Shows a message dialog with one button, whose click handler the caller supplies through
 * setOnClickListener. Back presses and outside touches do not close it, so it stays up until code
 * dismisses it.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

public class SimpleInfoDialog extends Dialog
{
    private final String TAG = SimpleInfoDialog.class.getSimpleName();
    private TextView txtTitle;
    private TextView txtMsg;
    private Button button;

    public SimpleInfoDialog(Activity activity)
    {
        // Passes a null title and message, so the layout's own texts stay in place.
        this(activity, null, null);
    }

    public SimpleInfoDialog(Activity activity,
                            String title,
                            String msg)
    {
        super(activity, R.style.CustomDialog);
        this.setContentView(R.layout.widget_simple_dialog_layout);
        // Must follow setContentView, because the lookups search the content view that was just
        // set.
        initView();
        // Texts are applied only when both title and message are non-empty. If either is null or
        // empty, both keep the layout's defaults.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg))
        {
            txtTitle.setText(title);
            txtMsg.setText(msg);
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView()
    {
        button = (Button) findViewById(R.id.btn_visitor_relogin_ok);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtMsg = (TextView) findViewById(R.id.txt_msg);
    }

    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        button.setOnClickListener(onClickListener);
    }
}
