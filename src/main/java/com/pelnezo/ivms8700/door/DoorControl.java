/*
 * Fetches one page at a time of a resource tree used to list doors: control units, regions under a
 * control unit, sub-regions under a region, and doors under a region. reqResList picks a request
 * method by a type code. Each method reads the session ID from Config, sends sessionID, a parent
 * ID, a page size and the shared curPage through AsyncHttpExecute, and parses the JSON body into a
 * bean. Results return through the MsgCallback as an int code plus an optional list. Some branches
 * also update the owning DoorListFragment's parent ID, first data or last-page flags, so callers
 * set the callback and page before calling reqResList.
 */
package com.pelnezo.ivms8700.door;

import android.app.Activity;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.callbacks.MsgCallback;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorBody;
import com.pelnezo.ivms8700.door.bean.DoorData;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.door.bean.RegionBody;
import com.pelnezo.ivms8700.door.bean.RegionData;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;
import com.pelnezo.ivms8700.resource.bean.ControlUnitBody;
import com.pelnezo.ivms8700.resource.bean.ControlUnitData;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.List;

import org.apache.http.Header;

public final class DoorControl {
    /**
     * Holds the runtime simple class name, here "DoorControl", used as the log tag.
     */
    private final String TAG = this.getClass().getSimpleName();
    private Activity mActivity;
    private MsgCallback callback;
    /**
     * Each of these lists is set to null when its request starts and holds the last parsed page
     * after a successful response.
     */
    private List<ControlUnit> ctrlUnitList;
    private List<Region> regionList;
    private List<Door> doorList;
    private DoorListFragment fragment;
    /**
     * Starts at 1 and is sent as curPage in every request; nothing here advances it, so callers
     * page by calling setCurPage before reqResList.
     */
    private int curPage = 1;
    /**
     * Page size for door requests, also compared with the returned door count to decide whether
     * the fragment's door list is finished.
     */
    public static final int numPage = 20;
    /**
     * Page size for control-unit and region requests; a returned page of exactly 22 is treated as
     * possibly having more entries.
     */
    private static final int numPerPage = 22;

