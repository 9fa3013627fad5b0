/*
 * Holds one door record as a plain entity, with the same key and account fields as CameraCollect
 * plus Position and State and no camera fields. The setters store whatever they are given, null
 * included, and DaoSession registers this class with DoorCollectDao.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * 实体类，对应数据库表
 */
public class DoorCollect {

    /**
     * Nullable Long key, separate from the String ID field, whose name differs only in case.
     */
    private Long id; //主键
    private String ID; //用户资源ID
    private String SysCode; //系统编码
    private String Name; //名称
    private String IsOnline; //是否在线
    private String Position; //设备位置
    /**
     * Stored as text, so no set of lock states is enforced here.
     */
    private String State; //门锁状态值      
    private String UserName; //账号名称
    private String ServerAddr; //服务器地址
    private String UserCapability; //用户操作权限值    


    public DoorCollect() {
    } //无参构造器

    /**
     * Sets only the key; every other field stays null.
     */
    public DoorCollect(Long id) {
        this.id = id;
    }

    //有参构造器
    public DoorCollect(Long id, String ID, String SysCode, String Name, String IsOnline, String Position, String State, String UserName,
            String ServerAddr, String UserCapability) {
        // Arguments follow the field order, so UserCapability is last, unlike CameraCollect's
        // constructor where it comes before UserName. Since every argument after id is a String,
        // mixing up the two orders compiles and silently stores values in the wrong fields.
        super();
        this.id = id;
        this.ID = ID;
        this.SysCode = SysCode;
        this.Name = Name;
        this.IsOnline = IsOnline;
        this.Position = Position;
        this.State = State;
        this.UserName = UserName;
        this.ServerAddr = ServerAddr;
        this.UserCapability = UserCapability;
    }


    /**
     * Returns the Long key, which is null until a key is set.
     */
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


    public String getIsOnline() {
        return IsOnline;
    }


    public void setIsOnline(String IsOnline) {
        this.IsOnline = IsOnline;
    }


    public String getPosition() {
        return Position;
    }


    public void setPosition(String Position) {
        this.Position = Position;
    }


    public String getState() {
        return State;
    }


    public void setState(String State) {
        this.State = State;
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


    public String getUserCapability() {
        return UserCapability;
    }


    public void setUserCapability(String UserCapability) {
        this.UserCapability = UserCapability;
    }


    @Override
    public String toString() {
        // Unlike CameraCollect's toString, every field is printed here.
        return "DoorCollect [id=" + id + ", ID=" + ID + ", SysCode=" + SysCode + ", Name=" + Name + ", IsOnline=" + IsOnline + ", Position="
                + Position + ", State=" + State + ", UserName=" + UserName + ", ServerAddr=" + ServerAddr + ", UserCapability=" + UserCapability
                + "]";
    }

}
