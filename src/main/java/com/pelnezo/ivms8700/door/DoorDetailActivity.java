/*
 * Shows one door's details, polls the server for them, lets the user add or remove the door from
 * favorites, and sends door control commands. initData reads the Door from the intent and starts a
 * Runnable that runs GetDetailTask at once and then every Delay_time. Each detail result replaces
 * mDetail and mCameraIDs, which the favorite toggle, the arc control menu and GetCamerTask all
 * read. Only the first poll also starts the camera list fetch. Leaving through the title back
 * button or the back key broadcasts the latest detail before finishing.
 */
package com.pelnezo.ivms8700.door;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.door.bean.DoorDetailBody;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.live.business.CameraInfo;
import com.pelnezo.ivms8700.live.business.CameraInfoBody;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.ArcMenu;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DoorDetailActivity extends BaseActivity implements OnClickListener{

	/**
	 * Log tag for the response strings that the network callbacks print.
	 */
	private final String TAG = getClass().getSimpleName();
	
	private ListView camera_list;
	private LayoutInflater inflater;
	private View empty;
	private FrameLayout control_layout;
	private ImageView iv_door_open_status;
	private TextView mTvDoorName;
	private TextView mTvDoorLocation;
	private TextView mTvCameraNum;
	private ProgressBar mProgressbar;
	
	/**
	 * These four flags are only ever set to true, by doorControlPermission, and nothing here sets
	 * them back to false.
	 */
	private boolean hasDoorOpenPermission = false;
	private boolean hasDoorClosePermission = false;
	private boolean hasDoorOftenOpenPermission = false;
	private boolean hasDoorOftenClosePermission = false;
	
	/**
	 * The command that ControlDoorTask sends. An arc menu item sets it before controlDoorTask or
	 * showAlert runs, so the task sends whichever value was set last.
	 */
	private int controlFlag;
	
	/**
	 * The four control command values, 0 to 3, that can be assigned to controlFlag.
	 */
	public static final int Door_Often_Close = 0;
	public static final int Door_Close = 1;
	public static final int Door_Open = 2;
	public static final int Door_Often_Open = 3;
	private boolean isCollect = false;
	
	private Door mDoor;
	private DoorDetail mDetail;
	/**
	 * Camera details appended by the GetCamerTask callbacks and copied into mList by
	 * updateCameraListView.
	 */
	private List<CameraInfo> mCamerslist = new ArrayList<CameraInfo>();
	/**
	 * Built by splitting the detail's CameraID on commas. For example, "12,34" becomes
	 * {"12","34"}, and GetCamerTask sends one request per element.
	 */
	private String[] mCameraIDs;
	private GetCamerTask mGetCamerTask;
	private GetDetailTask mGetDetailTask;
	private ControlDoorTask mControlDoorTask;
	private List<Camera> mList = new ArrayList<Camera>();
	private DoorDetailListAdapter adapter;
	/**
	 * True only until the first poll has been started. Its value is passed to GetDetailTask so
	 * that only the first detail result triggers the camera fetch.
	 */
	private boolean isFirst = true;
	/**
	 * Polling interval in milliseconds: 3 * 1000 = 3000.
	 */
	private static final int Delay_time =  3 * 1000;
	private DbService service;
	
	private final Handler handler = new Handler();
	// Polls the door detail repeatedly while the screen is open
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			getDetailTask();
			// Cleared after getDetailTask has already passed the current value to execute, so the
			// first run still sends true.
			isFirst = false;
			handler.postDelayed(this, Delay_time);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_door_detail);
		// Order matters: initTitleView creates mRightImg and init creates the views before
		// initData sets the favorite icon and starts the polling that fills those views.
		initTitleView();
		init();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Without this, the self-reposting runnable would keep polling after the activity is
			// destroyed.
			handler.removeCallbacks(runnable);
		}
	}
	
	private void initData() {
		try {
			// If the "Door" extra is missing, polling never starts and the favorite icon keeps its
			// default.
			mDoor = (Door) getIntent().getSerializableExtra("Door");
			mDoorBusiness = new DoorBusiness();
			if (mDoor != null) {
				// With a delay of 0, the first poll runs on the next pass of the main message loop
				// instead of inside onCreate.
				handler.postDelayed(runnable, 0);
				service = DbService.getInstance();
				String[] params = new String[]{mDoor.getID(), Config.getIns().getName(), Config.getIns().getServerAddr()};
				// A favorite row matches on door ID, current user name and server address
				// together, so the same door saved under another user or server does not count.
				List<DoorCollect> list = service.queryDoorCollect("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", params);
				DoorCollect doorCollect = null;
				if (list != null && list.size() > 0) {
					doorCollect = list.get(0);
				}
				if (doorCollect == null) {
					mRightImg.setImageResource(R.drawable.collect_no);
					isCollect = false;
				} else {
					mRightImg.setImageResource(R.drawable.collect_yes);
					isCollect = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the back and favorite buttons to onClick and shows the "not collected" icon until
	 * initData has checked the database.
	 */
	private void initTitleView() {
		TextView title = (TextView) this.findViewById(R.id.title_title);
		title.setText(R.string.tx_door_details);
		View back = this.findViewById(R.id.title_back);
		back.setOnClickListener(this);
		View titleOperation = findViewById(R.id.title_operation); 
		titleOperation.setOnClickListener(this);
		mRightImg = (ImageView) findViewById(R.id.title_ic_right);
		mRightImg.setImageResource(R.drawable.collect_no);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.title_back:
				doorStatusRefresh();
				break;
			case R.id.title_operation: {
				if (isCollect) {
					if (null == service) {
						Toaster.showShort(this, R.string.cancel_collect_failed);
						return;
					} 
					if (null == mDoor) {
						Toaster.showShort(this, R.string.cancel_collect_failed);
						return;
					}
					// Removal queries the database again instead of trusting isCollect. If no row
					// matches, it shows a failure message and returns.
					String[] params = new String[] {mDoor.getID(), Config.getIns().getName(), Config.getIns().getServerAddr()};
					List<DoorCollect> list = service.queryDoorCollect("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", params);
					DoorCollect doorCol = null;
					if (list != null && list.size() > 0) {
						doorCol = list.get(0);
					}
					if (doorCol != null) {
						service.deleteDoorCollect(doorCol);
						mRightImg.setImageResource(R.drawable.collect_no);
						isCollect = false;
						Toaster.showShort(this, R.string.cancel_collect_success);	
					} else {
						Toaster.showShort(this, R.string.cancel_collect_failed);
						return;
					}
				} else {
					if (null == service) {
						Toaster.showShort(this, R.string.collect_failed);
						return;
					} 
					// Adding needs the polled mDetail with a non-empty ID. Until the first detail
					// arrives, a tap only shows the failure message.
					if (null == mDetail) {
						Toaster.showShort(this, R.string.collect_failed);
						return;
					}
					if (StringUtil.isStrEmpty(mDetail.getID())) {
						Toaster.showShort(this, R.string.collect_failed);
						return;
					}
					DoorCollect doorCol = new DoorCollect();
					doorCol.setID(mDetail.getID());
					doorCol.setName(mDetail.getName());
					// Numeric online and state values are stored as strings by appending "".
					doorCol.setIsOnline(mDetail.getIsOnline() + "");
					doorCol.setPosition(mDetail.getPosition());
					doorCol.setState(mDetail.getState() + "");
					doorCol.setSysCode(mDetail.getSysCode());
					doorCol.setUserCapability(mDetail.getUserCapability());
					doorCol.setUserName(Config.getIns().getName());
					doorCol.setServerAddr(Config.getIns().getServerAddr());
					
					service.saveDoorCollect(doorCol);
					mRightImg.setImageResource(R.drawable.collect_yes);
					isCollect = true;
					Toaster.showShort(this, R.string.collect_success);
				}
				// Only successful adds and removals get here, because every failure path returns
				// first. This tells the favorites list to reload.
				Intent intent = new Intent("com.pelnezo.ivms8700.door_collect_list_refresh");
				sendBroadcast(intent);
				break;
			}
			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the latest polled detail so another screen can update this door's status. If no detail
	 * has arrived yet, it only finishes.
	 */
	private void doorStatusRefresh() {
		if (null != mDetail) {
			Intent intent = new Intent("com.pelnezo.ivms8700.door_status_refresh");
			intent.putExtra("DoorDetail", mDetail);
			sendBroadcast(intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result  = false;
		// The hardware back key takes the same path as the title back button and consumes the
		// event. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doorStatusRefresh();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void init() {
		camera_list = (ListView) findViewById(R.id.camera_list);
		inflater = LayoutInflater.from(this);
		empty = (View) findViewById(R.id.empty);
		iv_door_open_status = (ImageView) findViewById(R.id.iv_door_open_status);
		mTvDoorName = (TextView) findViewById(R.id.tv_door_name);
		mTvDoorLocation = (TextView) findViewById(R.id.tv_door_location);
		mTvCameraNum = (TextView) findViewById(R.id.tv_list_num);
		control_layout = (FrameLayout) findViewById(R.id.control_layout);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		// Tapping the control area hides it and opens a full-screen, non-cancelable dialog that
		// holds the arc menu. The dialog and the hidden layout are handed to the arc layout.
		control_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				control_layout.setVisibility(View.INVISIBLE);
				AlertDialog alertDialog = new AlertDialog.Builder(DoorDetailActivity.this).create();
				alertDialog.show();
				alertDialog.setCancelable(false);
				final Window window = alertDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
				params.height = android.view.WindowManager.LayoutParams.FILL_PARENT;
				window.setAttributes(params);
				window.setContentView(R.layout.activity_arcmenu_dialog);
				ArcMenu arcMenu = (ArcMenu) window.findViewById(R.id.arc_menu);
				arcMenu.getmArcLayout().setAlertDialog(alertDialog);
				arcMenu.getmArcLayout().setFrameLayout(control_layout);
				initArcMenu(arcMenu);
			}
		});
		LinearLayout common_list_footer = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_list_footer, null);
		// The footer is added before setAdapter.
		camera_list.addFooterView(common_list_footer, null, true);
		adapter = new DoorDetailListAdapter(this);
		// The adapter is given mList itself, and updateCameraListView later refills that same
		// list.
		adapter.setData(mList);
		camera_list.setAdapter(adapter);
	}

	/**
	 * Rebuilds mList from mCamerslist, updates the count label and switches between the list and
	 * the empty view. For example, zero cameras shows "empty" and hides the list.
	 */
	private void updateCameraListView() {
		mList.clear();
		for (int i = 0; i < mCamerslist.size(); i++) {
			Camera camera = new Camera();
			camera.setCascadeFlag(mCamerslist.get(i).getCascadeFlag());
			camera.setCollectedFlag(mCamerslist.get(i).getCollectedFlag());
			camera.setGroupID(mCamerslist.get(i).getGroupID());
			camera.setID(mCamerslist.get(i).getID());
			camera.setIsOnline(mCamerslist.get(i).getIsOnline());
			camera.setName(mCamerslist.get(i).getName());
			camera.setType(mCamerslist.get(i).getType());
			camera.setUserCapability(mCamerslist.get(i).getUserCapability());
			// An oblatix flag of 1 becomes true. Any other value becomes false.
			camera.setOblatixDevice(1 == mCamerslist.get(i).getOblatixFlag());
			camera.setOblatixCameraId(mCamerslist.get(i).getOblatixCameraID());
			mList.add(camera);
		}
		mTvCameraNum.setText(getString(R.string.door_camera_unm, mList.size()));
		adapter.setData(mList);
		adapter.notifyDataSetChanged();
		if (mList.size() > 0) {
			empty.setVisibility(View.GONE);
			camera_list.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.VISIBLE);
			camera_list.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads mDetail's capability string, where "1" is open, "2" is close, "3" is often open and
	 * "4" is often close. For example, "1,3" grants open and often open. A string without a comma
	 * is compared as a single value, and unknown tokens are ignored.
	 */
	private void doorControlPermission() {
		if (mDetail != null) {
			String str = mDetail.getUserCapability();
			if (!StringUtil.isStrEmpty(str)) {
				String []arr;
				int index = str.indexOf(",");
				if (index == -1) {
					if (str.equals("1")) {
						hasDoorOpenPermission = true;
					} else if (str.equals("2")) {
						hasDoorClosePermission = true;
					} else if (str.equals("3")) {
						hasDoorOftenOpenPermission = true;
					} else if (str.equals("4")) {
						hasDoorOftenClosePermission = true;
					}
				} else {
					arr = str.split(",");
					for (String string : arr) {
						if (string.equals("1")) {
							hasDoorOpenPermission = true;
						} else if (string.equals("2")) {
							hasDoorClosePermission = true;
						} else if (string.equals("3")) {
							hasDoorOftenOpenPermission = true;
						} else if (string.equals("4")) {
							hasDoorOftenClosePermission = true;
						}
					}
				}
			}
		}
	}
	
	private void initArcMenu(ArcMenu menu) {
		// The labels are in index order 0 to 3. The same array supplies the text for the
		// confirmation question in showAlert.
		final String[] strs = {"常关","关门","开门","常开"};
		// Permissions are recomputed from the current mDetail each time the menu is opened.
		doorControlPermission();
		for (int i = 0; i < strs.length; i++) {
			TextView item = (TextView) inflater.inflate(R.layout.arcmenu_textview, null);
			item.setText(strs[i]);
			// The loop index is copied into a final variable so each listener keeps its own
			// position.
			final int position = i;
			menu.addItem(item, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Items 1 and 2 send their command immediately. Items 0 and 3 first ask for
					// confirmation through showAlert. Without the matching permission, a toast is
					// shown instead.
					switch (position) {
					case 0:
						if (hasDoorOftenClosePermission) {
							controlFlag = Door_Often_Open;
							showAlert(strs, position);
						} else {
							Toaster.showShort(DoorDetailActivity.this, R.string.no_permission);
						}
						break;
					case 1:
						if (hasDoorClosePermission) {
							controlFlag = Door_Close;
							controlDoorTask();
						} else {
							Toaster.showShort(DoorDetailActivity.this, R.string.no_permission);
						}
						break;
					case 2:
						if (hasDoorOpenPermission) {
							controlFlag = Door_Open;
							controlDoorTask();
						} else {
							Toaster.showShort(DoorDetailActivity.this, R.string.no_permission);
						}
						break;
					case 3:
						if (hasDoorOftenOpenPermission) {
							controlFlag = Door_Often_Close;
							showAlert(strs, position);
						} else {
							Toaster.showShort(DoorDetailActivity.this, R.string.no_permission);
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Confirmation dialog for the chosen label. Confirm runs controlDoorTask with the controlFlag
	 * set by the caller. Cancel only closes the dialog. Tapping outside does not close it.
	 */
	private void showAlert(final String[] strs, final int position) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_notice);
		TextView title = (TextView) window.findViewById(R.id.tv_title);
		title.setText("提  示");
		TextView content = (TextView) window.findViewById(R.id.tv_content);
		content.setText("确定要设置成" + strs[position] + "吗？");
		Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controlDoorTask();
				alertDialog.cancel();
			}
		});
	}
	
	/**
	 * Keeps the previous mCameraIDs when the new detail has an empty CameraID.
	 */
	private void processCameraID() {
		if (mDetail != null) {
			if (!StringUtil.isStrEmpty(mDetail.getCameraID())) {
				mCameraIDs = mDetail.getCameraID().split(",");
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		if (mGetDetailTask != null) {
			mGetDetailTask.cancel(true);
		}
		if (mGetCamerTask != null) {
			mGetCamerTask.cancel(true);
		}
		if (mControlDoorTask != null) {
			mControlDoorTask.cancel(true);
		}
	}
	
	private void getDetailTask() {
		// A new detail task starts only when none exists or the last one is not RUNNING. A poll
		// that arrives while a fetch is still running is skipped.
		if (null == mGetDetailTask || mGetDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetDetailTask = new GetDetailTask();
			mGetDetailTask.execute(isFirst);
		}
	}
	
	private void getCamerListTask() {
		if (null == mGetCamerTask || mGetCamerTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetCamerTask = new GetCamerTask();
			mGetCamerTask.execute();
		}
	}
	
	private void controlDoorTask() {
		if (null == mControlDoorTask || mControlDoorTask.getStatus() != AsyncTask.Status.RUNNING) {
			mControlDoorTask = new ControlDoorTask(false);
			mControlDoorTask.execute();
		}
	}
	
	/**
	 * Sends controlFlag for mDetail through mDoorBusiness. A status 200 response sets isControl,
	 * and onPostExecute shows success based on that flag.
	 */
	private class ControlDoorTask extends AsyncTask<Void, Void, Boolean> {

		private boolean isControl = false;
		
		public ControlDoorTask(boolean isControl) {
			this.isControl = isControl;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if (null == mDoor) {
				return false;
			}
			
			mDoorBusiness.controlDoor(mDetail, controlFlag, new NetCallBack(DoorDetailActivity.this ) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger.i(TAG, "onSuccess response--->" + responseString);
					DoorDetailBody doorDetailBody = (DoorDetailBody) AsyncHttpExecute.getIns().parser(responseString, DoorDetailBody.class);
					if (doorDetailBody != null) {
						// Only a parsed body with status 200 counts as success. A null body or any
						// other status shows the failure toast.
						if (doorDetailBody.getStatus() == 200) {
							isControl = true;
							return;
						} 
					} 
					Toaster.showShort(DoorDetailActivity.this, R.string.control_door_fail);
					isControl = false;
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					isControl = false;
				}
			});
			return isControl;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Reads the isControl field rather than the returned result.
			if (isControl) {
				Toaster.showShort(DoorDetailActivity.this, R.string.control_door_success);
			}
			if (mControlDoorTask != null) {
				mControlDoorTask.cancel(true);
			}
		}
	}
	
	/**
	 * Its single parameter is the activity's isFirst value, which decides whether the camera list
	 * is fetched afterwards.
	 */
	private class GetDetailTask extends AsyncTask<Boolean, Void, Boolean>{

		private boolean isFrist = true;
		
		@Override
		protected Boolean doInBackground(Boolean... params) {
			if (null == mDoor) {
				return false;
			}
			// Stored so that onPostExecute knows whether this was the first poll.
			isFrist = params[0];
			mDoorBusiness.getDoorDetail(mDoor.getID(), new NetCallBack(DoorDetailActivity.this, params[0]) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger.i(TAG, "onSuccess response--->" + responseString);
					DoorDetailBody doorDetailBody = (DoorDetailBody) AsyncHttpExecute.getIns().parser(responseString, DoorDetailBody.class);
					if (doorDetailBody != null) {
						// Replaces the shared detail. processCameraID then refreshes mCameraIDs
						// from it for GetCamerTask.
						mDetail = doorDetailBody.getParams();
						if (mDetail != null) {
							processCameraID();
						}
					} else {
						Toaster.showShort(DoorDetailActivity.this, R.string.door_detail_isnull);
					}
				}
			});
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Only the first poll's result starts the camera fetch. Later polls update just the
			// name, location and status image.
			if (isFrist) {
				getCamerListTask();
			}
			if (mDetail != null) {
				mTvDoorName.setText(mDetail.getName());
				mTvDoorLocation.setText(mDetail.getPosition());
				getImgOpenStatus(mDetail.getState());
			}
			// Clearing the reference lets the next getDetailTask call create a new task.
			if (mGetDetailTask != null) {
				mGetDetailTask.cancel(true);
				mGetDetailTask = null;
			}
		}
	}
	
	/**
	 * Maps the state to an image: 1 open, 2 close, 3 always open, 4 always close. Both 0 and any
	 * other value show the unknown image.
	 */
	private void getImgOpenStatus(int state) {
		switch (state) {
		case 0:
			iv_door_open_status.setBackgroundResource(R.drawable.door_status_unknowm);
			break;
		case 1:
			iv_door_open_status.setBackgroundResource(R.drawable.door_status_open);
			break;
		case 2:
			iv_door_open_status.setBackgroundResource(R.drawable.door_status_close);
			break;
		case 3:
			iv_door_open_status.setBackgroundResource(R.drawable.door_status_alwaysopen);
			break;
		case 4:
			iv_door_open_status.setBackgroundResource(R.drawable.door_status_alwaysclose);
			break;
		default:
			iv_door_open_status.setBackgroundResource(R.drawable.door_status_unknowm);
			break;
		}
	}
	
	/**
	 * Shows the progress bar, requests camera info once for each ID in mCameraIDs, and appends
	 * each accepted result to mCamerslist. It then hides the bar and rebuilds the list.
	 */
	private class GetCamerTask extends AsyncTask<Void, Void, Void > {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mDetail != null) {
				// With no detail or no camera IDs, no request is made and the list is shown with
				// zero cameras.
				if (mCameraIDs != null && mCameraIDs.length > 0) {
					for (int i = 0; i < mCameraIDs.length; i++) {
						mDoorBusiness.getCameraInfoBySys(mCameraIDs[i], new NetCallBack(DoorDetailActivity.this, false) {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								super.onSuccess(statusCode, headers, responseString);
								Logger.i(TAG, "onSuccess response--->" + responseString);
								CameraInfoBody body = (CameraInfoBody) AsyncHttpExecute.getIns().parser(responseString, CameraInfoBody.class);
								if (body != null) {
									// Only bodies with status 200 and non-null params are added.
									// Failures are only logged.
									if (body.getStatus() == 200) {
										CameraInfo cameraInfo = body.getParams();
										if (cameraInfo != null) {
											mCamerslist.add(cameraInfo);
										}
									}
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								Logger.i(TAG, "onFailure response--->" + responseString);
								super.onFailure(statusCode, headers, responseString, throwable);
							}
						});
					}
				}
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mProgressbar.setVisibility(View.GONE);
			updateCameraListView();
			// Clearing the reference lets getCamerListTask start a new task later.
			if (mGetCamerTask != null) {
				mGetCamerTask.cancel(true);
				mGetCamerTask = null;
			}
		}
	}
	
	/**
	 * Created in initData before polling starts. All detail, camera and control requests go
	 * through it.
	 */
	private DoorBusiness mDoorBusiness;
}
