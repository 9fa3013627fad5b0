/*
 * Shared entry point for HTTP calls, built on one AsyncHttpClient with a 20 second timeout. It
 * sends plain GETs, form POSTs run either asynchronously or on a caller-supplied SyncHttpClient,
 * and MAG commands wrapped in a fixed XML envelope. It also parses XML responses into classes with
 * the Simple XML Persister.
 */
package com.pelnezo.ivms8700.asynchttp;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.pelnezo.ivms8700.util.Logger;

import org.apache.http.entity.StringEntity;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 所有网络请求的入口（loopj android-async-http）
 */
public class AsyncHttpExecute {

    private static final String TAG = "AsyncHttpExecute";

    /**
     * 20 seconds, in milliseconds, applied to the shared client and to any SyncHttpClient passed
     * in.
     */
    private static final int TIMEOUT = 20 * 1000;

    /** MAG 报文内容类型 */
    private static final String MAG_CONTENT_TYPE = "string/xml;UTF-8";

    private final AsyncHttpClient mClient;

    /**
     * One Persister reused for every parse.
     */
    private final Serializer mSerializer = new Persister();

    /**
     * Holder idiom: the instance is built on the first getIns call, and class initialisation makes
     * that thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final AsyncHttpExecute INSTANCE = new AsyncHttpExecute();
    }

    private AsyncHttpExecute() {
        mClient = new AsyncHttpClient();
        mClient.setTimeout(TIMEOUT);
    }

    public static AsyncHttpExecute getIns() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * GET 完整地址（参数已拼在 url 中）
     */
    public void execute(String url, ResponseHandlerInterface handler) {
        mClient.get(url, handler);
    }

    /**
     * POST 表单参数，异步
     */
    public void execute(String url, RequestParams params, ResponseHandlerInterface handler) {
        mClient.post(url, params, handler);
    }

    /**
     * POST 表单参数，在调用线程上同步执行
     */
    public void execute(String url, RequestParams params, ResponseHandlerInterface handler, SyncHttpClient client) {
        // The caller's client gets the same timeout on each call, and its post runs on the calling
        // thread.
        client.setTimeout(TIMEOUT);
        client.post(url, params, handler);
    }

    /**
     * 向 MAG 发送 XML 报文：xml 为 Params 的内容，protocol 为命令号
     */
    public void execute(Context context, String url, int protocol, String xml, ResponseHandlerInterface handler) {
        // Example: protocol 7 and xml "<A>1</A>" give
        // <Command>7</Command><Params><A>1</A></Params> inside the MagMessage root, after version
        // 0.1, sequence 1 and command type 0. xml is inserted as it is, so it must already be
        // well-formed.
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        body.append("<MagMessage>");
        body.append("<Version>0.1</Version>");
        body.append("<Sequence>1</Sequence>");
        body.append("<CommandType>0</CommandType>");
        body.append("<Command>").append(protocol).append("</Command>");
        body.append("<Params>").append(xml).append("</Params>");
        body.append("</MagMessage>");
        try {
            // Building the UTF-8 entity or posting can throw; the catch passes the exception to
            // the handler's failure callback with status 0, so callers see one failure path.
            mClient.post(context, url, new StringEntity(body.toString(), "UTF-8"), MAG_CONTENT_TYPE, handler);
        } catch (Exception e) {
            Logger.e(TAG, "execute mag request failed: " + e.getMessage());
            handler.sendFailureMessage(0, null, null, e);
        }
    }

    /**
     * POST multipart（参数中含文件）
     */
    public void executeHttpPost(String url, RequestParams params, ResponseHandlerInterface handler) {
        // Same call as the asynchronous form POST; RequestParams switches to a multipart body by
        // itself when files are added.
        mClient.post(url, params, handler);
    }

    /**
     * XML 解析（非严格模式，忽略多余的节点）；失败返回 null
     */
    public <T> T parser(String xml, Class<T> cls) {
        try {
            // Passing false for strict lets elements and attributes that cls does not declare be
            // skipped instead of failing the read.
            return mSerializer.read(cls, xml, false);
        } catch (Exception e) {
            Logger.e(TAG, "parser " + cls.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }
}
