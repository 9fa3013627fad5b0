/*
 * Maps the register reply parsed from a MagMessage root. It carries the same four header strings
 * as the request, an integer Status and a RegistRespMagData under Params. Simple XML fills the
 * private fields directly by reflection, so the setters serve only callers.
 */
package com.pelnezo.ivms8700.home.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MagMessage")
public class RegistMAGResponse {
    @Element
    private String Version;
    @Element
    private String Sequence;
    @Element
    private String CommandType;
    @Element
    private String Command;
    @Element
    private int Status;
    @Element
    private RegistRespMagData Params;

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getSequence() {
        return Sequence;
    }

    public void setSequence(String sequence) {
        Sequence = sequence;
    }

    public String getCommandType() {
        return CommandType;
    }

    public void setCommandType(String commandType) {
        CommandType = commandType;
    }

    public String getCommand() {
        return Command;
    }

    public void setCommand(String command) {
        Command = command;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public RegistRespMagData getParams() {
        return Params;
    }

    public void setParams(RegistRespMagData params) {
        Params = params;
    }

    @Override
    public String toString() {
        return "RegistMAGResponse [Version=" + Version + ", Sequence=" + Sequence + ", CommandType=" + CommandType
                + ", Command=" + Command + ", Status=" + Status + ", Params=" + Params + "]";
    }
}
