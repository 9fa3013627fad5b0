/*
 * Carries one visitor record. Simple XML maps each @Element field to an element of the same name,
 * while the unannotated fields (visitorIdentityIdFromJson, Department, OperateType, RegisterID)
 * are set only in code. Being Serializable, Java serialization keeps all of these fields. clear()
 * resets most form fields for a new entry, and getVisitorIdentitysList parses the VisitorIdentitys
 * JSON string into id/name pairs.
 */
package com.pelnezo.ivms8700.guest.bean;

import android.text.TextUtils;

import com.pelnezo.ivms8700.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 访客信息内部参数对象
 */
@Root
public class VisitorInfoParam implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1296896228603867600L;

    public final static String TAG = VisitorInfoParam.class.getSimpleName();

    /**
     * These are the JSON keys read by getVisitorIdentitysList; unlike MasterDepartmentParam, there
     * is no "personName" key.
     */
    public static final String MAP_KEY_ID = "id";
    public static final String MAP_KEY_NAME = "name";

    /**
     * Values for OperateType; nothing in this class checks them, and clear() sets OperateType back
     * to OPERATE_TYPE_ORDERED.
     */
    public final static int OPERATE_TYPE_ORDERED = 0; // 已预约
    public final static int OPERATE_TYPE_NOT_ORDER = 1; // 登记访客，未预约
    public final static int OPERATE_TYPE_MODIFY_ORDER = 2; // 修改预约

    private int visitorIdentityIdFromJson;
    @Element(required = false)
    private String VisitorID;/* 访问人员ID */

    @Element(required = false)
    private String VisitorName;/* 访问人员姓名,可能有中文 */

    /**
     * An absent element leaves it at 0, and clear() sets it to 1.
     */
    @Element(required = false)
    private int VisitorSex;/* 访问人员性别（1:男，2:女；3：未知） */

    @Element(required = false)
    private String IdentityName;/* 访问人员身份名称可能有中文 */

    /**
     * Stays "" when the element is absent, and clear() does not reset it.
     */
    @Element(required = false)
    private String IsVip = "";/* 访问人员是否为VIP */

    @Element(required = false)
    private int Population;/* 访客人数 */

    @Element(required = false)
    private String PhoneNumber;/* 访问人员手机号 */

    @Element(required = false)
    private String CarNumber;/* 访问人员车牌号 */

    @Element(required = false)
    private String MasterName;/* 被访人姓名可能有中文 */

    @Element(required = false)
    private String MasterRoomNumber;/* 被访人房号 */

    /**
     * Not annotated, so Simple XML does not map it; it is set only in code, by setDepartment or
     * clear().
     */
    private String Department;/* 被访人部门 */

    @Element(required = false)
    private String Reason;

    @Element(required = false)
    private String StartTime;/* 访问开始时间 */

    @Element(required = false)
    private String EndTime;/* 访问结束时间 */

    public int getVisitorIdentityIdFromJson() {
        return visitorIdentityIdFromJson;
    }

    public void setVisitorIdentityIdFromJson(int visitorIdentityIdFromJson) {
        this.visitorIdentityIdFromJson = visitorIdentityIdFromJson;
    }

    /**
     * Named IdentityID in XML but reached through getVisitorIdentityID and setVisitorIdentityID;
     * it defaults to 0 and clear() resets it to 0.
     */
    @Element(required = false)
    private int IdentityID = 0;/* 访问人员身份ID */

    @Element(required = false)
    private String VisitorSyscode;/* 访客系统编号 */

    /**
     * Starts as "-1", but clear() sets it to "", so a cleared object and a new one differ here.
     */
    @Element(required = false)
    private String MasterID = "-1"; /* 被访人ID */

    /**
     * Neither this field nor RegisterID is mapped by Simple XML; both are set only through setters
     * and reset by clear().
     */
    private int OperateType; /* 操作类型，见 OPERATE_TYPE_* */

    private String RegisterID;

    @Element(required = false)
    private String CardNum;/* 卡号 */

    /**
     * The defaults "0" and "" remain when these elements are missing.
     */
    @Element(required = false)
    private String CredentialsType = "0";/* 证件类型 */

    @Element(required = false)
    private String Credentials = "";/* 证件号 */

    /**
     * Raw JSON array text such as [{"id":"1","name":"Staff"}], parsed afresh by
     * getVisitorIdentitysList on each call.
     */
    @Element(required = false)
    private String VisitorIdentitys;/* 访客身份 */

    public int getVisitorIdentityID() {
        return IdentityID;
    }

    public void setVisitorIdentityID(int mVisitorIdentityID) {
        this.IdentityID = mVisitorIdentityID;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        this.Department = department;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        this.StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        this.EndTime = endTime;
    }

    public String getVisitorID() {
        return VisitorID;
    }

    public void setVisitorID(String visitorID) {
        this.VisitorID = visitorID;
    }

    public String getVisitorName() {
        return VisitorName;
    }

    public void setVisitorName(String visitorName) {
        this.VisitorName = visitorName;
    }

    public int getVisitorSex() {
        return VisitorSex;
    }

    public void setVisitorSex(int visitorSex) {
        this.VisitorSex = visitorSex;
    }

    public String getIsVip() {
        return IsVip;
    }

    public void setIsVip(String isVip) {
        this.IsVip = isVip;
    }

    public int getPopulation() {
        return Population;
    }

    public void setPopulation(int population) {
        this.Population = population;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.PhoneNumber = phoneNumber;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    public void setCarNumber(String carNumber) {
        this.CarNumber = carNumber;
    }

    public String getMasterName() {
        return MasterName;
    }

    public void setMasterName(String masterName) {
        this.MasterName = masterName;
    }

    public String getMasterRoomNumber() {
        return MasterRoomNumber;
    }

    public void setMasterRoomNumber(String masterRoomNumber) {
        this.MasterRoomNumber = masterRoomNumber;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        this.Reason = reason;
    }

    public String getVisitorSyscode() {
        return VisitorSyscode;
    }

    public void setVisitorSyscode(String visitorSyscode) {
        this.VisitorSyscode = visitorSyscode;
    }

    public String getIdentityName() {
        return IdentityName;
    }

    public void setIdentityName(String identityName) {
        this.IdentityName = identityName;
    }

    public int getOperateType() {
        return OperateType;
    }

    public void setOperateType(int operateType) {
        this.OperateType = operateType;
    }

    public String getRegisterID() {
        return RegisterID;
    }

    public void setRegisterID(String registerID) {
        this.RegisterID = registerID;
    }

    public String getMasterID() {
        return MasterID;
    }

    public void setMasterID(String masterID) {
        this.MasterID = masterID;
    }

    public String getCardNum() {
        return CardNum;
    }

    public void setCardNum(String cardNum) {
        this.CardNum = cardNum;
    }

    public String getVisitorIdentitys() {
        return VisitorIdentitys;
    }

    public void setVisitorIdentitys(String visitorIdentitys) {
        this.VisitorIdentitys = visitorIdentitys;
    }

    public String getCredentials() {
        return Credentials;
    }

    public void setCredentials(String credentials) {
        this.Credentials = credentials;
    }

    public String getCredentialsType() {
        return CredentialsType;
    }

    public void setCredentialsType(String credentialsType) {
        this.CredentialsType = credentialsType;
    }

    /**
     * Resets the form fields for a new entry: strings become "", Population and IdentityID become
     * 0, VisitorSex becomes 1, and OperateType becomes OPERATE_TYPE_ORDERED. VisitorID,
     * VisitorSyscode, IsVip, CredentialsType, Credentials and visitorIdentityIdFromJson keep their
     * values.
     */
    public void clear() {
        VisitorName = "";
        VisitorSex = 1;
        PhoneNumber = "";
        CarNumber = "";
        Population = 0;
        MasterName = "";
        Department = "";
        Reason = "";
        StartTime = "";
        EndTime = "";

        OperateType = 0;
        IdentityID = 0;
        IdentityName = "";
        MasterID = "";
        RegisterID = "";
        CardNum = "";
        VisitorIdentitys = "";
    }

    /**
     * 将从平台同步过来的json串改成一个list
     */
    public ArrayList<GuestIdentifyDepartmentInfo> getVisitorIdentitysList() {
        // Returns null for null or "" text and for "[]"; otherwise it returns a list in array
        // order.
        ArrayList<GuestIdentifyDepartmentInfo> dataList = null;
        if (TextUtils.isEmpty(VisitorIdentitys)) {
            Logger.i(TAG, "getVisitorIdentitysList:" + "VisitorIdentitys is null");
        } else {
            dataList = new ArrayList<GuestIdentifyDepartmentInfo>();
            JSONArray array;
            try {
                array = new JSONArray(VisitorIdentitys);
                if (array.length() == 0) {
                    dataList = null;
                } else {
                    // Example: [{"id":"1","name":"Staff"},{"id":"2","name":"Guest"}] gives two
                    // entries, id "1" then id "2". Each element must be an object holding both
                    // keys, or a JSONException ends the loop.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject currobj;
                        currobj = array.getJSONObject(i);
                        GuestIdentifyDepartmentInfo info = new GuestIdentifyDepartmentInfo();
                        info.setmId((String) currobj.get(MAP_KEY_ID));
                        info.setmName((String) currobj.get(MAP_KEY_NAME));
                        dataList.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.i(TAG, "getVisitorIdentitysList exception");
            }
        }
        return dataList;
    }
}
