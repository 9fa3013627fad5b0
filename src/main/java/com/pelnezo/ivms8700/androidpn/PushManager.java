/*
 * Registers this device with a push server and related services over HTTP, and keeps the resulting
 * identifiers in the shared Config singleton. The constructor fixes the push host and port, and
 * each push-server request is a POST to the same formatted path that differs only by its action
 * parameter. registToHPNS starts a chain: on success it stores the device id, then fetches the
 * XMPP address, sends the id as a token, and registers with the MAG server, each of which reads
 * that id back from Config. logoutToHPNS clears those values. The MAG calls send Simple XML bodies
 * built from login data held in TempData.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.home.bean.LogoutMAGRequest;
import com.pelnezo.ivms8700.home.bean.LogoutReqMagData;
import com.pelnezo.ivms8700.home.bean.RegistMAGRequest;
import com.pelnezo.ivms8700.home.bean.RegistReqMagData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.util.HanziToPinyin;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Instances keep no state of their own beyond host, port and preferences, so separate PushManager
 * objects share the device id, XMPP address and MAG flag through Config, TempData and the
 * preferences file.
 */
public class PushManager {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    // push服务ip
    private String mPushIp;
    // push服务Port
    private int mPushPort;

    /**
     * Backed by the private androidpn_preferences file; in this class only registToMAG writes to
     * it, setting MAG_Register to true after a successful MAG registration.
     */
    private SharedPreferences mSharedPrefs;

    // 客户端类型
    private static String apptype = "8700";

    /**
     * Reads the push host and port from Config once, so later changes to Config do not affect an
     * existing instance; each value is replaced by a fixed default when Config holds nothing
     * usable.
     */
    public PushManager(Context context) {
        mContext = context;
        mPushIp = Config.getIns().getPushIp();
        mPushPort = Config.getIns().getPushPort();
        // Both a null and an empty host fall back to the built-in default host.
        if (mPushIp == null || mPushIp.length() <= 0) {
            mPushIp = "203.0.113.10";
        }

        // Zero and negative ports are both treated as unset and replaced by 8443.
        if (mPushPort <= 0) {
            mPushPort = 8443;
        }

        // MODE_PRIVATE keeps the file readable only by this app; the same file name always yields
        // the same preferences object across instances.
        mSharedPrefs = mContext.getSharedPreferences("androidpn_preferences", Context.MODE_PRIVATE);

    }

