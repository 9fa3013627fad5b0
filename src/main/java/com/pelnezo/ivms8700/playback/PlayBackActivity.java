/*
 * Hosts a PlayBackFragment for the camera passed in the "Camera" extra. Two boolean extras, both
 * false by default, choose the new live and playback UI and whether to show a choose notice. Every
 * touch event is passed to the fragment as well as through the normal dispatch.
 */
package com.pelnezo.ivms8700.playback;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;

public class PlayBackActivity extends BaseFragmentActivity {
	
	private static final String TAG = PlayBackActivity.class.getSimpleName();

	protected PlayBackFragment mPlayBackFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_activity);
		Logger.i(TAG, "onCreate");

		Camera camera = (Camera) getIntent().getSerializableExtra("Camera");
		boolean isHandleNewUI = getIntent().getBooleanExtra("HandleNewLivePlaybackUI", false);
		boolean isNeedShowChooseNotice = getIntent().getBooleanExtra("ShowChooseNotice", false);
		mPlayBackFragment = PlayBackFragment.getIns(camera,isHandleNewUI,isNeedShowChooseNotice);
		FragmentManager fragmentMgr = getSupportFragmentManager();  
		fragmentMgr.beginTransaction().replace(R.id.playback_layout_activity, mPlayBackFragment, mPlayBackFragment.getClass().getName()).commit();
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The fragment sees each event but its result is ignored; the activity's normal dispatch
		// always runs, and its result is returned.
		if (mPlayBackFragment!=null) mPlayBackFragment.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
