/*
 * Sends the visitor-management requests for the guest screens through one shared instance: visitor
 * lookup by card, visitor registration, department or person lookup by name, and the
 * visitor-identity list. Each method reads the session ID from Config and returns without calling
 * the callback when it is empty, so a caller waiting on the handler gets no result at all.
 * Otherwise it puts the session ID and its own fields into RequestParams and fills the common
 * server address into a URL template from Constants.URL. It then logs the URL and hands everything
 * to AsyncHttpExecute with a new SyncHttpClient, which in the loopj library blocks the calling
 * thread, so these calls belong on a background thread.
 */
package com.pelnezo.ivms8700.guest;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class VisitorBusiness {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Page size for getVisitorIdentity; with curPage fixed at 1, one request returns the whole
	 * identity list only while it has at most 999 entries.
	 */
	public static final int COUNT_PER_PAGE = 999;
	/**
	 * 二维码类型
	 */
	public static final int TYPE_QRCODE = 3;
	/**
	 * 到访码类型
	 */
	public static final int TYPE_VISIT_CODE = 4;

	/**
	 * Lazily created single instance; getIns is synchronized so two threads calling it for the
	 * first time at once cannot create two instances.
	 */
	private static VisitorBusiness visitorBusniess;

	private VisitorBusiness() {

	}

	public static synchronized VisitorBusiness getIns() {
		if (visitorBusniess == null) {
			visitorBusniess = new VisitorBusiness();
		}
		return visitorBusniess;
	}

	/**
	 * 获取到访者信息
	 * 
	 * @param cardType
	 *            卡类型(二维码或到访码等)
	 * @param cardCode
	 *            卡code
	 * @param callBack
	 */
	public synchronized void getVisitorInfo(int cardType, String cardCode, TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return ;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		// cardType tells the server how to read cardCode, for example TYPE_QRCODE (3) for a
		// scanned QR code or TYPE_VISIT_CODE (4) for a visit code.
		params.put("cardType", cardType);
		params.put("cardCode", cardCode);

		// The template receives the common server address through String.format, so the host comes
		// from whatever getCommon_url returns at the moment of the call.
		String url = String.format(Constants.URL.getVisitorInfo, Constants.URL.getCommon_url());
		Logger.i(TAG, "getVisitorInfo:url--->" + url);

		// Each call builds its own SyncHttpClient; because every method here is synchronized on
		// the singleton, concurrent callers of any of them run one after another.
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}

	/**
	 * 登记到访者信息
	 * 
	 * @param visitInfoParam
	 * @param callBack
	 */
	public synchronized void visitorRegister(VisitorInfoParam visitInfoParam,
			TextHttpResponseHandler callBack) {
		// visitInfoParam is dereferenced without a null check, so it must be non-null whenever a
		// session exists; with an empty session the method returns before touching it.
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		/**
		 * 到访者姓名
		 */
		params.put("visitorName", visitInfoParam.getVisitorName());

		/**
		 * 性别
		 */
		params.put("visitorSex", visitInfoParam.getVisitorSex());

		/**
		 * 手机号码
		 */
		params.put("phoneNumber", visitInfoParam.getPhoneNumber());

		/**
		 * 车牌号码
		 */
		params.put("carNumber", visitInfoParam.getCarNumber());

		/**
		 * 访客身份(字符串,身份id)
		 */
		params.put("visitorIdentityID", String.valueOf(visitInfoParam.getVisitorIdentityID()));

		/**
		 * vip(字符串,1-vip;0-非vip)
		 */
		params.put("isVip", visitInfoParam.getIsVip());

		/**
		 * 到访人数
		 */
		params.put("visitorPopulation", visitInfoParam.getPopulation());

		/**
		 * 受访人id
		 */
		params.put("masterID", visitInfoParam.getMasterID());

		/**
		 * 留言
		 */
		params.put("reason", visitInfoParam.getReason());

		/**
		 * 开始时间
		 */
		params.put("startTime", visitInfoParam.getStartTime());

		/**
		 * 结束时间
		 */
		params.put("endTime", visitInfoParam.getEndTime());

		/**
		 * 电子代码
		 */
		params.put("code", visitInfoParam.getVisitorSyscode());

		// cardNum, operateType and visitorID are passed through as VisitorInfoParam holds them,
		// with no defaults applied here.
		params.put("cardNum", visitInfoParam.getCardNum());

		params.put("operateType", visitInfoParam.getOperateType());
		
		params.put("visitorID", visitInfoParam.getVisitorID());
		
		/**
		 * 预约ID
		 */
		params.put("registerID", visitInfoParam.getRegisterID());
		
		/**
		 * 证件号码
		 */
		params.put("credentials", visitInfoParam.getCredentials());
		
		/**
		 * 证件类型
		 */
		params.put("credentialsType", visitInfoParam.getCredentialsType());

		String url = String.format(Constants.URL.visitorRegister, Constants.URL.getCommon_url());
		Logger.i(TAG, "visitorRegister:url--->" + url);

		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());

	}

	/**
	 * 获取部门
	 * 
	 * @param masterName
	 * @param callBack
	 */
	public synchronized void getDepartment(String masterName, TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		/**
		 * 部门|人名字段
		 */
		params.put("masterName", masterName);

		String url = String.format(Constants.URL.getDepartment, Constants.URL.getCommon_url());
		Logger.i(TAG, "getDepartment:url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());

	}

	/**
	 * 获取到访身份
	 * 
	 * @param callBack
	 */
	public synchronized void getVisitorIdentity(TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		// Asks for page 1 with COUNT_PER_PAGE rows, so the whole identity list arrives in a single
		// request.
		params.put("numPerPage", COUNT_PER_PAGE);
		params.put("curPage", 1);// 当前页面

		String url = String.format(Constants.URL.getVisitorIdentity, Constants.URL.getCommon_url());
		Logger.i(TAG, "getVisitorIdentity:url--->" + url);

		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}
}
