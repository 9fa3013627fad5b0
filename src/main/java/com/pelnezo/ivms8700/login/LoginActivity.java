/*
 * Shows a 1.5 s splash, restores the saved name and password from Config, and then either logs in
 * automatically or animates the login form into view. A login passes through an optional update
 * check when model access is enabled, then MyAsyncTask resolves the stored server host to an IP,
 * and login() posts the credentials. Network callbacks never touch the flow directly but send
 * integer codes to MsgHandler, which shows or hides progress, opens the update dialog, draws the
 * captcha or moves on. A wrong-password count kept in Config decides whether the captcha row is
 * shown, and strCaptchaKey from a captcha fetch or a failed login goes out with the next attempt.
 * On success the session and server data are saved and the user is sent to the pattern lock or the
 * home screen.
 */
package com.pelnezo.ivms8700.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.oblatix.OblatixBussiness;
import com.pelnezo.ivms8700.gesture.PatternLockActivity;
import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.login.bean.FetchCaptchaResponse;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.more.PasswordChangeActivity;
import com.pelnezo.ivms8700.server.SetServerActivity;
import com.pelnezo.ivms8700.update.UpdateBusiness;
import com.pelnezo.ivms8700.update.UpdateDialog;
import com.pelnezo.ivms8700.update.bean.UpdateInfoParam;
import com.pelnezo.ivms8700.update.bean.UpdateInfoResponse;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.widget.Toaster;
import com.pelnezo.ivms8700.widget.verifycodeview.VerifyCodeView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.net.InetAddress;

import org.apache.http.Header;

