/*
 * Hosts an OblatixPlayBackFragment for one camera, opened at the current time, under a title bar
 * with back and edit buttons. The camera comes from a ChainRecord extra when one is present, and
 * otherwise from a Camera extra. The title bar is hidden in landscape, and a tap on the right
 * button is forwarded to the first visible fragment that implements IOperationBtnClickListener.
 */
package com.pelnezo.ivms8700.playback;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.ezvizplayback.OblatixPlayBackFragment;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.msgcentre.bean.ChainRecord;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.listener.IOperationBtnClickListener;
import com.pelnezo.ivms8700.util.Logger;

import java.util.Calendar;

public class OblatixPlayBackActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private static final String TAG = OblatixPlayBackActivity.class.getSimpleName();
	
	protected OblatixPlayBackFragment mPlayBackFragment = null;
    private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oblatix_playback_activity);
        initTitleView();//初始化标题
		// A record takes priority: a new Camera is built from its name and Oblatix camera ID, and
		// any Camera extra is discarded. If neither extra is present, a null camera is passed to
		// the fragment.
		ChainRecord record = (ChainRecord) getIntent().getSerializableExtra("ext_chainrecord");
		Camera camera = (Camera) getIntent().getSerializableExtra("Camera");
		if(null != record){
			camera = new Camera(); // the record's EZVIZ camera
			camera.setName(record.getName());
			camera.setOblatixCameraId(record.getOblatixCameraID());
		}else if(null != camera){
			camera.getOblatixCameraId();
		}
		mPlayBackFragment = OblatixPlayBackFragment.getIns(camera, Calendar.getInstance().getTime());
		mFragmentManager = getSupportFragmentManager();  
		mFragmentManager.beginTransaction().replace(R.id.playback_layout_activity, mPlayBackFragment, mPlayBackFragment.getClass().getName()).commit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Configuration.ORIENTATION_LANDSCAPE
				== newConfig.orientation) {
			setTitleBarVisible(View.GONE);
		} else {
			setTitleBarVisible(View.VISIBLE);
		}
	}
	

	private void initTitleView() {
		// Runs before any of the inherited title views (mTitle, mBack, mRightImg) are touched
		// below.
		super.initeBaseView();
		mTitleBar = findViewById(R.id.layout_title_bar);
		mTitle.setText(R.string.kPlayback);
        mBack.setOnClickListener(this);
        mRightImg.setImageResource(R.drawable.device_edit);
        mRightImg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_back:
			finish();
			break;
        case R.id.title_ic_right:
			this.onRightOperationBtnClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 右上角按钮点击事件
	 */
	private void onRightOperationBtnClick(){
		// Does nothing before onCreate has set the manager. The loop picks the first visible
		// listener in getFragments order, and if there is none the tap is ignored.
		if (mFragmentManager==null) {
			return;
		}
		Fragment topFrg = null;
		for( Fragment frg : mFragmentManager.getFragments() ){
			if(frg!=null&&frg.isVisible()&&frg instanceof IOperationBtnClickListener){
				topFrg = frg;
				break;
			}
		}
		if (topFrg!=null) {
			((IOperationBtnClickListener)topFrg).onOperationBtnClick();
		}
	}
}
