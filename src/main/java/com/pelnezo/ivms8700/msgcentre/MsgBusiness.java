/*
 * Builds and sends the message-centre HTTP requests: unread count, message lists and history,
 * details, read marks, event verification, comments and marks. Each request method reads the
 * session ID from Config and returns without calling the callback when it is empty. Otherwise it
 * fills RequestParams, formats a Constants.URL template with the common base URL, and passes URL,
 * params and callback to AsyncHttpExecute with a new SyncHttpClient. The methods are synchronized
 * on the single shared instance, so no two of them run at once. Two helpers derive paging values
 * from a loaded message list.
 */
package com.pelnezo.ivms8700.msgcentre;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

public class MsgBusiness {

	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;

	/**
	 * 核实-超出有效视频期限
	 */
	public static final int VERIFY_STATE_OUT_OF_TIME = 0;
	/**
	 * 核实-已核实
	 */
	public static final int VERIFY_STATE_VERIFIED = 1;
	/**
	 * 核实-已被其他用户核实
	 */
	public static final int VERIFY_STATE_VERIFIED_BY_OTHER = 2;

	/**
	 * 人脸告警
	 */
	public static final String FACEALARM_SUBTYPE = "131615";

	public static int CHAIN_APPLER_TYPE = 1179905;
	public static int CHAIN_VISIT_TYPE = 1179906;

	private final String TAG = this.getClass().getSimpleName();
	private static MsgBusiness mInstance;

	private MsgBusiness() {
		super();
	}

	/**
	 * Lazily creates the one instance; synchronized so concurrent first calls cannot create two.
	 */
	public synchronized static MsgBusiness getInstance() {
		if (mInstance == null) {
			mInstance = new MsgBusiness();
		}
		return mInstance;
	}

