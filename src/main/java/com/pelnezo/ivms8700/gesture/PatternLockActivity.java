/*
 * Shows a gesture-pattern unlock screen for the signed-in user and checks each drawn pattern
 * against the stored one through PatternLockUtils. A correct pattern broadcasts a confirmation,
 * resets the app-wide try counter kept on MyApplication, lowers
 * PatternLockUtils.isNeedShowPatternLock and finishes, first opening the home tabs when started
 * with the auto-login extra. Each wrong pattern of four or more cells decrements that shared
 * counter; when it falls below one the screen logs out of the push services and the server, clears
 * the stored pattern and shows a dialog leading to login. The two side buttons lead to gesture
 * management or to another account, and a clear-gesture broadcast closes the screen.
 */
package com.pelnezo.ivms8700.gesture;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.PushManager;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.more.GestureSetActivity;
import com.pelnezo.ivms8700.more.bean.LogoutBody;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PreferenceContract;
import com.pelnezo.ivms8700.util.PreferenceUtils;
import com.pelnezo.ivms8700.widget.PatternView;
import com.pelnezo.ivms8700.widget.PatternView.Cell;
import com.pelnezo.ivms8700.widget.PatternView.DisplayMode;
import com.pelnezo.ivms8700.widget.SimpleInfoDialog;
import com.pelnezo.ivms8700.widget.Toaster;
import com.pelnezo.ivms8700.widget.ViewAccessibilityCompat;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * PatternView reports drag start, completion and clearing back to this activity through the
 * listener methods below.
 */
public class PatternLockActivity extends Activity implements PatternView.OnPatternListener{
	
	public final static String TAG = PatternLockActivity.class.getSimpleName();
	
	//Using this variable to get this Activity
	private PatternLockActivity mActivity = PatternLockActivity.this;
	
	/**
	 * Intent extra read in onCreate; when true a correct pattern starts HomeTabActivity before
	 * finishing, otherwise finishing just reveals whatever screen lies underneath.
	 */
	public static final String IS_AUTO_LOGIN = "isAutoLogin";
	private boolean isAutoLogin = false;
	
	private static final String KEY_NUM_FAILED_ATTEMPTS = "num_failed_attempts";
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;
	
	/**
	 * Only incremented in onWrongPattern and carried across recreation by onSaveInstanceState; the
	 * lockout itself is decided by the try counter on MyApplication.
	 */
	protected int numFailedAttempts;
	private TextView messageUserName;
	private TextView messageText;
	private PatternView patternView;
	private TextView pl_left_tv;
	private TextView pl_right_tv;
	
