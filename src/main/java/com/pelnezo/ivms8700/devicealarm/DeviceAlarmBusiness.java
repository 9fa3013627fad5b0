/*
 * Arms or disarms a device's alarm inputs and reads their settings by posting XML requests to the
 * MAG server of the current login, then reports each outcome to one shared Android Handler.
 * setDeviceAlarm rewrites an alarm-input XML fragment and hands it to setDeviceAlarmInfo, which
 * wraps it in a SETDEVICECONFIG message. getDeviceAlarm sends GETDEVICECONFIG and returns the
 * device's ALARMININFO block in a MSG_OPT_SUCCESS_NEXT message, together with the channel.
 * setHandler must be called before responses arrive, because the callbacks call obtainMessage on
 * mHandler before any null check and their catch blocks swallow the error. sendStateToMSP
 * separately posts the device state as form parameters, using the session ID held in Config.
 */
package com.pelnezo.ivms8700.devicealarm;

import android.os.Handler;
import android.os.Message;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class DeviceAlarmBusiness {

	private static final String TAG = DeviceAlarmBusiness.class.getSimpleName();

	/**
	 * Lazily created by getIns; every caller shares this one instance and therefore its one
	 * handler.
	 */
	private static DeviceAlarmBusiness instance;
	/**
	 * Sent as the ReourceType value in the MagParams header of both the get and set requests.
	 */
	private static final String REOURCETYPE = "30000";

	private DeviceAlarmBusiness() {

	}

	public static DeviceAlarmBusiness getIns() {
		if (instance == null) {
			synchronized (DeviceAlarmBusiness.class) {
				if (instance == null) {
					instance = new DeviceAlarmBusiness();
				}
			}
		}
		return instance;
	}

	/**
	 * Receives the results of every request; each setHandler call replaces it, so a response goes
	 * to whichever handler is current when it arrives, not to the one set when the request was
	 * sent.
	 */
	private Handler mHandler;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Does nothing when info is null or empty; otherwise it forces the IsUseAlarmIn flag to match
	 * isAlarm, removes any ALARMTIME element, and sends the result.
	 */
	public void setDeviceAlarm(String sysCode, boolean isAlarm, String info,
			int channlNo) {
		if (info != null && info.length() > 0) {
			boolean has = info.contains("<IsUseAlarmIn>");
			String alarmStr = "<IsUseAlarmIn>1</IsUseAlarmIn>";
			String unlAlarmStr = "<IsUseAlarmIn>0</IsUseAlarmIn>";
			String infoAlarm = info;
			if (isAlarm) {

				// A flag already at the requested value is left as it is, and a missing flag is
				// appended at the end. For example, "<X/>" with isAlarm true becomes
				// "<X/><IsUseAlarmIn>1</IsUseAlarmIn>".
				if (has) {
					if (info.contains(unlAlarmStr)) {
						infoAlarm = info
								.replace(unlAlarmStr, alarmStr);
					}
				} else {
					infoAlarm = info + alarmStr;
				}
				String st = "<ALARMTIME>";
				String stEnd = "</ALARMTIME>";
				boolean hasD = info.contains(st);
				String dd = infoAlarm;
				// The offsets come from the original info but are applied to infoAlarm. This holds
				// because the 1 and 0 tags are both 30 characters long and any append goes at the
				// end, so the ALARMTIME offsets do not move.
				if (hasD) {
					String tdd = infoAlarm.substring(info.indexOf(st),
							info.indexOf(stEnd) + stEnd.length());
					dd = infoAlarm.replace(tdd, "");
				}
				setDeviceAlarmInfo(sysCode, isAlarm, dd, channlNo == 2, channlNo);
			} else {
				if (has) {
					if (info.contains(alarmStr)) {
						infoAlarm = info
								.replace(alarmStr, unlAlarmStr);
					}
				} else {
					infoAlarm = info + unlAlarmStr;
				}
				String st = "<ALARMTIME>";
				String stEnd = "</ALARMTIME>";
				boolean hasD = info.contains(st);
				String dd = infoAlarm;
				if (hasD) {
					String tdd = infoAlarm.substring(info.indexOf(st),
							info.indexOf(stEnd) + stEnd.length());
					dd = infoAlarm.replace(tdd, "");
				}
				setDeviceAlarmInfo(sysCode, isAlarm, dd, channlNo == 4, channlNo);

			}

		}

	}

	public static final int UNKNOWN = 0;
	/**
	 * Values for arg1, recording which direction was requested, not what the device reports.
	 */
	public static final int ARALM = 1;
	public static final int UNARALM = 2;

	/**
	 * Values for Message.what; the loading code is sent only by getDeviceAlarm before its request
	 * goes out.
	 */
	public static final int MSG_OPT_LOADING = 10000;
	public static final int MSG_OPT_SUCCESS = 10001;
	public static final int MSG_OPT_SUCCESS_NEXT = 10002;
	public static final int MSG_OPT_FAILE = 1000;
	public static final int MSG_OPT_UNKNOWN_FAILE = 1001;

	/** 设置设备布防信息 **/
	public boolean setDeviceAlarmInfo(String sysCode, final boolean isAlarm,
			String info, final boolean isShowAlert, int channalNo) {
		// A true result means only that the request was queued; the real outcome arrives later
		// through mHandler.
		boolean flag = false;
		if (sysCode == null || sysCode.length() <= 0 || info == null
				|| info.length() <= 0) {
			return flag;
		}
		LoginData data = TempData.getIns().getLoginData();
		if (data == null) {
			return flag;
		}
		MAGServer mag = data.getMAGServer();
		if (mag == null) {
			return flag;
		}

		// The body is a MagParams header naming the device by sysCode, followed by a Transmit
		// element that carries the device-level message.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<MagParams>");
		stringBuffer.append("<ReourceType>").append(REOURCETYPE)
				.append("</ReourceType>");
		stringBuffer.append("<IndexCode>").append(sysCode).append("</IndexCode>");
		stringBuffer.append("</MagParams>");
		stringBuffer.append("<Transmit>");
		stringBuffer.append(setVAGSetAlarmXML("", sysCode, info, channalNo));
		stringBuffer.append("</Transmit>");

		String url = String.format(Constants.URL.SETARMCONFUrl,
				mag.getMAGAddr(), mag.getMAGHttpSerPort());

		Logger.i(TAG, "url---->" + url);
		Logger.i(TAG, "xml param---->" + stringBuffer.toString());
		AsyncHttpExecute
				.getIns()
				.execute(
						MyApplication.getInstance().getApplicationContext(),
						url,
						20,
						stringBuffer.toString(),
						new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								Logger.i(TAG, "set device arm config:onSuccess");
								try {

									Logger.i(TAG, "onSuccess response--->"
											+ responseString);

									Message msg = mHandler.obtainMessage();
									msg.arg1 = isAlarm ? ARALM : UNARALM;

									// Success needs "<Status>200</Status>" both somewhere in the
									// response and after the first "Params". For example, an outer
									// status of 200 with a non-200 status inside the Params
									// section yields MSG_OPT_FAILE. "Params" found at index 0 also
									// counts as failure, because the test is index > 0.
									if (responseString
											.contains("<Status>200</Status>")) {
										msg.what = MSG_OPT_SUCCESS;

										int index = responseString
												.indexOf("Params");
										if (index > 0) {

											if (responseString.substring(index)
													.contains(
															"<Status>200</Status>")) {
												msg.what = MSG_OPT_SUCCESS;
											} else {
												msg.what = MSG_OPT_FAILE;
											}
										} else {
											msg.what = MSG_OPT_FAILE;
										}

									} else {
										msg.what = MSG_OPT_FAILE;
									}

									// isShowAlert suppresses only the onSuccess message; onFailure
									// always posts MSG_OPT_FAILE.
									if (isShowAlert && mHandler != null) {
										mHandler.sendMessage(msg);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								Logger.i(TAG, "set device arm config:onFailure");

								try {

									Message msg = mHandler.obtainMessage();
									msg.arg1 = isAlarm ? ARALM : UNARALM;
									msg.what = MSG_OPT_FAILE;
									if (mHandler != null) {
										mHandler.sendMessage(msg);
									}
									Logger.i(TAG, "onFailure response--->"
											+ responseString);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

		// Reached as soon as the call is handed to AsyncHttpExecute, whether or not it later
		// succeeds.
		flag = true;
		return flag;
	}

	/** 获取设备布防信息 **/
	public boolean getDeviceAlarm(String sysCode, final boolean isAlarm,
			final int channlNo) {
		boolean flag = false;
		if (sysCode == null || sysCode.length() <= 0) {
			return flag;
		}
		LoginData data = TempData.getIns().getLoginData();
		if (data == null) {
			return flag;
		}
		MAGServer mag = data.getMAGServer();
		if (mag == null) {
			return flag;
		}

		// The loading message is posted before the request is sent, so the handler sees it before
		// any result.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_OPT_LOADING;
			mHandler.sendMessage(msg);
		}

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<MagParams>");
		stringBuffer.append("<ReourceType>").append(REOURCETYPE)
				.append("</ReourceType>");
		stringBuffer.append("<IndexCode>").append(sysCode).append("</IndexCode>");
		stringBuffer.append("</MagParams>");
		stringBuffer.append("<Transmit>");
		stringBuffer.append(getVAGGetAlarmXML("", sysCode, channlNo));
		stringBuffer.append("</Transmit>");

		String url = String.format(Constants.URL.SETARMCONFUrl,
				mag.getMAGAddr(), mag.getMAGHttpSerPort());

		Logger.i(TAG, "url---->" + url);
		Logger.i(TAG, "xml param---->" + stringBuffer.toString());
		AsyncHttpExecute
				.getIns()
				.execute(
						MyApplication.getInstance().getApplicationContext(),
						url,
						20,
						stringBuffer.toString(),
						new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								Logger.i(TAG, "get device arm config:onSuccess");
								try {

									Logger.i(TAG, "onSuccess response--->"
											+ responseString);

									Message msg = mHandler.obtainMessage();
									msg.arg1 = isAlarm ? ARALM : UNARALM;

									if (responseString
											.contains("<Status>200</Status>")) {

										int index = responseString
												.indexOf("Params");
										// Everything below searches only from the first "Params"
										// onward, so a status or ALARMININFO that appears earlier
										// is ignored.
										if (index > 0) {

											String params = responseString
													.substring(index);
											if (params
													.contains("<Status>200</Status>")
													&& params
															.contains("<ALARMININFO>")
													&& params
															.contains("</ALARMININFO>")) {
												// The cut runs from the opening tag up to, but not
												// including, the closing tag, and the closing tag is
												// then added back, so obj holds the whole
												// ALARMININFO element. Only the first such element
												// is taken.
												int start = params
														.indexOf("<ALARMININFO>");
												int end = params
														.indexOf("</ALARMININFO>");
												String c = params.substring(
														start, end);
												c += "</ALARMININFO>";
												msg.what = MSG_OPT_SUCCESS_NEXT;
												msg.obj = c;
												// The channel travels with the settings, so the
												// receiver can tell which alarm input they belong
												// to.
												msg.arg2 = channlNo;
											} else {
												msg.what = MSG_OPT_FAILE;
											}
										} else {
											msg.what = MSG_OPT_FAILE;
										}

									} else {
										msg.what = MSG_OPT_FAILE;
									}

									if (mHandler != null) {
										mHandler.sendMessage(msg);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								Logger.i(TAG, "get device arm config:onFailure");

								try {

									Message msg = mHandler.obtainMessage();
									msg.arg1 = isAlarm ? ARALM : UNARALM;
									msg.what = MSG_OPT_FAILE;
									if (mHandler != null) {
										mHandler.sendMessage(msg);
									}
									Logger.i(TAG, "onFailure response--->"
											+ responseString);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

		flag = true;
		return flag;
	}

	/**
	 * Builds the PPVSP request that reads one alarm input's settings. ConfigParam1 carries the
	 * channel and ConfigParam2 is fixed at 1. Both callers in this class pass devId as "", so the
	 * device is identified by DevIndexCode.
	 */
	private String getVAGGetAlarmXML(String devId, String sysCode, int channalNo) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<Message>");
		stringBuffer.append("<DevId>").append(devId).append("</DevId>");
		stringBuffer.append("<DevIndexCode>").append(sysCode)
				.append("</DevIndexCode>");
		stringBuffer.append("<Pack type='PPVSP'>");
		stringBuffer.append("<PPVSPMessage>");
		stringBuffer.append("<Version>2.4</Version>");
		stringBuffer.append("<Sequence>1024</Sequence>");
		stringBuffer.append("<CommandType>REQUEST</CommandType>");
		stringBuffer.append("<Command>").append("GETDEVICECONFIG")
				.append("</Command>");
		stringBuffer.append("<Params>");
		stringBuffer.append("<ConfigCmd>").append("GetAlarmInPara")
				.append("</ConfigCmd>");
		stringBuffer.append("<ConfigParam1>").append(channalNo).append("</ConfigParam1>");
		stringBuffer.append("<ConfigParam2>").append(1).append("</ConfigParam2>");
		stringBuffer.append("<ConfigParam3>").append("").append("</ConfigParam3>");
		stringBuffer.append("<ConfigParam4>").append("").append("</ConfigParam4>");
		stringBuffer.append("</Params>");
		stringBuffer.append("</PPVSPMessage>");
		stringBuffer.append("</Pack>");
		stringBuffer.append("</Message>");
		return stringBuffer.toString();
	}

	/**
	 * Same layout as getVAGGetAlarmXML, with the SET command, and with info inserted into
	 * ConfigXML as raw markup without escaping, so it must already be well-formed XML.
	 */
	private String setVAGSetAlarmXML(String devId, String sysCode, String info,
			int channalNo) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<Message>");
		stringBuffer.append("<DevId>").append(devId).append("</DevId>");
		stringBuffer.append("<DevIndexCode>").append(sysCode)
				.append("</DevIndexCode>");
		stringBuffer.append("<Pack type='PPVSP'>");
		stringBuffer.append("<PPVSPMessage>");
		stringBuffer.append("<Version>2.4</Version>");
		stringBuffer.append("<Sequence>1024</Sequence>");
		stringBuffer.append("<CommandType>REQUEST</CommandType>");
		stringBuffer.append("<Command>").append("SETDEVICECONFIG")
				.append("</Command>");
		stringBuffer.append("<Params>");
		stringBuffer.append("<ConfigCmd>").append("SetAlarmInPara")
				.append("</ConfigCmd>");
		stringBuffer.append("<ConfigParam1>").append(channalNo)
				.append("</ConfigParam1>");
		stringBuffer.append("<ConfigParam2>").append(1).append("</ConfigParam2>");
		stringBuffer.append("<ConfigParam3>").append("").append("</ConfigParam3>");
		stringBuffer.append("<ConfigParam4>").append("").append("</ConfigParam4>");
		stringBuffer.append("<ConfigXML>").append(info).append("</ConfigXML>");
		stringBuffer.append("</Params>");
		stringBuffer.append("</PPVSPMessage>");
		stringBuffer.append("</Pack>");
		stringBuffer.append("</Message>");
		return stringBuffer.toString();
	}

	/** 发送设备布防状态 **/
	public void sendStateToMSP(String deviceSyscode, int deviceState,
		String name,
		TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			params.put("deviceSyscode", deviceSyscode);
			params.put("deviceState", deviceState);
			try {
				name = URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("deviceName", name);
			// The endpoint is built by formatting the sendDeviceState template with the common
			// base URL, not the MAG server address used by the alarm calls.
			String url = String.format(
					Constants.URL.sendDeviceState,
					Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute
					.getIns().execute(url, params, callBack);

		}
	}
}
