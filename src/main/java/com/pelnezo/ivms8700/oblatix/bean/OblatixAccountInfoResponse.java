/*
 * Reply read by Simple XML that carries Status, Description and the nested account list. Private
 * fields are filled directly, and only getters are offered. A missing Status leaves 0, and other
 * missing elements leave null.
 */
package com.pelnezo.ivms8700.oblatix.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class OblatixAccountInfoResponse
{
    @Element(required = false)
    private int Status;
    
    @Element(required = false)
    private String Description;
    
    @Element(required = false)
    private OblatixAccountList Params;
    
    public int getStatus()
    {
        return Status;
    }
   
    public String getDescription()
    {
        return Description;
    }
    
    public OblatixAccountList getParams()
    {
        return Params;
    }
   
    @Override
    public String toString()
    {
        // Params prints through each account's toString, so secrets stay masked.
        return "OblatixAccountInfoResponse "
        		+ "[Status=" + Status 
        		+ ", Description=" + Description 
        		+ ", Params=" + Params + "]";
    }
}
