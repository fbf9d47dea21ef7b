package com.bravevan.library.smartlinkver2.util.net;

/**
 * Text forms of network addresses.
 */
public class IpFormatter {

    /**
     * Dotted form of an IPv4 address held low byte first, as WifiInfo.getIpAddress gives it.
     */
    public static String formatIp(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
