/*
 * Returns the first non-loopback IPv4 address found while walking the network interfaces and their
 * addresses in enumeration order, or an empty string when none is found or the lookup throws.
 */
package com.pelnezo.ivms8700.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机 IP 地址
 */
public class PhoneIPUtils {

    /** 第一个非回环的 IPv4 地址，没有时返回空串 */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device with only IPv6 addresses gets an
                    // empty string.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
