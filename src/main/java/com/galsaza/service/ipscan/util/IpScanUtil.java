package com.galsaza.service.ipscan.util;

import com.galsaza.app.WAApplication;
import com.galsaza.service.ipscan.entity.IpEntity;
import com.galsaza.utils.FirmwareUpdateWithApp.FileTool;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of the IP scan: the per-network file of found speakers, address and port probes.
 */
public class IpScanUtil {
    private static final int CONNECT_TIMEOUT_MS = 1000;

    /**
     * Speakers reported by IPSCAN_NOTIFY_DEVICE broadcasts, keyed by uuid.
     */
    public static Map<String, IpEntity> entities = new ConcurrentHashMap<String, IpEntity>();

    /**
     * The first commit names no list of supported projects, so a speaker of any project is kept.
     */
    public static boolean isAllowedProject(String project) {
        return true;
    }

    /**
     * Scan file of the network with this SSID, in the app's files folder.
     */
    public static File getScanFile(String ssid) {
        return new File(WAApplication.instance.getFilesDir(), "ipscan_" + Integer.toHexString(ssid.hashCode()) + ".txt");
    }

    public static void deleteScanFile(String ssid) {
        getScanFile(ssid).delete();
    }

    public static void saveScanFile(String content, String ssid) {
        FileTool.writeFile(content, getScanFile(ssid).getPath());
    }

    /**
     * True when ip is in the same /24 network as localIp (the range the scan probes).
     */
    public static boolean isReachable(String ip, String localIp) {
        return ip.substring(0, ip.lastIndexOf('.') + 1).equals(localIp.substring(0, localIp.lastIndexOf('.') + 1));
    }

    /**
     * True when a TCP connection to ip:port opens within CONNECT_TIMEOUT_MS.
     */
    public static boolean isPortOpen(String ip, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
