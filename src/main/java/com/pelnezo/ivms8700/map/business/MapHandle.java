/*
 * Fetches map data from the server on behalf of an Activity and reports each outcome to its
 * Handler as a Message. getMapDetail asks for one map (root, parking or building) and posts either
 * GET_DATA_SUCCESS, with a MapDetailInfo in obj when one was decoded, or GET_DATA_FAILED.
 * getMapList asks for the static map tree and posts either GET_MAP_LIST_SUCCESS with a list of
 * MapListItem or GET_LIST_DATA_FAILED. Both need a session id from Config and stop posting once
 * the Activity is finishing. Codes overlap: 5 is also NO_MAP_DATA, and 6 is both LAOD_MAP_FAILED
 * and GET_LIST_DATA_FAILED, so a Handler tells them apart by which request it made.
 */
package com.pelnezo.ivms8700.map.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.framework.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.map.bean.MapDetailInfo;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 地图操作的Handle
 * 
 */
public class MapHandle
{
	public final static String TAG = "MapHandle";

	/**
	 * 加载地图信息成功
	 */
	public static final int GET_DATA_SUCCESS = 1;

	/**
	 * 加载地图失败
	 */
	public static final int GET_DATA_FAILED = 2;

	/**
	 * 显示loading
	 */
	public static final int LOADING_SHOW = 3;

	/**
	 * 取消loading
	 */
	public static final int LOADING_CANCEL = 4;

	/**
	 * 查询到地图列表
	 */
	public static final int GET_MAP_LIST_SUCCESS = 5;

	/**
	 * 加载地图数据失败
	 */
	public static final int LAOD_MAP_FAILED = 6;

	/**
	 * 无该地图数据
	 */
	public static final int NO_MAP_DATA = 5;

	/**
	 * 获取地图列表失败
	 */
	public static final int GET_LIST_DATA_FAILED = 6;

	/**
	 * 停车场标记类型
	 */
	public static final int PARK_TYPE = 1;

	/**
	 * 楼层标记类型
	 */
	public static final int BUILDING_TYPE = 2;

	/**
	 * 摄像头标记类型
	 */
	public static final int CAMERA_TYPE = 3;

	/**
	 * 门禁标记类型
	 */
	public static final int DOOR_TYPE = 4;

	/**
	 * 告警标记类型
	 */
	public static final int ALARM_TYPE = 5;

	/**
	 * Passed to the callbacks and checked with isFinishing before each post.
	 */
	private Activity activity;

	private Handler handler = null;

	/**
	 * Decoder for getMapDetail; getMapList makes its own.
	 */
	private Gson gson = new Gson();

