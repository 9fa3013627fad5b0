/*
 * Account record that Simple XML fills from elements whose names match the capitalised field names
 * exactly. Because every element has required set to false, a missing element leaves its field
 * null instead of failing the parse.
 */
package com.pelnezo.ivms8700.oblatix.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class OblatixAccountInfo
{
    @Element(required = false)
    private String UserName;
    
    @Element(required = false)
    private String Password;
    
    @Element(required = false)
    private String AppKey;
    
    @Element(required = false)
    private String BindMobile;
    
    @Element(required = false)
    private String PrivateKey;
    
    /**
     * This flag has no annotation, so Simple XML neither reads nor writes it. It only holds a
     * local selected state, which starts as false.
     */
    private boolean mIsChecked = false;
    
    /**
     * Simple XML builds the object through this no-argument constructor and then sets the
     * annotated fields.
     */
    public OblatixAccountInfo()
    {
    }
    
    public String getUserName()
    {
        return UserName;
    }
    
    public void setUserName(String userName)
    {
        UserName = userName;
    }
    
    public String getPassword()
    {
        return Password;
    }
    
    public void setPassword(String password)
    {
        Password = password;
    }
    
    public String getAppKey()
    {
        return AppKey;
    }
    
    public void setAppKey(String appKey)
    {
        AppKey = appKey;
    }
    
    public String getBindMobile()
    {
        return BindMobile;
    }
    
    public void setBindMobile(String bindMobile)
    {
        BindMobile = bindMobile;
    }
    
    public String getPrivateKey()
    {
        return PrivateKey;
    }
    
    public void setPrivateKey(String privateKey)
    {
        PrivateKey = privateKey;
    }
    
    public boolean isChecked()
    {
        return mIsChecked;
    }
    
    public void setChecked(boolean isChecked)
    {
        mIsChecked = isChecked;
    }
    
    /**
     * Password and PrivateKey print as "***" when set and as null when absent. Logs therefore show
     * whether they are set but never their values, while the other fields print in full.
     */
    @Override
    public String toString()
    {
        return "OblatixAccountInfo ["
        		+ "UserName=" + UserName 
        		+ ", Password=" + (Password == null ? null : "***")
        		+ ", AppKey=" + AppKey
        		+ ", BindMobile=" + BindMobile
        		+ ", PrivateKey=" + (PrivateKey == null ? null : "***")
        		+ ", mIsChecked=" + mIsChecked + "]";
    }
}
