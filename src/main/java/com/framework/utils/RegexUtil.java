/*
 * Validates a server address as an IPv4 address or a domain name.
 */
package com.framework.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

    private static final String REG_IP = "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$";

    private static final String REG_DOMAIN = "^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)*[a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?$";

    /**
     * 服务器地址校验：IP 地址或域名
     */
    public static boolean regexAdderss(String address) {
        if (address == null) {
            return false;
        }
        // A string of only digits and dots must pass the IPv4 rule, so an octet above 255 fails
        // instead of passing as a domain; octets also reject leading zeros.
        if (address.matches("^[\\d.]+$")) {
            return Pattern.matches(REG_IP, address);
        }
        return Pattern.matches(REG_DOMAIN, address);
    }
}
