/*
 * Runs the password-change screen, either straight after login (the user name arrives in the
 * intent) or from inside the app. On create it asks the platform for its minimum password level
 * and shows a matching hint, and each edit of the new password updates a strength meter. Tapping
 * done validates the three fields, shows a progress dialog and sends either a combined
 * modify-and-login request or a plain modify request. The combined request stores session and
 * server data and opens the home screen, while the plain request logs out to the login screen on
 * success. Network callbacks report back only through MsgHandler message codes, and isEditTextOK
 * must fill the password fields before either request is built.
 */
package com.pelnezo.ivms8700.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.PushManager;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.login.LoginBusiness;
import com.pelnezo.ivms8700.login.PswdLevelBusiness;
import com.pelnezo.ivms8700.login.bean.FetchPswdLevelResponse;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.more.bean.LogoutBody;
import com.pelnezo.ivms8700.more.bean.PasswordChangeBody;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.PasswordLevelView;
import com.pelnezo.ivms8700.widget.Toaster;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class PasswordChangeActivity extends BaseActivity {
	/**
	 * Intent extra holding the user name; its presence alone marks the login path and selects
	 * modifyPasswordAndLogin over modifyPassword.
	 */
	public static final String KEY_USER_NAME = "KEY_USER_NAME";

	private static final String TAG = PasswordChangeActivity.class.getSimpleName();
	/**
	 * Minimum level demanded by the platform; it stays 0 until getPlatformPswdLevel succeeds, so
	 * until then isEditTextOK compares the meter against 0.
	 */
	private int curPlatformPswdLevel;
	/**
	 * Message code for MsgHandler, kept distinct from the other codes it handles (0, 2, 17, 18,
	 * 19).
	 */
	private final int GET_PLATFORM_PSWD_LEVEL_SUCCESS = 4;
	/**
	 * Starts true and is cleared only when the intent lacks KEY_USER_NAME, so an empty extra still
	 * takes the login path.
	 */
	private boolean isFromLogin = true;
	private PasswordLevelView pswdLevelView;
	private TextView pswdLevelTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_more_change_pswd);
		
		if(getIntent().hasExtra(KEY_USER_NAME)) {
			strUserName = getIntent().getStringExtra(KEY_USER_NAME);
		}
		else {
			isFromLogin = false;
		}
		// An empty or missing name falls back to the stored Config name, which the strength meter
		// and the request parameters then use.
		strUserName = TextUtils.isEmpty(strUserName) ? Config.getIns().getName() : strUserName;
		initView();

		// Runs after initView because the success message writes into txtBottomPswdInfo.
		getPlatformPswdLevel();
	}
	
	/**
	 * Opens the home tabs and finishes both this screen and any open LoginActivity, so back
	 * navigation does not return to login.
	 */
	private void onLoginSuccess() {
		Intent intent = new Intent(this,HomeTabActivity.class);
		startActivity(intent);
		this.finish();
		MyApplication.getInstance().finishActivityIfExist(LoginActivity.class.getName());
	}

	private TextView txtBottomPswdInfo;
	private EditText mCurrentPswd, mNewPswd, mNewPswdConfirm;
    
	private void initView() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.tx_pswd_change);

		mBack = (View) findViewById(R.id.title_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PasswordChangeActivity.this.finish();
			}
		});
		

		mRightImg = (ImageView) findViewById(R.id.title_ic_right);
		mRightImg.setImageResource(R.drawable.iv_done);

		// The whole title operation area, not just the done icon, triggers submission.
		View titleOperation = (View) findViewById(R.id.title_operation);
		titleOperation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isEditTextOK fills strOriginPswd and strNewPswd, which both request methods
				// read, so it has to run first.
				if (isEditTextOK()) {
					// The dialog opened here is closed later by message 0, 2, 17 or 18.
					mHandler.sendEmptyMessage( DIALOG_SHOW );
					if (isFromLogin) {
						modifyPasswordAndLogin();
					} else {
						modifyPassword();
					}
					
				}
			}
		});
		
		txtBottomPswdInfo = (TextView) findViewById( R.id.txt_pswd_level_info );
		
		mCurrentPswd = (EditText) findViewById(R.id.edt_pswd_origin);
		mNewPswd = (EditText) findViewById(R.id.edt_pswd_new);
		pswdLevelView = (PasswordLevelView)findViewById(R.id.level_pswd);
		pswdLevelTextView = (TextView)findViewById(R.id.txt_level_pswd_name);
		mNewPswdConfirm = (EditText) findViewById(R.id.edt_pswd_new_repeat);
		mNewPswd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The level is recomputed on every keystroke from both user name and password. The
				// meter's current level is what isEditTextOK checks and modifyPasswordAndLogin
				// sends.
				PasswordLevelView.Level pswdLevel = PswdLevelBusiness.getIns().calculatePswdLevel(strUserName, s.toString());
				pswdLevelView.updateLevel(pswdLevel);
				// The level label stays hidden until the first edit of the new password.
				if (View.GONE == pswdLevelTextView.getVisibility()) {
					pswdLevelTextView.setVisibility(View.VISIBLE);
				}
				pswdLevelTextView.setText(pswdLevel.levelString);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
		/**
		 * Asks for JSON and parses it with Gson. Only a status of 200 posts the message, so on
		 * failure or a bad body the level stays 0 and the layout's default hint text remains.
		 */
		private void getPlatformPswdLevel() {
			RequestParams params = new RequestParams();
			params.put("mimeType", "json");
			String url = String.format(
					Constants.URL.fetchPasswordLevel,
					Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url + "?" + params.toString());
			

			AsyncHttpExecute.getIns().execute(url, params,
					new NetCallBack(curActivityInstance) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Logger.i(TAG,
									"onFailure response--->"
											+ responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers,
									responseString);
							Logger.i(TAG,
									"onSuccess response--->"
											+ responseString);

							Gson gson = null;
							FetchPswdLevelResponse mFetchPswdLevelResponse = null;
							try {
								Type listType = new TypeToken<FetchPswdLevelResponse>() {
								}.getType();
								gson = new Gson();
								mFetchPswdLevelResponse = gson.fromJson(
										responseString, listType);
							} catch (Exception e) {
								Logger.i(TAG, e.getMessage());
								e.printStackTrace();
							}
							// Gson yields null for an empty body, and the catch leaves null on
							// malformed JSON; either way nothing is updated.
							if (mFetchPswdLevelResponse == null) {
								return;
							}			
							int statu=mFetchPswdLevelResponse.getStatus();
							if (200 == statu) {	
								FetchPswdLevelResponse.Params params=mFetchPswdLevelResponse.getParams();
								// Missing params keep the previous level, but the hint is still
								// refreshed for it.
								if (params != null){
									curPlatformPswdLevel = params.getPlatformPasswordLevel();
								}

								mHandler.sendEmptyMessage(GET_PLATFORM_PSWD_LEVEL_SUCCESS);
							}
						}
					});
		}
		private String getLoginAddr(String mServAddr) {
			String loginAddr = null;
			if (!StringUtil.isStrEmpty(mServAddr)) {
				int start = mServAddr.lastIndexOf("/");
				if (start!=-1) {
					int end = mServAddr.lastIndexOf(":");
					if (end == -1) {
						loginAddr = mServAddr.substring(start + 1);
					} else {
						loginAddr = mServAddr.substring(start + 1,end);
					}
				}
			}
			return loginAddr;
		}

		
		/**
		 * Sends the user name, both passwords, the meter level, the device MAC and the host from
		 * getLoginAddr. On a usable reply it saves session and server settings, then posts message
		 * 2.
		 */
		protected void modifyPasswordAndLogin() {
			final String mServAddr = Config.getIns().getServerAddr();
			RequestParams params = new RequestParams();
			params.put("username", strUserName);
			// Passwords go out as StringUtil.MD5Encrypt output, not as typed.
			params.put("oldPassword", StringUtil.MD5Encrypt(strOriginPswd));
			params.put("newPassword",StringUtil.MD5Encrypt(strNewPswd));
			//add pswd level
			params.put("passwordLevel", pswdLevelView.getCurrentLevel());	
			params.put("mac", Utils.getMac(this));
			params.put("loginAddr", getLoginAddr(mServAddr));
			String url = String.format(Constants.URL.loginModifyPassword,
					Constants.URL.getCommon_url());
			Logger.i("debug", "url--->" + url);

			AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(curActivityInstance) {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Logger.i(TAG,"onFailure response--->" + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger.i(TAG,"onSuccess response--->" + responseString);
					// A null body means the shared parser could not read the reply.
					LoginBody body = (LoginBody)AsyncHttpExecute.getIns().parser(responseString,LoginBody.class);
					if (body == null) {
						// 0: close the progress dialog
						mHandler.sendEmptyMessage(0);
						Toaster.showShort(PasswordChangeActivity.this, R.string.getDataErr);
					} else {
						// A reply without params is a failure. Status 207 shows a server error,
						// 231 shows the server's description (or a generic error if it is empty),
						// and anything else shows a login error.
						if (null == body.getParams()) {
							mHandler.sendEmptyMessage(0);
							switch (body.getStatus()) {
							case 207:
								Toaster.showShort(PasswordChangeActivity.this, R.string.serverErr);
								break;
							case 231:
								if (StringUtil.isStrEmpty(body.getDescription())) {
									Toaster.showShort(PasswordChangeActivity.this,R.string.getDataErr);
								} else {
									Toaster.showShort(PasswordChangeActivity.this,body.getDescription());
								}
								break;
							default:
								Toaster.showShort(PasswordChangeActivity.this, R.string.loginErr);
								break;
							}
							return;
						}

						// Params without a session ID are treated as unusable data.
						if (StringUtil.isStrEmpty(body.getParams().getSessionID())) {
							mHandler.sendEmptyMessage(0);
							Toaster.showShort(PasswordChangeActivity.this, R.string.getDataErr);
							return;
						}
						// The server address written here is overwritten below by
						// Constants.URL.getCommon_url(), so only that later value remains.
						Config.getIns().setServerAddr(mServAddr);
						Config.getIns().setPsw(strNewPswd);
						Config.getIns().setName(strUserName);
						Config.getIns().setServerAddr(Constants.URL.getCommon_url());
						Config.getIns().setSessionID(body.getParams().getSessionID());
						Config.getIns().setAutoLogin(true);
						Config.getIns().setServerAddrs(getLoginAddr(mServAddr));
						Config.getIns().setPushIp(body.getParams().getPushServerAddr());
						Config.getIns().setPushPort(body.getParams().getPushServerPort());
						TempData.getIns().setLoginData(body.getParams());
						LoginBusiness.getIns().analystVersionInfo(body.getParams().getVersion());
						// When the app's VERSION parses below 2.5, the push address just stored is
						// wiped and the port set to -1.
						if (2.5 > Double.valueOf(Constants.VERSION)) {
							Config.getIns().setPushIp("");
							Config.getIns().setPushPort(-1);
						}
						if (MyApplication.getInstance().isUseModelAccess) {
							// A PlatformId element in either closing or empty form means the
							// platform reported its own identity. Otherwise id 8700 and the model
							// and version strings from LoginBusiness are filled in, and the new
							// video-door interface flag is turned off.
							if (responseString.contains("</PlatformId>")
									|| responseString.contains("<PlatformId/>")) {
								//Do nothing
							} else {
								Logger.i(TAG,"is 2.1 platform");
								body.getParams().setPlatformId(8700);
								body.getParams().setModel(LoginBusiness.getIns().getModelString());
								body.getParams().setVersion(LoginBusiness.getIns().getVersionString());
								
								MyApplication.isUseNewInterfaceForVideoDoor = false;
							}
							ModelAccessController.getIns().analystWorkshopModelInfo(body.getParams().getPlatformId(),body.getParams().getModel());
						}
						// 2: login succeeded
						mHandler.sendEmptyMessage(2);
					}
				}
			});
		}

	/**
	 * Needs a stored session ID. Without one it closes the dialog and shows an error toast, and
	 * nothing is sent.
	 */
	protected void modifyPassword() {

		// 判断Session是否为空
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			mHandler.sendEmptyMessage(0);
			Toaster.showShort(curActivityInstance.getApplicationContext(),
					curActivityInstance.getApplicationContext().getString(
							R.string.txtExceptionOper));
		} else {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			params.put("oldPassword", StringUtil.MD5Encrypt(strOriginPswd));
			params.put("newPassword", StringUtil.MD5Encrypt(strNewPswd));
			
			String url = String.format(Constants.URL.modifyPassword,
					Constants.URL.getCommon_url());
			Logger.i("debug", "url--->" + url);

			AsyncHttpExecute.getIns().execute(url, params,
					new NetCallBack(curActivityInstance) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Logger.i(TAG,
									"onFailure response--->"
											+ responseString);
							// This path carries no "info" data, so MsgHandler closes the dialog
							// without a toast of its own.
							mHandler.sendEmptyMessage(CHANGE_PSWD_FAIL);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers,
									responseString);
							Logger.i(TAG,
									"onSuccess response--->"
											+ responseString);

							PasswordChangeBody body = (PasswordChangeBody) AsyncHttpExecute
									.getIns()
									.parser(responseString,
											PasswordChangeBody.class);

							// An unparseable body is handled exactly like status 200, leading to
							// logout.
							if (body == null) {
								mHandler.sendEmptyMessage(CHANGE_PSWD_SUCCESS);
							} else {
								if (body.getStatus() == 200) {
									mHandler.sendEmptyMessage(CHANGE_PSWD_SUCCESS);
								} else {
									// The server's description travels in the "info" entry, which
									// MsgHandler shows as a toast.
									Message msg = Message.obtain();
									msg.what = CHANGE_PSWD_FAIL;
									Bundle bundle = new Bundle();
									bundle.putString("info", body.getDescription());
									msg.setData(bundle);
									mHandler.sendMessage(msg);
								}

							}
						}
					});
		}
	}

	/**
	 * Push logout runs on a separate thread. With a session, the logout request is sent and,
	 * without waiting for its reply, the session, auto-login flag and saved password are cleared
	 * and the login screen opened. Any exception is only printed.
	 */
	private void logout() {

		try {
			final PushManager mPushManager = new PushManager(
					MyApplication.getInstance().getApplicationContext());
			new Thread(new Runnable() {

				@Override
				public void run() {
					mPushManager.logoutToMAG();
					mPushManager.logoutToHPNS();
				}
			}).start();

			String sessionID = Config.getIns().getSessionID();
			// With no session there is no logout request and no navigation, only the toast.
			if (StringUtil.isStrEmpty(sessionID)) {
				Toaster.showShort(curActivityInstance.getApplicationContext(),
						curActivityInstance.getApplicationContext().getString(
								R.string.txtExceptionOper));
			} else {

				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);

				String url = String.format(Constants.URL.logout,
						Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);

				AsyncHttpExecute.getIns().execute(url, params,
						new NetCallBack(curActivityInstance) {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								Logger.i(TAG,
										"onFailure response--->"
												+ responseString);
								onLogOutFailed();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								super.onSuccess(statusCode, headers,
										responseString);
								Logger.i(TAG,
										"onSuccess response--->"
												+ responseString);

								LogoutBody body = (LogoutBody) AsyncHttpExecute
										.getIns().parser(responseString,
												LogoutBody.class);

								if (body == null) {
									onLogOutFailed();
								} else {
									if (body.getStatus() == 200) {
										onLogOutSuccess();
									} else {
										onLogOutFailed();
									}
								}
							}
						});
				// These are cleared right after dispatch, so the callback toasts arrive after the
				// login screen is already shown.
				Config.getIns().setSessionID("");
				Config.getIns().setAutoLogin(false);
				Config.getIns().setPsw("");

				Intent intent = new Intent(
						curActivityInstance.getApplicationContext(),
						LoginActivity.class);
				intent.putExtra("isLogout", true);
				curActivityInstance.startActivity(intent);
				MyApplication.exitToLogin();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the application context for the toast.
	 */
	private void onLogOutFailed() {
		Toaster.showShort(curActivityInstance.getApplicationContext(),
				curActivityInstance.getApplicationContext().getString(
						R.string.logout_failed));
	}

	private void onLogOutSuccess() {
		Toaster.showShort(
				curActivityInstance.getApplicationContext(),
				curActivityInstance.getApplicationContext().getString(
						R.string.change_pswd_success_and_relogin));
	}

	private String strUserName;
	private String strOriginPswd;
	private String strNewPswd;
	private String strNewPswdConfirm;

	/**
	 * Trims all three fields and checks in order: any empty field, then mismatched new passwords,
	 * then meter level below the platform minimum. For example, a platform level of 2 with a meter
	 * level of 1 shows the toast naming level 2. Only when all checks pass is true returned.
	 */
	private boolean isEditTextOK() {
		boolean result = false;

		strOriginPswd = mCurrentPswd.getText().toString().trim();
		strNewPswd = mNewPswd.getText().toString().trim();
		strNewPswdConfirm = mNewPswdConfirm.getText().toString().trim();


		if (strOriginPswd.isEmpty() || strNewPswd.isEmpty()
				|| strNewPswdConfirm.isEmpty()) {
			Logger.i(TAG,
					"strOriginPswd.isEmpty() || strNewPswd.isEmpty() || strNewPswdConfirm.isEmpty()");
			Toaster.showShort(this, R.string.change_pswd_not_input);
		} else if (!strNewPswd.equals(strNewPswdConfirm)) {
			Logger.i(TAG, "not the same new pawd!");
			Toaster.showShort(this, R.string.change_pswd_new_pswd_not_same);
		} else if(pswdLevelView.getCurrentLevel() < curPlatformPswdLevel) {
			//密码强度不符合要求
			Logger.i(TAG, "pswd level < curPlatformPswdLevel!");
			Toaster.showShort(this, String.format(getResources().getString(
					R.string.change_pswd_level_toast), PswdLevelBusiness.getIns().getLevelStrByValue(curPlatformPswdLevel)));
		}else {
			result = true;
		}

		return result;
	}

	/**
	 * Accepts 8 to 32 characters from letters, digits and non-word characters, with at least two
	 * character classes present. "abc12345" matches, while "abcdefgh" fails. An underscore is a
	 * word character outside the allowed class, so any password containing one fails.
	 */
	private boolean isNewPswdlegal(String strNewPswd) {
		String strReg = "^((?=.*[a-z])(?=.*[0-9])|"// 数字+小写
				+ "(?=.*[A-Z])(?=.*[0-9])|" // 数字+大写
				+ "(?=.*[A-Z])(?=.*[a-z])|" // 大写+小写
				+ "(((?=.*[a-z])|(?=.*[0-9])|(?=.*[A-Z]))(?=.*\\W)))" // +其他字符
				+ "[a-zA-Z0-9\\W]{8,32}$";// +附加长度

		Pattern pattern = Pattern.compile(strReg);
		Matcher matcher = pattern.matcher(strNewPswd);
		return matcher.matches();
	}

	/**
	 * Codes 17 to 19 share MsgHandler with 4 and with the literal codes 0 and 2.
	 */
	private final int CHANGE_PSWD_SUCCESS = 17;
	private final int CHANGE_PSWD_FAIL = 18;
	private final int DIALOG_SHOW = 19;
	
	/**
	 * Built during activity construction on the main thread, so its messages are handled on the UI
	 * thread where views may be touched.
	 */
	private final MsgHandler mHandler = new MsgHandler();

	@SuppressLint("HandlerLeak")
	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DIALOG_SHOW:
				UIUtils.showLoadingProgressDialog(curActivityInstance, R.string.change_pswd_uploading);
				break;
			
			case GET_PLATFORM_PSWD_LEVEL_SUCCESS:
				int contentId = R.string.change_pswd_info_low;
				// Level 1 maps to the medium hint and 2 to the high hint. Every other value,
				// including 0 and anything above 2, shows the low hint.
				switch(curPlatformPswdLevel) {
				case 1:
					contentId = R.string.change_pswd_info_mid;
					break;
				case 2: 
					contentId = R.string.change_pswd_info_high;
					break;
					default:
						contentId = R.string.change_pswd_info_low;
						break;
				}
				txtBottomPswdInfo.setText(getResources().getString(contentId));
				break;
			case CHANGE_PSWD_SUCCESS:
				// Logout starts and navigates before the dialog is cancelled.
				logout();
				UIUtils.cancelProgressDialog();
				break;
			case CHANGE_PSWD_FAIL:
				UIUtils.cancelProgressDialog();
				Bundle bundle = msg.getData();
				String info = bundle == null ? null : (String) bundle
						.get("info");
				if (info != null) {
					Toaster.showShort(curActivityInstance, info);
				}
				break;
			// Sent by modifyPasswordAndLogin once the login data has been stored.
			case 2:
				UIUtils.cancelProgressDialog();
				onLoginSuccess();
				break;
			// Sent by the request paths only to close the progress dialog.
			case 0:
				UIUtils.cancelProgressDialog();
				break;
			}
		}
	}
}
