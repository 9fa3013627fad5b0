/*
 * Shows one map image with tappable markers for buildings, cameras, alarm zones and doors, and
 * shows a details panel for whichever marker is selected. Start-up reads the map entry from the
 * launching intent and loads the map image on a background task. Only after the image arrives does
 * it request marker data through MapHandle, which is handed this activity's handler; message 1 on
 * that handler carries the MapDetailInfo that is turned into markers. Each marker type has a click
 * listener that swaps its own prebuilt panel into lin_menu, refills the one shared message adapter
 * and rebinds that panel's buttons to the tapped marker. Broadcasts and returning activity results
 * re-fetch markers only once the image has loaded, and onDestroy unregisters, recycles and cancels
 * what init set up.
 */
package com.pelnezo.ivms8700.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.alarm.business.AlarmBusiness;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.door.DoorDetailActivity;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.map.adapter.GridFloorAdapter;
import com.pelnezo.ivms8700.map.adapter.MapMsgListAdapter;
import com.pelnezo.ivms8700.map.bean.AlarmMarkInfo;
import com.pelnezo.ivms8700.map.bean.CameraMarkInfo;
import com.pelnezo.ivms8700.map.bean.DoorMarkInfo;
import com.pelnezo.ivms8700.map.bean.FloorMarkInfo;
import com.pelnezo.ivms8700.map.bean.MapDetailInfo;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.pelnezo.ivms8700.map.bean.MarkObject;
import com.pelnezo.ivms8700.map.business.MapHandle;
import com.pelnezo.ivms8700.playback.OblatixPlayBackActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.CameraDetailActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/**
 * Registered in init as MyMap's MapClickListener; onMapClick closes the open panel and restores
 * the last selected marker's icon. Marker taps do not come through here but through the per-marker
 * listeners set in the update*Mark methods.
 */
public class MapDetailActivity extends BaseActivity implements MyMap.MapClickListener {
    
    /**
     * Log tag, used by the controlZone callbacks.
     */
    private static String TAG = MapDetailActivity.class.getSimpleName();

    /**
     * Custom view that holds the map bitmap and the MarkObject list; the list is cleared and
     * refilled on every marker refresh in updateMarkView.
     */
    protected MyMap map;

    /**
     * Holds at most one of the four panels, because every marker click and onMapClick call
     * removeAllViews before anything is added.
     */
    protected LinearLayout lin_menu;

    /**
     * Each panel is inflated once in init and reused for every marker of its type, so its texts,
     * list contents and button listeners are rebound on each selection.
     */
    protected LinearLayout map_menu_building;

    protected LinearLayout map_menu_camera;

    protected LinearLayout map_menu_alarm;

    protected LinearLayout map_menu_door;

    /**
     * Kept so getMapTask() can skip starting a second download while one is RUNNING, and so
     * onDestroy can cancel it.
     */
    protected GetMapTask getMapTask;

    /**
     * Image path from the MapListItem, appended as the url query value to the picture endpoint.
     * When it is null or empty and no bitmap comes back, message 5 is sent instead of the
     * load-failure message 2.
     */
    protected String mapUrl;

    /**
     * Sent with mapType to MapHandle.getMapDetail, and stored as the last map for the current
     * server address.
     */
    protected String mapId;

    /**
     * True in this class; it gates building markers in updateMarkView and is passed to
     * GridFloorAdapter in init. Because it is protected and non-final, a subclass can change it,
     * but only a change made before init reads it reaches the adapter.
     */
    protected boolean isBuilding = true;

    /**
     * Holds the loading placeholder decoded in init, or the failure image once a download fails. A
     * downloaded map goes straight to MyMap and is not stored here. onDestroy recycles whatever
     * this field holds.
     */
    protected Bitmap bitmap;

    /**
     * Created in init with this activity's handler; GetMarkInfoTask calls its getMapDetail off the
     * main thread.
     */
    protected MapHandle mapHandle;

    /**
     * Kept so getMarkInfoTask() does not start a second request while one is RUNNING, and so
     * onDestroy can cancel it.
     */
    protected GetMarkInfoTask getMarkInfoTask;

    /**
     * Used only for camera thumbnails; the map image itself is loaded with
     * MyApplication.getImageLoaderOptions().
     */
    protected DisplayImageOptions options;

    /**
     * The same object as this, captured for anonymous classes and callbacks that need a Context.
     * It is set at the start of init, so toasts shown from the handler depend on init having run.
     */
    protected Activity activity;

    /**
     * Becomes true only when GetMapTask returns a non-null bitmap and false again when a download
     * fails. While it is false, broadcasts and onActivityResult do not request marker data.
     */
    protected boolean mapImgGet = false;

    /**
     * Map name from the MapListItem after Utils.getUTF8String, shown as the screen title.
     */
    protected String titleName;
    
    // 标记点类型：1.地图|2.建筑|3.摄像头|4.门禁|5.报警
    protected int mapType = 1;
    