	/**
	 * 每次请求的消息数量
	 */
	private static int NUMBER = Constants.PAGENUM;
	/**
	 * 
	 * 获取未读消息数量
	 * 
	 * @param callBack
	 */
	public synchronized void getUnreadMsgCount(TextHttpResponseHandler callBack) {
		// Without a session ID no request is made and callBack is never invoked, so the caller
		// gets no response at all.
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			// The common base URL is the format argument for each Constants.URL template.
			String url = String.format(Constants.URL.getUnreadMsgCount,
					Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack,
					new SyncHttpClient());
		}
	}

	/**
	 * 
	 * 得到指定消息页面
	 * 
	 * @param type
	 *            消息类型
	 * @param keyword
	 *            搜索关键字
	 * @param callBack
	 */
	public synchronized void getMsgList(int type, String keyword,
			TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			params.put("type", type);
			// NUMBER, taken from Constants.PAGENUM, is sent as the per-request count for this call
			// and for history requests.
			params.put("number", NUMBER);
			// The keyword is added only from server version 2.6, the same threshold
			// MessageListFragment uses to choose keyword search over local filtering.
			if (Double.valueOf(Constants.VERSION) >= 2.6) {
				// 关键字搜索
				params.put("keyword", keyword);
			}
			String url = String.format(Constants.URL.getMsgList, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack,
					new SyncHttpClient());
		}
	}

	/**
	 * 
	 * 得到历史消息，比指定的ID按时间顺序来看更小 此消息为服务端消息
	 * 
	 * @param type
	 *            消息类型
	 * @param id
	 *            参考点ID
	 * @param callBack
	 */
	public synchronized void getMsgHistoryList(int type, String id,
			TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			params.put("type", type);
			params.put("number", NUMBER);
			// msgID is the reference point for history older than that message; getMinId derives
			// such an ID from a loaded list.
			params.put("msgID", id);
			String url = String.format(Constants.URL.getMsgHistoryList,
					Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack,
					new SyncHttpClient());
		}
	}

	/**
	 * 
	 * 得到指定消息ID的消息详情列表
	 * 
	 * @param msgID
	 *            消息ID
	 * @param callBack
	 */
	public synchronized void getMsgDetailList(final String msgID,
			TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			params.put("msgID", msgID);
			String url = String.format(Constants.URL.getMsgDetailList,
					Constants.URL.getCommon_url());
			Logger.i(TAG, "getMsgDetailList:url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack,
					new SyncHttpClient());
		}
	}

	/**
	 * 
	 * 把消息标记为已读 msgID和type不同时上传
	 * 
	 * @param msgID
	 *            消息ID，小于0时按type上传
	 * @param type
	 *            消息类型，仅在msgID小于0时上传
	 * @param callBack
	 */
	public synchronized void checkMsg(int msgID, int type,
			TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			// Exactly one of type and msgID is sent: checkMsg(-1, 2, cb) sends type=2 only, while
			// checkMsg(15, 2, cb) sends msgID=15 and ignores type.
			if (msgID < 0) {
				params.put("type", type);
			} else {
				params.put("msgID", msgID);
			}
			String url = String.format(Constants.URL.checkMsg, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack,
					new SyncHttpClient());
		}
	}

	/**
	 * 
	 * 事件核实
	 * 
	 * @param messageID
	 *            事件id
	 * @param eventDescription
	 *            核实描述
	 * @param callBack
	 */
	public synchronized void eventVerify(String messageID,
			String eventDescription, TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			params.put("messageID", messageID);
			params.put("eventDescription", eventDescription);
			String url = String.format(Constants.URL.eventVerify, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack,
					new SyncHttpClient());
		}
	}

	/**
	 * 获取 告警历史信息 新接口
	 * @param type 消息类型
	 * @param curPage	当前页码
	 * @param keyWord 关健字
	 * @param pageNumber 一页数量
	 * @param callBack
	 */
	public synchronized void getMsgLogList(int type, int curPage,
			String keyWord, int pageNumber, TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (!StringUtil.isStrEmpty(sessionID)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);
			params.put("type", type);
			params.put("curPage", curPage);
			params.put("numPerPage", pageNumber);
			// keyWord needs both version 2.6 or higher and a non-null value; paging uses the
			// caller's curPage and pageNumber rather than NUMBER.
			if (Double.valueOf(Constants.VERSION) >= 2.6 && keyWord != null) {
				// 关键字搜索
				params.put("keyWord", keyWord);
			}

			// This endpoint is asked for XML, while the detail, comment and mark calls below ask
			// for JSON.
			params.put("mimeType", "xml");

			String url = String.format(Constants.URL.getMsgLogList, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack,
					new SyncHttpClient());
		}
	}

	/**
	 * 获取消息详情
	 */
	public synchronized void getMsgNewDetail(String msgID,
			TextHttpResponseHandler callBack) {

		String sessionID = Config.getIns().getSessionID();
		// Unlike the earlier methods, this one and the ones after it also return early on an empty
		// msgID.
		if (StringUtil.isStrEmpty(msgID) || StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("msgID", msgID);
		params.put("mimeType", "json");
		String url = String.format(Constants.URL.getMsgNewDetail, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());

	}

	/**
	 * 对一个消息增加评论
	 * 
	 * @param msgID
	 *            消息ID
	 * @param state
	 *            消息状态， 0-false-预留，1，true-预留
	 * @param content
	 *            评论内容，支持unicode格式
	 * @param callBack
	 */
	public synchronized void addComment(String msgID, int state,
			String content, TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(msgID) || StringUtil.isStrEmpty(sessionID)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("msgID", msgID);
		// state and content are passed through unchanged; the doc comment marks both state values
		// as reserved.
		params.put("state", state);
		params.put("content", content);
		params.put("mimeType", "json");
		String url = String.format(Constants.URL.addComment, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());

	}

	/**
	 * 标记消息
	 * 
	 * @param msgID
	 * @param state
	 * @param content
	 * @param callBack
	 */
	public synchronized void markMsg(String msgID, int state, String content,
			TextHttpResponseHandler callBack) {
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(msgID) || StringUtil.isStrEmpty(sessionID)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("msgID", msgID);
		// markMsg sends the same parameters as addComment; only the URL template differs.
		params.put("state", state);
		params.put("content", content);
		params.put("mimeType", "json");
		String url = String.format(Constants.URL.markMsg, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}

	/**
	 * 获取评论的列表
	 * 
	 * @param msgID
	 *            消息的ID 本地ID
	 * @param curPage
	 *            当前分页数
	 * @param pageNumber
	 *            一页面显示多少个
	 */
	public synchronized void getMsgCommnetList(String msgID, int curPage,
			int pageNumber, TextHttpResponseHandler callBack) {

		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(msgID) || StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("msgID", msgID);
		// Paging uses the caller's page and page size, not NUMBER.
		params.put("curPage", curPage);
		params.put("numPerPage", pageNumber);
		params.put("mimeType", "json");
		String url = String
				.format(Constants.URL.getMsgCommentList, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());

	}

	public long getEarliestTime(List<Message> datas) {
		// Starts from the current time and keeps the smallest createTime seen, so a null or empty
		// list returns now and creation times later than now never win. With now 9000 and times
		// 1000 and 500, the result is 500.
		long nowTime = System.currentTimeMillis();
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getCreateTime() < nowTime) {
					nowTime = datas.get(i).getCreateTime();
				}
			}
		}
		return nowTime;
	}

	public String getMinId(List<Message> datas) {
		if (datas != null && datas.size() > 0) {
			// Returns the last element's ID, which is the smallest only if the list is ordered
			// newest first; a null or empty list gives "1".
			return datas.get(datas.size() - 1).getID();
		} else {
			return "1";
		}
	}
}
