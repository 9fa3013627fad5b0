/*
 * Fetches the resource tree from the server page by page and reports each result to a MsgCallback
 * as an integer code plus an optional list. reqResList chooses one of four request methods by
 * type. Each method reads the session ID from Config, builds paging parameters from numPerPage and
 * curPage, and hands a NetCallBack to AsyncHttpExecute. The success handlers parse the body, store
 * the list in a field, update the owning ResourceListFragment (parent ID, first item, last-page
 * flags) and then call the callback. Call setCallback and setCurPage before reqResList, because
 * the handlers and the request parameters read them.
 */
package com.pelnezo.ivms8700.resource;

import android.app.Activity;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.callbacks.MsgCallback;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.door.bean.RegionBody;
import com.pelnezo.ivms8700.door.bean.RegionData;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.CameraBody;
import com.pelnezo.ivms8700.resource.bean.CameraData;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;
import com.pelnezo.ivms8700.resource.bean.ControlUnitBody;
import com.pelnezo.ivms8700.resource.bean.ControlUnitData;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.List;

import org.apache.http.Header;

public final class ResourceControl
{
	/**
	 * Log tag taken from the runtime class name and used by every request log.
	 */
	private final String TAG = getClass().getSimpleName();

	/** 每页最多显示数量 */
	public static final int numPage = 20;
	/**
	 * Page size sent to the server; the handlers compare list sizes against numPage, which has the
	 * same value, to tell a full page from a short one.
	 */
	private static final int numPerPage = numPage;

	/** 当前页数 */
	private int curPage = 1;

	private Activity mActivity;

	/**
	 * Receives every result code; set it before reqResList, because the failure handlers and the
	 * empty-ID exit in requestCtrlRegion call it directly.
	 */
	private MsgCallback callback;

	/**
	 * Last control-unit page received; cleared before each control-unit request and refilled by
	 * its success handler.
	 */
	private List<ControlUnit> ctrlUnitList;

	/**
	 * Last region page, shared by both region requests; each clears it before sending.
	 */
	private List<Region> regionList;

	/**
	 * Last camera page, cleared before each camera request.
	 */
	private List<Camera> cameraList;

	private ResourceListFragment fragment;

	public ResourceControl(ResourceListFragment mFragment)
	{
		this.fragment = mFragment;
		// The activity is captured once here, so the fragment should already be attached when this
		// object is built; toasts and NetCallBack use it.
		this.mActivity = fragment.getActivity();
	}

	/**
	 * 获取当前页数
	 * 
	 * @return
	 */
	public int getCurPage()
	{
		return curPage;
	}

	/**
	 * 设置当前页数
	 * 
	 * @param curPage
	 */
	public void setCurPage(int curPage)
	{
		this.curPage = curPage;
	}

	/**
	 * 设置回调
	 * 
	 * @param mCallback
	 */
	public void setCallback(MsgCallback mCallback)
	{
		this.callback = mCallback;
	}

