/*
 * Singleton that sends the store-rating requests: it fetches assessment items and temporary plans,
 * uploads photos, submits plan and temporary assessments, and reads plan or temporary history.
 * Every request carries the session ID from Config and mimeType=json. Each URL comes from
 * formatting a Constants.URL template with the common server URL. Most methods check their
 * arguments first, and on a missing one they log and return without a request, so the callback is
 * then never invoked. Both photo uploads copy the path list and build their request on a new
 * thread, while the other calls go straight to AsyncHttpExecute.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.framework.utils.StringUtil;
import com.google.gson.Gson;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.RatingChild;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.RatingParent;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.BitmapUtils;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  评分中心首页业务类-----包括以下功能
 *  <li>1. 获取评分项目</li>
 *  <li>2. 上传图片</li>
 *  <li>3. 计划巡店评估</li>
 *  <li>4. 临时巡店评估</li>
 *
 * */
public class RatingBiz {


    private static final String SESSION_ID = "sessionID";
    private static final String MIME_YTPE = "mimeType";

    private static RatingBiz mInstance = null;
    private static final String TAG = RatingBiz.class.getSimpleName();

    /**
     * Creates the single instance lazily; the method is synchronized so two threads calling at
     * once cannot both see null and create two instances.
     */
    public synchronized static RatingBiz getInstance() {
        if(mInstance == null)
            mInstance = new RatingBiz();
        return mInstance;
    }

