/*
 * Read-only holder for the result of a control command: status code, description and the resulting
 * state nested in Params.
 */
package com.pelnezo.ivms8700.alarm.bean;

/**
 * Answer (JSON) of a sub-system / defence control: the new state
 */
public class AlarmCtrlResponse {
    private int Status;
    private String Description;
    private Params Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public Params getParams() {
        return Params;
    }

    public static class Params {
        private int state;

        public int getState() {
            return state;
        }
    }
}
