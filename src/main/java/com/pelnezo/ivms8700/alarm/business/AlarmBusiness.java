/*
 * Builds and sends the HTTP requests for alarm sub-systems and defence zones through one shared
 * instance. Each method reads the session ID from Config and, when it is empty, logs and returns
 * without calling the handler. Otherwise it puts sessionID and mimeType json into the request
 * parameters, fills the endpoint template from Constants.URL with the common base URL, and passes
 * the parameters and the caller's TextHttpResponseHandler to AsyncHttpExecute. Results reach the
 * caller only through that handler. Exceptions thrown while building or sending are printed and
 * not rethrown. All public methods are synchronized on the instance, so requests are built one at
 * a time.
 */
package com.pelnezo.ivms8700.alarm.business;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * The business related to Defence
 */
public class AlarmBusiness {
    private static final String TAG = AlarmBusiness.class.getSimpleName();

    /**
     * Both zone queries ask for page 1 with this size to get every zone in a single response;
     * zones beyond the first 999 would not be returned.
     */
    private static final int NUM_PER_PAGE_LARGE = 999;
    private static final Object syncObj = new Object();

    /**
     * The private constructor and the holder class create the single instance lazily on the first
     * getIns call, and JVM class initialization makes that creation happen only once, even across
     * threads.
     */
    private AlarmBusiness() {};
    private static class InstanceHolder{
        private static final AlarmBusiness INSTANCE = new AlarmBusiness();
    }

    /**
     * an Method used for get AlarmBusiness's instance
     * @return AlarmBusiness's instance.
     */
    public static AlarmBusiness getIns() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * the method get teh subSystem under the controlUnit
     * @param controlUnitID
     * @param page
     * @param handler
     */
    public synchronized void getSubsystemFromControlUnit(int controlUnitID, int page, TextHttpResponseHandler handler) {
        try {
            String sessionID = Config.getIns().getSessionID();
            // On an empty session the handler is never called, so a caller waiting for its
            // callback gets none.
            if (StringUtil.isStrEmpty(sessionID)) {
                Logger.i(TAG, "sessionID is empty!");
                return;
            }

            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("mimeType", "json");
            params.put("curControlUnitID", controlUnitID);
            params.put("numPerPage", Constants.PAGENUM);
            params.put("curPage", page);

            String url = String.format(Constants.URL.getSubsystemFromControlUnit, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);

            AsyncHttpExecute.getIns().execute(url, params, handler, new SyncHttpClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************
     *                                *
     *                                *
     *             defence            *
     *                                *
     *                                *
     **********************************/

    /**
     * Request for defences of region.
     * @param regionID
     * @param handler
     */
    public synchronized void getZoneFromRegion(int regionID, TextHttpResponseHandler handler) {
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Logger.i(TAG, "sessionID is empty!");
                return;
            }

            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("mimeType", "json");
            params.put("curRegionID", regionID);
            params.put("numPerPage", NUM_PER_PAGE_LARGE);
            params.put("curPage", 1);

            String url = String.format(Constants.URL.getZoneFromRegion, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);

            AsyncHttpExecute.getIns().execute(url, params, handler, new SyncHttpClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request for defence belongs to sub-system.
     * @param syscode
     * @param handler
     */
    public synchronized void getZoneFromSubsystem(String syscode, TextHttpResponseHandler handler) {
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Logger.i(TAG, "sessionID is empty!");
                return;
            }

            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("mimeType", "json");
            params.put("subsystemSyscode", syscode);
            params.put("numPerPage", NUM_PER_PAGE_LARGE);
            params.put("curPage", 1);

            String url = String.format(Constants.URL.getZoneFromSubsystem, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);

            AsyncHttpExecute.getIns().execute(url, params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * the method for get the status of syscode
     * @param syscode
     * @param handler
     */
    public synchronized void getStatusBySyscode(String syscode, TextHttpResponseHandler handler) {
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Logger.i(TAG, "sessionID is empty!");
                return;
            }

            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("mimeType", "json");
            params.put("syscode", syscode);

            String url = String.format(Constants.URL.getStatusBySyscode, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);

            // Unlike the other methods, the parameters are turned into a query string with
            // params.toString() and appended after "?", and only the URL and the handler are
            // passed to execute.
            AsyncHttpExecute.getIns().execute(url + "?" + params.toString(), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Operation of sub-system
     * @param syscode
     * @param state
     * @param handler
     */
    public synchronized void controlSubsystem(String syscode, int state, TextHttpResponseHandler handler) {
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Logger.i(TAG, "sessionID is empty!");
                return;
            }

            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("mimeType", "json");
            params.put("subsystemSyscode", syscode);
            params.put("controlFlag", state);

            String url = String.format(Constants.URL.controlSubsystem, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);

            AsyncHttpExecute.getIns().execute(url, params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as controlSubsystem, but it targets one zone: its syscode goes under zoneSyscode
     * and the state goes under controlFlag.
     */
    public synchronized void controlZone(String syscode, int state, TextHttpResponseHandler handler) {
        try {
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Logger.i(TAG, "sessionID is empty!");
                return;
            }

            RequestParams params = new RequestParams();
            params.put("sessionID", sessionID);
            params.put("mimeType", "json");
            params.put("zoneSyscode", syscode);
            params.put("controlFlag", state);

            // Uses the controlZone endpoint template, filled with the common base URL.
            String url = String.format(Constants.URL.controlZone, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);

            AsyncHttpExecute.getIns().execute(url, params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
