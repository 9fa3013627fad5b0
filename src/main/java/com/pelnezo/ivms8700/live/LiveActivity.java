/*
 * Hosts one live-view fragment. It reads a camera and two UI flags from the launching intent,
 * builds the fragment through LiveFragment.getIns, and puts it into the activity layout. It then
 * passes each touch event and any background-capture listener on to that fragment.
 */
package com.pelnezo.ivms8700.live;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.capture.CaptureBGReceiver;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;

public class LiveActivity extends BaseFragmentActivity {


	public static final String TAG = LiveActivity.class.getSimpleName();

	protected LiveFragment mLiveFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveview_activity);

		Camera mCamera = (Camera) getIntent().getSerializableExtra("Camera");
		boolean isHandleNewUI = getIntent().getBooleanExtra("HandleNewLivePlaybackUI", false);
		boolean isNeedShowChooseNotice = getIntent().getBooleanExtra("ShowChooseNotice", false);
		// The fragment is kept in a field so that touch and listener forwarding can reach it. The
		// camera is null when the intent lacks that extra, and the two flags default to false.
		mLiveFragment = LiveFragment.getIns(mCamera, isHandleNewUI, isNeedShowChooseNotice);
		
		FragmentManager fragmentMgr = getSupportFragmentManager();

		fragmentMgr.beginTransaction().replace(R.id.liveview_layout_activity, mLiveFragment, mLiveFragment.getClass().getSimpleName()).commit();

	}

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mLiveFragment != null) {
			mLiveFragment.dispatchTouchEvent(ev);;
		}
		// The fragment sees the event first, but the normal dispatch still runs and its result is
		// returned, so the fragment cannot consume the touch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 增加一个回调的来源
	 * @param listener
	 */
    public void setOnBGCaptureListener(final CaptureBGReceiver.OnBGCaptureListener listener) {
    	// A listener passed in before onCreate has created the fragment is dropped.
    	if (mLiveFragment != null) {
    		mLiveFragment.setOnBGCaptureListener(listener);
    	}
    }
    
}