	public MapHandle(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 加载地图信息
	 * @param id
	 * @param type 标记的类型，0是根目录，1是停车场，2是楼层
	 * @throws Exception
	 */
	public void getMapDetail(String id, final int type) throws Exception
	{
		// With no handler or no live Activity there is no one to receive a result, so it returns
		// without posting.
		if (handler == null || activity == null || activity.isFinishing())
		{
			return;
		}

		// An empty id passes only for type 0, the root map. For example, id "" with type 1 fails
		// here, while id "" with type 0 goes on.
		if (TextUtils.isEmpty(id) && type > 0)
		{
			handler.sendEmptyMessage(GET_DATA_FAILED);
			return;
		}

		// Only types 0, 1 and 2 are requested; camera, door and alarm types (3 to 5) and negative
		// values are refused.
		if (type != 1 && type != 2 && type != 0)
		{
			handler.sendEmptyMessage(GET_DATA_FAILED);
			return;
		}

		// Without a session the request can't be made, so it fails at once.
		String sessionID = Config.getIns().getSessionID();
		if (TextUtils.isEmpty(sessionID))
		{
			handler.sendEmptyMessage(GET_DATA_FAILED);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		// 查询的id
		params.put("id", id);
		// 查询的地图类型
		params.put("type", type);
		// json编码
		params.put("mimeType", "json");

		// Fills the detail URL template with the common server address.
		String getMapDetailUrl = String.format(Constants.URL.getMapDetail,
				Constants.URL.getCommon_url());

		Logger.i(TAG, "url--->" + getMapDetailUrl);

		AsyncHttpExecute.getIns().execute(getMapDetailUrl, params,
				new NetCallBack(activity, false)
				{
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable)
					{
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Logger.i(TAG, "onFailure response--->" + responseString);
						// Drops the result once the Activity is finishing, so no message reaches a
						// screen that is going away.
						if (activity.isFinishing())
						{
							return;
						}

						handler.sendEmptyMessage(GET_DATA_FAILED);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString)
					{
						super.onSuccess(statusCode, headers, responseString);
						Logger.i(TAG, "onSuccess response--->" + responseString);
						if (activity.isFinishing())
						{
							return;
						}

						if (TextUtils.isEmpty(responseString))
						{
							handler.sendEmptyMessage(GET_DATA_FAILED);
						}
						else
						{
							String mapData = "";
							try
							{
								JSONObject jsonObject = new JSONObject(
										responseString);
								mapData = JSONUtil.getValue(jsonObject,
										"Params", "");
								// An empty or missing Params value counts as success with no obj,
								// meaning there is no detail to draw.
								if (StringUtil.isStrEmpty(mapData))
								{
									Logger.i(TAG, "getMapDetail is null, or empty");
									// 查询结果为空
									handler.sendEmptyMessage(GET_DATA_SUCCESS);
									return;
								}
							}
							catch (Exception e)
							{
								// On a parse error mapData stays empty; Gson returns null for
								// empty input, so the code below posts GET_DATA_SUCCESS without
								// obj.
								e.printStackTrace();
							}

							MapDetailInfo mapDetailInfo = gson.fromJson(
									mapData, MapDetailInfo.class);

							// Receivers must check msg.obj for null on GET_DATA_SUCCESS, since the
							// empty cases above post that code bare.
							if (mapDetailInfo == null)
							{
								handler.sendEmptyMessage(GET_DATA_SUCCESS);
							}
							else
							{
								Message msg = new Message();
								msg.obj = mapDetailInfo;
								msg.what = GET_DATA_SUCCESS;
								handler.sendMessage(msg);
							}
						}
					}
				}, new SyncHttpClient());
	}

	/**
	 * 加载地图列表
	 * 
	 * @throws Exception
	 */
	public void getMapList() throws Exception
	{
		if (handler == null || activity == null || activity.isFinishing())
		{
			return;
		}

		// Same session check as getMapDetail, but a failure here posts the list failure code.
		String sessionID = Config.getIns().getSessionID();
		if (TextUtils.isEmpty(sessionID))
		{
			handler.sendEmptyMessage(GET_LIST_DATA_FAILED);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		// json编码
		params.put("mimeType", "json");

		// Formats the static map tree URL template with the common server address.
		String getMapDetailUrl = String.format(Constants.URL.getStaticMapTree,
				Constants.URL.getCommon_url());

		Logger.i(TAG, "url--->" + getMapDetailUrl);

		AsyncHttpExecute.getIns().execute(getMapDetailUrl, params,
				new NetCallBackJson(activity)
				{
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable)
					{
						super.onFailure(statusCode, headers, responseString,
								throwable);

						if (activity.isFinishing())
						{
							return;
						}

						handler.sendEmptyMessage(GET_LIST_DATA_FAILED);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString)
					{
						super.onSuccess(statusCode, headers, responseString);

						Logger.i(TAG, "onSuccess response--->" + responseString);

						if (activity.isFinishing())
						{
							return;
						}

						if (TextUtils.isEmpty(responseString))
						{
							handler.sendEmptyMessage(GET_LIST_DATA_FAILED);
						}
						else
						{
							List<MapListItem> nodeList = new ArrayList<MapListItem>();
							try
							{
								JSONObject jsonObject = new JSONObject(
										responseString);
								// Params carries the tree nodes as a JSON array held in a string.
								String nodesValue = JSONUtil.getValue(
										jsonObject, "Params", "");

								// 利用补类型define该数组类型
								Type listType = new TypeToken<LinkedList<MapListItem>>()
								{
								}.getType();

								Gson gson = new Gson();
								// The TypeToken keeps MapListItem as the element type despite
								// erasure, so Gson builds a LinkedList of MapListItem objects.
								nodeList = gson.fromJson(nodesValue, listType);

								// Gson returns null for an empty Params string, and that is
								// treated as failure here, unlike in getMapDetail.
								if (nodeList == null)
								{
									handler.sendEmptyMessage(GET_LIST_DATA_FAILED);
								}
								else
								{
									Message msg = new Message();
									msg.obj = nodeList;
									// what 参数很危险,需要注意
									msg.what = GET_MAP_LIST_SUCCESS;
									handler.sendMessage(msg);
								}
							}
							catch (Exception e)
							{
								// A malformed body here posts the failure code, whereas
								// getMapDetail only prints the error.
								Logger.e(TAG, "generatePlatformIdList is err "
										+ e.getMessage());

								handler.sendEmptyMessage(GET_LIST_DATA_FAILED);
							}
						}
					}
				}, new SyncHttpClient());
	}
}
