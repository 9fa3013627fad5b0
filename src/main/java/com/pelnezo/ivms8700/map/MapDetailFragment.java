/*
 * Shows one map image in a fragment, draws building, camera, alarm and door marks on it, and opens
 * a menu for whichever mark is tapped. The MapListItem argument supplies the map id and image URL,
 * and onCreateView runs initData, which runs init. init inflates the four mark menus and starts
 * GetMapTask to download the image. Only after the image arrives does GetMarkInfoTask call
 * MapHandle; the handler's message 1 then records the image size and rebuilds every mark through
 * updateMarkView. The mark listeners, onMapClick and updateMarkIcon share mMarker and lin_menu, so
 * the previously pressed mark is reset before another is pressed and lin_menu holds a single menu.
 * An unread-message broadcast reruns the mark-info step, and onDestroy cancels the tasks, recycles
 * bitmaps and unregisters the receiver.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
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
 * Registered with the map view in init through setMapListener, so taps reported by the map reach
 * onMapClick.
 */
public class MapDetailFragment extends Fragment implements MyMap.MapClickListener {

    /**
     * Tag for the Logger calls in controlZone's callbacks.
     */
    private static String TAG = MapDetailFragment.class.getSimpleName();

    // region var

    protected String mapUrl;
    /**
     * Like mapUrl above, this is copied from the MapListItem in initData; it is stored through
     * setLastMapId and passed to getMapDetail on every mark refresh.
     */
    protected String mapId;

    /**
     * Root of the inflated layout; the map view, the header and lin_menu are all looked up through
     * it.
     */
    private View mView;
    /**
     * Kept from onCreateView so init can inflate the four menu layouts after onCreateView has
     * handed over the inflater.
     */
    private LayoutInflater mInflater;
    /**
     * Captured in onCreateView before initData runs, because init, MapHandle, the adapters, toasts
     * and dialogs all use it as their context.
     */
    protected Activity activity;

    protected String titleName;// 父地图名称

    /**
     * Both task references are kept so a second run is skipped while one is RUNNING and so
     * onDestroy can cancel whichever exists.
     */
    protected GetMapTask getMapTask;
    protected GetMarkInfoTask getMarkInfoTask;

    /**
     * Pixel size of the map as reported in MapDetailInfo; set in handler case 1 just before marks
     * are built and passed to getMapPoint for every mark coordinate, so both stay 0 until the
     * first result arrives.
     */
    protected int imgWidth;
    protected int imgHeight;

    /**
     * Container for the mark menus; every path that adds a menu first calls removeAllViews, so it
     * holds at most one menu at a time.
     */
    protected LinearLayout lin_menu;
    protected LinearLayout map_menu_camera;
    protected LinearLayout map_menu_door;
    protected LinearLayout map_menu_alarm;
    protected LinearLayout map_menu_building;

    protected GridFloorAdapter gridFloorAdapter;
    /**
     * One adapter serves the camera, alarm and door message lists; this works because only one of
     * those menus is attached to lin_menu at a time and each press reloads the adapter's data.
     */
    protected MapMsgListAdapter msgListAdapter;

    protected TextView tv_camera_name;
    protected ListView list_camera_msg;
    protected TextView tv_camera_detail;
    protected TextView tv_camera_live;
    protected TextView tv_camera_playback;

    protected TextView tv_door_name;
    protected ListView list_door_msg;
    protected TextView tv_door_detail;

    protected TextView tv_alarm_name;
    protected ListView list_alarm_msg;
    protected TextView tv_panglu;
    protected TextView tv_panglu_barkup;

    protected TextView tv_building_name;
    protected GridView grid_building_floor;

    protected MapHandle mapHandle;
    /**
     * Gates building marks in updateMarkView and is handed to GridFloorAdapter; this class never
     * reassigns it, so building marks are drawn by default.
     */
    protected boolean isBuilding = true;// 是否显示楼栋信息
    /**
     * Used to turn the 160 and 164 dp height caps of the menu lists into pixels.
     */
    protected float nowDensity;// 屏幕密度
    /**
     * Starts as the loading placeholder and is replaced by the failed-load image if the map
     * download fails; onDestroy recycles whichever it holds, while a successfully downloaded map
     * goes only to the map view.
     */
    protected Bitmap bitmap;// 临时显示的图片
    /**
     * Set true when the map image downloads and false when that download fails.
     */
    protected boolean mapImgGet = false;// 地图图像是否获取
    /**
     * Built in init and used only for the camera thumbnail in the camera menu.
     */
    protected DisplayImageOptions options;