    /**
     * The activity is taken from the fragment once, here, and reused for toasts and network
     * callbacks, so the fragment should already be attached, since getActivity returns null
     * otherwise.
     */
    public DoorControl(DoorListFragment fragment){
        this.fragment = fragment;
        this.mActivity = fragment.getActivity();
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    /**
     * Must be set before any failure path can run, since the failure handlers and the empty-ID
     * branch in requestCtrlRegion call it without a null check.
     */
    public void setCallback(MsgCallback callback) {
        this.callback = callback;
    }

    /**
     * Type 1 and type 4 both load control units, 2 loads regions of a control unit, 3 loads
     * sub-regions of a region and 6 loads doors of a region; any other value, such as 5, sends
     * nothing and never invokes the callback.
     */
    public void reqResList(int pType,String pId){
        switch (pType){
        case 1:
            requestCtrlUnit(pId);
            break;
        case 2:
            requestCtrlRegion(pId);
            break;
        case 3:
            requestRegRegion(pId);
            break;
        case 4:
            requestCtrlUnit(pId);
            break;
        case 6:
            requestRegionDoor(pId);
            break;
       }
    }


    /**
     * Loads control units under pId, or under "0" when pId is empty. With an empty pId, success
     * makes the first unit the fragment's parent ID and first data and reports code 0 with no
     * list. Otherwise the list is reported with code 1 for a full page or 2 for a short one. Code
     * 2 with no list also covers an unparsable body or an empty list, and code 4 a failed request.
     */
    private void requestCtrlUnit(final String pId){
        try {
            String sessionID = Config.getIns().getSessionID();
            // Without a session no request is made and the callback is not invoked; the user only
            // sees a toast.
            if (StringUtil.isStrEmpty(sessionID)) {
                Toaster.showShort(mActivity, R.string.txtExceptionOper);
                return;
            }
            ctrlUnitList = null;
            // An empty parent ID is sent as "0", which asks for the top level.
            String controlUnitID = StringUtil.isStrEmpty(pId)?"0":pId;
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("curControlUnitID", controlUnitID);
            params.put("numPerPage", numPerPage);
            params.put("curPage", curPage);
            String url = String.format(Constants.URL.getControlUnit, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);
            // A new NetCallBack is built per request, each override calls its super method, and a
            // new SyncHttpClient instance is handed to the executor.
            AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(mActivity, false){
                @Override
                public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable){
                    Logger.i(TAG, "onFailure response--->" + responseString);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    callback.onMsg(4, null);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    super.onSuccess(statusCode, headers, responseString);
                    // A missing callback stops processing after a toast, so the fragment's parent
                    // ID is left unchanged in that case.
                    if(callback == null){
                        Toaster.showShort(mActivity, R.string.txtExceptionOper);
                        return;
                    }
                    ControlUnitBody resourceBody = (ControlUnitBody) AsyncHttpExecute.getIns().parser(responseString, ControlUnitBody.class);
                    // The parent ID is updated before the body is validated, so even an empty
                    // result moves the fragment to pId; with an empty pId the current value is
                    // written back unchanged.
                    if (StringUtil.isStrEmpty(pId)) {
                        fragment.setPid(fragment.getPid());
                    }else{
                        fragment.setPid(pId);
                    }
                    if(resourceBody == null || resourceBody.getParams() == null){
                        callback.onMsg(2, null);
                        return;
                    }
                    ControlUnitData resourceData = resourceBody.getParams();
                    if(resourceData.getControlUnitList() == null || resourceData.getControlUnitList().size() == 0){
                        callback.onMsg(2, null);
                        return;
                    }
                    ctrlUnitList = resourceData.getControlUnitList();
                    if(ctrlUnitList == null || ctrlUnitList.size() == 0){
                        callback.onMsg(2, null);
                        return;
                    }
                    if (StringUtil.isStrEmpty(pId)) {
                        // For the top-level load, the first unit becomes the new parent and first
                        // data, and code 0 carries no list.
                        fragment.setPid(ctrlUnitList.get(0).getID());
                        fragment.setFirstData(ctrlUnitList.get(0));
                        callback.onMsg(0, null);
                    } else {
                        // a full page means more entries may follow
                        int hasNext = ctrlUnitList.size() == numPerPage ? 1 : 2;
                        // For example, 22 units give code 1 and 15 units give code 2, the same
                        // code used for empty results.
                        callback.onMsg(hasNext, ctrlUnitList);
                    }
                }
            },new SyncHttpClient());
        }catch (Exception e){
            // Exceptions thrown while building or sending the request are only printed, and no
            // callback code is sent.
            e.printStackTrace();
        }
    }



    /**
     * Loads regions directly under the control unit pId. A page shorter than 22 marks the
     * fragment's region list as finished before the list is reported with code 1. An empty ID, an
     * unparsable body, an empty list or a failed request each report code 4, and a failed request
     * also shows a timeout toast.
     */
    private void requestCtrlRegion(final String pId) {
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Toaster.showShort(mActivity, R.string.txtExceptionOper);
                return;
            }
            String controlUnitID = pId;
            // Unlike requestCtrlUnit, an empty ID is not replaced by "0"; it ends the call with
            // code 4 before any request.
            if(StringUtil.isStrEmpty(pId)){
                callback.onMsg(4, null);
                return;
            }
            regionList = null;
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("curControlUnitID", controlUnitID);
            params.put("numPerPage", numPerPage);
            params.put("curPage", curPage);
            // Shares the region endpoint with requestRegRegion; the two differ only in sending
            // curControlUnitID here rather than curRegionID.
            String url = String.format(Constants.URL.getRegion, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);
            AsyncHttpExecute.getIns().execute(url, params,  new NetCallBack(mActivity, false){
                @Override
                public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable){
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Logger.i(TAG, "onFailure response--->" + responseString);
                    callback.onMsg(4, null);
                    Toaster.showShort(mActivity, R.string.networkTimeout);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    super.onSuccess(statusCode, headers, responseString);
                    if(callback == null){
                        Toaster.showShort(mActivity, R.string.txtExceptionOper);
                        return;
                    }
                    RegionBody regionBody = (RegionBody) AsyncHttpExecute.getIns().parser(responseString, RegionBody.class);
                    if(regionBody == null || regionBody.getParams() == null){
                        callback.onMsg(4, null);
                        return;
                    }
                    RegionData regionData = regionBody.getParams();
                    regionList = regionData.getRegionList();
                    if(regionList == null || regionList.size() == 0){
                        callback.onMsg(4, null);
                        return;
                    }
                    // For example, 22 regions leave the flag untouched while 7 set it; the list is
                    // reported with code 1 either way.
                    if (regionList.size() < numPerPage) {
                        fragment.setRegLast(true);
                    }
                    callback.onMsg(1, regionList);
                }
            },new SyncHttpClient());
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Loads sub-regions under the region pId and, once a body parses, makes pId the fragment's
     * parent ID. A full page of 22 is reported with code 1 and a shorter one with code 3. Code 3
     * with no list also covers an unparsable body or an empty list, and code 4 a failed request.
     */
    private void requestRegRegion(final String pId){
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Toaster.showShort(mActivity, R.string.txtExceptionOper);
                return;
            }
            // An empty region ID returns silently, with no request and no callback.
            if(StringUtil.isStrEmpty(pId)){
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
            AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(mActivity, false){
                @Override
                public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable){
                    Logger.i(TAG, "onFailure response--->" + responseString);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    callback.onMsg(4, null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    super.onSuccess(statusCode, headers, responseString);
                    if(callback == null){
                        Toaster.showShort(mActivity, R.string.txtExceptionOper);
                        return;
                    }
                    RegionBody regionBody = (RegionBody) AsyncHttpExecute.getIns().parser(responseString, RegionBody.class);
                    if(regionBody == null || regionBody.getParams() == null){
                        callback.onMsg(3, null);
                        return;
                    }
                    RegionData regionData = regionBody.getParams();
                    // Set only after the body parses, so an unparsable response leaves the parent
                    // ID as it was, while an empty list still moves it.
                    fragment.setPid(pId);
                    regionList = regionData.getRegionList();
                    if(regionList == null || regionList.size() == 0){
                        callback.onMsg(3, null);
                        return;
                    }
                    // a full page means more entries may follow
                    int hasNext = regionList.size() == numPerPage ? 1 : 3;
                    // For example, 22 regions give code 1 and 10 give code 3.
                    callback.onMsg(hasNext, regionList);
                }
            },new SyncHttpClient());
        }catch (Exception e){
            // Unlike the other request methods, a failure here is also logged before the trace is
            // printed.
            Logger.i(TAG, "requestRegRegion is fail");
            e.printStackTrace();
        }
    }



    /**
     * Loads doors under the region pId, using a page size of 20 instead of 22. A page shorter than
     * 20 sets the fragment's door-last flag before the list is reported with code 1. An unparsable
     * body, an empty list or a failed request report code 4, and a failed request also shows a
     * timeout toast.
     */
    private void requestRegionDoor(final String pId) {
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Toaster.showShort(mActivity, R.string.txtExceptionOper);
                return;
            }

            // As in requestRegRegion, an empty region ID ends the call without a request or a
            // callback.
            if(StringUtil.isStrEmpty(pId)){
                return;
            }
            String curRegionID = pId;
            doorList = null;
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("curRegionID", curRegionID);
            // numPage is sent under the same numPerPage key the other requests use, so the server
            // receives 20 here.
            params.put("numPerPage", numPage);
            params.put("curPage", curPage);
            String url = String.format(Constants.URL.getDoor, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);
            AsyncHttpExecute.getIns().execute(url, params,  new NetCallBack(mActivity, false){
                @Override
                public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable){
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Logger.i(TAG, "onFailure response--->" + responseString);
                    callback.onMsg(4, null);
                    Toaster.showShort(mActivity, R.string.networkTimeout);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    if(callback == null){
                        Toaster.showShort(mActivity, R.string.txtExceptionOper);
                        return;
                    }
                    DoorBody doorBody = (DoorBody) AsyncHttpExecute.getIns().parser(responseString, DoorBody.class);
                    if(doorBody == null || doorBody.getParams() == null){
                        callback.onMsg(4, null);
                        return;
                    }
                    DoorData doorData = doorBody.getParams();
                    doorList = doorData.getDoorList();
                    if(doorList == null || doorList.size() == 0){
                        callback.onMsg(4, null);
                        return;
                    }
                    // For example, 20 doors leave the flag unset and 12 set it, so a page of
                    // exactly 20 is never marked as the last.
                    if (doorList.size() < numPage) {
                        fragment.setDoorLast(true);
                    }
                    callback.onMsg(1, doorList);
                }
            },new SyncHttpClient());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
