/*
 * Builds the JSON strings that list the client's subsystems with their function codes and the
 * version reported for each, and reads the version reply to set Constants.VERSION. getModelString
 * and getVersionString each serialize a fixed list with Gson and wrap the array in a one-key
 * object. analystVersionInfo first resets the platform version through Constants, then copies part
 * of the version text of the first subsystem-0 entry. A single shared instance is reached through
 * getIns.
 */
package com.pelnezo.ivms8700.login;

import com.framework.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.login.bean.VersionData;
import com.pelnezo.ivms8700.modelaccess.bean.Model;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录相关数据封装处理
 * 
 */
public class LoginBusiness {

    /**
     * The tag is taken from PswdLevelBusiness, so log lines written here carry that class's name.
     */
    private static final String TAG = PswdLevelBusiness.class.getSimpleName();

    private static final Object syncObj = new Object();

    /**
     * Start of the copied part: index 1 skips the first character, such as the "V" of "V2.1.0".
     */
    private static final int vIndex = 1;

    private static final int portIndex = 4;

    private LoginBusiness() {

    }

    /**
     * The holder class is loaded on the first call, so the instance is built then, once.
     */
    public static LoginBusiness getIns() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LoginBusiness INSTANCE = new LoginBusiness();
    }

    /**
     * 返回Model的参数串
     */
    public String getModelString() {
        StringBuffer moderStr = new StringBuffer(250);
        List<Model> models = new ArrayList<Model>();
        Model voide = new Model();
        voide.setSubSystemCode(1);
        voide.setFunctionCode("1,2");
        models.add(voide);
        Model door = new Model();
        door.setSubSystemCode(2);
        door.setFunctionCode("1");
        models.add(door);
        Gson gson = new Gson();
        String moderStrJson = gson.toJson(models);
        // The result has the form {"model":[...]} with two entries: subsystem 1 with function
        // codes "1,2" and subsystem 2 with code "1".
        moderStr.append("{\"model\":");
        moderStr.append(moderStrJson);
        moderStr.append("}");
        return moderStr.toString();
    }

    /**
     * 返回版本信息数据串
     */
    public String getVersionString() {
        // Subsystems 0, 1 and 2 all report this same version, wrapped as {"version":[...]}.
        String version = "V2.1.0";
        StringBuffer versionStr = new StringBuffer(250);
        List<VersionData> versions = new ArrayList<VersionData>();
        VersionData base = new VersionData();
        base.setSubSystemCode(0);
        base.setSubSystemVersion(version);
        versions.add(base);
        VersionData voide = new VersionData();
        voide.setSubSystemCode(1);
        voide.setSubSystemVersion(version);
        versions.add(voide);
        VersionData door = new VersionData();
        door.setSubSystemCode(2);
        door.setSubSystemVersion(version);
        versions.add(door);
        Gson gson = new Gson();
        String moderStrJson = gson.toJson(versions);
        versionStr.append("{\"version\":");
        versionStr.append(moderStrJson);
        versionStr.append("}");
        return versionStr.toString();
    }

    /**
     * 解析版本数据
     */
    public void analystVersionInfo(String versionJson) {
        // Runs before any check, so an empty reply, a parse error or a reply without a usable
        // code-0 entry leaves the value this call sets.
        Constants.initPlatformVersion();
        if (StringUtil.isStrEmpty(versionJson)) {
            return;
        }
        List<VersionData> versions = new ArrayList<VersionData>();
        try {
            JSONObject versionObject = new JSONObject(versionJson);
            // A missing "version" key yields "", which Gson turns into null, so the null check
            // below skips the loop; if parsing throws, the empty list stays and the loop does
            // nothing.
            String jsonData = JSONUtil.getValue(versionObject, "version", "");
            Type listType = new TypeToken<LinkedList<VersionData>>() {
            }.getType();
            Gson gson = new Gson();
            versions = gson.fromJson(jsonData, listType);
        } catch (Exception e) {
            Logger.e(TAG, "analystVersionInfo is err " + e.getMessage());
        }
        if (null != versions) {
            int size = versions.size();
            for (int i = 0; i < size; i++) {
                VersionData temp = versions.get(i);
                String versionStr = temp.getSubSystemVersion();
                if (temp.getSubSystemCode() == 0
                        && StringUtil.isStrNotEmpty(versionStr) && versionStr.length() >= (portIndex+1)) {
                    // Example: in "V2.1.0" the first dot at or after index 4 is at index 4, so
                    // substring(1, 4) stores "2.1"; the method returns after the first code-0
                    // entry even when no dot is found.
                    int index = versionStr.indexOf(".", portIndex);
                    if(index > 0 && index < versionStr.length()){
                        Constants.VERSION = versionStr.substring(vIndex, index);
                    }
                    return;
                }
            }
        }
    }

}