    /**
     * Bundle key under which newInstance stores the MapListItem and initData reads it back.
     */
    public static String MAPLISTITEM = "map_list_item";

    /**
     * Sent as the second argument of getMapDetail with every mark-info request.
     */
    protected int mapType = 2;// 调用影点地图接口传入的参数

    /**
     * Message codes: 1 carries a MapDetailInfo to draw, 2 reports a failed mark-info fetch, 3
     * shows the loading dialog, 4 hides it, 5 reports no map data and 6 reports a failed image
     * load; the Handler binds to the looper of the thread that creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The instanceof test also rejects a null obj, so only a real MapDetailInfo
                // reaches updateMarkView.
                case 1:// 获取影点信息成功
                    UIUtils.cancelProgressDialog();
                    if (msg.obj != null && msg.obj instanceof MapDetailInfo) {
                        MapDetailInfo info = (MapDetailInfo) msg.obj;
                        // The size must be stored before updateMarkView, because every mark
                        // position is computed from imgWidth and imgHeight.
                        imgWidth = info.getWidth();
                        imgHeight = info.getHeight();
                        updateMarkView(info);
                    }
                    break;
                case 2:// 获取影点信息失败
                    Toaster.showLong(activity, R.string.getDataFail);
                    UIUtils.cancelProgressDialog();
                    break;
                // Sent by getMapTask right after it starts a download.
                case 3:
                    UIUtils.showLoadingProgressDialog(activity, R.string.loading);
                    break;
                // Sent by updateMarkView once all marks are drawn.
                case 4:
                    UIUtils.cancelProgressDialog();
                    break;
                // Sent by GetMapTask when the item had no map URL at all.
                case 5:
                    Toaster.showLong(activity, R.string.not_map_data);
                    UIUtils.cancelProgressDialog();
                    break;
                // Sent by GetMapTask when a URL was present but no bitmap came back.
                case 6:
                    Toaster.showLong(activity, R.string.load_map_faile);
                    UIUtils.cancelProgressDialog();
                    break;
            }
        }
    };
    protected MyMap map;

    // endregion

    public static MapDetailFragment newInstance(MapListItem fatherBean) {
        // The item goes into the arguments Bundle rather than a field, so a fragment the system
        // recreates still finds it in initData.
        MapDetailFragment fragment = new MapDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MAPLISTITEM, fatherBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        mView = inflater.inflate(R.layout.pelnezo_map_detail, container, false);
        // The shared layout's header is hidden when present; the null check lets layouts without
        // ll_head pass.
        View head = mView.findViewById(R.id.ll_head);
        if (head != null) {
            head.setVisibility(View.GONE);
        }
        // Must be set before initData, since init inflates the menu layouts with it.
        this.mInflater = inflater;
        initData();
        // Registered here and unregistered in onDestroy; each matching broadcast reruns the
        // mark-info request.
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
        return mView;
    }

    /**
     * Reads the MapListItem argument; if there are no arguments or no item, init is skipped, so
     * nothing is inflated into the menus and no map loads.
     */
    protected void initData() {
        MapListItem item = null;
        Bundle argBundle = getArguments();
        if (argBundle != null) {
            item = (MapListItem) argBundle.getSerializable(MAPLISTITEM);
        }
        if (item != null) {
            // The display name goes through getUTF8String before being kept as the title.
            titleName = Utils.getUTF8String(item.getName());
            mapUrl = item.getMapUrl();
            mapId = item.getId();
            // The last opened map id is recorded against the current server address from Config.
            Utils.setLastMapId(Config.getIns().getServerAddr(), mapId);
            init();
        }
    }


