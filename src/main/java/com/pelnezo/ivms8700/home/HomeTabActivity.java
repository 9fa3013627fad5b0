package com.pelnezo.ivms8700.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.PushManager;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.more.MoreFragment;
import com.pelnezo.ivms8700.msgcentre.MessageListFragment;
import com.pelnezo.ivms8700.msgcentre.MsgBusiness;
import com.pelnezo.ivms8700.msgcentre.bean.MsgUnReadBody;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class HomeTabActivity extends BaseFragmentActivity implements View.OnClickListener {

	private final String TAG = this.getClass().getSimpleName();

	private LinearLayout lin_navi_message;
	private ImageView iv_message;
	private LinearLayout lin_navi_control;
	private ImageView iv_control;
	private LinearLayout lin_navi_more;
	private ImageView iv_more;
	private View mView;

	public static final String SHOW_DOTS = "is_show_dots";

	private PushManager mPushManager;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtil.isStrEmpty(intent.getAction())) {
				return;
			}

			if (intent.getAction().equals("com.pelnezo.ivms8700.msg_unred_refresh")) {
				boolean isShow = intent.getBooleanExtra(SHOW_DOTS, false);
				if (mView != null) {
					mView.setVisibility(isShow ? View.VISIBLE : View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_main);
		init();

		// regist PushMsg
		new Thread(new Runnable() {

			@Override
			public void run() {
				mPushManager.registToHPNS();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// start notification
		this.mPushManager.startService();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		initMsgDots();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void init() {
		lin_navi_message = (LinearLayout) findViewById(R.id.lin_navi_message);
		lin_navi_message.setOnClickListener(this);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);
		lin_navi_control = (LinearLayout) findViewById(R.id.lin_navi_control);
		lin_navi_control.setOnClickListener(this);
		iv_control = (ImageView) findViewById(R.id.iv_control);
		iv_control.setOnClickListener(this);
		lin_navi_more = (LinearLayout) findViewById(R.id.lin_navi_more);
		lin_navi_more.setOnClickListener(this);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		mView = findViewById(R.id.msg_dots);
		startCtrl();

		// 注册接收更新消息通知
		IntentFilter intentFilter = new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh");
		registerReceiver(mBroadcastReceiver, intentFilter);

		mPushManager = new PushManager(getApplicationContext());
	}

	private void startFragmentAdd(Fragment fragment) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment to_fragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());

			if (to_fragment != null) {
				for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
					FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
					if (fragment.getClass().getName().equals(entry.getName())) {
						fragmentManager.popBackStack(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}
			}

			fragmentTransaction.addToBackStack(fragment.getClass().getName());

			fragmentTransaction.replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startMsg() {
		iv_message.setImageResource(R.drawable.navi_02_back);
		iv_control.setImageResource(R.drawable.navi_01);
		iv_more.setImageResource(R.drawable.navi_03);
		startFragmentAdd(new MessageListFragment());
	}

	private void startCtrl() {
		iv_message.setImageResource(R.drawable.navi_02);
		iv_control.setImageResource(R.drawable.navi_01_back);
		iv_more.setImageResource(R.drawable.navi_03);
		startFragmentAdd(new HomeFragment());
	}

	private void startMore() {
		iv_message.setImageResource(R.drawable.navi_02);
		iv_control.setImageResource(R.drawable.navi_01);
		iv_more.setImageResource(R.drawable.navi_03_back);
		startFragmentAdd(new MoreFragment());

	}

	/**
	 * display msg dots
	 */
	private void initMsgDots() {
		MsgBusiness msgBusiness = MsgBusiness.getInstance();
		msgBusiness.getUnreadMsgCount(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logger.i(TAG, responseString);
				MsgUnReadBody msgUnReadBody = (MsgUnReadBody) AsyncHttpExecute.getIns().parser(responseString, MsgUnReadBody.class);
				if (msgUnReadBody != null) {
					if (msgUnReadBody.getStatus() == 200) {
						if (msgUnReadBody.getParams() != null && msgUnReadBody.getParams().getTotalCount() > 0) {
							mView.setVisibility(View.VISIBLE);
						} else {
							mView.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_navi_message:
		case R.id.iv_message:
			startMsg();
			break;
		case R.id.lin_navi_control:
		case R.id.iv_control:
			startCtrl();

			break;
		case R.id.lin_navi_more:
		case R.id.iv_more:
			startMore();

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	long waitTime = 2000;
	long touchTime = 0;

	private void finishActivity() {
		long currentTime = System.currentTimeMillis();
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(HomeTabActivity.this, this.getString(R.string.moreexit), Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			MyApplication.getInstance().exit();
		}

	}

}
