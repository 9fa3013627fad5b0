/*
 * Classifies a dash-separated device type string by testing for letters in its second and third
 * segments. Null, empty or fewer-than-three-segment input always yields false.
 */
package com.pelnezo.ivms8700.oblatix;

import android.text.TextUtils;

public class DeviceUtil
{

    public static boolean isSupportWifi(String deviceType)
    {
        // Starts false and is set true only when every test passes.
        boolean isSupport = false;
        if (!TextUtils.isEmpty(deviceType))
        {
            String[] arryString = deviceType.split("-");
            if (arryString != null && arryString.length >= 3)
            {
                // The tests are case-sensitive: "A-B-W" gives true, while "A-D-W" and "A-B-w" give
                // false.
                if (arryString[2].contains("W"))
                {
                    if (arryString[1].contains("D") || arryString[1].contains("R") || arryString[1].contains("N"))
                    {
                        isSupport = false;
                    }
                    else
                    {
                        isSupport = true;
                    }
                }
                else
                {
                    isSupport = false;
                }
            }
        }
        return isSupport;
    }

    public static boolean isSupportNetWork(String deviceType)
    {
        boolean isSupport = false;
        if (!TextUtils.isEmpty(deviceType))
        {
            String[] arryString = deviceType.split("-");
            if (arryString != null && arryString.length >= 3)
            {
                // Any F or A in the second segment means false, so "A-B-C" gives true and "A-F-C"
                // gives false; the third segment is never inspected.
                if (arryString[1].contains("F") || arryString[1].contains("A"))
                {
                    isSupport = false;
                }
                else
                {
                    isSupport = true;
                }
            }
        }
        return isSupport;
    }
}