    /**
     * Builds the image options, the four mark menus and the map view, then starts the image
     * download; it needs activity, mView and mInflater already set.
     */
    protected void init() {
        nowDensity = getResources().getDisplayMetrics().density;
        // The fragment's handler is handed to MapHandle; mark results are drawn only when that
        // handler receives message 1.
        mapHandle = new MapHandle(activity, handler);
        // Camera thumbnails show camera_default while loading, on an empty URI and on failure;
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 640 by 480 thumbnail takes 614,400
        // bytes rather than 1,228,800.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.camera_default)
                .showImageForEmptyUri(R.drawable.camera_default)
                .showImageOnFail(R.drawable.camera_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        lin_menu = (LinearLayout) mView.findViewById(R.id.lin_menu);
        // 添加监控菜单
        msgListAdapter = new MapMsgListAdapter(activity);
        // Menus are inflated without a parent so they can be added to and removed from lin_menu
        // later, one at a time.
        map_menu_camera = (LinearLayout) mInflater.inflate(
                R.layout.map_menu_camera, null);
        iv_camera_img = (ImageView) map_menu_camera
                .findViewById(R.id.iv_camera_img);
        tv_camera_name = (TextView) map_menu_camera
                .findViewById(R.id.tv_camera_name);
        tv_camera_detail = (TextView) map_menu_camera
                .findViewById(R.id.tv_camera_detail);
        tv_camera_live = (TextView) map_menu_camera
                .findViewById(R.id.tv_camera_live);
        tv_camera_playback = (TextView) map_menu_camera
                .findViewById(R.id.tv_camera_playback);
        list_camera_msg = (ListView) map_menu_camera
                .findViewById(R.id.list_camera_msg);
        // Same adapter as the alarm and door lists; see msgListAdapter.
        list_camera_msg.setAdapter(msgListAdapter);
        // 添加报警菜单
        map_menu_alarm = (LinearLayout) mInflater.inflate(
                R.layout.map_menu_alarm, null);
        tv_alarm_name = (TextView) map_menu_alarm
                .findViewById(R.id.tv_alarm_name);
        tv_panglu = (TextView) map_menu_alarm.findViewById(R.id.tv_panglu);
        tv_panglu_barkup = (TextView) map_menu_alarm
                .findViewById(R.id.tv_panglu_backup);
        list_alarm_msg = (ListView) map_menu_alarm
                .findViewById(R.id.list_alarm_msg);
        list_alarm_msg.setAdapter(msgListAdapter);
        // 添加楼栋菜单
        map_menu_building = (LinearLayout) mInflater.inflate(
                R.layout.map_menu_building, null);
        tv_building_name = (TextView) map_menu_building
                .findViewById(R.id.tv_building_name);
        grid_building_floor = (GridView) map_menu_building
                .findViewById(R.id.grid_building_floor);
        // The grid adapter receives isBuilding as it stands when init runs.
        gridFloorAdapter = new GridFloorAdapter(activity, isBuilding);
        grid_building_floor.setAdapter(gridFloorAdapter);
        // 添加门禁菜单
        map_menu_door = (LinearLayout) mInflater.inflate(
                R.layout.map_menu_door, null);
        tv_door_detail = (TextView) map_menu_door
                .findViewById(R.id.tv_door_detail);
        tv_door_name = (TextView) map_menu_door.findViewById(R.id.tv_door_name);
        list_door_msg = (ListView) map_menu_door
                .findViewById(R.id.list_door_msg);
        list_door_msg.setAdapter(msgListAdapter);

        map = (MyMap) mView.findViewById(R.id.iv_map_detail);
        // Connects map taps to onMapClick.
        map.setMapListener(this);
        // A placeholder is shown until GetMapTask delivers the real image, and the same bitmap is
        // recycled in onDestroy.
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.map_detail_loading);
        map.setBitmap(bitmap);

        // Mark info is not requested here; GetMapTask requests it only after the image loads, so
        // marks are positioned against a map that is already shown.
        getMapTask();// 获取影点图，之后再获取影点信息
    }


    /**
     * Last mark switched to its pressed state; each mark listener and onMapClick pass it to
     * updateMarkIcon to restore its default icon and clear its press flag. It stays null until the
     * first press.
     */
    private MarkObject mMarker;

    @Override
    public void onMapClick() {
        // Tapping the map closes any open menu and returns the last pressed mark to its default
        // icon.
        lin_menu.removeAllViews(); // 点击map图时隐藏菜单
        updateMarkIcon(mMarker); // 按下标注点时又点击map，改变图标
    }

    // region 监控

    protected ImageView iv_camera_img;

    /**
     * True when the capability string contains the character 1 anywhere; for example "1,2" and
     * "12" grant live view, "2" does not, and null or empty grants nothing.
     */
    protected boolean hasLivePermission(String userCapability) {
        return TextUtils.isEmpty(userCapability) ? false : userCapability.contains("1");
    }

    /**
     * Same substring test with the character 2; "1,2" grants playback, "1" does not, null or empty
     * grants nothing.
     */
    protected boolean hasPlayBackPermission(String userCapability) {
        return TextUtils.isEmpty(userCapability) ? false : userCapability.contains("2");
    }

    // endregion

    protected void updateMarkView(MapDetailInfo info) {
        // Marks are fully rebuilt on every result, so a refresh from the broadcast replaces the
        // old marks instead of adding to them.
        map.clearMark();
        if (isBuilding) {
            updateBuildingMark(info);
        }
        // Marks are added in the order building, camera, alarm, door.
        updateCameraMark(info);
        updateAlarmMark(info);
        updateDoorMark(info);
        // One redraw after all marks are added, rather than one per mark.
        map.updateMarkInfo();
        // Closes the loading dialog opened by getMapTask.
        handler.sendEmptyMessage(4);
    }

