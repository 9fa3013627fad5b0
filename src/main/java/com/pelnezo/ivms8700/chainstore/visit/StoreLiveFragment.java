/*
 * Adds a check-store overlay to the live view that LiveFragment provides. The overlay stays hidden
 * until a background capture reports success, and it hides again on pause or on cancel. Its
 * check-store action opens CheckStoreActivity with the captured file's path and the Camera from
 * the fragment's arguments.
 */
package com.pelnezo.ivms8700.chainstore.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.capture.CaptureBGReceiver;
import com.pelnezo.ivms8700.component.capture.CaptureBusiness;
import com.pelnezo.ivms8700.live.LiveFragment;
import com.pelnezo.ivms8700.resource.bean.Camera;

public class StoreLiveFragment extends LiveFragment implements View.OnClickListener {
    /**
     * Intent extra key under which CheckStoreActivity reads the image path.
     */
    public static final String EXT_FILE_PATH = "ext_file_path";
    private static StoreLiveFragment mStoreLiveFragment = null;
    private View mDialogView;
    /**
     * Creates a new fragment on every call and stores it in the static field; the argument keys
     * match StoreLiveActivity's intent extras.
     */
    public static synchronized StoreLiveFragment getIns(Camera camera, boolean isHandleNewUI, boolean isNeedShowChooseNotice) {
        mStoreLiveFragment = new StoreLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Camera", camera);
        bundle.putBoolean("HandleNewLivePlaybackUI", isHandleNewUI);
        bundle.putBoolean("ShowChooseNotice", isNeedShowChooseNotice);
        mStoreLiveFragment.setArguments(bundle);
        return mStoreLiveFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mSuperRootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        mDialogView = inflater.inflate(R.layout.chain_checkstore_dialog, container, false);
        View checksotre = mDialogView.findViewById(R.id.tv_check_store);
        checksotre.setOnClickListener(this);
        View cancel = mDialogView.findViewById(R.id.img_check_cancel);
        cancel.setOnClickListener(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The overlay is added as the last child of the inherited root view and starts hidden.
        mSuperRootView.addView(mDialogView, params);
        mDialogView.setVisibility(View.GONE);
        
        // Registers the listener that shows the overlay; a failed capture leaves it hidden.
        setOnBGCaptureListener(new CaptureBGReceiver.OnBGCaptureListener() {
			
			@Override
			public void onBGCaptureSucess(boolean isSuccess) {
				if(isSuccess){
					// The visibility change is posted with runOnUiThread so the view is changed on
					// the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mDialogView.setVisibility(View.VISIBLE);
						}
					});	
				}
			}
		});
        return mSuperRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the overlay so it is not still showing when the fragment comes back.
        mDialogView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_check_cancel:
                mDialogView.setVisibility(View.GONE);
                break;
            case R.id.tv_check_store:
                Intent intent = new Intent(getActivity(), CheckStoreActivity.class);
                // Path of the captured image, read from CaptureBusiness when the user taps.
                String path = CaptureBusiness.getInstance().getFilePath();

                // CheckStoreActivity reads the path under EXT_FILE_PATH and the Camera under
                // "Camera".
                intent.putExtra(EXT_FILE_PATH, path);
                // 传递设备的一些相关信息等  
                intent.putExtra("Camera", getArguments().getSerializable("Camera"));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
