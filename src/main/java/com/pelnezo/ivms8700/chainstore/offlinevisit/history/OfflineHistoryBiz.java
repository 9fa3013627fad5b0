/*
 * Builds and sends the offline visit history requests through one lazily created shared instance.
 * Each method checks its arguments, fills a URL template with the common base URL, and adds the
 * current session ID and a json mime type. It then hands the request to AsyncHttpExecute, whose
 * reply reaches the given TextHttpResponseHandler. The two list queries are paged, while the store
 * query takes a plan ID instead.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history;

import android.text.TextUtils;

import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * @Description : 线下巡店历史查询的请求管理类
 */
public class OfflineHistoryBiz {
    private final static String TAG = OfflineHistoryBiz.class.getSimpleName();
    /** 请求参数 */
    private static final String SESSION_ID = "sessionID";
    private static final String MIME_YTPE = "mimeType";
    private static final String CUR_PAGE = "curPage";
    private static final String NUM_PER_PAGE = "numPerPage";
    /**
     * 单例模式
     */
    private static OfflineHistoryBiz mInstance = null;
    /**
     * 获取类的唯一实例
     *
     * @return
     */
    public synchronized static OfflineHistoryBiz getInstance() {
        // Synchronized on the class, so concurrent first calls still create only one instance.
        if (null == mInstance) {
            mInstance = new OfflineHistoryBiz();
        }
        return mInstance;
    }



    /**
     * 1.已评巡店查询
     *
     * @param curPage 当前查询页
     * @param callBack 回调函数
     */
    public void getPlanHistoryList(int curPage, TextHttpResponseHandler callBack){

            // Pages count from 1. With a page below 1 or a null callback, the request is dropped
            // after logging and the callback is never invoked, so the caller gets no reply at all.
            if (curPage < 1 || callBack == null) {
                Logger.e(TAG, "OfflineHistoryBiz==>>getPlanHistoryList()参数错误");
                return;
            }
            Config config = Config.getIns();
            // The constant is a format pattern whose placeholder takes the common base URL.
            String url = String.format(Constants.URL.getOverviewOfflineInspectionResultList, Constants.URL.getCommon_url());
            RequestParams params = new RequestParams();
            // The session ID is read from Config on every call, so a request carries whatever
            // session is current at that moment.
            params.put(SESSION_ID, config.getSessionID());
            params.put(MIME_YTPE, "json");
            // Page size comes from Constants.PAGENUM, and curPage picks which page of that size to
            // return.
            params.put(NUM_PER_PAGE, Constants.PAGENUM);
            params.put(CUR_PAGE, curPage);
            AsyncHttpExecute.getIns().execute(url, params, callBack);

    }



    /******************************************************************************
     * 获取已评定时间点的所有门店，参数名：planID
     *****************************************************************************/
    public void getPlanPeriodStores(String planID,TextHttpResponseHandler callBack) {
        // An empty or null planID, or a null callback, drops the request after logging and never
        // calls back.
        if (TextUtils.isEmpty(planID)||callBack == null) {
            Logger.e(TAG, "OfflineHistoryBiz==>>getPlanPeriodStores()参数错误");
            return;
        }
        Config config = Config.getIns();
        String url = String.format(Constants.URL.getOfflineInspectionResultList, Constants.URL.getCommon_url());
        RequestParams params = new RequestParams();
        params.put(SESSION_ID, config.getSessionID());
        params.put(MIME_YTPE, "json");
        // 时间点plan的ID
        params.put("planID", planID);
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    /**
     * 2.临时巡店查询
     * @param curPage 当前页
     * @param callBack 回调函数
     */
    public void getTempHistoryList(int curPage, TextHttpResponseHandler callBack){

            // Same checks and parameters as getPlanHistoryList, sent to the temporary-visit
            // history URL instead.
            if (curPage < 1 || callBack == null) {
                Logger.e(TAG, "OfflineHistoryBiz==>>getTempHistoryList()参数错误");
                return;
            }
            Config config = Config.getIns();
            String url = String.format(Constants.URL.getTempInspectionHistoryList, Constants.URL.getCommon_url());
            RequestParams params = new RequestParams();
            params.put(SESSION_ID, config.getSessionID());
            params.put(MIME_YTPE, "json");
            params.put(NUM_PER_PAGE, Constants.PAGENUM);
            params.put(CUR_PAGE, curPage);
            AsyncHttpExecute.getIns().execute(url, params, callBack);

    }




}
