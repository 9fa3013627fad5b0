/*
 * Stand-in for the device plate recogniser library (com.hikvision.scanplatenumber.lib.GetCarNumberLib, native
 * code that no registry serves), written from park/GetCarNumActivity. The callback carries a recognised plate only.
 * No recogniser ships here, so no frame yields a plate: plateRecognize reports false and calls nothing, and the scan
 * screen goes on scanning until the user leaves it.
 */
package com.hikvision.scanplatenumber.lib;

public class GetCarNumberLib {

    public interface JnicallBackInterface {
        /** A recognised plate, led by one colour/type character. */
        void JnicallBack(String result);
    }

    private JnicallBackInterface mCallBack;

    public void setCallBack(JnicallBackInterface callBack) {
        mCallBack = callBack;
    }

    /** Looks for a plate in one camera preview frame; returns whether one was read (and reported). */
    public boolean plateRecognize(byte[] frame) {
        String plate = readPlate(frame);
        if (plate != null) {
            mCallBack.JnicallBack(plate);
        }
        return plate != null;
    }

    /** No recogniser in this stand-in: nothing is ever read. */
    private String readPlate(byte[] frame) {
        return null;
    }
}
