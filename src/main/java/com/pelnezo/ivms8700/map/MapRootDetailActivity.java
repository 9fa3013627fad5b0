/*
 * Shows a map of marked resources and lets the user act on a tapped marker. On creation it
 * inflates four reusable panels, hooks map and marker clicks, and starts GetMarkInfoTask, which
 * calls MapHandle off the main thread; MapHandle is built with the handler, and a message 1
 * carrying a MapDetailInfo makes updateMarkView redraw every marker and fit the camera. Each
 * marker carries a MarkObject whose type picks a click handler, which swaps the panel in lin_menu,
 * sets the pressed icon and wires the panel's buttons to live view, playback, door detail, a
 * sub-map or zone control. mMarker and each MarkObject's press flag track the selected marker, and
 * a refresh broadcast reloads the data without a loading dialog.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.alarm.business.AlarmBusiness;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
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
import com.pelnezo.ivms8700.map.bean.ParkMarkInfo;
import com.pelnezo.ivms8700.map.business.MapHandle;
import com.pelnezo.ivms8700.playback.OblatixPlayBackActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.CameraDetailActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class MapRootDetailActivity extends BaseActivity implements AMap.OnMarkerClickListener {

	private static String TAG = MapRootDetailActivity.class.getSimpleName();

	protected LinearLayout lin_menu;
	protected LinearLayout map_menu_camera;
	protected LinearLayout map_menu_alarm;
	protected LinearLayout map_menu_building;
	protected LinearLayout map_menu_door;
	protected ImageView iv_camera_img;
	protected TextView tv_camera_name;
	protected TextView tv_camera_detail;
	protected TextView tv_camera_live;
	protected TextView tv_camera_playback;
	protected ListView list_camera_msg;
	protected TextView tv_alarm_name;
	protected TextView tv_panglu;
	protected TextView tv_panglu_barkup;
	protected ListView list_alarm_msg;
	protected TextView tv_building_name;
	protected GridView grid_building_floor;
	protected TextView tv_door_name;
	protected TextView tv_door_detail;
	protected ListView list_door_msg;
	protected MapHandle mapHandle;
	protected MapView mapView;
	protected MapMsgListAdapter msgListAdapter;
	protected GridFloorAdapter gridFloorAdapter;
	protected Activity activity;
	/**
	 * Screen density, multiplied into the 160 and 164 dp panel heights below; at density 2.0 a 160
	 * dp list becomes 320 pixels.
	 */
	protected float nowDensity;
	protected String titleName;

	/**
	 * Marker tapped last; updateMarkIcon restores its unpressed icon before another marker is
	 * handled or when the empty map is tapped. It is set back to null on every redraw, since
	 * AMap.clear removes the marker it points to.
	 */
	private Marker mMarker;

	protected DisplayImageOptions options;

	/**
	 * Last started load, kept so getMarkInfoTask can skip a second load while this one is RUNNING
	 * and so onDestroy can cancel it.
	 */
	protected GetMarkInfoTask getMarkInfoTask;

	/**
	 * Runs the loading flow's UI work on the main thread: what 3 shows the loading dialog, 4
	 * dismisses it, 1 dismisses it and redraws markers when obj is a MapDetailInfo, and 2, 5 and 6
	 * dismiss it after a long toast with their own message. This class itself sends only 3 and 4;
	 * the handler is also passed to MapHandle in init.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					UIUtils.cancelProgressDialog();
					// The instanceof test also rejects null, so a message 1 with any other payload
					// only closes the dialog.
					if (msg.obj != null && msg.obj instanceof MapDetailInfo) {
						MapDetailInfo info = (MapDetailInfo) msg.obj;
						updateMarkView(info);
					}
					break;
				case 2:
					Toaster.showLong(activity, R.string.getDataFail);
					UIUtils.cancelProgressDialog();
					break;
				case 3:
					UIUtils.showLoadingProgressDialog(activity, R.string.loading);
					break;
				case 4:
					UIUtils.cancelProgressDialog();
					break;
				case 5:
					Toaster.showLong(activity, R.string.not_map_data);
					UIUtils.cancelProgressDialog();
					break;
				case 6:
					Toaster.showLong(activity, R.string.load_map_faile);
					UIUtils.cancelProgressDialog();
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first: it sets the layout and assigns mapView, which the null check
		// below depends on.
		initData();
		// Listens for the unread-message refresh action handled by mBroadcastReceiver; onDestroy
		// undoes this registration.
		registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
		}
	}

	/**
	 * Overridable step that sets the content layout and only then calls init, so every view init
	 * looks up already exists.
	 */
	protected void initData() {
		setContentView(R.layout.pelnezo_map_root_detail);
		init();
	}

	protected void init() {
		activity = this;
		nowDensity = getResources().getDisplayMetrics().density;
		// MapHandle gets this activity and the handler that turns messages into UI updates.
		mapHandle = new MapHandle(this, handler);
		// Snapshot image options: a placeholder while loading, the default camera picture for an
		// empty URL or a failed load, memory and disk caching, and RGB_565 bitmaps at two bytes
		// per pixel.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.camera_default).showImageOnFail(R.drawable.camera_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_operation).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.title_title);
		lin_menu = (LinearLayout) findViewById(R.id.lin_menu);
		mTitle.setText(R.string.map_title);
		// One adapter is shared by the camera, alarm and door message lists; that works because
		// lin_menu holds only one panel at a time and each click handler clears and refills it.
		msgListAdapter = new MapMsgListAdapter(activity);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The four panels are inflated once without a parent and reused; each is added to lin_menu
		// only after removeAllViews, because a view that already has a parent cannot be added
		// again.
		map_menu_camera = (LinearLayout) inflater.inflate(R.layout.map_menu_camera, null);
		iv_camera_img = (ImageView) map_menu_camera.findViewById(R.id.iv_camera_img);
		tv_camera_name = (TextView) map_menu_camera.findViewById(R.id.tv_camera_name);
		tv_camera_detail = (TextView) map_menu_camera.findViewById(R.id.tv_camera_detail);
		tv_camera_live = (TextView) map_menu_camera.findViewById(R.id.tv_camera_live);
		tv_camera_playback = (TextView) map_menu_camera.findViewById(R.id.tv_camera_playback);
		list_camera_msg = (ListView) map_menu_camera.findViewById(R.id.list_camera_msg);
		list_camera_msg.setAdapter(msgListAdapter);

		map_menu_alarm = (LinearLayout) inflater.inflate(R.layout.map_menu_alarm, null);
		tv_alarm_name = (TextView) map_menu_alarm.findViewById(R.id.tv_alarm_name);
		tv_panglu = (TextView) map_menu_alarm.findViewById(R.id.tv_panglu);
		tv_panglu_barkup = (TextView) map_menu_alarm.findViewById(R.id.tv_panglu_backup);
		list_alarm_msg = (ListView) map_menu_alarm.findViewById(R.id.list_alarm_msg);
		list_alarm_msg.setAdapter(msgListAdapter);

		map_menu_building = (LinearLayout) inflater.inflate(R.layout.map_menu_building, null);
		tv_building_name = (TextView) map_menu_building.findViewById(R.id.tv_building_name);
		grid_building_floor = (GridView) map_menu_building.findViewById(R.id.grid_building_floor);
		gridFloorAdapter = new GridFloorAdapter(this, true);
		grid_building_floor.setAdapter(gridFloorAdapter);

		map_menu_door = (LinearLayout) inflater.inflate(R.layout.map_menu_door, null);
		tv_door_detail = (TextView) map_menu_door.findViewById(R.id.tv_door_detail);
		tv_door_name = (TextView) map_menu_door.findViewById(R.id.tv_door_name);
		list_door_msg = (ListView) map_menu_door.findViewById(R.id.list_door_msg);
		list_door_msg.setAdapter(msgListAdapter);

		mapView = (MapView) findViewById(R.id.iv_map);
		if (mapView != null) {
			// If getMap or the listener setup throws, the failure is only logged, mAMap may stay
			// null, and the load below still starts.
			try {
				mAMap = mapView.getMap();
				mAMap.setOnMarkerClickListener(this);
				mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						// Tapping empty map closes any open panel and returns the last tapped
						// marker to its unpressed icon.
						lin_menu.removeAllViews();
						updateMarkIcon(mMarker);
					}
				});
			} catch (Exception e1) {
				Logger.v(TAG, "Get amap map fail");
			}
			// The first load shows the loading dialog, and it only starts when the layout contains
			// the map view.
			getMarkInfoTask(true);
		}

	}

	/**
	 * 判断摄像机是否有预览权限
	 *
	 * @param userCapability
	 * @return
	 */
	protected boolean hasLivePermission(String userCapability) {
		// Live permission is a substring test on the character 1: "1,2" and "12" pass, "2" fails,
		// and null or empty always fails.
		if (TextUtils.isEmpty(userCapability)) {
			return false;
		}
		return userCapability.contains("1");
	}

	/**
	 * 判断摄像机是否有回放权限
	 *
	 * @param userCapability
	 * @return
	 */
	protected boolean hasPlayBackPermission(String userCapability) {
		// Playback permission looks for the character 2: "2" or "1,2" pass while "1" alone fails;
		// null or empty gives false.
		if (TextUtils.isEmpty(userCapability)) {
			return false;
		}
		return userCapability.contains("2");
	}

	protected void updateMarkView(MapDetailInfo info) {
		// A fresh builder per redraw keeps positions from the previous data from widening the
		// camera fit.
		bounds = new LatLngBounds.Builder();
		// clear removes every old marker, so mMarker is dropped too; otherwise the next click
		// would call updateMarkIcon on a marker no longer on the map.
		mAMap.clear();
		mMarker = null;
		// Each update method adds one marker per item of its list and includes its position in
		// bounds; a null or empty list adds nothing.
		updateCameraMark(info);
		updateAlarmMark(info);
		updateBuildingMark(info);
		updateDoorMark(info);
		updateParkMark(info);
		try {
			// Fits the camera to all marker positions with 150 pixels of padding. If building or
			// applying the bounds throws, as when no position was added, the camera stays put and
			// the failure is only logged.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 150));
		} catch (Exception e) {
			Log.i(TAG, "no data to mark");
		}
		handler.sendEmptyMessage(4);
	}

	/**
	 * 更新门禁标记
	 *
	 * @param info
	 */
	protected void updateDoorMark(MapDetailInfo info) {
		// Door marks keep id, syscode, name, alarm flag, type, message list and capability, which
		// is everything onChickDoorMark and its detail button read later.
		List<DoorMarkInfo> doorList = info.getDoorList();
		if (doorList != null && doorList.size() > 0) {

			for (DoorMarkInfo doorMarkInfo : doorList) {
				MarkObject mark = new MarkObject();
				mark.setId(doorMarkInfo.getId());
				mark.setSyscode(doorMarkInfo.getSyscode());
				mark.setName(Utils.getUTF8String(doorMarkInfo.getName()));
				mark.setHasAlarm(doorMarkInfo.isHasAlarm());
				mark.setType(doorMarkInfo.getType());
				mark.setMsgList(doorMarkInfo.getMsgList());
				mark.setUserCapability(doorMarkInfo.getUserCapability());
				MarkerOptions markerOpt = new MarkerOptions();
				// Index 0 of the converted pair is used as longitude and index 1 as latitude,
				// while LatLng takes latitude first, hence the order below.
				double[] xy = Utils.Mercator2lonLat(doorMarkInfo.getX(), doorMarkInfo.getY());
				double lng = xy[0];
				double lat = xy[1];
				markerOpt.position(new LatLng(lat, lng));
				bounds.include(new LatLng(lat, lng));
				// The alarm flag picks the alarm variant of the unpressed icon; pressed variants
				// are only set by the click handlers.
				if (doorMarkInfo.isHasAlarm()) {
					markerOpt.icon(
							BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_alarm_def)));
				} else {
					markerOpt.icon(
							BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_def)));
				}
				Marker marker = mAMap.addMarker(markerOpt);
				// The MarkObject rides on the marker so onMarkerClick can recover it and choose a
				// handler by its type.
				marker.setObject(mark);
			}
		}
	}

	/**
	 * 更新区域标记
	 *
	 * @param info
	 */
	protected void updateParkMark(MapDetailInfo info) {
		// Park marks keep no syscode or message list; their map URL is stored as the image URL,
		// which onChickParkMark later passes on as both image and map URL of the sub-map.
		List<ParkMarkInfo> alarmList = info.getParkList();
		if (alarmList != null && alarmList.size() > 0) {

			for (ParkMarkInfo parkMarkInfo : alarmList) {
				MarkObject mark = new MarkObject();
				mark.setId(parkMarkInfo.getId());
				mark.setName(Utils.getUTF8String(parkMarkInfo.getName()));
				mark.setHasAlarm(parkMarkInfo.isHasAlarm());
				mark.setType(parkMarkInfo.getType());
				mark.setImgUrl(parkMarkInfo.getMapUrl());
				MarkerOptions markerOpt = new MarkerOptions();
				double[] xy = Utils.Mercator2lonLat(parkMarkInfo.getX(), parkMarkInfo.getY());
				double lng = xy[0];
				double lat = xy[1];
				markerOpt.position(new LatLng(lat, lng));
				bounds.include(new LatLng(lat, lng));
				if (parkMarkInfo.isHasAlarm()) {
					markerOpt.icon(
							BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_park_alarm_def)));
				} else {
					markerOpt.icon(
							BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_park_def)));
				}
				Marker marker = mAMap.addMarker(markerOpt);
				marker.setObject(mark);
			}
		}
	}

	/**
	 * 更新报警标记
	 *
	 * @param info
	 */
	protected void updateAlarmMark(MapDetailInfo info) {
		// Alarm marks also keep the syscode, which the zone-control buttons send with their flag.
		List<AlarmMarkInfo> alarmList = info.getAlarmList();
		if (alarmList != null && alarmList.size() > 0) {

			for (AlarmMarkInfo alarmMarkInfo : alarmList) {
				MarkObject mark = new MarkObject();
				mark.setId(alarmMarkInfo.getId());
				mark.setName(Utils.getUTF8String(alarmMarkInfo.getName()));
				mark.setHasAlarm(alarmMarkInfo.isHasAlarm());
				mark.setType(alarmMarkInfo.getType());
				mark.setMsgList(alarmMarkInfo.getMsgList());
				mark.setSyscode(alarmMarkInfo.getSyscode());
				mark.setUserCapability(alarmMarkInfo.getUserCapability());
				MarkerOptions markerOpt = new MarkerOptions();
				double[] xy = Utils.Mercator2lonLat(alarmMarkInfo.getX(), alarmMarkInfo.getY());
				double lng = xy[0];
				double lat = xy[1];
				markerOpt.position(new LatLng(lat, lng));
				bounds.include(new LatLng(lat, lng));
				if (alarmMarkInfo.isHasAlarm()) {
					markerOpt.icon(
							BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_alarm_def)));
				} else {
					markerOpt.icon(
							BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_def)));
				}
				Marker marker = mAMap.addMarker(markerOpt);
				marker.setObject(mark);
			}
		}
	}

	/**
	 * 更新摄像机标记
	 *
	 * @param info
	 */
	protected void updateCameraMark(MapDetailInfo info) {
		// Camera marks keep the most fields: besides the shared ones, the snapshot URL and the two
		// Oblatix values that later choose the playback screen and set the Camera's device flag.
		List<CameraMarkInfo> cameraList = info.getCameraList();
		if (cameraList != null && cameraList.size() > 0) {

			for (CameraMarkInfo cameraMarkInfo : cameraList) {
				MarkObject mark = new MarkObject();
				mark.setId(cameraMarkInfo.getId());
				mark.setSyscode(cameraMarkInfo.getSyscode());
				mark.setName(Utils.getUTF8String(cameraMarkInfo.getName()));
				mark.setHasAlarm(cameraMarkInfo.isHasAlarm());
				mark.setType(cameraMarkInfo.getType());
				mark.setMsgList(cameraMarkInfo.getMsgList());
				mark.setImgUrl(cameraMarkInfo.getImgUrl());
				mark.setUserCapability(cameraMarkInfo.getUserCapability());
				mark.setOblatixCameraID(cameraMarkInfo.getOblatixCameraID());
				mark.setOblatixFlag(cameraMarkInfo.getOblatixFlag());
				MarkerOptions markerOpt = new MarkerOptions();
				double[] xy = Utils.Mercator2lonLat(cameraMarkInfo.getX(), cameraMarkInfo.getY());
				double lng = xy[0];
				double lat = xy[1];
				markerOpt.position(new LatLng(lat, lng));
				bounds.include(new LatLng(lat, lng));
				if (cameraMarkInfo.isHasAlarm()) {
					markerOpt.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_alarm_def)));
				} else {
					markerOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_def)));
				}
				Marker marker = mAMap.addMarker(markerOpt);
				marker.setObject(mark);
			}
		}

	}

	/**
	 * 跳转到指定Activity,传递摄像机类
	 *
	 * @param markObject
	 * @param activity
	 */
	protected void toWhichActivity(MarkObject markObject, Class<?> activity) {
		// Rebuilds a Camera from the mark's fields and sends it as the Camera extra with LiveInOne
		// set to true; the detail, live and playback buttons all go through here with different
		// target classes.
		Intent intent = new Intent(getApplicationContext(), activity);
		Camera camera = new Camera();
		camera.setID(markObject.getId());
		camera.setSysCode(markObject.getSyscode());
		camera.setName(markObject.getName());
		camera.setUserCapability(markObject.getUserCapability());
		camera.setOblatixCameraId(markObject.getOblatixCameraID());
		// Only an Oblatix flag of exactly 1 marks the camera as an Oblatix device; 0, 2 or any
		// other value gives false.
		camera.setOblatixDevice(markObject.getOblatixFlag() == 1);
		intent.putExtra("Camera", camera);
		intent.putExtra("LiveInOne", true);
		startActivity(intent);
	}

	/**
	 * 更新楼宇标记
	 *
	 * @param info
	 */
	protected void updateBuildingMark(MapDetailInfo info) {
		// Building marks keep the floor list, which fills the floor grid when the marker is
		// tapped.
		List<FloorMarkInfo> buildingList = info.getBuildingList();
		if (buildingList != null && buildingList.size() > 0) {

			for (FloorMarkInfo floorMarkInfo : buildingList) {
				MarkObject mark = new MarkObject();
				mark.setId(floorMarkInfo.getId());
				mark.setName(Utils.getUTF8String(floorMarkInfo.getName()));
				mark.setFloors(floorMarkInfo.getFloorList());
				mark.setHasAlarm(floorMarkInfo.isHasAlarm());
				mark.setType(floorMarkInfo.getType());
				MarkerOptions markerOpt = new MarkerOptions();
				double[] xy = Utils.Mercator2lonLat(floorMarkInfo.getX(), floorMarkInfo.getY());
				double lng = xy[0];
				double lat = xy[1];
				markerOpt.position(new LatLng(lat, lng));
				bounds.include(new LatLng(lat, lng));
				if (floorMarkInfo.isHasAlarm()) {
					markerOpt.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_alarm_def)));
				} else {
					markerOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_def)));
				}
				Marker marker = mAMap.addMarker(markerOpt);
				marker.setObject(mark);
			}
		}
	}

	/**
	 * 跳转到子区域地图
	 *
	 * @param markObject
	 */
	private void onChickParkMark(MarkObject markObject) {
		// A null mark does nothing. Otherwise the panel closes and MapDetailActivity opens for the
		// sub-map; the park marker's icon and press flag are left untouched.
		if (markObject != null) {
			lin_menu.removeAllViews();
			MapListItem item = new MapListItem();
			item.setHasAlarm(markObject.isHasAlarm());
			item.setId(markObject.getId());
			item.setImgUrl(markObject.getImgUrl());
			// Both URLs come from the mark's image URL, which updateParkMark filled with the
			// park's map URL.
			item.setMapUrl(markObject.getImgUrl());
			item.setName(markObject.getName());
			Intent intent = new Intent(MapRootDetailActivity.this, MapDetailActivity.class);
			intent.putExtra("MapListItem", item);
			startActivity(intent);
		}
	}

	/**
	 * 点击门禁标记触发事件
	 *
	 * @param marker     点击的对象
	 * @param markObject 点击的门禁
	 */
	private void onChickDoorMark(Marker marker, MarkObject markObject) {
		if (markObject.isPress()) {//取消选择的操作
			if (markObject.isHasAlarm()) {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_alarm_def)));
			} else {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_def)));
			}
			lin_menu.removeAllViews();
			markObject.setPress(false);
		} else {//选择的操作

			// Selecting sets the pressed icon variant that matches the alarm state, then shows the
			// door panel.
			if (markObject.isHasAlarm()) {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_alarm_pre)));
			} else {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_pre)));
			}
			lin_menu.removeAllViews();
			lin_menu.addView(map_menu_door);
			tv_door_name.setText(markObject.getName());
			// More than four messages fix the list at 160 dp so the panel stays bounded and the
			// list scrolls; four or fewer wrap their content. Example: six messages at density 3.0
			// give a 480-pixel list.
			if (markObject.getMsgList() != null && markObject.getMsgList().size() > 0) {
				if (markObject.getMsgList().size() > 4) {
					list_door_msg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * nowDensity)));
				} else {
					list_door_msg.setLayoutParams(
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				// clearData before setData drops rows left by a previously opened mark, since the
				// adapter is shared.
				msgListAdapter.clearData();
				msgListAdapter.setData(markObject.getMsgList());
				msgListAdapter.notifyDataSetChanged();
			} else {
				list_door_msg.setLayoutParams(
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// With no messages the shared adapter is emptied so another mark's rows do not
				// linger.
				msgListAdapter.clearData();
				msgListAdapter.notifyDataSetChanged();
			}
			// The listener is replaced on every selection, so it opens the door selected last; the
			// Door carries id, name, syscode and capability.
			tv_door_detail.setOnClickListener(new View.OnClickListener() {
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
			// updateMarkIcon clears this flag again when another marker or the empty map is
			// tapped.
			markObject.setPress(true);
		}
	}

	/**
	 * 单击摄像机标记事件
	 *
	 * @param marker     点击对应的标记
	 * @param markObject 点击的对象
	 */
	private void onClickCameraMark(Marker marker, MarkObject markObject) {
		if (markObject.isPress()) {
			if (markObject.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_alarm_def)));
			} else {
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_def)));
			}
			lin_menu.removeAllViews();
			markObject.setPress(false);
		} else {
			if (markObject.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_alarm_pre)));
			} else {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_pre)));
			}
			lin_menu.removeAllViews();
			lin_menu.addView(map_menu_camera);
			// The snapshot is fetched through the common server's picture endpoint, with the
			// mark's image URL passed as the url query parameter; options supply the loading and
			// fallback images meanwhile.
			String url = String.format(Constants.URL.getPic, Constants.URL.getCommon_url());
			url = url + "?url=" + markObject.getImgUrl();
			ImageLoader.getInstance().displayImage(url, iv_camera_img, options);
			tv_camera_name.setText(markObject.getName());
			// Same sizing rule as the door list: over four messages caps the list at 160 dp,
			// otherwise it wraps.
			if (markObject.getMsgList() != null && markObject.getMsgList().size() > 0) {
				if (markObject.getMsgList().size() > 4) {
					list_camera_msg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * nowDensity)));
				} else {
					list_camera_msg.setLayoutParams(
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				msgListAdapter.clearData();
				msgListAdapter.setData(markObject.getMsgList());
				msgListAdapter.notifyDataSetChanged();
			} else {
				list_camera_msg.setLayoutParams(
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				msgListAdapter.clearData();
				msgListAdapter.notifyDataSetChanged();
			}
			tv_camera_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Detail opens when the user has live or playback capability; only when both
					// are missing does it toast.
					if (!hasLivePermission(markObject.getUserCapability()) && !hasPlayBackPermission(markObject.getUserCapability())) {
						Toaster.showLong(activity, R.string.no_permission);
					} else {
						toWhichActivity(markObject, CameraDetailActivity.class);
					}
				}
			});
			// The detail entry is hidden right after wiring, so this panel reaches the camera only
			// through live and playback.
			tv_camera_detail.setVisibility(View.GONE);
			tv_camera_live.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Live view needs the character 1 in the capability string.
					if (hasLivePermission(markObject.getUserCapability())) {
						toWhichActivity(markObject, LiveActivity.class);
					} else {
						Toaster.showLong(activity, R.string.no_permission);
					}

				}
			});
			tv_camera_playback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasPlayBackPermission(markObject.getUserCapability())) {
						// An Oblatix flag of 1 selects the Oblatix playback screen; every other
						// value uses the standard one.
						Class c = markObject.getOblatixFlag() == 1 ? OblatixPlayBackActivity.class : PlayBackActivity.class;
						toWhichActivity(markObject, c);
					} else {
						Toaster.showLong(activity, R.string.no_permission);
					}

				}
			});
			markObject.setPress(true);
		}

	}

	/**
	 * 单击楼宇标记事件
	 *
	 * @param marker     点击对应的标记
	 * @param markObject 点击的对象
	 */
	private void onClickBuildingMark(Marker marker, MarkObject markObject) {
		if (markObject.isPress()) {
			if (markObject.isHasAlarm()) {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_alarm_def)));
			} else {
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_def)));
			}
			lin_menu.removeAllViews();
			markObject.setPress(false);
		} else {
			if (markObject.isHasAlarm()) {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_alarm_pre)));
			} else {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_pre)));
			}
			lin_menu.removeAllViews();
			lin_menu.addView(map_menu_building);
			tv_building_name.setText(markObject.getName());
			// More than 16 floors fix the grid at 164 dp, for example 20 floors at density 2.0
			// give 328 pixels; 16 or fewer wrap.
			if (markObject.getFloors() != null && markObject.getFloors().size() > 0) {
				if (markObject.getFloors().size() > 16) {
					grid_building_floor.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (164 * nowDensity)));
				} else {
					grid_building_floor.setLayoutParams(
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				// The building name goes to the grid adapter too; with no floors it is still set
				// and the grid is emptied.
				gridFloorAdapter.setName(markObject.getName());
				gridFloorAdapter.clearData();
				gridFloorAdapter.setData(markObject.getFloors());
				gridFloorAdapter.notifyDataSetChanged();
			} else {
				grid_building_floor.setLayoutParams(
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				gridFloorAdapter.setName(markObject.getName());
				gridFloorAdapter.clearData();
				gridFloorAdapter.notifyDataSetChanged();
			}

			markObject.setPress(true);

		}

	}

	private void onClickAlarmMark(Marker marker, MarkObject markObject) {
		// A null mark returns before any icon or panel change.
		if (markObject == null) {
			return;
		}
		if (markObject.isPress()) {
			if (markObject.isHasAlarm()) {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_alarm_def)));
			} else {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_def)));
			}
			lin_menu.removeAllViews();
			markObject.setPress(false);
		} else {
			if (markObject.isHasAlarm()) {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_alarm_pre)));
			} else {
				marker.setIcon(
						BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_pre)));
			}
			lin_menu.removeAllViews();
			lin_menu.addView(map_menu_alarm);
			tv_alarm_name.setText(markObject.getName());
			if (markObject.getMsgList() != null && markObject.getMsgList().size() > 0) {
				if (markObject.getMsgList().size() > 4) {
					list_alarm_msg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * nowDensity)));
				} else {
					list_alarm_msg.setLayoutParams(
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				msgListAdapter.clearData();
				msgListAdapter.setData(markObject.getMsgList());
				msgListAdapter.notifyDataSetChanged();
			} else {
				list_alarm_msg.setLayoutParams(
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				msgListAdapter.clearData();
				msgListAdapter.notifyDataSetChanged();
			}
			// Each zone button sends this mark's syscode with flag 1 or 2 to controlZone; the
			// listeners are rebound on every selection, so they act on the alarm mark selected
			// last.
			tv_panglu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int flag = 1;
					controlZone(markObject.getSyscode(), flag);
				}
			});

			tv_panglu_barkup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int flag = 2;
					controlZone(markObject.getSyscode(), flag);
				}
			});

			markObject.setPress(true);
		}
	}

	/**
	 * 防区控制操作
	 *
	 * @param controlFlag 防区操作标志
	 */
	private void controlZone(String sysCode, int controlFlag) {

		// The dialog opened here is closed in both callbacks, whatever the outcome.
		UIUtils.showLoadingProgressDialog(activity, R.string.loading);
		AlarmBusiness.getIns().controlZone(sysCode, controlFlag, new NetCallBack(activity, true) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Any HTTP or transport failure shows the generic control-failure text; the server
				// body is only logged.
				super.onFailure(statusCode, headers, responseString, throwable);
				String toastStr = getResources().getString(R.string.alarm_ctrl_failure);

				UIUtils.cancelProgressDialog();
				Toaster.showLong(activity, toastStr);
				Logger.i(TAG, "controlZone: onFailure response--->" + responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger.i(TAG, "controlZone: onFailure response--->" + responseString);
				UIUtils.cancelProgressDialog();
				String toastStr = "";
				AlarmCtrlResponse mAlarmCtrlResponse = null;
				// A body that does not parse as AlarmCtrlResponse leaves the response null, which
				// falls through to the generic failure text.
				try {
					Type listType = new TypeToken<AlarmCtrlResponse>() {
					}.getType();
					Gson gson = new Gson();
					mAlarmCtrlResponse = gson.fromJson(responseString, listType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only status 200 counts as success. Otherwise the server's description is shown
				// when present, else the generic failure text; for example status 500 with an
				// empty description shows the generic text.
				if (mAlarmCtrlResponse != null && 200 == mAlarmCtrlResponse.getStatus()) {
					toastStr = getResources().getString(R.string.alarm_ctrl_success);
				} else {
					if (mAlarmCtrlResponse != null) {
						toastStr = mAlarmCtrlResponse.getDescription();
					}
					if (toastStr == null || toastStr.length() <= 0) {
						toastStr = getResources().getString(R.string.alarm_ctrl_failure);
					}
				}
				Toaster.showLong(activity, toastStr);
			}
		});
	}

	private void updateMarkIcon(Marker marker) {
		// Clears the press flag and, for types 2 to 5, sets the unpressed icon chosen by alarm
		// state. A null marker or one without a MarkObject is ignored; type 1 park markers keep
		// their icon, which their click never changes.
		if (marker != null) {
			MarkObject markObject = (MarkObject) marker.getObject();
			if (markObject != null) {
				markObject.setPress(false);
				// Type codes match onMarkerClick: 2 building, 5 alarm, 3 camera, 4 door.
				switch (markObject.getType()) {
					case 2:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_def)));
						}
						break;
					case 5:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_def)));
						}
						break;
					case 3:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_def)));
						}
						break;
					case 4:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_def)));
						}
						break;

				}
			}
		}

	}

	protected void getMarkInfoTask(boolean isShowLoading) {
		// A load starts only when no task exists or the last one is no longer RUNNING, so a
		// refresh that arrives mid-load is dropped, not queued. The dialog is requested only when
		// isShowLoading is true and a new task really started.
		if (getMarkInfoTask == null || getMarkInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			getMarkInfoTask = new GetMarkInfoTask();
			getMarkInfoTask.execute();
			if (handler != null && isShowLoading) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Runs the MapHandle request off the main thread, then closes the loading dialog on the main
	 * thread.
	 */
	protected class GetMarkInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception is printed and swallowed, so the task still finishes and
				// onPostExecute still closes the dialog.
				mapHandle.getMapDetail("gis", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Message 4 closes the loading dialog whether the request succeeded or not.
			if (handler != null)
				handler.sendEmptyMessage(4);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The MapView must be told of destruction to release map resources; stopping ImageLoader
		// halts pending snapshot loads.
		mapView.onDestroy();
		ImageLoader.getInstance().stop();
		// cancel(true) interrupts the background thread and makes AsyncTask skip onPostExecute, so
		// nothing posts to a destroyed activity.
		if (getMarkInfoTask != null) {
			getMarkInfoTask.cancel(true);
		}
		// Unregistered once and then nulled, so a repeat call skips unregisterReceiver, which
		// throws for a receiver that is not registered.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AMap's MapView needs each lifecycle call forwarded to resume, pause and save its state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Closes any open panel and resets the previously tapped marker first; since that reset
		// also clears the press flag, tapping the same marker again reopens its panel rather than
		// closing it.
		lin_menu.removeAllViews();
		updateMarkIcon(mMarker);
		MarkObject info = (MarkObject) marker.getObject();
		mMarker = marker;
		// The mark's type picks the handler: 1 park, 2 building, 3 camera, 4 door, 5 alarm; any
		// other type only closes the panel.
		switch (info.getType()) {
			case 2:
				onClickBuildingMark(marker, info);
				break;
			case 3:
				onClickCameraMark(marker, info);
				break;
			case 4:
				onChickDoorMark(marker, info);
				break;
			case 1:
				onChickParkMark(info);
				break;
			case 5:
				onClickAlarmMark(marker, info);
				break;
		}
		// Returning false leaves the click unconsumed, so the map's default marker handling runs
		// as well.
		return false;
	}

	/**
	 * 广播接收
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An empty action is ignored; the refresh action reloads the markers without the
			// loading dialog.
			if (!StringUtil.isStrEmpty(intent.getAction())) {
				if (intent.getAction().equals("com.pelnezo.ivms8700.msg_unred_refresh")) {
					getMarkInfoTask(false);
				}
			}
		}
	};

	/**
	 * Set in init from the map view; stays null if that step failed.
	 */
	private AMap mAMap;

	/**
	 * Collects every marker position during one updateMarkView pass for the camera fit.
	 */
	private LatLngBounds.Builder bounds;

}