    /**
     * Floor grid in the building panel; its height is capped at 164dp when a building has more
     * than 16 floors.
     */
    protected GridView grid_building_floor;
    
    protected TextView tv_building_name;
    
    /**
     * Shows the selected building's floors; it receives the building name and floor list on each
     * building selection.
     */
    protected GridFloorAdapter gridFloorAdapter;
    
    /**
     * Camera panel views: thumbnail, name, and the detail, live and playback buttons whose
     * listeners are replaced on every camera selection.
     */
    protected ImageView iv_camera_img;
    
    protected TextView tv_camera_name;
    
    protected TextView tv_camera_detail;
    
    protected TextView tv_camera_live;
    
    protected TextView tv_camera_playback;
    
    /**
     * The camera, door and alarm lists all use msgListAdapter. Sharing it works only because one
     * panel at a time sits in lin_menu and every selection clears and refills the adapter.
     */
    protected ListView list_camera_msg;
    
    protected ListView list_door_msg;
    
    protected ListView list_alarm_msg;
    
    /**
     * Each marker selection clears it and then fills it with that marker's message list; a null or
     * empty list leaves it empty.
     */
    protected MapMsgListAdapter msgListAdapter;
    
    protected TextView tv_alarm_name;

    /**
     * Alarm-panel buttons; on each alarm selection they are rebound to call controlZone for that
     * marker's syscode, with flag 1 and flag 2 respectively.
     */
    protected TextView tv_panglu;

    protected TextView tv_panglu_barkup;
    
    /**
     * Door-panel button that opens DoorDetailActivity for the door selected last.
     */
    protected TextView tv_door_detail;
    
    protected TextView tv_door_name;
    
    /**
     * Display density, used to turn the fixed list and grid height caps into pixels; for example
     * 160dp at density 2.0 becomes 320 px.
     */
    protected float nowDensity;
    
    /**
     * Width and height taken from the latest MapDetailInfo in handler message 1. Each marker's x
     * is scaled against imgWidth and its y against imgHeight through Utils.getMapPoint.
     */
    protected int imgWidth;
    
    protected int imgHeight;
    
