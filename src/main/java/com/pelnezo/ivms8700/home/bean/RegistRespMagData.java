/*
 * Holds the Params block of a register reply, keeping MagVersion, Ability and Timeout as raw
 * element text.
 */
package com.pelnezo.ivms8700.home.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RegistRespMagData {
    @Element
    private String MagVersion;
    @Element
    private String Ability;
    /**
     * Timeout gets no conversion here, so callers must parse it before using it as a number.
     */
    @Element
    private String Timeout;

    public String getMagVersion() {
        return MagVersion;
    }

    public void setMagVersion(String magVersion) {
        MagVersion = magVersion;
    }

    public String getAbility() {
        return Ability;
    }

    public void setAbility(String ability) {
        Ability = ability;
    }

    public String getTimeout() {
        return Timeout;
    }

    public void setTimeout(String timeout) {
        Timeout = timeout;
    }

    @Override
    public String toString() {
        // The prefix printed is ResponseMagData, not the class name, so log lines show that label.
        return "ResponseMagData [MagVersion=" + MagVersion + ", Ability=" + Ability + ", Timeout=" + Timeout + "]";
    }
}