public class LoginActivity extends Activity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private EditText mEdtName;
	private EditText mEdtPsw;
	private View mLogin;
	// 验证码相关
	private View layoutVerifyCode;
	private EditText edtVerifyCode;
	private VerifyCodeView viewVerifyCode;
	
	/**
	 * Set by MyTextWatcher on any change to the name or password field, including changes made in
	 * code; onLoginSuccess reads it to decide whether the pattern lock is offered.
	 */
	private boolean mIsUserNameOrPswdEditted = false;
	private MyTextWatcher mTextWatcher = new MyTextWatcher();
	/**
	 * mName and mPsw hold the values that validateData and login() use; they are filled from
	 * Config in initData or copied from the fields when the login button is clicked, never read
	 * live from the fields.
	 */
	private String mName = "";
	private String mPsw = "";
	/**
	 * mServAddr is the stored server address as saved in Config; mServIP is written by MyAsyncTask
	 * on its background thread before onPostExecute calls login(), which sends it as loginAddr.
	 */
	private String mServAddr;
	private String mServIP;
	private boolean mIsAutLogin;
	// 开机动画
	private View splash_view;

	// 启动动画布局
	private FrameLayout fl_login;
	private LinearLayout lin_login_set;
	private ImageView iv_login_set;
	private ImageView iv_icon;
	private ImageView iv_login_icon;
	private LinearLayout lin_start;
	private LinearLayout lin_login;
	private LinearLayout lin_login_view;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread even when the message is sent from an HTTP callback.
	 */
	private final MsgHandler mHandler = new MsgHandler();
	private Activity mActivity = this;
	
	/**
	 * strCaptcha is the text VerifyCodeView draws; strCaptchaKey travels with the login request so
	 * the server can match the typed answer to the captcha it issued.
	 */
	private String strCaptcha = "";
	private String strCaptchaKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on the first launch is a default server address written; clearing the flag lets
		// later launches keep whatever address the user set in SetServerActivity.
		if(Config.getIns().getFirstUse()){
			Constants.URL.setCommon_url("server.example", "443");
			Config.getIns().setServerAddr(Constants.URL.getCommon_url());
			Config.getIns().setFirstUse(false);
			Config.getIns().setServerAddrs("server.example");
		}
		setContentView(R.layout.pelnezo_login);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		mEdtName = (EditText) findViewById(R.id.edt_name);
		if(StringUtil.isStrNotEmpty(mName)) {
			mEdtName.setText(mName);
		}
		mEdtPsw = (EditText) findViewById(R.id.edt_psw);
		mLogin = findViewById(R.id.but_login);
		mLogin.setOnClickListener(this);
		
		layoutVerifyCode = findViewById(R.id.layout_verify_code);
		edtVerifyCode = (EditText)findViewById(R.id.edt_verify_code);
		viewVerifyCode = (VerifyCodeView)findViewById(R.id.verify_code);
		viewVerifyCode.setOnClickListener(this);
		
		fl_login = (FrameLayout) findViewById(R.id.fl_login);
		lin_login_set = (LinearLayout) findViewById(R.id.lin_login_set);
		lin_login_set.setOnClickListener(this);
		iv_login_set = (ImageView)findViewById(R.id.iv_login_set);
		iv_login_set.setOnClickListener(this);
		
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		iv_login_icon = (ImageView) findViewById(R.id.iv_login_icon);
		lin_start = (LinearLayout) findViewById(R.id.lin_start);
		lin_login = (LinearLayout) findViewById(R.id.lin_login);
		lin_login_view = (LinearLayout) findViewById(R.id.lin_login_view);
		splash_view = findViewById(R.id.v_splash);
		// 开机动画显示
		splash_view.postDelayed(new Runnable() {

			@Override
			public void run() {
				splash_view.setVisibility(View.GONE);
				initData();
			}
		}, 1500);
		// 密码错误3次及以上时显示验证码
		if(3<=Config.getIns().getCountWrongPswd()){
			layoutVerifyCode.setVisibility(View.VISIBLE);
			getVerifyCode();//获取验证码
		}
		
	}

	/**
	 * Fills the form from Config, builds the intro animation and the keyboard-aware layout
	 * listener, and then chooses between auto-login, the plain form after logout, and the animated
	 * intro.
	 */
	private void initData() {
		mName = Config.getIns().getName();
		if (!StringUtil.isStrEmpty(mName)) {
			mEdtName.setText(mName);
			mEdtName.setSelection(mName.length());
		}
		mPsw = Config.getIns().getPsw();
		if (!StringUtil.isStrEmpty(mPsw)) {
			mEdtPsw.setText(mPsw);
		}
		mIsUserNameOrPswdEditted = false; // the saved name and password set above are no edits of the user
		// The icon slides up by 29% of the screen height; on a 1920 px tall display that is 1920 *
		// 29 / 100 = 556 px in integer math.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// 启动界面动画位移
		Animation animation_translate = new TranslateAnimation(0, 0, 0,
				-(height * 29 / 100));
		// 动画透明度
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
		// Passing true makes both child animations share one interpolator, and the duration set on
		// the set overrides the children's, so the slide and the fade both last 1200 ms.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation_translate);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(1200);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束后登陆界面显示
				lin_start.setVisibility(View.GONE);
				lin_login.setVisibility(View.VISIBLE);
				// The same AlphaAnimation instance is reused once the set ends, now at 1300 ms, to
				// fade the login form in from 0.1 to full opacity.
				alphaAnimation.setDuration(1300);
				lin_login_view.startAnimation(alphaAnimation);
			}
		});
		  // Density converts dp into pixels for the layout params below; at density 2.0 the 68 dp
		  // icon becomes 136 px and the 280 x 40 dp button becomes 560 x 80 px.
		  float nowDensity = getResources().getDisplayMetrics().density;
		fl_login.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view keeps its full height while fl_login shrinks when the window is
                // resized, so a gap above 100 px is taken to mean the keyboard is up. The icon and
                // button margins then shrink to keep the button in view. New params are built on
                // every layout pass.
                int heightDiff = fl_login.getRootView().getHeight()
                        - fl_login.getHeight();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(nowDensity * 68), (int)(nowDensity * 68));
				LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams((int)(nowDensity * 280), (int)(nowDensity * 40));
				lp_btn.gravity = Gravity.CENTER_HORIZONTAL;

                if (heightDiff > 100) { // the soft keyboard is likely shown
                	lp.setMargins(0, (int)(nowDensity * 8), 0, (int)(nowDensity * 8));
                	iv_login_icon.setLayoutParams(lp);
					lp_btn.setMargins(0, (int)(nowDensity * 16), 0, 0);
					mLogin.setLayoutParams(lp_btn);
                } else {
                	lp.setMargins(0, (int)(nowDensity * 72), 0, (int)(nowDensity * 36));
                	iv_login_icon.setLayoutParams(lp);
                	lp_btn.setMargins(0, (int)(nowDensity * 32), 0, 0);
					mLogin.setLayoutParams(lp_btn);
                }
            }
        });

		mIsAutLogin = Config.getIns().isAutoLogin();
		// 自动登录判断
		if (mIsAutLogin && validateData()) {
			lin_start.setVisibility(View.GONE);
			lin_login.setVisibility(View.VISIBLE);
			if(true == MyApplication.getInstance().isUseModelAccess){
				checkUpdate(); // 在检测到更新并且下载成功之后则回会登陆界面
			}else{
				mServAddr = Config.getIns().getServerAddr();
				getLoginIP(getLoginAddr(mServAddr));
			}
		} else if (getIntent().getBooleanExtra("isLogout", false)) {
			lin_start.setVisibility(View.GONE);
			lin_login.setVisibility(View.VISIBLE);
		} else {
			iv_icon.startAnimation(animationSet);
		}

	}

	/**
	 * Every check runs even after one fails, so a form with both name and password empty shows two
	 * toasts, and the result is false if any check failed.
	 */
	private boolean validateData() {
		boolean isValidate = true;
		if (StringUtil.isStrEmpty(mName)) {
			Toaster.showShort(this, R.string.tx_name_isnull);
			isValidate = false;
		}
		if (StringUtil.isStrEmpty(mPsw)) {
			Toaster.showShort(this, R.string.tx_psw_isnull);
			isValidate = false;
		}
		// The captcha is required only while its row is visible, that is after three or more wrong
		// passwords.
		if(layoutVerifyCode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtVerifyCode.getText())){
			Toaster.showShort(this, R.string.tx_verify_code_isnull);
			isValidate = false;
		}
		return isValidate;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears a progress dialog that may still be showing from the login that led to the next
		// screen.
		cancelProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUserNameOrPswdListener();
		MyApplication.initControlFlags();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 重新回到登录界面后清空密码并隐藏验证码
		mEdtPsw.setText("");
		layoutVerifyCode.setVisibility(View.GONE);
	}
	
	private void setUserNameOrPswdListener(){
		mEdtName.addTextChangedListener(mTextWatcher);
		mEdtPsw.addTextChangedListener(mTextWatcher);
	}

	/**
	 * 得到登录服务器地址 返回类型：String
	 */
	private String getLoginAddr(String mServAddr) {
		if (!StringUtil.isStrEmpty(mServAddr)) {
			int start = mServAddr.lastIndexOf("/");
			if (-1 != start) { // if[1]
				int end = mServAddr.lastIndexOf(":");
				if (-1 == end) { // if[2]
					mServAddr = mServAddr.substring(start + 1);
				} else {
					mServAddr = mServAddr.substring(start + 1, end);
				} // if[2] end
			} else {
				mServAddr = null;
			} // if[1] end

		} else {
			mServAddr = null;
		}

		return mServAddr;
	}

	/**
	 * Host lookup can block on the network, so it runs on an AsyncTask, and login() follows from
	 * onPostExecute.
	 */
	private void getLoginIP(String serveAddress) {
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute(serveAddress);
	}

	private void login() {
		try {
			// With no server address the progress is hidden and the user is taken to the server
			// settings screen instead of sending a request.
			if (StringUtil.isStrEmpty(mServAddr)) {
				mHandler.sendEmptyMessage(0);
				Toaster.showShort(LoginActivity.this,
						R.string.server_address_empty);
				gotoServerSet();//跳转到设置页面
			} else {
				// Code 1 shows the progress dialog; every failure branch below sends code 0 to
				// hide it again.
				mHandler.sendEmptyMessage(1);
				RequestParams params = new RequestParams();
				params.put("username", mName);
				// The password is sent as an MD5 digest of the plain text, while its strength
				// level is computed locally from the plain name and password.
				params.put("password", StringUtil.MD5Encrypt(mPsw));
				params.put("passwordLevel",
						PswdLevelBusiness.getIns().calculatePswdLevel(mName, mPsw).level);
				params.put("mac", Utils.getMac(this));
				params.put("loginAddr", mServIP);
				// The captcha field is always sent; while the row is hidden its text is normally
				// empty.
				params.put("captcha", edtVerifyCode.getText().toString());
				params.put("captchaKey", strCaptchaKey);
				String url = String.format(Constants.URL.login,
						Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);
				AsyncHttpExecute.getIns().execute(url, params,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								Logger.i(TAG, "onFailure response--->"
										+ responseString);
								// A transport failure only hides the progress; no message is shown
								// to the user.
								mHandler.sendEmptyMessage(0);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								Logger.i(TAG, "onSuccess response--->"
										+ responseString);
								LoginBody body = (LoginBody) AsyncHttpExecute
										.getIns().parser(responseString,
												LoginBody.class);
								if (null == body) {
									mHandler.sendEmptyMessage(0);
									Toaster.showShort(LoginActivity.this,
											R.string.getDataErr);
									return;
								}
								// Any status other than 200 hides the progress and maps to a
								// message. Statuses 202 to 204 open the change-password dialog
								// instead of a toast.
								if (200 != body.getStatus()) {
									mHandler.sendEmptyMessage(0);
									LoginData loginData = body.getParams();
									String descriptionStr = body.getDescription();
									switch (body.getStatus()) {
									case 202:
										showChangePswdDialog( getResources().getString(
											 R.string.login_pswd_login_first));
										break;
									case 203: // 密码强度低
										showChangePswdDialog( getResources().getString(
												 R.string.login_pswd_level_low));
										break;
									case 204: // 密码有效期到期
										showChangePswdDialog( getResources().getString(
												 R.string.login_pswd_overtime));
										break;
									case 205: // 密码错误 如果是密码错误在输入3次失败后加载验证码，密码强度不足或到期由于需要修改密码之后不显示验证码。
										Toaster.showShort(LoginActivity.this,R.string.pswErr);
										mEdtPsw.setText("");
										edtVerifyCode.setText("");
										// The count is incremented and saved on every 205. The
										// captcha appears once it reaches 3, but only if the
										// response carried both a captcha and a key. On the third
										// wrong attempt getVerifyCode then fetches a new captcha
										// whose values replace the ones just stored.
										int errorPswdCount = Config.getIns().getCountWrongPswd();
										errorPswdCount += 1;
										Config.getIns().setCountWrongPswd(errorPswdCount);
										if(3<=errorPswdCount
												&& null != loginData && !TextUtils.isEmpty(loginData.getCaptcha())
												&& !TextUtils.isEmpty(loginData.getCaptchaKey())
												){
											strCaptcha = loginData.getCaptcha();
											strCaptchaKey = loginData.getCaptchaKey();
											layoutVerifyCode.setVisibility(View.VISIBLE);
											getVerifyCode();//获取验证码
										}
										break;
									case 207:
										Toaster.showShort(LoginActivity.this,
												R.string.serverErr);
										break;
									case 220:
										Toaster.showShort(LoginActivity.this,
												R.string.nameNotExist);
										break;
									case 221:
										Toaster.showShort(LoginActivity.this,
												R.string.pswErr);
										mEdtPsw.setText("");
										break;
									// The server's description is shown when present; the password
									// and captcha text are cleared, and the image is refreshed
									// only if the captcha view is currently visible.
									case 231://需要输入验证码
										if (StringUtil.isStrEmpty(descriptionStr)) {
											Toaster.showShort(LoginActivity.this,
												R.string.getDataErr);
										} else {
											Toaster.showShort(LoginActivity.this,
												descriptionStr);
										}
										mEdtPsw.setText("");
										edtVerifyCode.setText("");//清除验证码
										
										if(null!=viewVerifyCode && viewVerifyCode.getVisibility()==View.VISIBLE) {
											getVerifyCode();//刷新验证码
										}
										break;
									case 240:
										Toaster.showShort(LoginActivity.this, R.string.userFrozen);
										break;
									case 241:
										Toaster.showShort(LoginActivity.this, R.string.userIsLogin);
										break;
									default:
										Toaster.showShort(LoginActivity.this,
												R.string.loginErr);
										break;
									}
								} else {
									// A 200 reply without a session id is treated as a data error
									// rather than a login.
									if (StringUtil.isStrEmpty(body.getParams()
											.getSessionID())) {
										mHandler.sendEmptyMessage(0);
										Toaster.showShort(LoginActivity.this,
												R.string.getDataErr);
									} else {
										// Success resets the wrong-password count and saves the
										// credentials, session, auto-login flag, resolved IP and
										// push server. The second setServerAddr call, with the
										// common URL, overwrites the value stored from mServAddr.
										Config.getIns().setCountWrongPswd(0);
										Config.getIns().setServerAddr(mServAddr);
										Config.getIns().setPsw(mPsw);
										Config.getIns().setName(mName);
										Config.getIns().setServerAddr(
												Constants.URL.getCommon_url());
										Config.getIns().setSessionID(
												body.getParams().getSessionID());
										Config.getIns().setAutoLogin(true);
										Config.getIns().setServerAddrs(mServIP);
										Config.getIns().setPushIp(body.getParams().getPushServerAddr());
										Config.getIns().setPushPort(body.getParams().getPushServerPort());

										TempData.getIns().setLoginData(body.getParams());
										/* 解析各模块版本信息 */
										LoginBusiness.getIns().analystVersionInfo(
												body.getParams().getVersion());
										/* 解析服务端返回pushserver信息 */
										if (2.5 > Double.valueOf(Constants.VERSION)) {
											Config.getIns().setPushIp("");// 不支持pushServer
											Config.getIns().setPushPort(-1);
										}
										if(MyApplication.getInstance().isUseModelAccess){
											// For version 2.1 or lower, the platform id, model and
											// version strings are filled in on the login data
											// before ModelAccessController analyses them; above
											// 2.1 the server's values are used as they are.
											if(2.1 >= Double.valueOf(Constants.VERSION))
											{
												//现有的2.1的版本的返回的时候，还没有platformid信息,也就是原先platformid返回的就一直是8700
												Logger.i(TAG, "is 2.1 platform");
												body.getParams().setPlatformId(8700);
												body.getParams().setModel(LoginBusiness.getIns().getModelString());
												body.getParams().setVersion(LoginBusiness.getIns().getVersionString());
												MyApplication.isUseNewInterfaceForVideoDoor = false;
											}
											else
											{
												MyApplication.isUseNewInterfaceForVideoDoor = true;
											}
											ModelAccessController.getIns().analystWorkshopModelInfo(body.getParams().getPlatformId(), body.getParams().getModel());
										}
										// Navigation is done through code 2 so that it runs on the
										// UI thread.
										mHandler.sendEmptyMessage(2);
									}
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server for a new captcha in JSON form. On status 200 it stores the captcha and its
	 * key and sends code 20 so the view redraws; failures are only logged.
	 */
	private void getVerifyCode(){
		RequestParams params = new RequestParams();
		params.put("mimeType", "json");
		String url = String.format(Constants.URL.fetchCaptcha, Constants.URL.getCommon_url());
		Logger.i("debug", "url--->"+url+"?"+params.toString());
		AsyncHttpExecute.getIns().execute(url,params,new NetCallBack(mActivity) {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers,responseString, throwable);
				Logger.i(TAG, "onFailure response--->"+ responseString);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				super.onSuccess(statusCode, headers,responseString);
				Logger.i(TAG, "onSuccess response--->"+ responseString);
				FetchCaptchaResponse mFetchCaptchaResponse = null;
				try {
					// Malformed JSON is caught and leaves the response null, so nothing is
					// updated.
					Type listType = new TypeToken<FetchCaptchaResponse>() {
					}.getType();
					Gson gson = new Gson();
					mFetchCaptchaResponse = gson.fromJson(responseString, listType);
				} catch (Exception e) {
					Logger.i(TAG, e.getMessage());
                    e.printStackTrace();
				}
				// A 200 reply with null params still sends code 20, which redraws the previous
				// strCaptcha.
				if(null!=mFetchCaptchaResponse && 200==mFetchCaptchaResponse.getStatus()){
					FetchCaptchaResponse.Params params = mFetchCaptchaResponse.getParams();
					if(null!=params) {
						strCaptcha = params.getCaptcha();
						strCaptchaKey = params.getCaptchaKey();
					}
					mHandler.sendEmptyMessage(20);
				}
			}
		});
	}
	
	/**
	 * 修改密码和登录协议框
	 * @param describContent 描述内容
	 */
	private void showChangePswdDialog(String describContent) {
		// The custom layout is placed into the dialog window after show(), replacing the default
		// content; touches outside are ignored, so only the two buttons close it.
		final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_notice);
		TextView title_tv = (TextView) window.findViewById(R.id.tv_title);
		title_tv.setText("\u63d0  \u793a");

		TextView content = (TextView) window.findViewById(R.id.tv_content);
		content.setText(describContent);
		Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// The same two PatternLockUtils flags are cleared here as in gotoServerSet before
				// another activity is started; the current name field goes with the intent.
				PatternLockUtils.isNeedShowPatternLock = false;
				PatternLockUtils.isHomeKeyPressed = false;
				Intent intent = new Intent(mActivity, PasswordChangeActivity.class);
				intent.putExtra("KEY_USER_NAME", mEdtName.getText().toString());
				startActivity(intent);
			}
		});
	}
	
	@SuppressLint("HandlerLeak") 
	private class MsgHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 显示登录进度
				showLoginProgress();
				break;
			case 2: // 登录成功
				onLoginSuccess();
				break;
			case 0: // 隐藏进度
				cancelProgress();
				
				break;
			case 4: // 检测到新版本
				cancelProgress();
				showNewVersionDilaog();
				break;
			case 5: // 检测更新失败
				// A failed update check does not block login; it carries on with the stored server
				// address just like the no-update case.
				mServAddr = Config.getIns().getServerAddr();
				getLoginIP(getLoginAddr(mServAddr));
				break;
			case 6: // 没有新版本
				mServAddr = Config.getIns().getServerAddr();
				getLoginIP(getLoginAddr(mServAddr));
				break;
			case 7:
				mServAddr = Config.getIns().getServerAddr();
				getLoginIP(getLoginAddr(mServAddr));
				break;
			case 20: // 获取验证码成功
				viewVerifyCode.updateVarifyCode(strCaptcha);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * No dialog is shown on a finishing activity. Login resumes only when the dialog is dismissed
	 * after a successful update; otherwise the user stays on the form.
	 */
	private void showNewVersionDilaog() {
		if (mActivity.isFinishing()) {
			return;
		}
		final UpdateDialog updateDialog = new UpdateDialog(mActivity);
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (updateDialog.isUpdateSuccess) { // 升级成功之后则会登陆界面
					mHandler.sendEmptyMessage(1); // LoginActivity show progress dialog
					mServAddr = Config.getIns().getServerAddr();
					getLoginIP(getLoginAddr(mServAddr));
				}
			}
		});
		updateDialog.show();
	}
	
	/**
	 * Returns without logging in when the device is offline or a download is already running.
	 * Otherwise it sends client type 1 and the installed versionName, which stays empty if the
	 * package lookup fails. A nonzero newVersionExist stores the update info and sends 4; zero or
	 * null params send 6; a failure or non-200 reply sends 5.
	 */
	private void checkUpdate() {
		if (!HttpUtil.isNetWorkConnected(MyApplication.getInstance().getApplicationContext())) {
			Toaster.showShort(mActivity, R.string.networkOffline);
			Logger.i(TAG, "checkUpdate: off-line");
			return ;
		}else if (UpdateBusiness.getIns().isDownloadTaskRunning()) {
			Toaster.showShort(mActivity, R.string.update_start_to_download);
			return;
		}
		
		UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
		
		RequestParams params = new RequestParams();
		String versionName = "";
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			versionName = info.versionName;
			Logger.i(TAG, "versionName:" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("clientType", 1);
		params.put("curVersionCode", versionName);
		String url = String.format(Constants.URL.getNewVersionInfo, Constants.URL.getCommon_url());
		AsyncHttpExecute.getIns().execute(url,params,new NetCallBack(mActivity,false) {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers,responseString, throwable);
				Logger.i(TAG, "onFailure response--->"+ responseString);
				mHandler.sendEmptyMessage(5);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				super.onSuccess(statusCode, headers,responseString);
				Logger.i(TAG, "onSuccess response--->"+ responseString);
				UpdateInfoResponse updateInfoResponse = (UpdateInfoResponse) AsyncHttpExecute.getIns().parser(responseString, UpdateInfoResponse.class);

				if(null!=updateInfoResponse && 200==updateInfoResponse.getStatus()){
					UpdateInfoParam mUpdateInfoParam = updateInfoResponse.getParams();
					Logger.i(TAG, "mUpdateInfoParam=" + mUpdateInfoParam);
					if(null != mUpdateInfoParam && 0 != mUpdateInfoParam.getNewVersionExist()){ // 0:not exist
						UpdateBusiness.getIns().setUpdateInfoParam(mUpdateInfoParam);
						mHandler.sendEmptyMessage(4);
					}else{
						mHandler.sendEmptyMessage(6);
					}
				}else{
					mHandler.sendEmptyMessage(5);
				}
			}
		});
	}
	
	/**
	 * Shares the flag clearing with the change-password dialog before opening the server settings.
	 */
	private void gotoServerSet() {
		PatternLockUtils.isNeedShowPatternLock = false;
		PatternLockUtils.isHomeKeyPressed = false;
		Intent intent = new Intent(this, SetServerActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_code:	//重新获取验证码
			getVerifyCode();
			break;
		case R.id.but_login:
			// The field text is copied into mName and mPsw before validation, because validateData
			// and login() read only those fields.
			mName = mEdtName.getText().toString();
			mPsw = mEdtPsw.getText().toString();
			if (validateData()) {
				if(true == MyApplication.getInstance().isUseModelAccess){
					checkUpdate(); // 在检测到更新并且下载成功之后则回会登陆界面
				}else{
					mServAddr = Config.getIns().getServerAddr();
					getLoginIP(getLoginAddr(mServAddr));
				}
				
			}
			break;
		case R.id.lin_login_set:
		case R.id.iv_login_set:
			gotoServerSet();
			break;
		default:
			break;
		}
	}

	private void showLoginProgress() {
		UIUtils.showLoadingProgressDialog(this, R.string.login_process_tip);
	}

	private void cancelProgress() {
		UIUtils.cancelProgressDialog();
	}

	/**
	 * If the user made no edits since the saved credentials were restored and a pattern exists,
	 * the pattern lock opens with isAutoLogin set to true; otherwise the home tabs open. This
	 * activity is not finished here.
	 */
	private void onLoginSuccess() {
		Toaster.showShort(this, R.string.login_success);
		cancelProgress();
		
		Intent intent;
		if (!mIsUserNameOrPswdEditted && PatternLockUtils.hasPattern()) { // 进行手势登录的判断
			intent = new Intent(LoginActivity.this, PatternLockActivity.class);
			intent.putExtra("isAutoLogin", true);
		} else {
			intent = new Intent(LoginActivity.this, HomeTabActivity.class);
		}
		startActivity(intent);
		OblatixBussiness.getIns().getOblatixAccountInBackgroud();
	}

	@Override
	protected void onDestroy() {
		MyApplication.removeActivity(this);
		// Dropping queued messages stops late HTTP callbacks from touching views or starting
		// activities after destruction.
		mHandler . removeCallbacksAndMessages(null);
		UIUtils.cancelProgressDialog();
		super.onDestroy();
	}
	
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This also fires for setText calls made in code, such as clearing the password after
			// a failure, so those clearings also count as edits.
			mIsUserNameOrPswdEditted = true; // 用户改变了用户名与密码
			Logger.i(TAG, "onTextChanged: UserName Or Pswd Editted");
		}
		
	}; 
	
	/**
	 * Turns a host name into an IP string; if the lookup throws, the input string is used as it
	 * stands. The return value is unused, and onPostExecute runs on the UI thread after mServIP
	 * has been written.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InetAddress x;
			try {
				x = InetAddress.getByName(params[0]);
				String ip_address = x.getHostAddress();
				mServIP = ip_address;
			} catch (Exception e) {
				e.printStackTrace();
				mServIP = params[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			login();
		}
	}

}
