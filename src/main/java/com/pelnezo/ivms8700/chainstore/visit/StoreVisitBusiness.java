/*
 * Sends store-assessment requests to the server and prepares bitmaps for upload. Each request
 * method reads the session ID from Config. It does nothing, and never calls the handler, when the
 * session ID is empty. Otherwise it fills RequestParams with sessionID, mimeType=json and its own
 * fields, formats its endpoint with the common base URL, and passes everything to AsyncHttpExecute
 * with a new SyncHttpClient. Results reach the caller only through the TextHttpResponseHandler.
 * The two bitmap helpers load an image from external storage and rescale it to an exact size, and
 * both return a Bitmap of the kind uploadingBtimap takes.
 */
package com.pelnezo.ivms8700.chainstore.visit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class StoreVisitBusiness {
	
	/**
	 * Parameter key for the response format, which every request sets to "json".
	 */
	private static final String MIMETYPE = "mimeType";
	
	/**
	 * Parameter key under which the current session ID goes with every request.
	 */
	private static final String SESSIONID = "sessionID";
	
	private static final String TAG = StoreVisitBusiness.class.getSimpleName();
	
	private static StoreVisitBusiness mInstance;

	private StoreVisitBusiness() {

	}
	
	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public synchronized static StoreVisitBusiness getInstance() {
		if (mInstance == null) {
			mInstance = new StoreVisitBusiness();
		}
		return mInstance;
	}
	
	 /**
     * 获取门店点评
     */
    public void getAssessment(TextHttpResponseHandler callBack){
    	String sessionId = Config.getIns().getSessionID();
		if(!StringUtil.isStrEmpty(sessionId)) {
			 RequestParams params = new RequestParams();
			 params.put(SESSIONID, sessionId);
			 params.put(MIMETYPE, "json");
			 // Constants.URL.getAssessment is a format pattern whose placeholder receives the
			 // common base URL.
			 String url = String.format(Constants.URL.getAssessment,Constants.URL.getCommon_url());
			 Logger.i(TAG, "url--->"+url);
			 AsyncHttpExecute.getIns().execute(url, params, callBack,
						new SyncHttpClient());
		}
    }
    
    /**
     * 上传门店点评
     * @param syscode
     * @param assessment
     * @param img
     * @param callBack
     */
    public void upLoadAssessment(String syscode,String assessment,String img,TextHttpResponseHandler callBack) {
    	String sessionId = Config.getIns().getSessionID();
		// Both session and system code are required, but assessment and img are sent as given,
		// even when empty or null.
		if(!StringUtil.isStrEmpty(sessionId) && !StringUtil.isStrEmpty(syscode)) {

			 RequestParams params = new RequestParams();
			 params.put(SESSIONID, sessionId);
			 params.put(MIMETYPE, "json");
			 params.put("sysCode", syscode);
			 params.put("assessment", assessment);
			 params.put("img", img);
			 String url = String.format(Constants.URL.uploadAssessment,Constants.URL.getCommon_url());
			 Logger.i(TAG, "url--->"+url);
			 AsyncHttpExecute.getIns().execute(url, params, callBack,
						new SyncHttpClient());
		}
    }
    
    /**
     * 上传图片
     * @param cont
     * @param photodata
     * @param callBack
     */
    public void uploadingBtimap(Context cont,Bitmap photodata,TextHttpResponseHandler callBack) {
    	String sessionId = Config.getIns().getSessionID();
		// A missing session or a null bitmap skips the upload without notifying the handler.
		if(!StringUtil.isStrEmpty(sessionId) && (photodata != null)) {

			 RequestParams params = new RequestParams();
			 try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect and the whole bitmap
					// is encoded at full size.
					photodata.compress(Bitmap.CompressFormat.PNG, 100, baos);
					// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
					// all the bytes written.
					baos.close();
					byte[] buffer = baos.toByteArray();
					Logger.i(TAG, "图片的大小："+buffer.length);
					// Base64.DEFAULT inserts line breaks into the text, which is then sent as the
					// form field "Image".
					String photo = Base64.encodeToString(buffer, 0, buffer.length,
							Base64.DEFAULT);
					params.put("Image", photo);
					params.put(SESSIONID, sessionId);
					params.put(MIMETYPE, "json");
					String url = String.format(Constants.URL.uploadImg,Constants.URL.getCommon_url());
					Logger.i(TAG, "url--->"+url);
					AsyncHttpExecute.getIns().execute(url, params, callBack,
								new SyncHttpClient());
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
    }
    
    /** 
     * 获取SD卡中图片
     */
    public Bitmap getBitmpFromSD(String filepath) {
        // Returns null for an empty path, unmounted external storage or a missing file, and also
        // when BitmapFactory cannot decode the file.
        if (!StringUtil.isStrEmpty(filepath)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                Bitmap bigBitmap = null;
                File file = new File(filepath);// 文件
                if (file.exists()) {
                    // Decodes at full resolution with no sampling, so large photos can be shrunk
                    // afterwards with resizeBitmap.
                    bigBitmap = BitmapFactory.decodeFile(filepath);
                }
                return bigBitmap;
            }
        }
        return null;
    }
	
    /**
     * 压缩图片
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
	public Bitmap resizeBitmap(Bitmap bitmap,float w,float h) {
		Matrix matrix;
		Bitmap resizedBitmap = null;
		// A null input bitmap returns null.
		if (null != bitmap) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float newWidth = w;
			float newHeight = h;
			// 计算缩放比例
			float scaleWight = newWidth / width;
			float scaleHeight = newHeight / height;
			// 取得想要缩放的matrix参数
			matrix = new Matrix();
			matrix.postScale(scaleWight, scaleHeight);
			// 得到新的图片
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		}
		return resizedBitmap;
	}

}