    // region 更新报警标记

    protected void updateAlarmMark(MapDetailInfo info) {
        // A null or empty alarm list adds no marks.
        List<AlarmMarkInfo> alarmList = info.getAlarmList();
        if (alarmList != null && alarmList.size() > 0) {
            for (final AlarmMarkInfo alarmMarkInfo : alarmList) {
                MarkObject mark = new MarkObject();
                mark.setId(alarmMarkInfo.getId());// 设置标记点ID，进入详情页面用
                mark.setSyscode(alarmMarkInfo.getSyscode());
                // The capability string is carried on the mark even though the alarm menu does not
                // check it.
                mark.setUserCapability(alarmMarkInfo.getUserCapability());
                mark.setName(Utils.getUTF8String(alarmMarkInfo.getName()));
                mark.setHasAlarm(alarmMarkInfo.isHasAlarm());/* 是否报警 */
                mark.setType(alarmMarkInfo.getType());
                // Coordinates are passed as strings together with the image width or height;
                // getMapPoint turns them into the mark's map position.
                mark.setMapX(Utils.getMapPoint(String.valueOf(alarmMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(String.valueOf(alarmMarkInfo.getY()), imgHeight));
                // 设置标记点的报警信息列表，展示出来
                mark.setMsgList(alarmMarkInfo.getMsgList());
                // 根据标记是否报警而设置标记图片
                if (alarmMarkInfo.isHasAlarm()) {
                    // The resting icon depends on whether the mark is currently alarming.
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_alarm_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_alarm_def));
                }
                // Each mark gets its own listener, but all of them share mMarker, lin_menu and
                // msgListAdapter with the other mark types.
                mark.setMarkListener(new MarkObject.MarkClickListener() {
                    @Override
                    public void onMarkClick(final MarkObject markObject, int x,
                                            int y) {
                        // The previously pressed mark is reset first, which also clears its press
                        // flag; if it is this same mark, the press branch below runs again and the
                        // menu is redrawn, so the release branch runs only when the tapped mark
                        // still reports pressed after that reset.
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            // 按钮弹起
                            // 根据标记是否报警而设置标记图片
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
                            // Releasing closes the menu and clears the flag so the next tap
                            // presses again.
                            lin_menu.removeAllViews();
                            markObject.setPress(false);
                        } else {
                            // 按钮按下
                            mMarker = markObject;
                            // 根据标记是否报警而设置标记图片
                            if (markObject.isHasAlarm()) {
                                // The pressed icon keeps the alarm or non-alarm distinction of the
                                // resting icon.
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
                            // Any other menu is removed before the alarm menu is attached.
                            lin_menu.removeAllViews();
                            lin_menu.addView(map_menu_alarm);

                            tv_alarm_name.setText(markObject.getName());
                            if (markObject.getMsgList() != null
                                    && markObject.getMsgList().size() > 0) {
                                // More than 4 messages caps the list at 160 dp; at density 2.0
                                // that is 320 px. With 1 to 4 messages the list wraps its content.
                                if (markObject.getMsgList().size() > 4) {
                                    list_alarm_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    (int) (160 * nowDensity)));
                                } else {
                                    list_alarm_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                                // Old rows from a previously pressed mark are cleared before the
                                // new list is set.
                                msgListAdapter.clearData();
                                msgListAdapter.setData(markObject.getMsgList());
                                msgListAdapter.notifyDataSetChanged();
                            } else {
                                // With no messages the list wraps and the adapter is emptied, so
                                // rows from the last pressed mark do not remain.
                                list_alarm_msg
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                msgListAdapter.clearData();
                                msgListAdapter.notifyDataSetChanged();
                            }

                            // Button listeners are replaced on every press so they capture the
                            // mark pressed most recently; this one sends control flag 1 for the
                            // mark's syscode.
                            tv_panglu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int flag = 1;
                                    controlZone(markObject.getSyscode(), flag);
                                }
                            });
                            // This button sends control flag 2 for the same syscode.
                            tv_panglu_barkup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int flag = 2;
                                    controlZone(markObject.getSyscode(), flag);
                                }
                            });
                            // The flag is set last, after the menu is filled, so the next tap on
                            // this mark is seen as pressed.
                            markObject.setPress(true);
                        }
                        // Redraws so the changed icon appears.
                        map.updateMarkInfo();
                    }
                });
                // Every alarm entry becomes a mark, whether or not it is alarming.
                map.addMark(mark); // 向地图添加mark对象
            }
        }
    }

    /**
     * Sends a zone control request for the given syscode with flag 1 or 2 from the alarm menu,
     * shows a loading dialog and reports the outcome in a toast.
     */
    private void controlZone(String sysCode,int controlFlag) {

        // The dialog is closed in both the failure and success callbacks.
        UIUtils.showLoadingProgressDialog(activity, R.string.loading);

        AlarmBusiness.getIns().controlZone(sysCode,controlFlag, new NetCallBack(activity, true) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // Every failure path shows the same alarm_ctrl_failure text and logs the raw
                // response.
                String toastStr = activity.getResources().getString(R.string.alarm_ctrl_failure);
                UIUtils.cancelProgressDialog();
                Toaster.showLong(activity, toastStr);
                Logger.i(TAG, "controlZone: onFailure response--->" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "controlZone: onSuccess response--->" + responseString);

                // The dialog is closed before parsing, so a parse error cannot leave it open.
                UIUtils.cancelProgressDialog();
                AlarmCtrlResponse mAlarmCtrlResponse = null;
                // A parse exception is printed and leaves the response null, which falls through
                // to the failure toast.
                try {
                    Type listType = new TypeToken<AlarmCtrlResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    mAlarmCtrlResponse = gson.fromJson(responseString,
                            listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String toastStr;
                // Success requires a parsed body whose status is 200; a reply such as status 500,
                // or an unparsable body, shows alarm_ctrl_failure even though the HTTP call
                // succeeded.
                if(mAlarmCtrlResponse != null && 200 == mAlarmCtrlResponse.getStatus()){
                    toastStr = activity.getResources().getString(R.string.alarm_ctrl_success);
                }else{
                    toastStr = activity.getResources().getString(R.string.alarm_ctrl_failure);
                }
                Toaster.showLong(activity, toastStr);
            }
        });
    }

    // endregion

    // region 更新监控标记

    protected void updateCameraMark(MapDetailInfo info) {
        // A null or empty camera list adds no marks.
        List<CameraMarkInfo> cameraList = info.getCameraList();
        if (cameraList != null && cameraList.size() > 0) {
            for (final CameraMarkInfo cameraMarkInfo : cameraList) {
                MarkObject mark = new MarkObject();
                mark.setId(cameraMarkInfo.getId());
                mark.setSyscode(cameraMarkInfo.getSyscode());/* 设置相机id */
                mark.setName(Utils.getUTF8String(cameraMarkInfo.getName()));
                mark.setHasAlarm(cameraMarkInfo.isHasAlarm());
                mark.setType(cameraMarkInfo.getType());
                mark.setMapX(Utils.getMapPoint(String.valueOf(cameraMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(String.valueOf(cameraMarkInfo.getY()), imgHeight));
                mark.setMsgList(cameraMarkInfo.getMsgList());
                // The image URL is kept for the thumbnail fetched when the camera menu opens.
                mark.setImgUrl(cameraMarkInfo.getImgUrl());
                mark.setUserCapability(cameraMarkInfo.getUserCapability());
                // These two values decide the playback screen and are copied into the Camera
                // passed to the next screen.
                mark.setOblatixCameraID(cameraMarkInfo.getOblatixCameraID());
                mark.setOblatixFlag(cameraMarkInfo.getOblatixFlag());
                if (cameraMarkInfo.isHasAlarm()) {
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_camera_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_camera_def));
                }
                // Same press and release cycle as the alarm marks, with the camera menu and camera
                // icons.
                mark.setMarkListener(new MarkObject.MarkClickListener() {
                    @Override
                    public void onMarkClick(final MarkObject markObject, int x,
                                            int y) {
                        // Resets the last pressed mark; see the alarm listener for how this
                        // affects re-tapping the same mark.
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            // 按钮弹起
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
                            // 按钮按下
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

                            // The thumbnail is fetched through the server's picture endpoint, with
                            // the mark's image URL appended as the url parameter.
                            String url = String.format(Constants.URL.getPic, Constants.URL.getCommon_url()) + "?url="
                                    + markObject.getImgUrl();
                            // Loads asynchronously with the options from init, so camera_default
                            // shows until the image arrives or if it fails.
                            ImageLoader.getInstance().displayImage(url,
                                    iv_camera_img, options);
                            tv_camera_name.setText(markObject.getName());
                            if (markObject.getMsgList() != null
                                    && markObject.getMsgList().size() > 0) {
                                // Same rule as the alarm list: more than 4 messages caps the
                                // height at 160 dp.
                                if (markObject.getMsgList().size() > 4) {
                                    list_camera_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    (int) (160 * nowDensity)));
                                } else {
                                    list_camera_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                                msgListAdapter.clearData();
                                msgListAdapter.setData(markObject.getMsgList());
                                msgListAdapter.notifyDataSetChanged();
                            } else {
                                list_camera_msg
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                msgListAdapter.clearData();
                                msgListAdapter.notifyDataSetChanged();
                            }
                            // Opens camera details when the user holds either live or playback
                            // capability; the button is hidden right after being wired.
                            tv_camera_detail
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if(!hasLivePermission(markObject.getUserCapability()) && !hasPlayBackPermission(markObject.getUserCapability())){
                                                Toaster.showLong(activity, R.string.no_permission);
                                            }else {
                                                toWhichActivity(markObject, CameraDetailActivity.class);
                                            }
                                        }
                                    });
                            // Hidden each time a camera menu opens.
                            tv_camera_detail.setVisibility(View.GONE);// 隐藏监控详情按钮
                            // Live view requires the character 1 in the capability string; without
                            // it only a toast is shown.
                            tv_camera_live
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if(hasLivePermission(markObject.getUserCapability())) {
                                                toWhichActivity(markObject, LiveActivity.class);
                                            }else{
                                                Toaster.showLong(activity, R.string.no_permission);
                                            }
                                        }
                                    });
                            // Playback requires the character 2 in the capability string.
                            tv_camera_playback
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if(hasPlayBackPermission(markObject.getUserCapability())){
                                                // A flag of 1 opens OblatixPlayBackActivity; any
                                                // other value, such as 0, opens PlayBackActivity.
                                                Class c = markObject.getOblatixFlag() == 1 ? OblatixPlayBackActivity.class : PlayBackActivity.class;
                                                toWhichActivity(markObject, c);
                                            }else{
                                                Toaster.showLong(activity, R.string.no_permission);
                                            }
                                        }
                                    });
                            // Marks the camera as pressed so a later tap can release it.
                            markObject.setPress(true);
                        }
                        map.updateMarkInfo();
                    }
                });
                map.addMark(mark); // 向地图添加mark对象
            }
        }
    }

    /**
     * Packs the mark into a Camera extra and opens the given screen; live, detail and playback all
     * go through here.
     */
    protected void toWhichActivity(final MarkObject markObject, Class<?> cls){
        // The intent is built on the application context taken from activity.
        Intent intent = new Intent(activity.getApplicationContext(), cls);
        Camera camera = new Camera();
        camera.setID(markObject.getId());
        camera.setSysCode(markObject.getSyscode());
        camera.setName(markObject.getName());
        camera.setUserCapability(markObject.getUserCapability());
        camera.setOblatixCameraId(markObject.getOblatixCameraID());
        // The device flag is true only when the mark's flag equals 1, matching the playback
        // choice.
        camera.setOblatixDevice(markObject.getOblatixFlag() == 1);
        // Target screens receive the Camera under the key "Camera" together with LiveInOne set to
        // true.
        intent.putExtra("Camera", camera);
        intent.putExtra("LiveInOne", true);
        startActivity(intent);
    }

    // endregion

    // region 更新楼栋标记

    protected void updateBuildingMark(MapDetailInfo info) {
        // Runs only while isBuilding is true; a null or empty building list adds no marks.
        List<FloorMarkInfo> buildingList = info.getBuildingList();
        if (buildingList != null && buildingList.size() > 0) {
            for (final FloorMarkInfo floorMarkInfo : buildingList) {
                MarkObject mark = new MarkObject();
                mark.setId(floorMarkInfo.getId());
                mark.setName(Utils.getUTF8String(floorMarkInfo.getName()));
                // The floor list fills the grid in the building menu when this mark is pressed.
                mark.setFloors(floorMarkInfo.getFloorList());
                mark.setHasAlarm(floorMarkInfo.isHasAlarm());
                // The type read from the server decides which icon updateMarkIcon restores later.
                mark.setType(floorMarkInfo.getType());
                mark.setMapX(Utils.getMapPoint(String.valueOf(floorMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(String.valueOf(floorMarkInfo.getY()), imgHeight));
                if (floorMarkInfo.isHasAlarm()) {
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_build_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_build_def));
                }
                // Same press and release cycle as the other marks, but the menu shows a floor grid
                // instead of a message list.
                mark.setMarkListener(new MarkObject.MarkClickListener() {
                    @Override
                    public void onMarkClick(final MarkObject markObject, int x,
                                            int y) {
                        // Resets the last pressed mark first, as in the other mark listeners.
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            // 按钮弹起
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
                            // 按钮按下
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
                                // More than 16 floors caps the grid at 164 dp; at density 3.0 that
                                // is 492 px. With 1 to 16 floors the grid wraps its content.
                                if (markObject.getFloors().size() > 16) {
                                    grid_building_floor
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    (int) (164 * nowDensity)));
                                } else {
                                    grid_building_floor
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                                // The building name is given to the adapter before its floors are
                                // replaced.
                                gridFloorAdapter.setName(markObject.getName());
                                gridFloorAdapter.clearData();
                                gridFloorAdapter.setData(markObject.getFloors());
                                gridFloorAdapter.notifyDataSetChanged();
                            } else {
                                // With no floors the grid wraps and the adapter is cleared, so
                                // floors of a previously pressed building do not remain.
                                grid_building_floor
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                gridFloorAdapter.setName(markObject.getName());
                                gridFloorAdapter.clearData();
                                gridFloorAdapter.notifyDataSetChanged();
                            }
                            markObject.setPress(true);
                        }
                        map.updateMarkInfo();
                    }
                });
                map.addMark(mark); // 向地图添加mark对象
            }
        }
    }

    // endregion

    // region 更新门禁标记

    protected void updateDoorMark(MapDetailInfo info) {
        // A null or empty door list adds no marks.
        List<DoorMarkInfo> doorList = info.getDoorList();
        if (doorList != null && doorList.size() > 0) {
            for (final DoorMarkInfo doorMarkInfo : doorList) {
                MarkObject mark = new MarkObject();
                mark.setId(doorMarkInfo.getId());/* 设置门禁ID，进入详情页面用 */
                mark.setSyscode(doorMarkInfo.getSyscode());/* 设置门的索引 */
                mark.setName(Utils.getUTF8String(doorMarkInfo.getName()));
                mark.setHasAlarm(doorMarkInfo.isHasAlarm());/* 设置是否报警 */
                mark.setType(doorMarkInfo.getType());
                mark.setMapX(Utils.getMapPoint(String.valueOf(doorMarkInfo.getX()), imgWidth));
                mark.setMapY(Utils.getMapPoint(String.valueOf(doorMarkInfo.getY()), imgHeight));
                mark.setMsgList(doorMarkInfo.getMsgList());/* 设置标记点的报警信息列表，展示出来 */
                // The capability string is passed on to the door detail screen.
                mark.setUserCapability(doorMarkInfo.getUserCapability());
                // 根据标记是否报警而设置标记图片
                if (doorMarkInfo.isHasAlarm()) {
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_door_alarm_def));
                } else {
                    mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_mark_door_def));
                }
                // Same press and release cycle, using the door menu and door icons.
                mark.setMarkListener(new MarkObject.MarkClickListener() {
                    @Override
                    public void onMarkClick(final MarkObject markObject, int x,
                                            int y) {
                        // Resets the last pressed mark first, as in the other mark listeners.
                        updateMarkIcon(mMarker);
                        if (markObject.isPress()) {
                            // 按钮弹起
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
                            // 按钮按下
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
                                // More than 4 messages caps the list at 160 dp, as for cameras and
                                // alarms.
                                if (markObject.getMsgList().size() > 4) {
                                    list_door_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    (int) (160 * nowDensity)));
                                } else {
                                    list_door_msg
                                            .setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                                msgListAdapter.clearData();
                                msgListAdapter.setData(markObject.getMsgList());
                                msgListAdapter.notifyDataSetChanged();
                            } else {
                                list_door_msg
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                msgListAdapter.clearData();
                                msgListAdapter.notifyDataSetChanged();
                            }
                            // Rewired on each press so it opens details of the door pressed most
                            // recently.
                            tv_door_detail
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // The door is opened with its id, name, syscode and
                                            // capability, without a capability check here.
                                            Door door = new Door();
                                            door.setID(markObject.getId());
                                            door.setName(markObject.getName());
                                            door.setSysCode(markObject
                                                    .getSyscode());
                                            door.setUserCapability(markObject.getUserCapability());
                                            Intent it = new Intent(activity,
                                                    DoorDetailActivity.class);
                                            it.putExtra("Door", door);
                                            startActivity(it);
                                        }
                                    });
                            markObject.setPress(true);
                        }
                        map.updateMarkInfo();
                    }
                });
                map.addMark(mark); // 向地图添加mark对象
            }
        }
    }

    // endregion

    protected void getMapTask() {
        // A new download starts only if none exists yet or the last one is PENDING or FINISHED, so
        // repeated calls during a download do nothing.
        if (getMapTask == null
                || getMapTask.getStatus() != GetMapTask.Status.RUNNING) {
            getMapTask = new GetMapTask();
            getMapTask.execute();
            // Opens the loading dialog; it closes on message 4, 5 or 6 or on a mark-info failure.
            handler.sendEmptyMessage(3);
        }
    }

    /* 获取影点信息 */
    protected void getMarkInfoTask() {
        // Called after the map image loads and on every refresh broadcast; a request already
        // RUNNING makes a further call do nothing.
        if (getMarkInfoTask == null
                || getMarkInfoTask.getStatus() != GetMarkInfoTask.Status.RUNNING) {
            getMarkInfoTask = new GetMarkInfoTask();
            getMarkInfoTask.execute();
        }
    }

    /**
     * Downloads the map image off the main thread and, on the main thread, either shows it and
     * requests marks or shows the failure image and reports why.
     */
    protected class GetMapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {

            // This local shadows the fragment's bitmap field; the field is touched only in
            // onPostExecute.
            Bitmap bitmap = null;
            try {
                // The map image comes through the same picture endpoint as the thumbnails, with
                // mapUrl as the url parameter.
                String url =  String.format(Constants.URL.getPic, Constants.URL.getCommon_url()) + "?url="
                        + mapUrl;
                // loadImageSync blocks until the image is loaded, which is why it runs in
                // doInBackground.
                bitmap = ImageLoader.getInstance().loadImageSync(url,
                        MyApplication.getImageLoaderOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means any failure, including an exception caught above.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the map view and handler can be used directly; after
            // cancel(true) this is not called.
            if (result != null) {
                map.setBitmap(result); // 设置地图图片
                mapImgGet = true;
                // Mark info is requested only once a map image exists to draw on.
                getMarkInfoTask();
            } else {
                // A non-empty URL that yielded no image is a load failure (message 6); a null or
                // empty URL means the item has no map (message 5).
                if (mapUrl != null && mapUrl.length() > 0) {
                    // Assigns the fragment's bitmap field, so onDestroy recycles the failure
                    // image.
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.map_detail_load_failed);
                    map.setBitmap(bitmap);
                    mapImgGet = false;
                    handler.sendEmptyMessage(6);
                } else {
                    // The loading placeholder stays on screen in this case.
                    handler.sendEmptyMessage(5);
                }

            }
        }

    }

    /**
     * Runs the blocking mark-info request off the main thread; nothing here touches the UI, and
     * marks are drawn only when the handler receives message 1.
     */
    protected class GetMarkInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Exceptions are printed and swallowed, so no failure message is sent from this
                // task.
                mapHandle.getMapDetail(mapId, mapType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the image loader's running and pending tasks, including camera thumbnail loads.
        ImageLoader.getInstance().stop();
        if (map != null) {
            // The map view releases its own images; the null check covers a fragment whose init
            // never ran.
            map.recycleImages();
        }
        // Recycles the placeholder or failure bitmap held in the field.
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();
        }
        // cancel(true) may interrupt the download thread and prevents onPostExecute from touching
        // the map.
        if (getMapTask != null) {
            getMapTask.cancel(true);
        }
        if (getMarkInfoTask != null) {
            getMarkInfoTask.cancel(true);
        }

        // The field is set to null after unregistering, so a second pass through here does not
        // unregister again.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Returns a mark to its resting state: clears its press flag and picks the default icon by
     * type and alarm state; a null mark is ignored.
     */
    private void updateMarkIcon(MarkObject markObject) {
        if (markObject != null) {
            // The flag is cleared for every type, even one the switch below does not handle.
            markObject.setPress(false);
            // Types 2, 3, 4 and 5 get the building, camera, door and alarm icons; any other type
            // keeps its current icon.
            switch (markObject.getType()) {
                case 2:
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_build_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_build_def));
                    }
                    break;
                case 3:
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_camera_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_camera_def));
                    }
                    break;
                case 4:
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_door_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_door_def));
                    }
                    break;
                case 5:
                    if (markObject.isHasAlarm()) {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_alarm_alarm_def));
                    } else {
                        markObject.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_mark_alarm_def));
                    }
                    break;
            }
        }
    }

    /**
     * Reloads mark info when the unread-message refresh action is broadcast; registered in
     * onCreateView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked for emptiness before equals, and getMarkInfoTask itself skips
            // the call if a request is already running.
            if (!StringUtil.isStrEmpty(intent.getAction()) && intent.getAction().equals("com.pelnezo.ivms8700.msg_unred_refresh")) {
                // 未读消息刷新时重新获取影点信息
                getMarkInfoTask();
            }
        }
    };
}