    /**
     * A null callBack means no request; otherwise only the session and mime type parameters are
     * sent.
     */
    public void getRatingItem(TextHttpResponseHandler callBack) {
        if(callBack == null) {
            Logger.e(TAG, "RatingBiz==>>getRatingItem()参数错误");
            return;
        }
        Config config = Config.getIns();
        String url = String.format(Constants.URL.getAssessmentItems, Constants.URL.getCommon_url());
        RequestParams params = new RequestParams();
        params.put(SESSION_ID, config.getSessionID());
        params.put(MIME_YTPE, "json");

        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    /**
     * 上传图片：读取本地图片压缩后转换成base64上传
     * @param imgpathholder
     *          图片在本地文件的url
     * @param callBack
     *          请求的回调接口
     */
    public void uploadBitmaps(List<String> imgpathholder, final NetCallBackJson callBack) {
        // An empty list logs and returns, so no thread starts and the callback is never called.
        if(imgpathholder.isEmpty()) {
            Logger.e(TAG, "uploadBitmaps==》》上传的图片请求参数为空");
            return;
        }
        // 创建一个快照
        final List<String> imgPaths = new ArrayList<>(imgpathholder);
        // Decoding and compression run off the calling thread. Any exception is only printed, and
        // in that case no request is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> imgs = new ArrayList<>();
                    for(int i = 0; i < imgPaths.size(); i++) {
                        // Each image is decoded at a reduced sample size computed for 320 by 480,
                        // then re-encoded as JPEG at quality 50 to shrink the upload.
                        int sampleSize = BitmapUtils.getSampleSize(imgPaths.get(i), 320, 480);
                        Bitmap map = BitmapUtils.getLoacalCompressBitmap(imgPaths.get(i), sampleSize);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        map.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        baos.close();
                        byte[] buffer = baos.toByteArray();
                        Logger.i(TAG, "图片的大小：" + buffer.length);
                        // NO_WRAP keeps each Base64 string on one line, and the Base64 alphabet
                        // contains no quote characters, so listToArray can wrap each string in
                        // quotes as JSON.
                        String photo = Base64.encodeToString(buffer, 0, buffer.length,
                                Base64.NO_WRAP);
                        imgs.add(photo);
                        if(baos != null) {
                            baos.reset();
                        }
                        // 及时回收图片
                        map.recycle();
                        // Together with the recycle above, this means only one decoded bitmap is
                        // held at a time while the loop runs.
                        System.gc();
                    }
                    RequestParams params = new RequestParams();
                    Config config = Config.getIns();
                    params.put(SESSION_ID, config.getSessionID());
                    params.put(MIME_YTPE, "json");
                    // All images go in one "imgs" parameter as a JSON array string, in the same
                    // order as the paths.
                    params.put("imgs", listToArray(imgs));
                    String url = String.format(Constants.URL.uploadImgs, Constants.URL.getCommon_url());
                    Logger.i(TAG, "上传图片的参数：url=" +url + "_mimeType=json");
                    AsyncHttpExecute.getIns().execute(url, params, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Uses the same upload endpoint as uploadBitmaps, but sends the original files as multipart
     * parts through executeHttpPost instead of compressed Base64 text.
     */
    public void uploadBitmapsNew(List<String> imgpathholder, final NetCallBackJson callBack) {
        if(imgpathholder.isEmpty()) {
            Logger.e(TAG, "uploadBitmaps==》》上传的图片请求参数为空");
            return;
        }
        // 创建一个快照
        final List<String> imgPaths = new ArrayList<>(imgpathholder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams();
                    Config config = Config.getIns();
                    params.put(SESSION_ID, config.getSessionID());
                    params.put(MIME_YTPE, "json");

                    for(int i = 0; i < imgPaths.size(); i++) {
                        // Parts are keyed by list position: three paths give pic0, pic1 and pic2.
                        String key = "pic" + i;
                        File file = new File(imgPaths.get(i));
                        // RequestParams.put with a File throws FileNotFoundException for a missing
                        // path; the catch below then stops the whole upload.
                        params.put(key, file);
                    }

                    String url = String.format(Constants.URL.uploadImgs, Constants.URL.getCommon_url());
                    Logger.i(TAG, "上传图片的参数：url=" +url + "_mimeType=json");
                    AsyncHttpExecute.getIns().executeHttpPost(url, params, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 计划提交评估结果
     * @param storeId
     *          门店的ID
     * @param jobId
     *          计划的ID
     * @param urls
     *          上传的图片
     * @param parents
     *          评分的细目
     * @param sugg
     *          评分建议
     * @param callBack
     *          评分的请求回调接口
     */
    public void submitPlanAssessment(String storeId, String jobId, List<String> urls,
                                     List<RatingParent> parents, String sugg, TextHttpResponseHandler callBack) {
        // An empty ID, or a null list, suggestion or callback, aborts the submit with only a log
        // entry.
        if(TextUtils.isEmpty(storeId) || TextUtils.isEmpty(jobId) || urls == null ||
                parents == null || sugg == null || callBack == null) {
            Logger.e(TAG, "RatingBiz==>>submitPlanAssessment()参数错误");
            return;
        }
        // Each rated child item becomes its own one-entry map from item ID to score, flattened
        // across all parents in order.
        List<HashMap<String, Integer>> scores = new ArrayList<HashMap<String,Integer>>();
        for (int i = 0; i < parents.size(); i++) {
            List<RatingChild> childs = parents.get(i).getChilds();
            for (int j = 0; j < childs.size(); j++) {
                RatingChild child = childs.get(j);
                HashMap<String, Integer> score = new HashMap<String, Integer>();
                // Negative scores are sent as 0. For example, a child with ID 7 and score -1
                // yields {"7":0}, so the scores parameter serialises as [{"7":0}, ...].
                int i1 = child.getScore() < 0 ? 0 : child.getScore();
                score.put("" + child.getId(), i1);
                scores.add(score);
            }
        }
        Config config = Config.getIns();
        Gson gson = new Gson();
        String url = String.format(Constants.URL.submitPlanAssessment, Constants.URL.getCommon_url());
        RequestParams params = new RequestParams();
        params.put(SESSION_ID, config.getSessionID());
        params.put(MIME_YTPE, "json");
        params.put("storeID", storeId);
        params.put("jobID", jobId);
        // Gson turns the URL list into a JSON array string, e.g. ["a.jpg","b.jpg"].
        params.put("urls", gson.toJson(urls));
        params.put("scores", gson.toJson(scores));
        params.put("suggestion", sugg);
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    /**
     * 获取临时巡店计划
     * @param callBack
     */
    public void getAssessment(TextHttpResponseHandler callBack) {
        String sessionId = Config.getIns().getSessionID();
        // With no session ID the method returns silently, without logging or calling back.
        if (StringUtil.isStrEmpty(sessionId)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put(SESSION_ID, sessionId);
        params.put(MIME_YTPE, "json");
        String url = String.format(Constants.URL.getAssessment, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    /**
     * 临时巡店说明信息的提交接口
     * @param storeId
     * @param assessment  事由
     * @param urls  照片的url
     * @param callBack  请求回调
     */
    public void submitTempAssessment(String storeId, String assessment,
                                     List<String> urls, TextHttpResponseHandler callBack) {

        // An empty store ID or reason, or a null URL list or callback, aborts with a log entry.
        if(TextUtils.isEmpty(storeId) || TextUtils.isEmpty(assessment) ||
                urls == null || callBack == null) {
            Logger.e(TAG, "RatingBiz==>>submitTempAssessment()参数错误");
            return;
        }

        Gson gson = new Gson();
        RequestParams params = new RequestParams();
        params.put(SESSION_ID, Config.getIns().getSessionID());
        params.put(MIME_YTPE, "json");
        params.put("storeID", storeId);
        params.put("assessment", assessment);
        params.put("urls", gson.toJson(urls));
        String url = String.format(Constants.URL.submitTempAssessment, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    /**
     * Builds a JSON array literal by quoting each element without escaping. The list a, b gives
     * the text ["a","b"], and an empty list gives [].
     */
    private String listToArray(List<String> list) {
        int len = list.size();
        String result = "[";

        for(int i = 0; i < len; i++) {
            if(i == 0) {
                result += "\"" + list.get(i) + "\"";
            } else {
                result += ",\"" + list.get(i) + "\"";
            }
        }
        result += "]";
        return result;
    }

    /**
     * 获取临时巡店历史
     * */
    public void getTempHistory(String storeId, String resultId, NetCallBackJson callBack) {

        // Both IDs and the callback are required; this method differs from getPlanHistory only in
        // its URL template.
        if(TextUtils.isEmpty(storeId) || TextUtils.isEmpty(resultId) || callBack == null) {
            Logger.e(TAG, "RatingBiz==>>getTempHistory()参数错误");
            return;
        }
        String sessionId = Config.getIns().getSessionID();

        RequestParams params = new RequestParams();
        params.put(SESSION_ID, sessionId);
        params.put(MIME_YTPE, "json");
        params.put("storeID", storeId);
        params.put("resultID", resultId);
        String url = String.format(Constants.URL.getTempHistoryDetail, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, callBack);


    }

    /**
     * 获取计划巡店历史
     * */
    public void getPlanHistory(String storeId, String resultId, NetCallBackJson callBack) {
        // Takes the same parameters as getTempHistory but sends them to the plan history template.
        if(TextUtils.isEmpty(storeId) || TextUtils.isEmpty(resultId) || callBack == null) {
            Logger.e(TAG, "RatingBiz==>>getPlanHistory()参数错误");
            return;
        }
        String sessionId = Config.getIns().getSessionID();

        RequestParams params = new RequestParams();
        params.put(SESSION_ID, sessionId);
        params.put(MIME_YTPE, "json");
        params.put("storeID", storeId);
        params.put("resultID", resultId);
        String url = String.format(Constants.URL.getPlanHistoryDetail, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }
}
