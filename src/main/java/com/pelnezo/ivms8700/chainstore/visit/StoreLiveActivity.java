/*
 * Hosts a StoreLiveFragment in the liveview container, built from the intent's Camera and two UI
 * flags. Each touch event goes to the fragment first and then through normal dispatch. Capture
 * listeners set on the activity are passed on to the fragment once it exists.
 */
package com.pelnezo.ivms8700.chainstore.visit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.capture.CaptureBGReceiver;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;

public class StoreLiveActivity extends BaseFragmentActivity {
    public static final String TAG = StoreLiveActivity.class.getSimpleName();
    protected StoreLiveFragment mStoreLiveFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveview_activity);

        Camera camera = (Camera) getIntent().getSerializableExtra("Camera");
        boolean isHandleNewUI = getIntent().getBooleanExtra("HandleNewLivePlaybackUI", false);
        boolean isNeedShowChooseNotice = getIntent().getBooleanExtra("ShowChooseNotice", false);

        // The fragment gets these values under the same keys as the intent extras and reads them
        // from its arguments.
        mStoreLiveFragment = StoreLiveFragment.getIns(camera, isHandleNewUI, isNeedShowChooseNotice);
        FragmentManager fragmentMgr = getSupportFragmentManager();
        fragmentMgr.beginTransaction()
                .replace(R.id.liveview_layout_activity, mStoreLiveFragment, mStoreLiveFragment.getClass().getSimpleName()).commit();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(mStoreLiveFragment!=null)
    		mStoreLiveFragment.dispatchTouchEvent(ev);
    	// The fragment's handling does not change the result; normal dispatch decides the return
    	// value.
    	return super.dispatchTouchEvent(ev);
    }

    public void setOnBGCaptureListener(CaptureBGReceiver.OnBGCaptureListener mListener) {
        if (mStoreLiveFragment != null) {
            mStoreLiveFragment.setOnBGCaptureListener(mListener);
        }
    }
}
