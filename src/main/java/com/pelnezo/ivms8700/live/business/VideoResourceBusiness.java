/*
 * Fetches, over HTTP, the camera and device details needed to start live viewing or playback of
 * one camera; for playback it also queries recorded segments. A public entry point
 * (getLiveVideoInfo, getPlayBackVideo or getMsgPlayBackVideo) stores its arguments in fields and
 * starts a camera-info request. Depending on the camera's cascade flag, that request either
 * fetches device info or builds the video from an empty DeviceInfo; playback then posts an XML
 * query to the MAG server and stores the parsed segments in TempData. Results reach the caller
 * only through the IDeviceNetGetCallBack, which is read when each response arrives. The steps
 * share instance fields and the static ConstantPlayBack values GUIDS, GUIDINDEX and MEDIUM_TYPE.
 */
package com.pelnezo.ivms8700.live.business;

import android.app.Activity;

import com.framework.utils.CalendarUtil;
import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.home.PlayBaseFragment;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.playback.ConstantPlayBack;
import com.pelnezo.ivms8700.playback.bean.MagMessageNcgItem;
import com.pelnezo.ivms8700.playback.bean.MagMessageNcgParams;
import com.pelnezo.ivms8700.playback.bean.Message;
import com.pelnezo.ivms8700.playback.bean.RecordBody;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 功能：视频资源获取接口
 */
public class VideoResourceBusiness {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    
    /**
     * Sent as the sysCode request parameter of the camera-info query; replaced by
     * setCurHandleCamera.
     */
    private String sysCode;
    
    /**
     * Sent as the cameraID request parameter; setCurHandleCamera fills it from the camera's ID or,
     * for Oblatix devices, from its Oblatix camera ID.
     */
    private String cameraID;
    
    /**
     * Rebuilt as a new object on each successful live request and handed to the callback.
     */
    private LocalVideo liveVideo;
    
    /**
     * Rebuilt on each playback request, but reported through onSuccess only after the record query
     * succeeds.
     */
    private LocalVideo playBackVideo;
    
    /**
     * Last parsed camera info. processVideo, processGuid, processStorageType and queryRecoredInfo
     * all read it, so they only run after a camera-info response has set it.
     */
    private CameraInfo cameraInfo;
    
    /**
     * Either parsed from the device-info reply or, for cascaded cameras, an empty DeviceInfo whose
     * getters supply the device fields.
     */
    private DeviceInfo deviceInfo;
    
    /**
     * Time range stored by the playback entry points and read later, when the device or camera
     * response triggers the record query.
     */
    private Calendar startTime;
    
    private Calendar endTime;
    
    /**
     * Copied into every built video; only getLiveVideoInfo sets it, so playback uses whatever
     * value was stored last.
     */
    private int streamType;

    /**
     * Null means responses are processed but nobody is notified.
     */
    private IDeviceNetGetCallBack deviceNetGetCallBack;
    
    /**
     * Used as the request context only when no fragment was given.
     */
    private Activity mActivity;

    /**
     * When set, it takes priority over mActivity as the context, and its current camera is updated
     * after each camera-info response.
     */
    private PlayBaseFragment playBaseFragment;
    
    /** 
     * 萤石设备ID
     */
    private String oblatixCameraID;
    /**
     * Fallback camera that receives capability and cascade flag when the fragment has no current
     * camera.
     */
    private Camera mCurHandleCamera;
    
    /**
     * Activity variant: with no fragment, getActivityContext returns this activity and the camera
     * sync step is skipped.
     */
    public VideoResourceBusiness(String sysCode, String cameraID,
            Activity activity) {
        super();
        this.sysCode = sysCode;
        this.cameraID = cameraID;
        mActivity = activity;
    }
    
    
    /**
     * Fragment variant: requests use the fragment's host activity as context.
     */
    public VideoResourceBusiness(String sysCode, String cameraID,
            PlayBaseFragment fragment) {
        super();
        this.sysCode = sysCode;
        this.cameraID = cameraID;
        playBaseFragment = fragment;
    }


    /**
     * Starts with empty identifiers; they are expected to be filled through setCurHandleCamera
     * before a request.
     */
    public VideoResourceBusiness(PlayBaseFragment fragment) {
        this("", "", fragment);
    }
    
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
    