    /**
     * Built with the no-argument Handler constructor on the thread that creates the activity, so
     * messages run on the main thread and can touch views. Codes: 1 delivers MapDetailInfo and
     * rebuilds markers, 2, 5 and 6 show an error toast and close the dialog, 3 opens the loading
     * dialog and 4 closes it. This class sends 2, 3, 4 and 5 itself; 1 and 6 are not sent here,
     * and MapHandle is the object given this handler.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    UIUtils.cancelProgressDialog();
                    // The instanceof test also rejects a null obj, so a message 1 without a
                    // MapDetailInfo only closes the dialog and leaves the markers unchanged.
                    if(msg.obj != null && msg.obj instanceof MapDetailInfo){
                        MapDetailInfo info = (MapDetailInfo) msg.obj;
                        // Stored before updateMarkView because every marker position is computed
                        // from imgWidth and imgHeight; reversing the order would place the markers
                        // using the previous map's size.
                        imgWidth = info.getWidth();
                        imgHeight = info.getHeight();
                        updateMarkView(info);
                    }
                    break;
                case 2:
                    Toaster.showLong(activity, R.string.getDataFail);
                    UIUtils.cancelProgressDialog();
                    break;
                case 3:
                    // Sent by getMapTask each time a new image download starts.
                    UIUtils.showLoadingProgressDialog(activity, R.string.loading);
                    break;
                case 4:
                    // Sent by updateMarkView after the markers are rebuilt.
                    UIUtils.cancelProgressDialog();
                    break;
                case 5:
                    // Sent when the image download returned nothing and the map entry has no image
                    // URL.
                    Toaster.showLong(activity, R.string.not_map_data);
                    UIUtils.cancelProgressDialog();
                    break;
                case 6:
                    // Not sent from this class.
                    Toaster.showLong(activity, R.string.load_map_faile);
                    UIUtils.cancelProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData is protected, so a subclass that overrides it replaces the whole setup path,
        // including the layout.
        initData();
    }
    
    protected void initData() {
        // The layout is set even when the extra is missing, but init then never runs: no views are
        // bound, no receiver is registered and no task starts. onDestroy checks each of these for
        // that reason.
        setContentView(R.layout.pelnezo_map_detail);
        // The sender must put a Serializable MapListItem under the key "MapListItem"; a missing
        // extra gives null and skips init.
        MapListItem item = (MapListItem) getIntent()
                .getSerializableExtra("MapListItem");
        if (item != null) {
            titleName = Utils.getUTF8String(item.getName());
            mapUrl = item.getMapUrl();
            mapId = item.getId();
            // Records this map id against the current server address through Utils before the
            // screen is built.
            Utils.setLastMapId(Config.getIns().getServerAddr(), mapId);
            init();
        }
        
    }

    /**
     * 初始化
     */
    protected void init() {
        // Set first because the handler, the listeners and the adapters created below all use
        // activity.
        activity = this;
        nowDensity = getResources().getDisplayMetrics().density;
        // MapHandle receives the handler here, which is how marker data reaches handler message 1.
        mapHandle = new MapHandle(this, handler);
        // Both actions go to the same receiver, which re-fetches markers once the image is shown.
        // receiverRegistered is set right after, so onDestroy unregisters only when these lines
        // have run.
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                "com.pelnezo.ivms8700.msg_map_info_refresh"));
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                "com.pelnezo.ivms8700.msg_unred_refresh"));
        receiverRegistered = true;
        // Camera thumbnails show camera_default while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, and RGB_565 with IN_SAMPLE_INT scaling lowers
        // the memory each thumbnail needs.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.camera_default)
                .showImageForEmptyUri(R.drawable.camera_default)
                .showImageOnFail(R.drawable.camera_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar's operation button is not used on this screen.
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        // mTitle is not declared in this class and comes from BaseActivity; it must be assigned
        // before setText below.
        mTitle = (TextView) findViewById(R.id.title_title);
        lin_menu = (LinearLayout) findViewById(R.id.lin_menu);
        mTitle.setText(titleName);
        // This one adapter instance is shared by the camera, alarm and door lists set up below.
        msgListAdapter = new MapMsgListAdapter(activity);
        //加载摄像头
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a null parent, the root's layout_ attributes from the XML are ignored, and lin_menu
        // supplies default layout params when the panel is added later.
        map_menu_camera = (LinearLayout) inflater.inflate(R.layout.map_menu_camera, null);
        iv_camera_img = (ImageView) map_menu_camera.findViewById(R.id.iv_camera_img);
        tv_camera_name = (TextView) map_menu_camera.findViewById(R.id.tv_camera_name);
        tv_camera_detail = (TextView) map_menu_camera.findViewById(R.id.tv_camera_detail);
        tv_camera_live = (TextView) map_menu_camera.findViewById(R.id.tv_camera_live);
        tv_camera_playback = (TextView) map_menu_camera.findViewById(R.id.tv_camera_playback);
        list_camera_msg = (ListView) map_menu_camera.findViewById(R.id.list_camera_msg);
        list_camera_msg.setAdapter(msgListAdapter);
        //加载报警
        map_menu_alarm = (LinearLayout) inflater.inflate(R.layout.map_menu_alarm, null);
        tv_alarm_name = (TextView) map_menu_alarm.findViewById(R.id.tv_alarm_name);
        tv_panglu = (TextView) map_menu_alarm.findViewById(R.id.tv_panglu);
        tv_panglu_barkup = (TextView) map_menu_alarm.findViewById(R.id.tv_panglu_backup);
        list_alarm_msg = (ListView) map_menu_alarm.findViewById(R.id.list_alarm_msg);
        list_alarm_msg.setAdapter(msgListAdapter);
        //加载楼层
        map_menu_building = (LinearLayout) inflater.inflate(R.layout.map_menu_building, null);
        tv_building_name = (TextView) map_menu_building.findViewById(R.id.tv_building_name);
        grid_building_floor = (GridView) map_menu_building.findViewById(R.id.grid_building_floor);
        // isBuilding is read here, so a change to it after init does not reach the adapter.
        gridFloorAdapter = new GridFloorAdapter(this, isBuilding);
        grid_building_floor.setAdapter(gridFloorAdapter);
        //加载门禁
        map_menu_door = (LinearLayout) inflater.inflate(R.layout.map_menu_door, null);
        tv_door_detail = (TextView) map_menu_door.findViewById(R.id.tv_door_detail);
        tv_door_name = (TextView) map_menu_door.findViewById(R.id.tv_door_name);
        list_door_msg = (ListView) map_menu_door.findViewById(R.id.list_door_msg);
        list_door_msg.setAdapter(msgListAdapter);

        // setMapListener routes MyMap's map clicks to onMapClick.
        map = (MyMap) findViewById(R.id.iv_map_detail);
        map.setMapListener(this);
        // The placeholder stays on screen until GetMapTask finishes; it is kept in the bitmap
        // field so onDestroy can recycle it.
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.map_detail_loading);
        map.setBitmap(bitmap);
        // Starts the image download; markers are requested only after it succeeds, in
        // GetMapTask.onPostExecute.
        getMapTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK re-fetches marker data, but only once the map image is
        // shown; before that, GetMapTask requests the markers itself when it succeeds.
        if (requestCode == 1 && resultCode == RESULT_OK && mapImgGet) {
            getMarkInfoTask();
        }

    }

    @Override
    public void onMapClick() {
        // Closes whichever panel is open and returns the last selected marker to its unpressed
        // state and default icon.
        lin_menu.removeAllViews();
        updateMarkIcon(mMarker);
    }

    /**
     * Treats the capability string as granting live view when it contains the character 1
     * anywhere; null or empty gives false. For example "1,2" passes and "2" does not.
     */
    protected boolean hasLivePermission(String userCapability) {
        if (TextUtils.isEmpty(userCapability)) {
            return false;
        }
        return userCapability.contains("1");
    }

    /**
     * Same test with the character 2, for playback; for example "12" grants both live and
     * playback, while "3" grants neither.
     */
    protected boolean hasPlayBackPermission(String userCapability) {
        if (TextUtils.isEmpty(userCapability)) {
            return false;
        }
        return userCapability.contains("2");
    }

    /**
     * Rebuilds all markers: clearMark drops the old ones, each update method adds one MarkObject
     * per list entry, updateMarkInfo hands the new set to the view, and message 4 closes the
     * loading dialog. Building markers are skipped when isBuilding is false.
     */
    protected void updateMarkView(MapDetailInfo info) {
        map.clearMark();
        if (isBuilding) {
            updateBuildingMark(info);
        }
        updateCameraMark(info);
        updateAlarmMark(info);
        updateDoorMark(info);
        map.updateMarkInfo();
        handler.sendEmptyMessage(4);
    }

    /**
     * Adds one alarm-zone marker per AlarmMarkInfo; a null or empty list adds nothing. Each marker
     * starts with the default icon, or the alarm variant when hasAlarm is set, and gets a listener
     * that opens the alarm panel bound to it.
     */
    protected void updateAlarmMark(MapDetailInfo info) {
        List<AlarmMarkInfo> alarmList = info.getAlarmList();
        if (alarmList != null && alarmList.size() > 0) {
            for (AlarmMarkInfo alarmMarkInfo : alarmList) {
                final MarkObject mark = new MarkObject();
                mark.setId(alarmMarkInfo.getId());
                mark.setSyscode(alarmMarkInfo.getSyscode());
                mark.setUserCapability(alarmMarkInfo.getUserCapability());
                mark.setName(Utils.getUTF8String(alarmMarkInfo.getName()));
                mark.setHasAlarm(alarmMarkInfo.isHasAlarm());
                mark.setType(alarmMarkInfo.getType());
                // x and y are converted to strings and scaled by Utils.getMapPoint against
                // imgWidth and imgHeight, so those fields must already hold this info's size.
                mark.setMapX(Utils.getMapPoint(
                        String.valueOf(alarmMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(
                        String.valueOf(alarmMarkInfo.getY()), imgHeight));
                mark.setMsgList(alarmMarkInfo.getMsgList());
                if (alarmMarkInfo.isHasAlarm()) {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.map_mark_alarm_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.map_mark_alarm_def));
                }
                // Each click first passes the previously selected marker to updateMarkIcon, which
                // clears its press flag and restores its default icon, so only one marker shows a
                // pressed icon.
                mark.setMarkListener(new MarkObject.MarkClickListener() {

                    @Override
                    public void onMarkClick(final MarkObject markObject,
                            int x, int y) {
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_alarm_alarm_def));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_alarm_def));
                            }
                            lin_menu.removeAllViews();
                            markObject.setPress(false);
                        } else {
                            // mMarker is set here so the next marker click, or onMapClick, can
                            // reset this marker.
                            mMarker = markObject;
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_alarm_alarm_pre));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_alarm_pre));
                            }
                            lin_menu.removeAllViews();
                            // The shared panel is detached by removeAllViews before addView;
                            // adding a view that still has a parent throws IllegalStateException.
                            lin_menu.addView(map_menu_alarm);
                            tv_alarm_name.setText(markObject.getName());
                            if (markObject.getMsgList() != null
                                    && markObject.getMsgList().size() > 0) {
                                // More than 4 messages caps the list at 160dp (480 px at density
                                // 3.0) so the panel stays a fixed size; 1 to 4 messages let the
                                // list wrap its content.
                                if (markObject.getMsgList().size() > 4) {
                                    list_alarm_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    (int) (160 * nowDensity)));
                                } else {
                                    list_alarm_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                }
                                // Clearing before setData leaves only this marker's messages in
                                // the adapter that all three lists share.
                                msgListAdapter.clearData();
                                msgListAdapter.setData(markObject.getMsgList());
                                msgListAdapter.notifyDataSetChanged();
                            } else {
                                // A null or empty message list still clears the adapter, so rows
                                // from the previously selected marker do not linger.
                                list_alarm_msg
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                msgListAdapter.clearData();
                                msgListAdapter.notifyDataSetChanged();
                            }

                            // 防区控制，标志 1
                            tv_panglu.setOnClickListener(new View.OnClickListener() {

                                // These listeners are replaced on each selection, and the captured
                                // final markObject makes the button act on the marker selected
                                // last.
                                @Override
                                public void onClick(View v) {
                                    int flag =1;
                                    controlZone(markObject.getSyscode(), flag);
                                }
                            });

                            // 防区控制，标志 2
                            tv_panglu_barkup
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            int flag =2;
                                            controlZone(markObject.getSyscode(), flag);
                                        }
                                    });
                            // The press flag is what updateMarkIcon clears and what the next click
                            // on this marker checks.
                            markObject.setPress(true);
                        }
                        // Redraws the markers in both branches so the icon change becomes visible.
                        map.updateMarkInfo();
                    }
                });
                // Adds the marker to the view's list; nothing is drawn until updateMarkView calls
                // updateMarkInfo after all types are added.
                map.addMark(mark);
            }
        }
    }

    /**
     * Sends a zone control request with the given syscode and flag through AlarmBusiness, shows
     * the loading dialog while it runs, and reports the result with a toast. Both callbacks close
     * the dialog opened at the start.
     */
    private void controlZone(String sysCode, int controlFlag) {
        UIUtils.showLoadingProgressDialog(activity, R.string.loading);
        AlarmBusiness.getIns().controlZone(sysCode, controlFlag,
                new NetCallBack(activity, true) {

                    @Override
                    public void onFailure(int statusCode,
                            Header[] headers, String responseString,
                            Throwable throwable) {
                        super.onFailure(statusCode, headers,
                                responseString, throwable);
                        // An HTTP-level failure shows alarm_ctrl_failure, and the response text is
                        // logged.
                        String toastStr = getResources().getString(
                                R.string.alarm_ctrl_failure);
                        UIUtils.cancelProgressDialog();
                        Toaster.showLong(activity, toastStr);
                        Logger.i(TAG,
                                "controlZone: onFailure response--->"
                                        + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers,
                                responseString);
                        Logger.i(TAG,
                                "controlZone: onFailure response--->"
                                        + responseString);
                        UIUtils.cancelProgressDialog();
                        // Stays null when Gson throws on malformed JSON, and Gson also returns
                        // null for an empty body; either case falls through to the failure toast.
                        AlarmCtrlResponse mAlarmCtrlResponse = null;
                        try {
                            // A TypeToken of a non-generic class gives the same Type as
                            // AlarmCtrlResponse.class.
                            Type listType = new TypeToken<AlarmCtrlResponse>() {
                            }.getType();
                            Gson gson = new Gson();
                            mAlarmCtrlResponse = gson.fromJson(
                                    responseString, listType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String toastStr = null;
                        // Only a parsed status of exactly 200 counts as success. A successful HTTP
                        // reply whose status parses as 500, or that does not parse, still shows
                        // alarm_ctrl_failure.
                        if (mAlarmCtrlResponse != null
                                && 200 == mAlarmCtrlResponse.getStatus()) {
                            toastStr = getResources().getString(
                                    R.string.alarm_ctrl_success);
                        } else {
                            toastStr = getResources().getString(
                                    R.string.alarm_ctrl_failure);
                        }
                        Toaster.showLong(activity, toastStr);
                    }
                });

    }

    /**
     * Adds one camera marker per CameraMarkInfo; a null or empty list adds nothing. Besides the
     * common fields it copies the image path, the capability string and the two fields that decide
     * which playback screen opens.
     */
    protected void updateCameraMark(MapDetailInfo info) {
        List<CameraMarkInfo> cameraList = info.getCameraList();
        if (cameraList != null && cameraList.size() > 0) {
            for (CameraMarkInfo cameraMarkInfo : cameraList) {
                final MarkObject mark = new MarkObject();
                mark.setId(cameraMarkInfo.getId());
                mark.setSyscode(cameraMarkInfo.getSyscode());
                mark.setName(Utils.getUTF8String(cameraMarkInfo.getName()));
                mark.setHasAlarm(cameraMarkInfo.isHasAlarm());
                mark.setType(cameraMarkInfo.getType());
                mark.setMapX(Utils.getMapPoint(
                        String.valueOf(cameraMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(
                        String.valueOf(cameraMarkInfo.getY()), imgHeight));
                mark.setMsgList(cameraMarkInfo.getMsgList());
                mark.setImgUrl(cameraMarkInfo.getImgUrl());
                mark.setUserCapability(cameraMarkInfo.getUserCapability());
                // Copied so that toWhichActivity can fill the Camera bean and the playback button
                // can pick its target screen.
                mark.setOblatixCameraID(cameraMarkInfo.getOblatixCameraID());
                mark.setOblatixFlag(cameraMarkInfo.getOblatixFlag());
                if (cameraMarkInfo.isHasAlarm()) {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.map_mark_camera_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.map_mark_camera_def));
                }
                mark.setMarkListener(new MarkObject.MarkClickListener() {
                    @Override
                    public void onMarkClick(final MarkObject markObject,
                            int x, int y) {
                        // Same selection scheme as alarm markers: the last selected marker is
                        // reset first, then this one switches to its pressed camera icon and
                        // panel.
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_camera_alarm_def));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_camera_def));
                            }
                            lin_menu.removeAllViews();
                            markObject.setPress(false);
                        } else {
                            mMarker = markObject;
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_camera_alarm_pre));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_camera_pre));
                            }
                            lin_menu.removeAllViews();
                            lin_menu.addView(map_menu_camera);
                            // The thumbnail URL uses the same scheme GetMapTask uses for the map:
                            // the formatted picture endpoint with the marker's image path as the
                            // url query value. ImageLoader loads it asynchronously into
                            // iv_camera_img with the camera_default placeholders.
                            String url = String.format(
                                    Constants.URL.getPic,
                                    Constants.URL.getCommon_url())
                                    + "?url=" + markObject.getImgUrl();
                            ImageLoader.getInstance().displayImage(url,
                                    iv_camera_img, options);
                            tv_camera_name.setText(markObject.getName());
                            if (markObject.getMsgList() != null
                                    && markObject.getMsgList().size() > 0) {
                                // More than 4 messages caps the list at 160dp; fewer messages
                                // wrap, and so does an empty list in the else branch below.
                                if (markObject.getMsgList().size() > 4) {
                                    list_camera_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    (int) (160 * nowDensity)));
                                } else {
                                    list_camera_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                }
                                msgListAdapter.clearData();
                                msgListAdapter.setData(markObject.getMsgList());
                                msgListAdapter.notifyDataSetChanged();
                            } else {
                                list_camera_msg
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                msgListAdapter.clearData();
                                msgListAdapter.notifyDataSetChanged();
                            }
                            // Opening camera details needs either live or playback capability;
                            // without both a no_permission toast appears.
                            tv_camera_detail
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (hasLivePermission(markObject
                                                    .getUserCapability())
                                                    || hasPlayBackPermission(markObject
                                                            .getUserCapability())) {
                                                toWhichActivity(
                                                        markObject,
                                                        CameraDetailActivity.class);
                                            } else {
                                                Toaster.showLong(activity, R.string.no_permission);
                                            }
                                        }
                                    });
                            // The detail button is hidden each time the camera panel opens.
                            tv_camera_detail.setVisibility(View.GONE);
                            tv_camera_live
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Live view needs a capability string containing 1.
                                            if (hasLivePermission(markObject
                                                    .getUserCapability())) {
                                            	
                                                toWhichActivity(
                                                        markObject,
                                                        LiveActivity.class);
                                            } else {
                                                Toaster.showLong(activity, R.string.no_permission);
                                            }
                                        }
                                    });
                            tv_camera_playback
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Playback needs a capability string containing 2. An
                                            // OblatixFlag of exactly 1 picks
                                            // OblatixPlayBackActivity; any other value, including
                                            // 0, picks PlayBackActivity.
                                            if (hasPlayBackPermission(markObject
                                                    .getUserCapability())) {
                                            Class c;
                                            if(markObject.getOblatixFlag() ==1){
                                                	c=OblatixPlayBackActivity.class;
                                            }else{
                                            	    c=PlayBackActivity.class;
                                            }
                                                toWhichActivity(
                                                        markObject,
                                                        c);
                                            } else {
                                                Toaster.showLong(activity, R.string.no_permission);
                                            }
                                        }

                                    });

                            // Marks this camera as the pressed one for the next click.
                            markObject.setPress(true);
                        }
                        map.updateMarkInfo();

                    }
                });
                map.addMark(mark);
            }
        }
    }

    /**
     * Copies the marker's id, syscode, name, capability and device fields into a new Camera and
     * starts cls with it under "Camera", with LiveInOne set to true. The detail, live and playback
     * screens all receive these same extras.
     */
    protected void toWhichActivity(MarkObject markObject, Class<?> cls) {
        // The application context only supplies the package for the component; startActivity is
        // still called on this activity, so no new-task flag is needed.
        Intent intent = new Intent(getApplicationContext(), cls);
        Camera camera = new Camera();
        camera.setID(markObject.getId());
        camera.setSysCode(markObject.getSyscode());
        camera.setName(markObject.getName());
        camera.setUserCapability(markObject.getUserCapability());
        camera.setOblatixCameraId(markObject.getOblatixCameraID());
        // Only an OblatixFlag of 1 maps to true; any other value gives false.
        camera.setOblatixDevice((markObject.getOblatixFlag() == 1));
        intent.putExtra("Camera", camera);
        intent.putExtra("LiveInOne", true);
        startActivity(intent);
    }
    
    /**
     * Adds one building marker per FloorMarkInfo; a null or empty list adds nothing. Building
     * markers carry a floor list instead of messages and have no syscode or capability.
     */
    protected void updateBuildingMark(MapDetailInfo info) {
        List<FloorMarkInfo> buildingList = info.getBuildingList();
        if (buildingList != null && buildingList.size() > 0) {
            for (FloorMarkInfo floorMarkInfo : buildingList) {
                final MarkObject mark = new MarkObject();
                mark.setId(floorMarkInfo.getId());
                mark.setName(Utils.getUTF8String(floorMarkInfo.getName()));
                // The floor list is what the building panel's grid shows when this marker is
                // selected.
                mark.setFloors(floorMarkInfo.getFloorList());
                mark.setHasAlarm(floorMarkInfo.isHasAlarm());
                mark.setType(floorMarkInfo.getType());
                mark.setMapX(Utils.getMapPoint(
                        String.valueOf(floorMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(
                        String.valueOf(floorMarkInfo.getY()), imgHeight));
                if (floorMarkInfo.isHasAlarm()) {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.map_mark_build_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.map_mark_build_def));
                }
                mark.setMarkListener(new MarkObject.MarkClickListener() {

                    @Override
                    public void onMarkClick(final MarkObject markObject,
                            int x, int y) {
                        // Resets the last selected marker before this building is handled, so
                        // switching from a camera to a building restores the camera icon.
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_build_alarm_def));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_build_def));
                            }
                            lin_menu.removeAllViews();
                            markObject.setPress(false);
                        } else {
                            mMarker = markObject;
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_build_alarm_pre));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_build_pre));
                            }
                            lin_menu.removeAllViews();
                            lin_menu.addView(map_menu_building);
                            tv_building_name.setText(markObject.getName());
                            if (markObject.getFloors() != null
                                    && markObject.getFloors().size() > 0) {
                                // More than 16 floors caps the grid at 164dp (328 px at density
                                // 2.0); 1 to 16 floors let the grid wrap.
                                if (markObject.getFloors().size() > 16) {
                                    grid_building_floor
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    (int) (164 * nowDensity)));
                                } else {
                                    grid_building_floor
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                }
                                // The building name reaches the adapter in both branches, even
                                // when there are no floors to show.
                                gridFloorAdapter.setName(markObject.getName());
                                gridFloorAdapter.clearData();
                                gridFloorAdapter.setData(markObject
                                        .getFloors());
                                gridFloorAdapter.notifyDataSetChanged();
                            } else {
                                grid_building_floor
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                gridFloorAdapter.setName(markObject.getName());
                                gridFloorAdapter.clearData();
                                gridFloorAdapter.notifyDataSetChanged();
                            }
                            markObject.setPress(true);
                        }
                        map.updateMarkInfo();
                    }
                });
                map.addMark(mark);
            }
        }
    }
    
    /**
     * Adds one door marker per DoorMarkInfo; a null or empty list adds nothing. Door markers keep
     * syscode, message list and capability, which the door panel and DoorDetailActivity use.
     */
    protected void updateDoorMark(MapDetailInfo info) {
        List<DoorMarkInfo> doorList = info.getDoorList();
        if (doorList != null && doorList.size() > 0) {
            for (DoorMarkInfo doorMarkInfo : doorList) {
                final MarkObject mark = new MarkObject();
                mark.setId(doorMarkInfo.getId());
                mark.setSyscode(doorMarkInfo.getSyscode());
                mark.setName(Utils.getUTF8String(doorMarkInfo.getName()));
                mark.setHasAlarm(doorMarkInfo.isHasAlarm());
                mark.setType(doorMarkInfo.getType());
                mark.setMapX(Utils.getMapPoint(
                        String.valueOf(doorMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(
                        String.valueOf(doorMarkInfo.getY()), imgHeight));
                mark.setMsgList(doorMarkInfo.getMsgList());
                mark.setUserCapability(doorMarkInfo.getUserCapability());
                if (doorMarkInfo.isHasAlarm()) {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.map_mark_door_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.map_mark_door_def));
                }
                mark.setMarkListener(new MarkObject.MarkClickListener() {

                    @Override
                    public void onMarkClick(final MarkObject markObject,
                            int x, int y) {
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_door_alarm_def));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_door_def));
                            }
                            lin_menu.removeAllViews();
                            markObject.setPress(false);
                        } else {
                            // Stored so the next click or onMapClick can restore this door's
                            // default icon.
                            mMarker = markObject;
                            if (markObject.isHasAlarm()) {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_door_alarm_pre));
                            } else {
                                markObject
                                        .setmBitmap(BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.map_mark_door_pre));
                            }
                            lin_menu.removeAllViews();
                            lin_menu.addView(map_menu_door);
                            tv_door_name.setText(markObject.getName());
                            if (markObject.getMsgList() != null
                                    && markObject.getMsgList().size() > 0) {
                                if (markObject.getMsgList().size() > 4) {
                                    list_door_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    (int) (160 * nowDensity)));
                                } else {
                                    list_door_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                }
                                msgListAdapter.clearData();
                                msgListAdapter.setData(markObject.getMsgList());
                                msgListAdapter.notifyDataSetChanged();
                            } else {
                                list_door_msg
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                msgListAdapter.clearData();
                                msgListAdapter.notifyDataSetChanged();
                            }
                            // Builds a Door from the selected marker's id, name, syscode and
                            // capability and opens DoorDetailActivity with it under "Door".
                            tv_door_detail
                                    .setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                            Door door = new Door();
                                            door.setID(markObject.getId());
                                            door.setName(markObject.getName());
                                            door.setSysCode(markObject.getSyscode());
                                            door.setUserCapability(markObject.getUserCapability());
                                            Intent it = new Intent(activity, DoorDetailActivity.class);
                                            it.putExtra("Door", door);
                                            startActivity(it);
                                        }
                                    });
                            markObject.setPress(true);
                        }
                        map.updateMarkInfo();
                    }
                });
                map.addMark(mark);
            }
        }
    }

    /**
     * Calls getMapDetail off the main thread and returns nothing; any result reaches the screen
     * through the handler that MapHandle was given. Exceptions are printed and dropped, so this
     * task sends no message of its own.
     */
    protected class GetMarkInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mapHandle.getMapDetail(mapId, mapType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Starts a download only when none is RUNNING; a PENDING or FINISHED task is replaced, because
     * an AsyncTask instance can execute only once. Message 3 opens the loading dialog along with
     * the start.
     */
    protected void getMapTask() {
        if (getMapTask == null
                || getMapTask.getStatus() != AsyncTask.Status.RUNNING) {
            getMapTask = new GetMapTask();
            getMapTask.execute();
            handler.sendEmptyMessage(3);
        }

    }

    /**
     * Same guard for marker requests, but without opening the dialog; the request reuses the
     * current mapId and mapType.
     */
    protected void getMarkInfoTask() {
        if (getMarkInfoTask == null
                || getMarkInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            getMarkInfoTask = new GetMarkInfoTask();
            getMarkInfoTask.execute();
        }

    }

    /**
     * Tears down in the reverse of what init set up. Each step checks for null or a flag, because
     * init does not run when the intent has no MapListItem.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // ImageLoader.getInstance() is a process-wide singleton, so stop() halts its pending tasks
        // in general, not only the thumbnail loads made here.
        ImageLoader.getInstance().stop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the flag avoids that when init never ran, and clearing the reference keeps
        // the block from running twice.
        if (mBroadcastReceiver != null && receiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
            receiverRegistered = false;
            mBroadcastReceiver = null;
        }
        if (map != null) {
            map.recycleImages();
        }
        // Recycles the placeholder or failure image held in the field; System.gc() is only a
        // request to the runtime.
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();
        }
        // cancel(true) interrupts a running doInBackground, and AsyncTask then calls onCancelled
        // instead of onPostExecute, so a late download does not set a bitmap on the torn-down
        // view.
        if (getMapTask != null) {
            getMapTask.cancel(true);
        }
        if (getMarkInfoTask != null) {
            getMarkInfoTask.cancel(true);
        }
    }

    /**
     * Downloads the map image on a background thread and decides on the main thread whether to
     * show it and chain the marker request, or to show an error.
     */
    protected class GetMapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // The picture endpoint is formatted with the common server URL, and the map path
                // is appended as the url query value.
                String url = String.format(Constants.URL.getPic,
                        Constants.URL.getCommon_url())
                        + "?url=" + mapUrl;
                // loadImageSync blocks until the image is loaded or fails, which is why it runs in
                // doInBackground. Any exception leaves bitmap null.
                bitmap = ImageLoader.getInstance().loadImageSync(url,
                        MyApplication.getImageLoaderOptions());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On success the image replaces the placeholder, mapImgGet opens the refresh paths,
            // and marker data is requested for the first time.
            if (result != null) {
                map.setBitmap(result);
                mapImgGet = true;
                getMarkInfoTask();
            } else {
                // A null result with a non-empty mapUrl means the download failed: the failure
                // image is shown and message 2 is sent. With no URL there was nothing to load, so
                // the placeholder stays and only message 5 is sent.
                if (mapUrl != null && mapUrl.length() > 0) {
                    // The bitmap field is reassigned here, so onDestroy recycles the failure image
                    // rather than the placeholder.
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_detail_load_failed);
                    map.setBitmap(bitmap);
                    mapImgGet = false;
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }
    }

    /**
     * Last marker put into the pressed state; updateMarkIcon resets it at the start of each marker
     * click and in onMapClick. Null until the first selection.
     */
    private MarkObject mMarker;

    /**
     * Set in init right after registration; onDestroy unregisters only when it is true.
     */
    private boolean receiverRegistered = false;

    /**
     * Either refresh action re-fetches marker data, but only after the map image has loaded;
     * before that, GetMapTask's success path makes the first marker request itself.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && ("com.pelnezo.ivms8700.msg_map_info_refresh"
                            .equals(intent.getAction()) || "com.pelnezo.ivms8700.msg_unred_refresh"
                                .equals(intent.getAction()))) {
                if (mapImgGet) {
                    getMarkInfoTask();
                }
            }
        }
    };

    /**
     * 更新标记点图标
     * 
     * @param markObject
     */
    private void updateMarkIcon(MarkObject markObject) {
        if (markObject != null) {
            // The flag is cleared before the icon switch, so every type, matched or not, ends up
            // unpressed.
            markObject.setPress(false);
            switch (markObject.getType()) {
                case 2:// 建筑
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.map_mark_build_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.map_mark_build_def));
                    }
                    break;
                case 3:// 摄像头
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory
                                .decodeResource(
                                        getResources(),
                                        R.drawable.map_mark_camera_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.map_mark_camera_def));
                    }
                    break;
                case 4:// 门禁
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.map_mark_door_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.map_mark_door_def));
                    }
                    break;
                case 5:// 报警
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory
                                .decodeResource(
                                        getResources(),
                                        R.drawable.map_mark_alarm_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.map_mark_alarm_def));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
