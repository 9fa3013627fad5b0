/*
 * Sends door-related HTTP requests: fetch door details, send a door control command, and fetch the
 * camera bound to a door by camera ID or by system code. Each method reads the session ID from
 * Config and does nothing when it is empty, so the callback is then never called. Otherwise it
 * puts the session ID and request fields into RequestParams and fills the URL template from
 * Constants with the common base URL. It logs the URL and passes everything to AsyncHttpExecute
 * together with the caller's handler. Results reach the caller only through that
 * TextHttpResponseHandler. The methods are synchronized on the instance, so request setup from
 * several threads on one object runs one at a time.
 */
package com.pelnezo.ivms8700.door;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class DoorBusiness {
	
	/** tag **/
	private final String TAG = getClass().getSimpleName();
	/** Door is Close **/
	public static final int Door_Close = 1;
	/** Door is Open **/
	public static final int Door_Open = 2;
	/** Door is Often Open **/
	public static final int Door_Often_Open = 0;
	/** Door is Often Close **/
	public static final int Door_Often_Close = 3;
	
    /**
     * 获取门详细信息
     * @param doorID
     * @param callBack
     */
    public synchronized void getDoorDetail(String doorID, TextHttpResponseHandler callBack) {
    	   String sessionID = Config.getIns().getSessionID();
           if (!StringUtil.isStrEmpty(sessionID)) {
           	RequestParams params = new RequestParams();
               params.put("sessionID", sessionID);
               params.put("doorID", doorID);
               // The template's format placeholder is filled with the common base URL. The door ID
               // travels as a request parameter, not in the path.
               String url = String.format(Constants.URL.getDoorInfo,
             		Constants.URL.getCommon_url());
               Logger.i(TAG,"onSuccess url--->"+url);
               // 执行获取门信息请求
               AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
           }
    }
    
    /**
     * 门控制
     * @param Door
     * @param controlFlag
     * @param callBack
     */
    public synchronized void controlDoor(DoorDetail Door, int controlFlag, TextHttpResponseHandler callBack) {
 	   String sessionID = Config.getIns().getSessionID();
        // Both a session and a non-null door are required. The door ID and group ID come from the
        // detail object, and controlFlag is sent as given with no range check here.
        if (!StringUtil.isStrEmpty(sessionID) && Door != null) {
        	RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("doorID", Door.getID());
            params.put("groupId", Door.getGroupID());
            params.put("controlFlag", controlFlag);
            String url = String.format(Constants.URL.controlDoor,
          		Constants.URL.getCommon_url());
            Logger.i(TAG,"onSuccess url--->"+url);
            // 执行门控制请求
            AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
            return;
        }

    }
    
    /**
     * 获取门上绑定的摄像机的播放地址 
     * @param cameraID
     * @param callBack
     */
    public synchronized void getCameraInfo(String cameraID, TextHttpResponseHandler callBack) {
    	   String sessionID = Config.getIns().getSessionID();
           if (!StringUtil.isStrEmpty(sessionID)) {
           	RequestParams params = new RequestParams();
               params.put("sessionID", sessionID);
               params.put("cameraID", cameraID);
               String url = String.format(Constants.URL.getCameraInfo,
             		Constants.URL.getCommon_url());
               Logger.i(TAG,"onSuccess url--->"+url);
               // 执行获取门绑定摄像机信息请求
               AsyncHttpExecute.getIns().execute(url, params, callBack);
           }
    }
    
    /**
     * 获取门上绑定的摄像机的播放地址
     * @param SysCode
     * @param callBack
     */
    public synchronized void getCameraInfoBySys(String SysCode, TextHttpResponseHandler callBack) {
    	   String sessionID = Config.getIns().getSessionID();
           if (!StringUtil.isStrEmpty(sessionID)) {
           	RequestParams params = new RequestParams();
               params.put("sessionID", sessionID);
               // Same URL template as getCameraInfo, but the camera is looked up by sysCode
               // instead of cameraID.
               params.put("sysCode", SysCode);
               String url = String.format(Constants.URL.getCameraInfo,
             		Constants.URL.getCommon_url());
               Logger.i(TAG,"onSuccess url--->"+url);
               // 执行获取门绑定摄像机信息请求
               AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
           }
    }
    
}