    public void setDeviceNetGetCallBack(IDeviceNetGetCallBack deviceNetGetCallBack) {
        this.deviceNetGetCallBack = deviceNetGetCallBack;
    }
    
    /**
     * Prefers the fragment's host activity; it may be null if neither a fragment nor an activity
     * was supplied.
     */
    private Activity getActivityContext () {
        return playBaseFragment != null ? playBaseFragment.getHostActivity() : mActivity;
    }

    /**
     * First step of the live and ordinary playback flows: queries camera info, then branches on
     * the cascade flag.
     */
    private void getCameraInfo(String sysCode, String cameraID, final boolean isLive) {
        
        String sessionID = Config.getIns().getSessionID();
        
        // Without a session the method returns before any request, so the callback is never
        // called.
        if (StringUtil.isStrEmpty(sessionID)) {
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("sysCode", sysCode);
        params.put("cameraID", cameraID);
        // Inserts the common server URL into the camera-info template.
        final String url = String.format(Constants.URL.getCameraInfo, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(getActivityContext(), false){

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                    Throwable arg3) {
                Logger.i(TAG, "onFailure response ---> " +arg2);
                super.onFailure(arg0, arg1, arg2, arg3);
                if(null != deviceNetGetCallBack){
                    deviceNetGetCallBack.onFail();
                }
            }
            
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                super.onSuccess(arg0, arg1, arg2);   
                  
                Logger.i(TAG, "onSuccess response getCameraInfo--->" + arg2);
                CameraInfoBody body = (CameraInfoBody) AsyncHttpExecute.getIns().parser(arg2, CameraInfoBody.class);
                // Only status 200 counts as success; any other status or an unparsable reply goes
                // to the else branch.
                if (body != null && body.getStatus() == 200){
                    cameraInfo = body.getParams();
                    
                    // A 200 reply without params returns here without notifying the callback, and
                    // the camera sync below is skipped too.
                    if (null == cameraInfo) {
                        return;
                    }
                    
                    int cascadeFlag = cameraInfo.getCascadeFlag();
                    
                    // Flag 0 needs a second request for device credentials; any other flag builds
                    // the video at once from an empty DeviceInfo.
                    if (0 == cascadeFlag){
                        getDeviceInfo(cameraInfo.getDeviceID(), cameraInfo.getGbSysCode(), cameraInfo.getCascadeFlag(), isLive);
                    }
                    else{
                        deviceInfo = new DeviceInfo();
                        if (isLive) {
                            liveVideo = new LocalVideo();
                            processVideo(liveVideo, deviceInfo);
                            liveVideo.setCascadeFlag(cascadeFlag);
                            // The GB system code is copied only for flag 1; other nonzero flags
                            // keep just the cascade flag.
                            if(1 == cascadeFlag){
                                liveVideo.setGbSysCode(cameraInfo.getGbSysCode());
                            }
                            
                            Logger.i(TAG, "getDeviceInfo,cascadeFlag="+liveVideo.getCascadeFlag());
                            
                            if(deviceNetGetCallBack != null){
                                deviceNetGetCallBack.onSuccess(liveVideo);
                            }
                        } else {
                            playBackVideo = new LocalVideo();
                            processVideo(playBackVideo, deviceInfo);
                            playBackVideo.setCascadeFlag(cascadeFlag);
                            if(1 == cascadeFlag){
                                playBackVideo.setGbSysCode(cameraInfo.getGbSysCode());
                            }
                            // Playback always queries the fixed record types 1, 2, 4 and 16 here.
                            queryRecoredInfo(startTime, endTime, new int[]{1,2,4,16}, cascadeFlag);
                        }
                    }
                    
                    // 同步当前操作摄像头的用户能力与级联标志
                    if (getActivityContext() != null && !getActivityContext().isFinishing()) {

                        // Runs right after the requests above are started, so the fragment's
                        // camera gets its capability and cascade flag before any device-info or
                        // record response arrives; it is skipped when the host activity is null or
                        // finishing.
                        if (playBaseFragment != null) {
                            Camera camera = playBaseFragment.getCurrentHandleCamera();
                            if (camera != null && cameraInfo != null) {
                                camera.setUserCapability(cameraInfo.getUserCapability());
                                camera.setCascadeFlag(cameraInfo.getCascadeFlag());
                            } else {
                                // Falls back to mCurHandleCamera; the log below is written in this
                                // branch whether or not the fallback exists.
                                if ((camera = mCurHandleCamera) != null && cameraInfo != null) {
                                    camera.setUserCapability(cameraInfo.getUserCapability());
                                    camera.setCascadeFlag(cameraInfo.getCascadeFlag());
                                }
                                Logger.i(TAG, "getCameraInfo->onSuccess: null == camera");
                            }

                            // Also runs when both lookups gave null, in which case the fragment's
                            // current camera is set to null.
                            playBaseFragment.setCurrentHandleCamera(camera);
                        }
                    }

                } else {
                    if (null != deviceNetGetCallBack) {
                        deviceNetGetCallBack.onFail();
                    }
                    // Records error code 5609 after notifying the callback.
                    ErrorsManager.getInstance().setLastError(5609);
                }
            }
        });
        
    }
    
    /**
     * Second step for flag 0 and for every message-playback request: fetches device credentials,
     * then finishes live setup or starts the record query.
     */
    private void getDeviceInfo(String deviceID, final String gbSysCode, final int cascadeFlag, final boolean isLive) {
        
        String sessionID = Config.getIns().getSessionID();
        
        // As in getCameraInfo, a missing session ends the flow with no callback.
        if (StringUtil.isStrEmpty(sessionID)) {
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("deviceID", deviceID);
        final String url = String.format(Constants.URL.getDeviceInfo, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(getActivityContext(), false){
            
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                    Throwable arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
                if(null != deviceNetGetCallBack){
                    deviceNetGetCallBack.onFail();
                }
            }
            
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                super.onSuccess(arg0, arg1, arg2);                         
                Logger.i(TAG, "onSuccess response device--->" + arg2);
                DeviceInfoBody body = (DeviceInfoBody) AsyncHttpExecute.getIns().parser(arg2, DeviceInfoBody.class);
                // Needs status 200 and non-null params; otherwise the else-if below decides what
                // to report.
                if (body != null && body.getStatus() == 200 && body.getParams() != null){
                    deviceInfo = body.getParams();
                    if (deviceInfo == null) {
                        deviceInfo = new DeviceInfo();
                    }
                    if (isLive) {
                        liveVideo = new LocalVideo();
                        processVideo(liveVideo, deviceInfo);
                        liveVideo.setCascadeFlag(cascadeFlag);
                        if(1 == cascadeFlag){
                            liveVideo.setGbSysCode(gbSysCode);
                        }
                        
                        Logger.i(TAG, "getDeviceInfo,cascadeFlag="+liveVideo.getCascadeFlag());
                        
                        if(deviceNetGetCallBack != null){
                            deviceNetGetCallBack.onSuccess(liveVideo);
                        }
                    } else {
                        playBackVideo = new LocalVideo();
                        processVideo(playBackVideo, deviceInfo);
                        playBackVideo.setCascadeFlag(cascadeFlag);
                        if(1 == cascadeFlag){
                            playBackVideo.setGbSysCode(gbSysCode);
                        }
                        
                        // Same fixed record types as the cascaded playback path.
                        int[] types = {1,2,4,16};
                        queryRecoredInfo(startTime, endTime, types, cascadeFlag);
                    }
                } else if (1 != cascadeFlag && deviceNetGetCallBack != null) {
                    deviceNetGetCallBack.onSuccess(null);
                }
            }
            
        });
        
    }
    
    /**
     * Merges camera info, device info and login data into the video; cameraInfo must be non-null
     * and device must not be null.
     */
    private void processVideo(LocalVideo video, DeviceInfo device) {
        
        LoginData logdinData = TempData.getIns().getLoginData();
        
        video.setName(cameraInfo.getName());
        video.setCamearID(cameraInfo.getSysCode());
        video.setDeviceID(cameraInfo.getDeviceID());
        video.setRecordPos(cameraInfo.getRecordPos());
        video.setUserCapability(cameraInfo.getUserCapability());

        video.setDeviceName(device.getDeviceName());
        video.setDeviceType(device.getDeviceType());
        video.setIndexCode(device.getIndexCode());
        video.setPassword(device.getPassword());
        // The network ID comes from the camera info, not from the device.
        video.setPnid(cameraInfo.getDeviceNetID());
        video.setStreamType(streamType);
        video.setUserName(device.getUserName());
        video.setAnalogVoiceChannelNum(device.getAnalogVoiceChannelNum());
        video.setDigitVoiceChannelNum(device.getDigitVoiceChannelNum());

        // Refreshes the static GUID list from cameraInfo here, so queryRecoredInfo sees the
        // current camera's GUIDs.
        processGuid();
        
        // Without login data the authority, app network ID and MAG address and ports stay unset.
        if(logdinData != null){
            MAGServer mag = logdinData.getMAGServer();
            video.setAuth(logdinData.getUserAuthority());
            video.setCnid(logdinData.getAppNetID());

            if(mag != null){
                video.setDeviceMAGIP(mag.getMAGAddr());
                video.setDeviceMAGPort(mag.getMAGStreamSerPort());
                video.setDeviceMAGTalkPort(mag.getMAGTalkSerPort());
            }
        }
    }
    
    /**
     * 处理存储类型
     */
    private void processStorageType() {
        
        // Takes the first comma-separated recordPos entry as MEDIUM_TYPE, e.g. "2,1" gives 2.
        String pos = cameraInfo.getRecordPos();
        
        if(!StringUtil.isStrEmpty(pos)) {
            
            String[] poss = pos.split(",");
            
            try {
                
                // A value made only of commas splits to an empty array, and a non-numeric first
                // entry throws and is caught; in both cases MEDIUM_TYPE keeps its previous value.
                if (poss.length > 0) {
                    ConstantPlayBack.MEDIUM_TYPE = Integer.valueOf(poss[0]);
                }
                
            } catch (Exception e) {
             
            }
        }

    }
    
    /**
     * 处理guid
     */
    private void processGuid() {
        
        // Splits the comma-separated GUID string, e.g. "a,b" gives {"a","b"}; an empty string
        // clears GUIDS.
        String guid = cameraInfo.getGuid();
        
        if(!StringUtil.isStrEmpty(guid)){
            
           String[] guids = guid.split(",");
            
           // A string of only commas splits to nothing, so GUIDS keeps its previous value.
           if(guids.length > 0){
               ConstantPlayBack.GUIDS = guids;
           }
            
        } else {
            ConstantPlayBack.GUIDS = null;
        }
    }
    
    /**
     * 查询录像信息
     * 
     * @param startTime
     * @param endTime
     * @param types
     */
    private void queryRecoredInfo(final Calendar startTime, final Calendar endTime, final int[] types, final int cascadeFlag) {

        // Without login data or a MAG server the method returns with no callback and no error
        // code.
        LoginData data = TempData.getIns().getLoginData();
        
        if (null == data) {
            return;
        }
        
        MAGServer mag = data.getMAGServer();
        
        if(mag == null){
            return;
        }
        
        final StringBuffer stringBuffer = new StringBuffer();
        
        // Flag 0 builds a VRM query keyed by the camera's sysCode; other flags build an NCG query
        // keyed by the GB system code.
        if(cascadeFlag == 0) {
            
            stringBuffer.append("<QueryCondition>");
            stringBuffer.append("<cameraindexcode>").append(cameraInfo.getSysCode()).append("</cameraindexcode>");
            
            if(ConstantPlayBack.GUIDS != null && ConstantPlayBack.GUIDS.length > 0){
                
                // An index past the end falls back to the first GUID and resets the index, e.g. 2
                // GUIDs with index 2 gives GUIDS[0] and index 0; a negative index adds no Guid
                // element.
                if(ConstantPlayBack.GUIDS.length < (ConstantPlayBack.GUIDINDEX + 1)){
                    stringBuffer.append("<Guid>").append(ConstantPlayBack.GUIDS[0]).append("</Guid>");
                    ConstantPlayBack.GUIDINDEX = 0;
                } else if(ConstantPlayBack.GUIDS.length > ConstantPlayBack.GUIDINDEX && ConstantPlayBack.GUIDINDEX > -1){
                    stringBuffer.append("<Guid>").append(ConstantPlayBack.GUIDS[ConstantPlayBack.GUIDINDEX]).append("</Guid>");
                }
                
                // The storage type is re-read from recordPos only for index 0; other indexes keep
                // the MEDIUM_TYPE already set.
                if(ConstantPlayBack.GUIDINDEX == 0) {
                    processStorageType();
                }
                
                // Sent as MEDIUM_TYPE minus one, e.g. 2 becomes 1, and only when GUIDS is
                // non-empty.
                stringBuffer.append("<StorageType>").append(ConstantPlayBack.MEDIUM_TYPE - 1).append("</StorageType>");
            }
            
            // Medium type 4 sends whole seconds since the epoch, e.g. 1500000000123 ms becomes
            // 1500000000; other types use CalendarUtil.converTime.
            if(ConstantPlayBack.MEDIUM_TYPE == 4){
                // setTimeZone changes the caller's Calendar object itself, and the change remains
                // after this call.
                startTime.setTimeZone(TimeZone.getTimeZone("Atlantic/Azores"));
                stringBuffer.append("<BeginTime>").append(startTime.getTimeInMillis()/1000).append("</BeginTime>");
                stringBuffer.append("<EndTime>").append(endTime.getTimeInMillis()/1000).append("</EndTime>");
            } else {
                stringBuffer.append("<BeginTime>").append(CalendarUtil.converTime(startTime)).append("</BeginTime>");
                stringBuffer.append("<EndTime>").append(CalendarUtil.converTime(endTime)).append("</EndTime>");
            }
            
            // The RecTypes element is left out when types is null or empty.
            if(types != null && types.length > 0){
                stringBuffer.append("<RecTypes>");
                for(int i = 0; i < types.length; i++){
                    stringBuffer.append("<RecType>").append(types[i]).append("</RecType>");
                }
                
                stringBuffer.append("</RecTypes>");
            }
            
            stringBuffer.append("</QueryCondition>");
        } else {
            
            // Same storage-type refresh rule as the flag 0 branch.
            if(ConstantPlayBack.GUIDINDEX == 0) {
                processStorageType();
            }
            
            int recordPos = ConstantPlayBack.MEDIUM_TYPE;
            
            // Medium type 4 is sent as record position 6; all other values pass through unchanged.
            if (4 == recordPos) {
                recordPos = 6;
            }
            
            stringBuffer.append("<QueryCondition>");
            stringBuffer.append("<CameraIndexcode>").append(cameraInfo.getGbSysCode()).append("</CameraIndexcode>");
            stringBuffer.append("<BeginTime>").append(CalendarUtil.converTimeTZ(startTime)).append("</BeginTime>");
            stringBuffer.append("<EndTime>").append(CalendarUtil.converTimeTZ(endTime)).append("</EndTime>");
            stringBuffer.append("<RecordPos>").append(recordPos).append("</RecordPos>");
            // Fixed record type 23 and result indexes 1 to 10 for every NCG query.
            stringBuffer.append("<RecordType>23</RecordType>");
            stringBuffer.append("<FromIndex>1</FromIndex>");
            stringBuffer.append("<ToIndex>10</ToIndex>");
            stringBuffer.append("</QueryCondition>");
        }
        
        String urlFuncName;
        
        // Any nonzero flag uses the NCG endpoint, matching the XML built above.
        if (cascadeFlag == 0) {
            urlFuncName = Constants.URL.queryVrmRecording;
        } else {
            urlFuncName = Constants.URL.queryNcgRecording;
        }
        
        // Formats the endpoint with the MAG server address and HTTP port.
        final String url = String.format(urlFuncName, mag.getMAGAddr(),mag.getMAGHttpSerPort());
        Logger.i(TAG, "url---->"+url);
        Logger.i(TAG, "params---->"+stringBuffer.toString());
        
        int protocol = 13;
        // Only flag 1 uses protocol 10, so other nonzero flags send the NCG query with protocol
        // 13.
        if (1 == cascadeFlag) {
            protocol = 10;
        }
        // Uses the application context and a plain text handler, so this step does not depend on
        // the activity.
        AsyncHttpExecute.getIns().execute(MyApplication.getInstance().getApplicationContext(), url, protocol, stringBuffer.toString(), new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Logger.i(TAG, "onSuccess response queryRecoredInfo--->" + arg2);
                
                // A false result sets error 5300 after processRecordInfo runs, replacing any code
                // it set, such as 5301.
                if(processRecordInfo(arg2, startTime, endTime, cascadeFlag)){
                    if(deviceNetGetCallBack != null){
                        deviceNetGetCallBack.onSuccess(playBackVideo);
                    }
                }else {
                    ErrorsManager.getInstance().setLastError(5300);
                    if(deviceNetGetCallBack != null){
                        deviceNetGetCallBack.onFail();
                    }
                }
            } 
            
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                    Throwable arg3) {
                Logger.i(TAG, "onFailure response queryRecoredInfo--->" + arg2);
                // Transport failures record error code 99991.
                ErrorsManager.getInstance().setLastError(99991);
                if(deviceNetGetCallBack != null){
                    deviceNetGetCallBack.onFail();
                }
            }
        });
        
    }

    /**
     * 处理解析结果
     * 
     * @param result
     * @param startTime
     * @param endTime
     * @param cascadeFlag
     */
    private boolean processRecordInfo(String result, Calendar startTime, Calendar endTime, int cascadeFlag){
        
        // Sets 5301, but the caller then overwrites it with 5300.
        if(StringUtil.isStrEmpty(result)){
            ErrorsManager.getInstance().setLastError(5301);
            return false;
        }
        
        int start = result.indexOf("<Params>");
        int end = result.indexOf("</Params>");
         
        // Needs "<Params>" after the first character and before "</Params>"; a reply that starts
        // with "<Params>" is rejected.
        if(!(start > 0 && start < end)){
            return false;
        }
        // Keeps the element including its closing tag, e.g. "<R><Params>x</Params></R>" becomes
        // "<Params>x</Params>".
        result = result.substring(start, end + "</Params>".length());
        Logger.i(TAG, "after substring, result="+result);
        
        if (cascadeFlag == 0) {
            
            RecordBody body = (RecordBody) AsyncHttpExecute.getIns().parser(result, RecordBody.class);
            if(body == null){
                ErrorsManager.getInstance().setLastError(5300);
                return false;
            }
            // An incomplete result returns false without an error code here; the caller sets 5300.
            if(body.getBComplete() == 0){
                return false;
            }

            // A complete reply without a query result still returns true and leaves the earlier
            // TempData record info in place.
            if (body.getQueryResult() != null){
                TempData.getIns().setRecordInfo(body.getQueryResult());
            }
            
        } else {
            
            MagMessageNcgParams ncgParams = (MagMessageNcgParams) AsyncHttpExecute.getIns().parser(result, MagMessageNcgParams.class);
            if(ncgParams == null){
                ErrorsManager.getInstance().setLastError(5300);
                return false;
            }
            
            if(ncgParams.getBComplete() == 0){
                Logger.i(TAG, "ncgParams.getBComplete is 0!");
                return false;
            }
            
            List<Message> msgList = ncgParams.getMessages();
            // An empty message list counts as failure in the NCG branch.
            if (null == msgList || 0 == msgList.size()) {
                Logger.i(TAG, "msgList is empty!");
                return false;
            }
            
            RecordInfo mRecordInfo = new RecordInfo();
            LinkedList<RecordSegment> recordSegmentList = new LinkedList<RecordSegment>();
            MagMessageNcgItem msgItem;
            RecordSegment mRecordSegment;
            
            // Each message becomes one segment, in reply order; the getter chain expects every
            // nested level to be present.
            for (Message message : msgList) {
                msgItem = message.getPack().getFile().getFileInfolist().getItem();
                mRecordSegment = new RecordSegment();
                mRecordSegment.setBeginTime(msgItem.getBeginTime());
                mRecordSegment.setEndTime(msgItem.getEndTime());
                mRecordSegment.setRecordType(msgItem.getRecordType());
                recordSegmentList.add(mRecordSegment);
            }
                
            mRecordInfo.setSegmentList(recordSegmentList);
            // Replaces the record info stored in TempData.
            TempData.getIns().setRecordInfo(mRecordInfo);
            
        }

        return true;
    }
    
    /**
     * 获取直播地址及设备信息
     */
    public void getLiveVideoInfo(int streamType){
        // Stores the stream type for processVideo, then starts the live flow.
        this.streamType = streamType;
        getCameraInfo(sysCode, cameraID, true);
    }
    
    /**
     * 获取回放地址及设备信息
     */
    public void getPlayBackVideo(Calendar startTime, Calendar endTime, int[] types){
        // Stores the range for queryRecoredInfo, which runs after the camera and, for flag 0, the
        // device responses.
        this.startTime = startTime;
        this.endTime = endTime;
        getCameraInfo(sysCode, cameraID, false);
    }
    
    /**
     * Same as playback, but the given GUID and recordPos replace the server's values, so
     * processGuid and processStorageType use them.
     */
    public void getMsgPlayBackVideo(Calendar startTime, Calendar endTime, int[] types, String guid, String recordPos){
        this.startTime = startTime;
        this.endTime = endTime;
        getMsgCameraInfo(sysCode, cameraID, false, guid, recordPos);
    }
    
    /**
     * Unlike getCameraInfo, this always requests device info whatever the cascade flag and skips
     * the camera sync step.
     */
    private void getMsgCameraInfo(String sysCode, String cameraID, final boolean isLive, final String guid, final String recordPos) {
        
        String sessionID = Config.getIns().getSessionID();
        
        if (StringUtil.isStrEmpty(sessionID)) {
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("sysCode", sysCode);
        params.put("cameraID", cameraID);
        final String url = String.format(Constants.URL.getCameraInfo, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(getActivityContext(), false){
            
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                    Throwable arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
                if(null != deviceNetGetCallBack){
                    deviceNetGetCallBack.onFail();
                }
            }
            
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                super.onSuccess(arg0, arg1, arg2);                         
                Logger.i(TAG, "onSuccess response getCameraInfo--->" + arg2);
                CameraInfoBody body = (CameraInfoBody) AsyncHttpExecute.getIns().parser(arg2, CameraInfoBody.class);
                if (body != null && body.getStatus() == 200){
                    // A 200 reply without params ends here without any callback.
                    cameraInfo = body.getParams();
                    if(cameraInfo != null){
                        cameraInfo.setGuid(guid);
                        cameraInfo.setRecordPos(recordPos);
                        getDeviceInfo(cameraInfo.getDeviceID(), cameraInfo.getGbSysCode(), cameraInfo.getCascadeFlag(), isLive);
                    }
                    
                } else {
                    if (null != deviceNetGetCallBack) {
                        deviceNetGetCallBack.onFail();
                    }
                    ErrorsManager.getInstance().setLastError(5609);
                }
            }
        });
        
    }
    
     /**
      * Caller-supplied receiver; onSuccess may get a null video from the device-info path.
      */
     public interface IDeviceNetGetCallBack {
        
        void onSuccess(LocalVideo video);
        
        void onFail();
    }


    public LocalVideo getPlayBackVideo() {
        return playBackVideo;
    }


	public void setPlayBackVideo(LocalVideo playBackVideo) {
		this.playBackVideo = playBackVideo;
	}


	public String getOblatixCameraID() {
		return oblatixCameraID;
	}


	public void setOblatixCameraID(String oblatixCameraID) {
		this.oblatixCameraID = oblatixCameraID;
	}


	public String getCameraID() {
		return cameraID;
	}


	public void setCameraID(String cameraID) {
		this.cameraID = cameraID;
	}
    
	public Camera getCurHandleCamera() {
        return mCurHandleCamera;
    }

    /**
     * A null camera sets both identifiers to empty strings; the Oblatix ID field itself is not
     * changed here.
     */
    public void setCurHandleCamera(Camera camera) {
        mCurHandleCamera = camera;
        setCameraID(camera != null ? (camera.isOblatixDevice() ? camera.getOblatixCameraId() : camera.getID()) : "");
        sysCode = camera != null ? camera.getSysCode() : "";
    }
}
