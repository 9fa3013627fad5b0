package com.pelnezo.ivms8700.alarm.bean;

/**
 * Answer (JSON) of the state query of a sub-system by its syscode
 */
public class SubSystemStateResponse {
    private Params Params;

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
