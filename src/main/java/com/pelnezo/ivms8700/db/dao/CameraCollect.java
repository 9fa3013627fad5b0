/*
 * Holds one camera record as a plain entity. The constructors fill the fields, and each getter and
 * setter reads or writes one field with no checks, so null and any string are accepted. DaoSession
 * registers this class with CameraCollectDao.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * 实体类，对应数据库表
 */
public class CameraCollect {

    /**
     * Long rather than long, so a record can exist with no key yet. It is kept apart from the
     * String ID field below, whose name differs only in case.
     */
    private Long id; //主键
    private String ID; //用户资源ID
    private String SysCode; //系统编码
    private String Name; //名称
    private String Type; //通道类型
    private String IsOnline; //是否在线
    private String UserCapability; //用户操作权限值     
    private String UserName; //账号名称
    private String ServerAddr; //服务器地址
    private String CameraId; //萤石摄像头ID
    /**
     * Stays 0 when either of the shorter constructors is used.
     */
    private int IsOblatixDevice; //是否是萤石设备


    public CameraCollect() {
    } //无参构造器

    /**
     * Sets only the key: every String field stays null and IsOblatixDevice stays 0.
     */
    public CameraCollect(Long id) {
        this.id = id;
    }


    //有参构造器
    public CameraCollect(Long id, String ID, String SysCode, String Name, String Type, String IsOnline, String UserCapability,
            String UserName, String ServerAddr, String cameraId, int isOblatixDevice) {
        // Arguments follow the field order, so UserCapability comes before UserName here. All but
        // the last are Strings, so a swapped pair would compile and store the wrong values.
        super();
        this.id = id;
        this.ID = ID;
        this.SysCode = SysCode;
        this.Name = Name;
        this.Type = Type;
        this.IsOnline = IsOnline;
        this.UserCapability = UserCapability;
        this.UserName = UserName;
        this.ServerAddr = ServerAddr;
        // The parameters cameraId and isOblatixDevice differ from the fields CameraId and
        // IsOblatixDevice only in case, so these bare names refer to the fields without needing
        // this.
        CameraId = cameraId;
        IsOblatixDevice = isOblatixDevice;
    }


    public Long getId() {
        return id;
    }


    public void setId(Long id) {
        this.id = id;
    }


    public String getID() {
        return ID;
    }


    public void setID(String ID) {
        this.ID = ID;
    }


    public String getSysCode() {
        return SysCode;
    }


    public void setSysCode(String SysCode) {
        this.SysCode = SysCode;
    }


    public String getName() {
        return Name;
    }


    public void setName(String Name) {
        this.Name = Name;
    }


    public String getType() {
        return Type;
    }


    public void setType(String Type) {
        this.Type = Type;
    }


    public String getIsOnline() {
        return IsOnline;
    }


    public void setIsOnline(String IsOnline) {
        this.IsOnline = IsOnline;
    }


    public String getUserCapability() {
        return UserCapability;
    }


    public void setUserCapability(String UserCapability) {
        this.UserCapability = UserCapability;
    }


    public String getUserName() {
        return UserName;
    }


    public void setUserName(String UserName) {
        this.UserName = UserName;
    }


    public String getServerAddr() {
        return ServerAddr;
    }


    public void setServerAddr(String ServerAddr) {
        this.ServerAddr = ServerAddr;
    }


    /**
     * This accessor pair reads and writes the CameraId field, although the method names differ
     * from the field's name.
     */
    public String getOblatixCameraId() {
        return CameraId;
    }


    public void setOblatixCameraId(String cameraId) {
        CameraId = cameraId;
    }


    public int getIsOblatixDevice() {
        return IsOblatixDevice;
    }


    public void setIsOblatixDevice(int isOblatixDevice) {
        IsOblatixDevice = isOblatixDevice;
    }


    @Override
    public String toString() {
        // Only id through ServerAddr are printed; CameraId and IsOblatixDevice do not appear in
        // the result.
        return "CameraCollect [id=" + id + ", ID=" + ID + ", SysCode=" + SysCode + ", Name=" + Name + ", Type=" + Type
                + ", IsOnline=" + IsOnline + ", UserCapability=" + UserCapability + ", UserName=" + UserName + ", ServerAddr=" + ServerAddr
                + "]";
    }

}