    /**
     * Starts the notification service.
     */
    public void startService() {
        // The service is started from a new thread, so startService returns at once and gives no
        // sign of whether the start succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = NotificationService.getIntent();
                // An explicit action plus this app's package name make the intent resolve only to
                // a service inside this app.
                intent.setAction(NotificationService.class.getName());
                intent.setPackage(MyApplication.getInstance().getPackageName());
                mContext.startService(intent);
            }
        }).start();
    }

    /**
     * Stops the notification service.
     */
    public void stopService() {
        // Stops the service with the intent from getIntent alone, without the action and package
        // that startService adds.
        Intent intent = NotificationService.getIntent();
        mContext.stopService(intent);
    }

    /**
     * 将tokenid发送到MSP服务器
     */
    public void sendTokenID2MSP() {
        // Any exception while building or sending the request is only printed, so the caller never
        // learns of a failure; the same pattern holds in every network method here.
        try {
            RequestParams params = new RequestParams();
            params.put("sessionID", Config.getIns().getSessionID());
            // The token is the device id that registToHPNS stored, so a call before registration,
            // or after logoutToHPNS, sends an empty id.
            params.put("tokenID", Config.getIns().getDeviceId());
            params.put("userName", Config.getIns().getName());
            String url = String.format(Constants.URL.sendToken, Constants.URL.getCommon_url());
            Logger.i(TAG, "url--->" + url);
            // The request runs through AsyncHttpExecute with a fresh SyncHttpClient; both outcomes
            // are only logged and change no state.
            AsyncHttpExecute.getIns().execute(url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    Logger.i(TAG, "onFailure response--->" + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                }
            }, new SyncHttpClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Push服务器获取XmppServer地址
     */
    public void getXmppAddr() {
        try {
            RequestParams params = new RequestParams();
            params.put("action", "pushserveraddr");
            params.put("username", Config.getIns().getName());
            params.put("deviceid", Config.getIns().getDeviceId());
            // Formats the shared push path with the host and port fixed in the constructor;
            // registToHPNS, submitOsVersion and logoutToHPNS build the same URL.
            String url = String.format(Constants.URL.common_push_path, mPushIp, mPushPort);
            Logger.i(TAG, "url--->" + url + "?" + params.toString());

            // load(null, null) initializes an empty key store of the default type, which
            // MySSLSocketFactory is then built from; the same setup is repeated in each
            // push-server call.
            KeyStore mStore = KeyStore.getInstance(KeyStore.getDefaultType());
            mStore.load(null, null);
            SSLSocketFactory sf = new MySSLSocketFactory(mStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            // SyncHttpClient runs the request on the calling thread, so the handler below has
            // finished before post returns.
            SyncHttpClient client = new SyncHttpClient();
            client.setSSLSocketFactory(sf);
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                    Logger.i(TAG, "onFailure response--->" + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    // An empty or null response leaves the stored XMPP address unchanged.
                    if (!StringUtil.isStrEmpty(responseString)) {
                        String[] results = responseString.split(",");
                        // The response must split on commas into exactly two parts with a
                        // non-empty second part; for example "ok,host:5222" gives "host:5222",
                        // while "ok" or "a,b,c" is ignored.
                        if (results != null && results.length == 2 && StringUtil.isStrNotEmpty(results[1])) {
                            // The second part must split on a colon into exactly two pieces;
                            // "host:5222" sets XMPP ip "host" and port 5222, while a value with no
                            // port or extra colons is ignored.
                            String[] urls = results[1].split(":");
                            if (urls != null && urls.length == 2) {
                                Config.getIns().setXMPPIp(urls[0]);
                                Config.getIns().setXMPPPort(Integer.valueOf(urls[1]));
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册到Hpns服务器
     */
    public void registToHPNS() {
        try {
            RequestParams params = new RequestParams();
            params.put("action", "register");
            // The user name is converted to pinyin before sending here, in logoutToHPNS and in the
            // MAG registration, while getXmppAddr, submitOsVersion and sendTokenID2MSP send the
            // raw name.
            String name = HanziToPinyin.getStringPinYin(Config.getIns().getName());
            params.put("username", name);
            params.put("type", 1);
            // Registration identifies the device by MAC address; the push server returns the
            // device id used by every later call.
            params.put("mac", Utils.getMac(mContext));
            params.put("apptype", apptype);
            params.put("appversion", "V" + MyApplication.getInstance().getCurVersionName());
            String url = String.format(Constants.URL.common_push_path, mPushIp, mPushPort);
            Logger.i(TAG, "url--->" + url + "?" + params.toString());

            KeyStore mStore = KeyStore.getInstance(KeyStore.getDefaultType());
            mStore.load(null, null);
            SSLSocketFactory sf = new MySSLSocketFactory(mStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            SyncHttpClient client = new SyncHttpClient();
            client.setSSLSocketFactory(sf);
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                    Logger.i(TAG, "onFailure response--->" + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    if (!StringUtil.isStrEmpty(responseString)) {
                        String[] results = responseString.split(",");
                        // Only a response with exactly two comma-separated parts counts as
                        // success; the second part is stored as the device id even if it is empty.
                        if (results != null && results.length == 2 ) {
                            // The device id must be stored before the three calls below, because
                            // each reads it from Config. With SyncHttpClient they run one after
                            // another on this thread, so a single registToHPNS call can block for
                            // four requests.
                            Config.getIns().setDeviceId(results[1]);
                            getXmppAddr();
                            sendTokenID2MSP();
                            registToMAG();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上报OS版本给Hpns服务器
     */
    public void submitOsVersion() {
        try {
            RequestParams params = new RequestParams();
            params.put("action", "osversion");
            params.put("username", Config.getIns().getName());
            params.put("deviceid", Config.getIns().getDeviceId());
            params.put("versioninfo", "V" + MyApplication.getInstance().getCurVersionName());
            params.put("apptype", apptype);
            params.put("comment", "ivms-8700-mcu");
            String url = String.format(Constants.URL.common_push_path, mPushIp, mPushPort);
            Logger.i(TAG, "url--->" + url + "?" + params.toString());

            KeyStore mStore = KeyStore.getInstance(KeyStore.getDefaultType());
            mStore.load(null, null);
            SSLSocketFactory sf = new MySSLSocketFactory(mStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            // Unlike the other push-server calls, this uses AsyncHttpClient, so post returns
            // before the response arrives and the handlers run later.
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(sf);
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                    Logger.i(TAG, "onFailure response--->" + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 从Hpns服务器注销
     */
    public void logoutToHPNS() {
        try {
            RequestParams params = new RequestParams();
            params.put("action", "logout");
            String name = HanziToPinyin.getStringPinYin(Config.getIns().getName());
            params.put("username", name);
            params.put("type", 1);
            params.put("deviceid", Config.getIns().getDeviceId());
            params.put("apptype", apptype);
            String url = String.format(Constants.URL.common_push_path, mPushIp, mPushPort);
            Logger.i(TAG, "url--->" + url + "?" + params.toString());

            KeyStore mStore = KeyStore.getInstance(KeyStore.getDefaultType());
            mStore.load(null, null);
            SSLSocketFactory sf = new MySSLSocketFactory(mStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            SyncHttpClient client =new SyncHttpClient();
            client.setSSLSocketFactory(sf);
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                    Logger.i(TAG, "onFailure response--->" + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.i(TAG, "onSuccess response--->" + responseString);
                    // The XMPP address and device id are cleared only on success; after a failed
                    // logout the old values stay in Config.
                    Config.getIns().setXMPPIp("");
                    Config.getIns().setXMPPPort(0);
                    Config.getIns().setDeviceId("");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册到MAG
     */
    public void registToMAG() {
        try {

            // Does nothing unless login data is present, it holds a MAG server, and a device id
            // has been stored, so this only has effect after registToHPNS has succeeded.
            if (TempData.getIns().getLoginData() != null) {
                MAGServer mag = TempData.getIns().getLoginData().getMAGServer();
                String deviceId = Config.getIns().getDeviceId();
                if (mag != null && !StringUtil.isStrEmpty(deviceId)) {
                    String url = String.format(Constants.URL.registerMag, mag.getMAGAddr(), mag.getMAGHttpSerPort());
                    Logger.i(TAG, "url--->" + url);
                    RegistMAGRequest request = new RegistMAGRequest();
                    // The version, sequence and command-type values are fixed; the command is "7"
                    // here and "8" in logoutToMAG.
                    request.setVersion("0.1");
                    request.setSequence("1");
                    request.setCommandType("0");
                    request.setCommand("7");
                    RegistReqMagData data = new RegistReqMagData();
                    data.setRedirect(0);
                    // The device id is sent as both the SID and the PID.
                    data.setSID(deviceId);
                    data.setPID(deviceId);
                    String name = HanziToPinyin.getStringPinYin(Config.getIns().getName());
                    data.setUserName(name);
                    data.setMcuType(apptype);
                    request.setParams(data);
                    // Persister serializes the request object to XML in memory; the text is then
                    // sent as a UTF-8 string entity.
                    Serializer serializer = new Persister();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    serializer.write(request, baos);
                    String xml = baos.toString();
                    Logger.i(TAG, "xml--->" + xml);
                    final HttpEntity entity = new StringEntity(xml, "UTF-8");
                    final String contentType = "string/xml;UTF-8";
                    // A plain SyncHttpClient without the custom socket factory used for the push
                    // server.
                    SyncHttpClient client = new SyncHttpClient();

                    Logger.i(TAG, "url--->" + url);
                    client.post(mContext, url, entity, contentType, new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
                            Logger.i(TAG, "onFailure response--->" + responseString);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Logger.i(TAG, "onSuccess response--->" + responseString);
                            // commit writes the flag synchronously; nothing in this class resets
                            // it to false, including logoutToMAG.
                            mSharedPrefs.edit().putBoolean("MAG_Register", true).commit();
                        }
                    });

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 从MAG服务器注销
     */
    public void logoutToMAG() {
        try {
            if (TempData.getIns().getLoginData() != null) {
                MAGServer mag = TempData.getIns().getLoginData().getMAGServer();
                // Unlike registToMAG, this checks only for a MAG server, not for a stored device
                // id.
                if (mag != null) {
                    String url = String.format(Constants.URL.logoutMag, mag.getMAGAddr(), mag.getMAGHttpSerPort());
                    Logger.i(TAG, "url--->" + url);
                    LogoutMAGRequest request = new LogoutMAGRequest();
                    request.setVersion("0.1");
                    request.setSequence("1");
                    request.setCommandType("0");
                    request.setCommand("8");
                    LogoutReqMagData data = new LogoutReqMagData();
                    // The SID comes from Config, so if logoutToHPNS has already succeeded and
                    // cleared the device id, an empty SID is sent.
                    data.setSID(Config.getIns().getDeviceId());
                    request.setParams(data);
                    Serializer serializer = new Persister();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    serializer.write(request, baos);
                    String xml = baos.toString();
                    Logger.i(TAG, "xml--->" + xml);
                    final HttpEntity entity = new StringEntity(xml, "UTF-8");
                    final String contentType = "string/xml;UTF-8";
                    SyncHttpClient client = new SyncHttpClient();
                    client.post(mContext, url, entity, contentType, new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
                            Logger.i(TAG, "onFailure response--->" + responseString);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // The response is only logged; the MAG_Register flag and Config are
                            // left as they are.
                            Logger.i(TAG, "onSuccess response--->" + responseString);

                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