	/**
	 * Built from the application context when the field is initialised; used by the background
	 * thread in logout.
	 */
	private final PushManager mPushManager=new PushManager(MyApplication.getInstance().getApplicationContext());
	private SimpleInfoDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pattern_lock_activity);
		MyApplication.addActivity(mActivity);
		isAutoLogin=getIntent().getBooleanExtra(IS_AUTO_LOGIN, false);
		// The receiver finishes this screen on the clear-gesture broadcast and is unregistered in
		// onDestroy.
		Utils.registerAppReceiver(this, mBroadcastReceiver,new IntentFilter("com.pelnezo.ivms8700.clear_gesture_password"));
		messageUserName = (TextView) findViewById(R.id.pl_message_username);
		messageText = (TextView) findViewById(R.id.pl_message_text);
		patternView = (PatternView) findViewById(R.id.pl_pattern);
		pl_left_tv = (TextView) findViewById(R.id.pl_left_tv);
		pl_right_tv = (TextView) findViewById(R.id.pl_right_tv);
		messageUserName.setText(Config.getIns().getName());
		patternView.setOnPatternListener(this);
		pl_left_tv.setText(R.string.tx_gesture_pwd_manage);
		pl_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockManage();
			}
		});
		pl_right_tv.setText(R.string.login_other_account);
		pl_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the shared try count and lowers the lock flag before leaving, so the next
				// session starts with a full count and no pending lock request.
				MyApplication.getInstance().resetGesturePswdTryCount();
				PatternLockUtils.isNeedShowPatternLock=false;
				login();
			}
		});
		
		/**
         * Interface improvement: accessibility purposes
         *
         * Enables the announcement of the text when the view accessibility is enabled
         */
        ViewAccessibilityCompat.announceForAccessibility(messageText, messageText.getText());
        
		// A fresh start begins at zero; after recreation the count saved in onSaveInstanceState is
		// restored.
		if (savedInstanceState == null) {
            numFailedAttempts = 0;
        } else {
            numFailedAttempts = savedInstanceState.getInt(KEY_NUM_FAILED_ATTEMPTS);
        }
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a change to pattern visibility in settings applies on return
		// to this screen.
		patternView.setInStealthMode(isStealthModeEnabled());
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUM_FAILED_ATTEMPTS, numFailedAttempts);
    }
	
	@Override
	public void onPatternStart() {
		// A new drag cancels any pending clear, so the 2-second timer from a previous error cannot
		// wipe the pattern being drawn.
		removeClearPatternRunnable();
        patternView.setDisplayMode(DisplayMode.Correct);
        messageText.setText("");
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
		
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// Short patterns are not checked and cost no try; for example three cells show the
		// too-short message filled with 4 and the drawing is cleared after 2000 ms.
		if (pattern.size() < 4){
			messageText.setText(getString(R.string.pl_pattern_too_short,4));
			messageText.setTextColor(getResources().getColor(R.color.gesture_password_color_error));
			postClearPatternRunnable();
		}else if(isPatternCorrect(pattern)){
			onConfirmed();
		}
		else{
			// The counter lives on the application, so tries spent here persist across instances
			// until reset. With 3 left a wrong pattern leaves 2 and shows that number; with 1 left
			// it reaches 0 and triggers logout.
			MyApplication.getInstance().gesturePswdTryCountLeft--;
			if (MyApplication.getInstance().gesturePswdTryCountLeft < 1) {
				// logout reads the session ID now, before the dialog's click clears it from
				// Config.
				logout();
				showLogoutInfoDialog();
				PatternLockUtils.clearPattern();
			}else {
				updateErrorMsgInfo();
			}
			// Both the lockout and the still-counting branch mark the pattern wrong and schedule
			// its clear.
			patternView.setDisplayMode(DisplayMode.Wrong);
			postClearPatternRunnable();
			/*
             * Interface improvement: accessibility purposes
             *
             * Enables the announcement of the text when the view accessibility is enabled
             */
			ViewAccessibilityCompat.announceForAccessibility(messageText, messageText.getText());
			onWrongPattern();
		}
	}
	
	/**
	 * update error messages
	 */
	private void updateErrorMsgInfo() {
		// The remaining try count is inserted into the localized format string.
		messageText.setText(String.format(getResources().getString(
				R.string.change_pswd_gesture_count_info),
				MyApplication.getInstance().gesturePswdTryCountLeft));
		messageText.setTextColor(getResources().getColor(
				R.color.gesture_password_color_error));
	}
	
	/**
	 * show logout dialog
	 */
	private void showLogoutInfoDialog(){
		// Kept in a field so onDestroy can cancel it if the activity goes away while it is
		// showing.
		dialog=new SimpleInfoDialog(mActivity);
		dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the session ID, auto-login flag and password, then opens LoginActivity
				// with isLogout set and resets the try count before finishing.
				PatternLockUtils.isNeedShowPatternLock=false;
				Config.getIns().setSessionID("");
				Config.getIns().setAutoLogin(false);
				Config.getIns().setPsw("");
				Intent intent=new Intent(mActivity.getApplicationContext(), LoginActivity.class);
				intent.putExtra("isLogout", true);
				mActivity.startActivity(intent);
				MyApplication.getInstance().resetGesturePswdTryCount();
				mActivity.finish();
				MyApplication.exitToLogin();
			}
		});
		dialog.show();
	}
	
	private void logout() {
		try {	
			// Push-service logout runs on its own thread; the preference write uses commit, which
			// is synchronous but off the main thread here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences mSharedPrefs=mActivity.getSharedPreferences("androidpn_preferences", Context.MODE_PRIVATE);
					mSharedPrefs.edit()
					.putBoolean("MAG_Register", true)
					.commit();
					mPushManager.logoutToMAG();
					mPushManager.logoutToHPNS();	
				}
			}).start();
			String sessionID=Config.getIns().getSessionID();
			// With no session ID a toast is shown and the server request is skipped, though the
			// push logout thread has already started.
			if (StringUtil.isStrEmpty(sessionID)) {
				Toaster.showShort(mActivity.getApplicationContext(),
						mActivity.getApplicationContext().getString(R.string.txtExceptionOper));
				return;
			}
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			// The logout template is filled with the common base URL.
			String url = String.format(Constants.URL.logout, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(mActivity) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					super.onSuccess(statusCode, headers, response);
					Logger.i(TAG, "onSuccess response--->" + response);
					// The reply is parsed into LogoutBody; a null body or a status other than 200
					// is only logged, with no retry.
					LogoutBody body = (LogoutBody) AsyncHttpExecute.getIns().parser(response, LogoutBody.class);
					if (body == null) {
						Logger.i(TAG, "body == null");
					}else {
						if (body.getStatus() == 200) {
							Logger.i(TAG, "body.getStatus() == 200, success");
						}else {
							Logger.i(TAG, "body.getStatus() != 200, failed");
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					super.onFailure(statusCode, headers, response, throwable);
					Logger.i(TAG, "onFailure response--->" + response);
				}
			});
		} catch (Exception e) {
			// Any exception while setting up the requests is printed and otherwise ignored.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPatternCleared() {
		removeClearPatternRunnable();
	}

	protected boolean isStealthModeEnabled() {
		// The preference records whether the pattern is visible, so stealth mode is its inverse.
		return !PreferenceUtils.getBoolean("pref_key_pattern_visible",PreferenceContract.DEFAULT_PATTERN_VISIBLE,this);		
	}
	
	protected boolean isPatternCorrect(List<Cell> pattern){
		return PatternLockUtils.isPatternCorrect(pattern);
	}
	
	protected void onConfirmed(){
		// Sent before finishing so listeners learn of the unlock while the flag and counter are
		// reset.
		sendBroadcast(new Intent("com.pelnezo.ivms8700.confirm_gesture_password"));
		MyApplication.getInstance().resetGesturePswdTryCount();
		PatternLockUtils.isNeedShowPatternLock=false;
		if(isAutoLogin){
			startActivity(new Intent(this,HomeTabActivity.class));
		}
		finish();
	}
	
	protected void onWrongPattern(){
		numFailedAttempts++;
	}
	
	protected void lockManage() {
		// The flag is lowered before opening GestureSetActivity in forget mode; this screen is not
		// finished here.
		PatternLockUtils.isNeedShowPatternLock=false;
		sendBroadcast(new Intent("com.pelnezo.ivms8700.forget_gesture_password"));
		Intent intent=new Intent(this, GestureSetActivity.class);
		intent.putExtra("ForgetGesture", true);
		startActivity(intent);
	}
	
	protected void login(){
		// Clears stored credentials and auto-login before going to LoginActivity and calling
		// exitToLogin.
		Config.getIns().setSessionID("");
		Config.getIns().setAutoLogin(false);
		Config.getIns().setPsw("");
		startActivity(new Intent(this, LoginActivity.class));
		MyApplication.exitToLogin();
	}
	
	/**
	 * A single Runnable instance lets removeCallbacks find the exact object that postDelayed
	 * queued.
	 */
	private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
        	patternView.clearPattern();
        }
    };
    protected void removeClearPatternRunnable(){
    	patternView.removeCallbacks(clearPatternRunnable);
    }
    
    protected void postClearPatternRunnable(){
    	// Removing first keeps at most one clear pending, so each new error restarts the 2-second
    	// wait.
    	removeClearPatternRunnable();
    	patternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so this lock screen cannot be dismissed with it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		try {
			// Wrapped because unregistering a receiver that is not registered throws; the
			// exception is only printed.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cancelling the dialog here keeps it from outliving its activity window.
		if (dialog!=null) {
			dialog.cancel();
			dialog=null;
		}
		UIUtils.cancelProgressDialog();
		MyApplication.removeActivity(mActivity);
		super.onDestroy();
	}
	
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// An empty or null action is skipped before the string comparison.
				if (!StringUtil.isStrEmpty(intent.getAction())) {
					if (intent.getAction().equals("com.pelnezo.ivms8700.clear_gesture_password")) {
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
}
