/*
 * Shows the details of one camera passed in the "Camera" extra and lets the user open live view or
 * playback, or add or remove the camera as a saved camera. On create it sets up the title bar and
 * buttons, asks the server for the camera's info by ID, and checks the local database for a record
 * saved under the current user and server to pick the saved or unsaved icon. The server reply
 * fills in name, type, status and the live and playback permissions. Until that reply arrives,
 * cameraInfo is null, and preview, playback and saving (but not removal) refuse with a toast.
 * Leaving through back sends a status-refresh broadcast with the camera when details were loaded,
 * and each successful save or removal sends a list-refresh broadcast.
 */
package com.pelnezo.ivms8700.resource;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveActivity;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.door.DoorBusiness;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.live.business.CameraInfo;
import com.pelnezo.ivms8700.live.business.CameraInfoBody;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.List;

import org.apache.http.Header;

public class CameraDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private TextView tv_control_point_name;
    private TextView tv_control_point_type;
    private TextView tv_control_point_status;

    private Button btn_preview;
    private Button btn_playback;

    /**
     * Whether a saved record exists for this camera, user and server. It decides whether the title
     * action removes or saves, and it is kept in step with the right title icon.
     */
    private boolean isCollect = false;
    /**
     * Set in initData only when the camera extra is present; otherwise it stays null and the title
     * action reports failure.
     */
    private DbService service;
    /**
     * 控制点类型：枪机
     */
    private static final int CameraDetail_QiangJi = 0;
    /**
     * 控制点类型：半球
     */
    private static final int CameraDetail_BanQiu = 1;
    /**
     * 控制点类型：快球
     */
    private static final int CameraDetail_KuaiQiu = 2;
    /**
     * 控制点类型：云台
     */
    private static final int CameraDetail_YunTai = 3;
    /**
     * 控制点状态：在线
     */
    private static final int CameraDetail_IsOnline = 1;
    /**
     * 控制点状态：离线
     */
    private static final int CameraDetail_Outline = 0;

    /**
     * Server-side camera details. This stays null until a reply with status 200 and params
     * arrives, and it gates preview, playback and saving.
     */
    private CameraInfo cameraInfo;

    /**
     * Camera from the launching intent. This same object, not one rebuilt from cameraInfo, is
     * passed on to live view, playback and the refresh broadcast.
     */
    private Camera camera;

    /**
     * Both flags stay false until the server reply's capability string is parsed.
     */
    private boolean hasLivePermission = false;
    private boolean hasPlayBackPermission = false;

    private DoorBusiness mDoorBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_camera_detail);
        // Views must exist before initData runs, since the saved-state check and the reply handler
        // write into them.
        initTitleView();
        initView();
        initData();
    }

    private void initTitleView() {
        ((TextView) findViewById(R.id.title_title)).setText(R.string.tx_camera_details);
        View back = findViewById(R.id.title_back);
        back.setOnClickListener(this);

        View titleOperation = findViewById(R.id.title_operation);
        titleOperation.setOnClickListener(this);

        // Sizes the right title icon to 24dp square, which is 24 times the screen density in
        // pixels, truncated to int; for example, density 2.0 gives 48 px.
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float nowDensity = dm.density; //density = dpi/160
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (24.0f * nowDensity), (int) (24.0f * nowDensity));
        mRightImg.setLayoutParams(lp);
    }

    private void initView() {

        tv_control_point_name = (TextView) findViewById(R.id.tv_control_point_name);
        tv_control_point_type = (TextView) findViewById(R.id.tv_control_point_type);
        tv_control_point_status = (TextView) findViewById(R.id.tv_control_point_status);

        btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_playback = (Button) findViewById(R.id.btn_playback);

        btn_preview.setOnClickListener(this);
        btn_playback.setOnClickListener(this);
    }

    private void initData() {
        try {
            // Without the extra nothing is loaded: no request is made, no database check runs, and
            // service stays null.
            camera = (Camera) getIntent().getSerializableExtra("Camera");
            if (camera == null)
                return;
            mDoorBusiness = new DoorBusiness();
            // The request is asynchronous, so the database check below runs before cameraInfo is
            // set.
            mDoorBusiness.getCameraInfo(camera.getID(), new NetCallBack(this) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Logger.i(TAG, "onSuccess response--->" + s);
                    super.onSuccess(i, headers, s);
                    CameraInfoBody body = (CameraInfoBody) AsyncHttpExecute.getIns().parser(s,
                            CameraInfoBody.class);
                    // Only a parsed body with status 200 and non-null params updates the screen
                    // and permissions; any other reply leaves cameraInfo null.
                    if (body != null && body.getStatus() == 200) {
                        cameraInfo = body.getParams();
                        if (cameraInfo != null) {
                            getCameraName(cameraInfo.getName());
                            getCameraType(cameraInfo.getType());
                            isOnline(cameraInfo.getIsOnline());
                            initPermission(cameraInfo.getUserCapability());
                        }
                    }
                }
            });
            service = DbService.getInstance();
            // Saved records are keyed by camera ID together with the logged-in user name and
            // server address, so the same camera saved under another account or server does not
            // count as saved here.
            String[] params = {camera.getID(), Config.getIns().getName(), Config.getIns().getServerAddr()};
            List<CameraCollect> list = service.queryCameraCollect("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", params);
            CameraCollect cameraCollect = null;
            if (list != null && list.size() > 0) {
                cameraCollect = list.get(0);
            }
            if (cameraCollect == null) {
                mRightImg.setImageResource(R.drawable.collect_no);
                isCollect = false;
            } else {
                mRightImg.setImageResource(R.drawable.collect_yes);
                isCollect = true;
            }

        } catch (Exception e) {
            // Any exception while loading is only printed, leaving the screen in whatever state it
            // had reached.
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as the list adapter: "1" grants live view, "2" grants playback, and other codes
     * are ignored. For example, "1,2" sets both flags, "2" sets playback only, and an empty string
     * sets neither.
     */
    private void initPermission(String userCapability) {
        if (!StringUtil.isStrEmpty(userCapability)) {
            if (userCapability.indexOf(",") == -1) {
                if (userCapability.equals("1"))
                    hasLivePermission = true;
                else if (userCapability.equals("2"))
                    hasPlayBackPermission = true;
            } else {
                String[] strings = userCapability.split(",");
                for (String string : strings) {
                    if (string.equals("1"))
                        hasLivePermission = true;
                    else if (string.equals("2"))
                        hasPlayBackPermission = true;
                }
            }
        }
    }

    /**
     * Only 0 and 1 set a status; any other value leaves the status text unchanged.
     */
    private void isOnline(int isOnline) {
        switch (isOnline) {
            case CameraDetail_Outline:
                tv_control_point_status.setText(getResources().getString(R.string.status_outline));
                break;
            case CameraDetail_IsOnline:
                tv_control_point_status.setText(getResources().getString(R.string.status_online));
                break;
        }
    }

    /**
     * Type codes 0 to 3 map to the four type strings; any other code leaves the type text
     * unchanged.
     */
    private void getCameraType(int type) {
        switch (type) {
            case CameraDetail_QiangJi:
                tv_control_point_type.setText(getResources().getString(R.string.camera_type_qj));
                break;
            case CameraDetail_BanQiu:
                tv_control_point_type.setText(getResources().getString(R.string.camera_type_bq));
                break;
            case CameraDetail_KuaiQiu:
                tv_control_point_type.setText(getResources().getString(R.string.camera_type_kq));
                break;
            case CameraDetail_YunTai:
                tv_control_point_type.setText(getResources().getString(R.string.camera_type_yt));
                break;
        }
    }

    /**
     * An empty or null name leaves the layout's text as it is.
     */
    private void getCameraName(String name) {
        if (!StringUtil.isStrEmpty(name))
            tv_control_point_name.setText(name);
    }

    /**
     * Broadcasts the camera only when details were loaded and a camera exists, then always closes
     * the screen. Both the back key and the title back button use this.
     */
    private void cameraStatusRefresh() {
        if (cameraInfo != null && camera != null) {
            Intent intent = new Intent("com.pelnezo.ivms8700.camera_status_refresh");
            intent.putExtra("Camera", camera);
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so cameraStatusRefresh can send its broadcast before finishing,
        // instead of the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cameraStatusRefresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_preview:
                    // Loaded details are checked before permission: no details gives a data-error
                    // toast, and details without live permission give a no-permission toast.
                    if (cameraInfo != null) {
                        if (hasLivePermission) {
                            Intent it;
                            int paltformId = ModelAccessController.getIns().getCurLoginPaltformId();
                            int modelType = getIntent().getIntExtra(ResourceHomeActivity.MODELTYPE, -1);
                            // Same screen choice as the adapter's gotoLive: the store live screen
                            // only for platform id 8720 with model type 5.
                            if ((8720 == paltformId) && (5 == modelType)) {
                                it = new Intent(this, StoreLiveActivity.class);
                            } else {
                                it = new Intent(this, LiveActivity.class);
                            }
                            it.putExtra("Camera", camera);
                            this.startActivity(it);
                        } else
                            Toaster.showShort(this, R.string.no_permission);
                    } else
                        Toaster.showShort(this, R.string.getDataErr);
                    break;

                case R.id.btn_playback:
                    if (cameraInfo != null) {
                        if (hasPlayBackPermission) {
                            Intent intent = new Intent(this, PlayBackActivity.class);
                            intent.putExtra("Camera", camera);
                            this.startActivity(intent);
                        } else
                            Toaster.showShort(this, R.string.no_permission);
                    } else
                        Toaster.showShort(this, R.string.getDataErr);
                    break;

                case R.id.title_back:
                    cameraStatusRefresh();
                    break;

                case R.id.title_operation:
                    // Removal queries the database again rather than relying on isCollect, and
                    // fails with a toast if the record is gone; unlike saving, it does not need
                    // cameraInfo.
                    if (isCollect) {
                        if (service == null) {
                            Toaster.showShort(this, R.string.cancel_collect_failed);
                            return;
                        }
                        if (camera == null) {
                            Toaster.showShort(this, R.string.cancel_collect_failed);
                            return;
                        }
                        String[] param = {camera.getID(), Config.getIns().getName(), Config.getIns().getServerAddr()};
                        List<CameraCollect> list = service.queryCameraCollect("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", param);
                        CameraCollect cameraCol = null;
                        if (list != null && list.size() > 0) {
                            cameraCol = list.get(0);
                        }
                        if (cameraCol == null) {
                            Toaster.showShort(this, R.string.cancel_collect_failed);
                            return;
                        }
                        service.deleteCameraCollect(cameraCol);
                        mRightImg.setImageResource(R.drawable.collect_no);
                        isCollect = false;
                        Toaster.showShort(this, R.string.cancel_collect_success);
                    } else {
                        // Saving needs the server details, since the record is built from
                        // cameraInfo rather than from the intent's camera; an empty ID also makes
                        // it fail.
                        if (service == null) {
                            Toaster.showShort(this, R.string.collect_failed);
                            return;
                        }
                        if (cameraInfo == null) {
                            Toaster.showShort(this, R.string.collect_failed);
                            return;
                        }
                        if (StringUtil.isStrEmpty(cameraInfo.getID())) {
                            Toaster.showShort(this, R.string.collect_failed);
                            return;
                        }
                        CameraCollect cameraCol = new CameraCollect();
                        cameraCol.setID(cameraInfo.getID());
                        cameraCol.setName(cameraInfo.getName());
                        // Online flag and type are stored as decimal text, so 1 becomes "1", which
                        // matches how the list adapter parses the flag.
                        cameraCol.setIsOnline("" + cameraInfo.getIsOnline());
                        cameraCol.setSysCode(cameraInfo.getSysCode());
                        cameraCol.setType("" + cameraInfo.getType());
                        cameraCol.setUserCapability(cameraInfo.getUserCapability());
                        cameraCol.setUserName(Config.getIns().getName());
                        cameraCol.setServerAddr(Config.getIns().getServerAddr());
                        service.saveCameraCollect(cameraCol);
                        mRightImg.setImageResource(R.drawable.collect_yes);
                        isCollect = true;
                        Toaster.showShort(this, R.string.collect_success);
                    }
                    // Reached only after a successful save or removal, since every failure path
                    // returns early; the broadcast tells listeners to reload the saved-camera
                    // list.
                    Intent intent = new Intent("com.pelnezo.ivms8700.camera_collect_list_refresh");
                    sendBroadcast(intent);
                    break;

            }
        } catch (Exception e) {
            // Any exception from a click is printed and otherwise ignored, so the screen stays
            // open.
            e.printStackTrace();
        }

    }
}