	/**
	 * 请求各种资源列表
	 * 
	 */
	public void reqResList(int pType, String pId)
	{
		// Types 1 and 4 share the control-unit request; a type outside 1 to 5 falls through, so
		// nothing is sent and the callback is not called.
		switch (pType)
		{
		case 1: // 请求控制单元
		case 4: // 请求控制单元
			requestCtrlUnit(pId);
			break;
		case 2: // 请求控制单元下级区域
			requestCtrlRegion(pId);
			break;
		case 3: // 请求区域下级区域（增量）
			requestRegRegion(pId);
			break;
		case 5: // 请求摄像机列表
			requestRegionCamera(pId);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求控制单元
	 * 
	 * @param pId
	 */
	private void requestCtrlUnit(final String pId)
	{
		// Any exception while building or sending the request is printed and swallowed, and the
		// callback gets no code in that case.
		try
		{
			String sessionID = Config.getIns().getSessionID();
			// Without a session no request is sent; the user sees a toast and the callback is not
			// called.
			if (StringUtil.isStrEmpty(sessionID))
			{
				Toaster.showShort(mActivity, R.string.txtExceptionOper);
				return;
			}
			else
			{
				ctrlUnitList = null;
				String controlUnitID = "";
				// An empty parent ID asks for the top level by sending "0" as curControlUnitID.
				if (StringUtil.isStrEmpty(pId))
				{
					controlUnitID = "0";
				}
				else
				{
					controlUnitID = pId;
				}
				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);
				params.put("curControlUnitID", controlUnitID);
				params.put("numPerPage", numPerPage);
				params.put("curPage", curPage);
				// The endpoint constant is a format string, and the common base URL is inserted
				// into it.
				String url = String.format(Constants.URL.getControlUnit, Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);

				AsyncHttpExecute.getIns().execute(url,
						params,
						new NetCallBack(mActivity, false)
						{
							/**
							 * 请求失败时调用
							 */
							@Override
							public void onFailure(int statusCode,
									Header[] headers,
									String responseString,
									Throwable throwable)
							{
								Logger.i(TAG, "onFailure response--->" + responseString);
								super.onFailure(statusCode, headers, responseString, throwable);
								// Every failure reports code 4 with no list.
								callback.onMsg(4, null);
							}

							/**
							 * 请求成功时调用
							 */
							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									String responseString)
							{
								Logger.i(TAG, "onSuccess response--->" + responseString);
								super.onSuccess(statusCode, headers, responseString);
								if (callback == null)
								{
									Toaster.showShort(mActivity, R.string.txtExceptionOper);
								}
								else
								{
									ControlUnitBody body = (ControlUnitBody) AsyncHttpExecute.getIns()
											.parser(responseString, ControlUnitBody.class);
									// With a pId the fragment's parent becomes pId; for the
									// top-level request the current value is written back here and
									// is replaced below by the first unit's ID.
									if (StringUtil.isStrEmpty(pId))
									{
										fragment.setPid(fragment.getPid());
									}
									else
									{
										fragment.setPid(pId);
									}

									if (body != null && body.getParams() != null)
									{
										ControlUnitData data = body.getParams();
										// An absent or empty list reports code 2 with no data, the
										// same result as a body without params.
										if (data.getControlUnitList() == null
												|| data.getControlUnitList().size() == 0)
										{
											callback.onMsg(2, null);
										}
										else
										{
											ctrlUnitList = data.getControlUnitList();
											if (ctrlUnitList == null || ctrlUnitList.size() == 0)
												callback.onMsg(2, null);
											else
											{
												// Top-level request: the first unit becomes the
												// fragment's parent ID and first data, and code 0 is
												// sent without the list.
												if (StringUtil.isStrEmpty(pId))
												{
													fragment.setPid(ctrlUnitList.get(
															0)
															.getID());
													fragment.setFirstData(ctrlUnitList.get(0));
													callback.onMsg(0, null);
												}
												else
												{
													// Child request: a full page reports code 1 and a
													// short page reports 2, both with the list; for
													// example, 20 units gives 1 and 7 units gives 2.
													callback.onMsg(ctrlUnitList.size() == numPage ? 1
															: 2, ctrlUnitList);
												}
											}
										}
									}
									else
									{
										callback.onMsg(2, null);
									}
								}
							}

						}, new SyncHttpClient());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 请求控制单元下级区域
	 * 
	 * @param pId
	 */
	private void requestCtrlRegion(final String pId)
	{
		try
		{
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID))
			{
				Toaster.showShort(mActivity, R.string.txtExceptionOper);
				return;
			}
			else if (StringUtil.isStrEmpty(pId))
			{
				// Unlike the other requests, an empty control-unit ID is reported at once as code
				// 4 instead of returning silently.
				callback.onMsg(4, null);
				return;
			}
			else
			{
				String controlUnitID = pId;
				regionList = null;
				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);
				// Regions are queried by curControlUnitID here; requestRegRegion uses the same
				// endpoint with curRegionID instead.
				params.put("curControlUnitID", controlUnitID);
				params.put("numPerPage", numPerPage);
				params.put("curPage", curPage);
				String url = String.format(Constants.URL.getRegion, Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);

				AsyncHttpExecute.getIns().execute(url,
						params,
						new NetCallBack(mActivity, false)
						{
							/**
							 * 请求失败时调用
							 */
							@Override
							public void onFailure(int statusCode,
									Header[] headers,
									String responseString,
									Throwable throwable)
							{
								super.onFailure(statusCode, headers, responseString, throwable);
								Logger.i(TAG, "onFailure response--->" + responseString);
								callback.onMsg(4, null);
								// Failure reports code 4 and also shows a network timeout toast.
								Toaster.showShort(mActivity, R.string.networkTimeout);
							}

							/**
							 * 请求成功时调用
							 */
							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									String responseString)
							{
								Logger.i(TAG, "onSuccess response--->" + responseString);
								super.onSuccess(statusCode, headers, responseString);
								if (callback == null)
								{
									Toaster.showShort(mActivity, R.string.txtExceptionOper);
								}
								else
								{
									RegionBody body = (RegionBody) AsyncHttpExecute.getIns()
											.parser(responseString, RegionBody.class);
									if (body != null && body.getParams() != null)
									{
										RegionData data = body.getParams();
										regionList = data.getRegionList();
										// An empty or missing region list reports code 4 here, not
										// 2 as in the control-unit request.
										if (regionList == null || regionList.size() == 0)
										{
											callback.onMsg(4, null);
										}
										else
										{
											// A short page marks the fragment's region list as
											// finished, and every non-empty page reports code 1;
											// for example, 20 regions leaves the flag unchanged
											// and 12 sets it.
											if (regionList.size() < numPage)
												fragment.setRegLast(true);
											callback.onMsg(1, regionList);
										}
									}
									else
									{
										callback.onMsg(4, null);
									}
								}
							}

						}, new SyncHttpClient());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 请求区域下级区域（增量）
	 * 
	 * @param pId
	 */
	private void requestRegRegion(final String pId)
	{
		try
		{
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID))
			{
				Toaster.showShort(mActivity, R.string.txtExceptionOper);
				return;
			}
			else
			{
				if (StringUtil.isStrEmpty(pId))
				{
					// An empty region ID ends the request silently, with no callback.
					return;
				}
				String curRegionID = pId;
				regionList = null;
				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);
				params.put("curRegionID", curRegionID);
				params.put("numPerPage", numPerPage);
				params.put("curPage", curPage);
				String url = String.format(Constants.URL.getRegion, Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);

				// This request uses the single-argument NetCallBack constructor, while the other
				// three pass false.
				AsyncHttpExecute.getIns().execute(url,
						params,
						new NetCallBack(mActivity)
						{
							/**
							 * 请求失败时调用
							 */
							@Override
							public void onFailure(int statusCode,
									Header[] headers,
									String responseString,
									Throwable throwable)
							{
								Logger.i(TAG, "onFailure response--->" + responseString);
								// Failure reports code 4 without a toast.
								callback.onMsg(4, null);
							}

							/**
							 * 请求成功时调用
							 */
							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									String responseString)
							{
								Logger.i(TAG, "onSuccess response--->" + responseString);
								super.onSuccess(statusCode, headers, responseString);
								if (callback == null)
								{
									Toaster.showShort(mActivity, R.string.txtExceptionOper);
									return;
								}
								RegionBody body = (RegionBody) AsyncHttpExecute.getIns()
										.parser(responseString, RegionBody.class);
								if (body != null && body.getParams() != null)
								{
									RegionData data = body.getParams();
									// The parent ID moves to this region only after a body with
									// params has been parsed.
									fragment.setPid(pId);
									regionList = data.getRegionList();
									if (regionList == null || regionList.size() == 0)
									{
										callback.onMsg(3, null);
									}
									else
									{
										// Exactly 20 regions reports 1 with the list, and any
										// smaller non-empty page reports 3 with the list; an empty
										// or missing list reports 3 with null.
										callback.onMsg(regionList.size() == numPage ? 1
												: 3, regionList);
									}
								}
								else
								{
									callback.onMsg(3, null);
								}
							}

						}, new SyncHttpClient());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 请求某区域下的摄像机列表
	 * 
	 * @param pId
	 */
	private void requestRegionCamera(final String pId)
	{
		try
		{
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID))
			{
				Toaster.showShort(mActivity, R.string.txtExceptionOper);
				return;
			}
			else
			{
				if (StringUtil.isStrEmpty(pId))
				{
					// An empty region ID ends the request silently, with no callback.
					return;
				}
				String curRegionID = pId;
				cameraList = null;
				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);
				params.put("curRegionID", curRegionID);
				// numPage is sent directly here, which equals numPerPage.
				params.put("numPerPage", numPage);
				params.put("curPage", curPage);
				String url = String.format(Constants.URL.getCamera, Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);

				AsyncHttpExecute.getIns().execute(url,
						params,
						new NetCallBack(mActivity, false)
						{
							/**
							 * 请求失败时调用
							 */
							@Override
							public void onFailure(int statusCode,
									Header[] headers,
									String responseString,
									Throwable throwable)
							{
								super.onFailure(statusCode, headers, responseString, throwable);
								Logger.i(TAG, "onFailure response--->" + responseString);
								callback.onMsg(4, null);
								Toaster.showShort(mActivity, R.string.networkTimeout);
							}

							/**
							 * 请求成功时调用
							 */
							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									String responseString)
							{
								Logger.i(TAG, "onSuccess response--->" + responseString);
								super.onSuccess(statusCode, headers, responseString);
								if (callback == null)
								{
									Toaster.showShort(mActivity, R.string.txtExceptionOper);
								}
								else
								{
									CameraBody body = (CameraBody) AsyncHttpExecute.getIns()
											.parser(responseString, CameraBody.class);
									if (body != null && body.getParams() != null)
									{
										CameraData data = body.getParams();
										cameraList = data.getCameraList();
										if (cameraList == null || cameraList.size() == 0)
										{
											callback.onMsg(4, null);
										}
										else
										{
											// As with regions, a page shorter than 20 sets the
											// fragment's camera-last flag, and every non-empty
											// page reports code 1 with the cameras.
											if (cameraList.size() < numPage)
												fragment.setCameraLast(true);
											callback.onMsg(1, cameraList);
										}
									}
									else
									{
										callback.onMsg(4, null);
									}
								}
							}

						}, new SyncHttpClient());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
