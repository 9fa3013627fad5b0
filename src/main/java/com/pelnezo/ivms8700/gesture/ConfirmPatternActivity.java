/*
 * Checks the user's current gesture pattern before it can be changed or removed. Each finished
 * drawing from PatternView arrives in onPatternDetected. A pattern that is too short only shows a
 * hint. A match goes to onConfirmed. A mismatch spends one try from a counter held by the
 * application object, and when the tries run out the user is logged out and sent back to login.
 * The login-password link opens MyDialog, which checks the password and calls onConfirmed itself.
 * The CancelGesture intent extra sets both the title and whether confirmation clears the pattern
 * or opens SetPatternActivity.
 */
package com.pelnezo.ivms8700.gesture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.PushManager;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.more.bean.LogoutBody;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PreferenceContract;
import com.pelnezo.ivms8700.util.PreferenceUtils;
import com.pelnezo.ivms8700.widget.PatternView;
import com.pelnezo.ivms8700.widget.SimpleInfoDialog;
import com.pelnezo.ivms8700.widget.Toaster;
import com.pelnezo.ivms8700.widget.ViewAccessibilityCompat;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class ConfirmPatternActivity extends BasePatternActivity implements
        PatternView.OnPatternListener {

    public static final String TAG = ConfirmPatternActivity.class.getSimpleName();
    /**
     * Kept so the anonymous listeners, the dialog and the logout thread can use the activity as
     * their context.
     */
    private ConfirmPatternActivity mActivity;

    private static final String KEY_NUM_FAILED_ATTEMPTS = "num_failed_attempts";
    /**
     * Local count of wrong drawings, kept across recreation through the saved state. It is
     * separate from the shared try counter that decides the logout.
     */
    protected int numFailedAttempts;

    public ConfirmPatternActivity() {
        super();
        mActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Stealth mode hides the drawn path. It is on when the visible preference is false.
        patternView.setInStealthMode(isStealthModeEnabled());
        patternView.setOnPatternListener(this);
        tv_check_login_pwd.setText(R.string.pl_check_login_pwd);
        tv_check_login_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckPassword();
            }
        });

        ViewAccessibilityCompat.announceForAccessibility(txtMessage,
        		txtMessage.getText());

        // A fresh start counts from zero. A recreated activity restores the count saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            numFailedAttempts = 0;
        } else {
            numFailedAttempts = savedInstanceState.getInt(KEY_NUM_FAILED_ATTEMPTS);
        }
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        // True when this flow removes the gesture lock. False when it leads to setting a new
        // pattern.
        boolean isCancelGesture = getIntent().getBooleanExtra("CancelGesture", false);
        int titleResId = isCancelGesture ? R.string.confirm_pattern_title
                : R.string.tx_gesture_pwd_update;
        mTitle.setText(titleResId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUM_FAILED_ATTEMPTS, numFailedAttempts);
    }

    @Override
    public void onPatternStart() {
        // A new drawing cancels any pending wipe so the grid is not cleared while the user is
        // still drawing.
        removeClearPatternRunnable();

        // Set display mode to correct to eliminate the error state
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        txtMessage.setText(R.string.pl_access_pattern_old);
        txtMessage.setTextColor(getResources().getColor(android.R.color.black));
    }

    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // Example: with MIN_PATTERN_SIZE at 4, a three-dot drawing shows the too-short hint and is
        // wiped after the delay without spending a try.
        if (pattern.size() < PatternConstant.MIN_PATTERN_SIZE) {
        	txtMessage.setText(
                     getString(R.string.pl_pattern_too_short, PatternConstant.MIN_PATTERN_SIZE));
            txtMessage.setTextColor(
                    getResources().getColor(R.color.gesture_password_color_error));
            postClearPatternRunnable();
        } else {
            if (isPatternCorrect(pattern)) {
                onConfirmed();
            } else {
            	// The counter lives on the application instance, so it outlasts this activity
            	// being finished or recreated.
            	MyApplication.getInstance().gesturePswdTryCountLeft --;

                // Example: with one try left, this wrong drawing brings the count to 0. The user
                // is then logged out and shown the dialog, and the stored pattern and the counter
                // are reset.
                if(MyApplication.getInstance().gesturePswdTryCountLeft <1){
                	// logout & exit app
                	logout();
                	showLogoutInfoDialog();

                	/* reset gesture pattern password */
                	PatternLockUtils.clearPattern();
                	MyApplication.getInstance().resetGesturePswdTryCount();
                } else {
                	/* show left try count when check */
                	updateErrorMsgInfo();
                }

                // This runs in both branches, so the wrong path stays marked until the delayed
                // wipe clears it.
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();

                // Accessibility support
                ViewAccessibilityCompat.announceForAccessibility(txtMessage,
                		txtMessage.getText());
                // Runs after the shared counter is handled, so it only adds to the local failure
                // count.
                onWrongPattern();
            }
        }
    }

    private void updateErrorMsgInfo() {
    	// Shows the number of tries left after this failure's decrement, in the error colour.
    	txtMessage.setText(String.format(getResources().getString(R.string.change_pswd_gesture_count_info),
    							MyApplication.getInstance().gesturePswdTryCountLeft));
      	txtMessage.setTextColor(getResources().getColor(R.color.gesture_password_color_error));
	}

    /**
     * The button is the only way on from this dialog. It clears the cached session id, the
     * auto-login flag and the saved password, opens LoginActivity with isLogout set, and then
     * calls exitToLogin.
     */
    private void showLogoutInfoDialog(){
    	SimpleInfoDialog dialog = new SimpleInfoDialog(mActivity);
    	dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 /* clear user cached info */
		         Config.getIns().setSessionID("");
		         Config.getIns().setAutoLogin(false);
		         Config.getIns().setPsw("");

		         Intent intent = new Intent(mActivity.getApplicationContext(),LoginActivity.class);
		         intent.putExtra("isLogout", true);
		         mActivity.startActivity(intent);
				 dialog.dismiss();

				 MyApplication.exitToLogin();
			}
		} );
    	dialog.show();
    }

    /**
     * Unregisters push on a background thread, then posts the server logout if a session id
     * exists. The response is only logged, so the local cleanup in the dialog does not wait for
     * it.
     */
    private void logout(){
    	try {
    		new Thread(new Runnable() {

				@Override
				public void run() {
					 SharedPreferences mSharedPrefs = 	mActivity.getSharedPreferences("androidpn_preferences", Context.MODE_PRIVATE);
			         // Writes the MAG_Register flag to the androidpn preferences before the push
			         // logouts run.
			         mSharedPrefs.edit().putBoolean("MAG_Register", true).commit();
			         PushManager mPushManager = new PushManager(MyApplication.getInstance()
			                 .getApplicationContext());
			         mPushManager.logoutToMAG();
			         mPushManager.logoutToHPNS();

				}
			}).start();

	         String sessionID = Config.getIns().getSessionID();
		     // This runs before the dialog button clears the session id, so it reads the current
		     // session. An empty id shows an error toast and skips the server request, but the
		     // push logout thread has already started.
		     if(StringUtil.isStrEmpty(sessionID)){
		    		Toaster.showShort(mActivity.getApplicationContext(), mActivity.getApplicationContext().getString(R.string.txtExceptionOper));
		    		return;
		     }
		     RequestParams params = new RequestParams();
		     params.put("sessionID", sessionID);

		     // Fills the common base URL into the logout URL template.
		     String url = String.format(Constants.URL.logout, Constants.URL.getCommon_url());
			 Logger.i(TAG, "url--->" + url);

			 AsyncHttpExecute.getIns().execute(url, params,
							new NetCallBack(mActivity) {
								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									super.onFailure(statusCode, headers,
											responseString, throwable);
									Logger.i(TAG, "onFailure response--->"
											+ responseString);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									super.onSuccess(statusCode, headers,
											responseString);
									Logger.i(TAG, "onSuccess response--->"
											+ responseString);
									LogoutBody body = (LogoutBody) AsyncHttpExecute.getIns()
											.parser(responseString,
													LogoutBody.class);
									// The parser yields null for a response it cannot read; that
									// case is logged and ignored.
									if (null == body) {
										Logger.i(TAG, "body == null");
										return;
									}
									// Both status outcomes are only logged; neither changes what
									// the user sees.
									if (body.getStatus() == 200) {
										// 注销成功
										Logger.i(TAG,
												"body.getStatus() == 200, success");
									} else {
										// 注销流程失败
										Logger.i(TAG,
												"body.getStatus() != 200, failed");
									}
								}
							});
		} catch (Exception e) {
			// Any exception while building or sending the request is printed and swallowed, so the
			// caller still shows the logout dialog.
			e.printStackTrace();
		}
    }

    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
        // don't need to do anything here
    }

    public void onPatternCleared() {
        // A cleared grid has nothing left to wipe, so the pending wipe is dropped.
        removeClearPatternRunnable();
    }

    /**
     * Determine whether stealth mode is enabled.
     * 
     * @return Whether stealth mode is enabled.
     */
    protected boolean isStealthModeEnabled() {
        // The stored preference says whether the path is visible, so it is negated to give stealth
        // mode.
        return !PreferenceUtils.getBoolean("pref_key_pattern_visible",
                PreferenceContract.DEFAULT_PATTERN_VISIBLE, this);
    }

    /**
     * Determine whether the gesture is correct.
     * 
     * @return Whether the gesture is correct.
     */
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return PatternLockUtils.isPatternCorrect(pattern);
    }

    /**
     * Action to take on a confirmed pattern.
     */
    protected void onConfirmed() {
        // Sends the finish broadcast only while PatternLockActivity is registered as existing.
        if (MyApplication.getInstance().isActivityExist(PatternLockActivity.class.getName())) {
            sendBroadcast(new Intent("com.pelnezo.ivms8700.gesture_set_finish"));
        }
    	// The result is set before any branch so the caller receives RESULT_OK when this activity
    	// finishes.
    	setResult(RESULT_OK);
        boolean isCancelGesture = getIntent().getBooleanExtra("CancelGesture", false);
        if (isCancelGesture) {
        	// Removing the lock clears the stored pattern, broadcasts that it was cleared, and
        	// sets the visible preference back to true.
        	PatternLockUtils.clearPattern();
            sendBroadcast(new Intent("com.pelnezo.ivms8700.clear_gesture_password"));

        	/* reset visible value default */
        	PreferenceUtils.putBoolean("pref_key_pattern_visible", true, this);
        } else {
            // Updating the lock opens SetPatternActivity to draw the new pattern and resets the
            // shared try counter.
            startActivity(new Intent(this, SetPatternActivity.class));

        	/* reset gesture pattern incorrect time */
            MyApplication.getInstance().resetGesturePswdTryCount();
        }
        // Both branches end here, so this screen never stays on the back stack after a
        // confirmation.
        finish();
    }

    protected void onWrongPattern() {
        // Protected, so subclasses can extend the handling of a wrong drawing; here it only
        // counts.
        numFailedAttempts++;
    }

    protected void onCheckPassword() {
        MyDialog myDialog = new MyDialog(this);
        myDialog.show();
        //设置点击外部的时候 dialog不消失
        myDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the keyboard when the user returns to this screen, for example one left open by
        // the password dialog.
        Utils.hideKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The hardware back key leaves the same way as the title back button, by finishing the
        // screen. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void back() {
        finish();
    }
    
}
