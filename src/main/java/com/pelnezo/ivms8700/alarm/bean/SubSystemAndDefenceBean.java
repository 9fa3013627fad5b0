package com.pelnezo.ivms8700.alarm.bean;

/**
 * Description: General class of Sub-system / Defence
 */
public class SubSystemAndDefenceBean {
    /**
     * Common field of sub-system/defence
     */
    private int ID;                /** ID of sub-system/defence */
    private String sysCode;        /** syscode of sub-system/defence */
    private String name;        /** name of sub-system/defence */

    /**
     * Special for sub-system
     */
    private String hostName;        /** hostname of sub-system */
    /**
     * Shown as the unread badge in the sub-system row only when greater than 0.
     */
    private int alarmZoneNum;    /** num of alarm zone */
    /**
     * SubSystemExpandListAdapter reads this as 1 armed, 2 disarmed and 0 unknown. Any other value
     * is displayed as unknown with the off icon.
     */
    private int state;            /** state of sub-system */
    private int isOnline;        /** online state of sub-system/defence */
    private String userCapability;    /** user's capability of sub-system/defence */
    private int nodeType;        /** node type */
    private int cascadeFlag;    /** cascade flag */

    /**
     * Special for defence
     */
    private int pID;                /** the ID of father zone */
    private String pSysCode;        /** the syscode of father zone */
    /**
     * Starts true and changes only through setToSetExpandState.
     */
    private boolean isToSetExpandState = true;

    /**
     * Special for defence belong to the same sub-system
     */
    private String subsystemSysCode;    /** the syscode of sub-system that defence belongs to */

    /**
     * Defence control flag, 1 by default
     */
    private int resControl = 1;

    public int getID() {
        return ID;
    }

    /**
     * The parameter differs from ID only in case, so no this. prefix is needed to reach the field.
     */
    public void setID(int iD) {
        ID = iD;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getAlarmZoneNum() {
        return alarmZoneNum;
    }

    public void setAlarmZoneNum(int alarmZoneNum) {
        this.alarmZoneNum = alarmZoneNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getCascadeFlag() {
        return cascadeFlag;
    }

    public void setCascadeFlag(int cascadeFlag) {
        this.cascadeFlag = cascadeFlag;
    }

    public int getpID() {
        return pID;
    }

    public void setpID(int pID) {
        this.pID = pID;
    }

    public String getpSysCode() {
        return pSysCode;
    }

    public void setpSysCode(String pSysCode) {
        this.pSysCode = pSysCode;
    }

    public boolean isToSetExpandState() {
        return isToSetExpandState;
    }

    /**
     * The accessors use the JavaBeans boolean form: isToSetExpandState() reads the field and
     * setToSetExpandState() writes it.
     */
    public void setToSetExpandState(boolean isToSetExpandState) {
        this.isToSetExpandState = isToSetExpandState;
    }

    public String getSubsystemSysCode() {
        return subsystemSysCode;
    }

    public void setSubsystemSysCode(String subsystemSysCode) {
        this.subsystemSysCode = subsystemSysCode;
    }

    public int getResControl() {
        return resControl;
    }

    public void setResControl(int resControl) {
        this.resControl = resControl;
    }
}
