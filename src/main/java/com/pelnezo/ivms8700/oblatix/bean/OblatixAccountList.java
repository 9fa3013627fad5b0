/*
 * Wraps the AccountList element of OblatixAccountInfo entries. Because it is optional, an absent
 * list leaves null rather than an empty list, so check before iterating.
 */
package com.pelnezo.ivms8700.oblatix.bean;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class OblatixAccountList
{
    @ElementList(required = false)
    private List<OblatixAccountInfo> AccountList;
    
    public List<OblatixAccountInfo> getAccountList()
    {
        return AccountList;
    }
   
    public void setAccountList(List<OblatixAccountInfo> accountList)
    {
        AccountList = accountList;
    }
   
    @Override
    public String toString()
    {
        return "OblatixAccountList [AccountList="
                + AccountList + "]";
    }
}
