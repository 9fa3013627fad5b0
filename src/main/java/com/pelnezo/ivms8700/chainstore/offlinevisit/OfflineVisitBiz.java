/*
 * Singleton that sends the two requests behind the offline visit screen: a paged list of unvisited
 * plans, and the stores within one plan. Each request builds its URL by formatting a Constants
 * path with the common base URL, adds the Config session ID and a JSON mime type, and passes it to
 * AsyncHttpExecute. The response arrives through the caller's handler. If the arguments are
 * invalid, the error is logged and nothing is sent, so the callback never fires.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit;

import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class OfflineVisitBiz {
	
	private static final String TAG = OfflineVisitBiz.class.getSimpleName();
	private static OfflineVisitBiz mInstance = null;
	
	/**
	 * Synchronized lazy creation, so concurrent first callers share one instance.
	 */
	public static synchronized OfflineVisitBiz getInstance() {
		if(mInstance == null) {
			mInstance = new OfflineVisitBiz();
		}
		return mInstance;
	}
	
	private static final String SESSION_ID = "sessionID";
	private static final String MIME_YTPE = "mimeType";
	private static final String NUM_PER_PAGE = "numPerPage";//每页的记录数
	private static final String CUR_PAGE = "curPage";//当前页
	
	public void getUnvisitStores(int curPage, TextHttpResponseHandler callBack) {
		// Pages start at 1, so a page of 0 or below, or a null handler, aborts the request.
		if(curPage < 1 || callBack == null) {
			Logger.e(TAG, "OfflineVisitBiz==>>getUnvisitStores()参数错误");
			return;
		}
		Config config = Config.getIns();
		String url = String.format(Constants.URL.getOverviewInspectionJobPage, Constants.URL.getCommon_url());
		RequestParams params = new RequestParams();
		params.put(SESSION_ID, config.getSessionID());
		params.put(MIME_YTPE, "json");
		// Sends the same PAGENUM that the activity uses for its paging arithmetic, so the server
		// page size and the client's counting match.
		params.put(NUM_PER_PAGE, Constants.PAGENUM);
		params.put(CUR_PAGE, curPage);
		AsyncHttpExecute.getIns().execute(url, params, callBack);
	}
	
	public void getStoresInPeriod(String planID, TextHttpResponseHandler callBack) {
		// A null planID or handler aborts the request.
		if(planID == null || callBack == null) {
			Logger.e(TAG, "OfflineVisitBiz==>>getStoresInPeriod()参数错误");
			return;
		}
		Config config = Config.getIns();
		String url = String.format(Constants.URL.getInspectionJobPage, Constants.URL.getCommon_url());
		RequestParams params = new RequestParams();
		params.put(SESSION_ID, config.getSessionID());
		params.put(MIME_YTPE, "json");
		params.put("planID", planID);
		AsyncHttpExecute.getIns().execute(url, params, callBack);
	}
}
