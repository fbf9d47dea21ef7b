/*
 * Delivers a password by three routes. beginSearch(Context, pass) checks that Wi-Fi is enabled and
 * hands the password to EZLink.setup; beginSearch(String) hands it to a native method; the private
 * beginSearch(byte[]) multicasts the bytes itself. That multicast path puts each data byte in the
 * destination address of small UDP packets: 239.seq.pattern.byte for IPv4, and FF02:: with two
 * bytes per address for IPv6. It repeats the whole sequence each cycle on the calling thread. The
 * loops, stopSearch and the failure path share isSearching, duration, mCycleStep, mSendingMillis
 * and mCycleMillis; stopSearch clears isSearching, which ends the loops at their next check.
 */
package com.bravevan.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import config.AppConfig;

import com.wiimu.util.EZLink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;

public class EasyLinkController {
    /**
     * Size of the IPv6 octet array; getIP6 reads only indexes 12 to 15 of it.
     */
    static final int IP_ARR_LEN6 = 16;
    /**
     * Cycles 0 to 4 pause 200 ms after sending, later sending cycles pause 400 ms.
     */
    private static final int CYCLE_SEPARATOR = 5;
    /**
     * Also the lower bound enforced by setMaxCycleCount.
     */
    private final int MAX_CYCLE_COUNT_DEFAULT = 8;
    // Alternating pattern bytes placed in the multicast address
    static final int PATTERN_55 = 0x55;
    static final int PATTERN_AA = 0xAA;
    static final boolean DEBUG = false;
    static final String TAG = "UDP_LINK_HANDLER";
    // 组播窗口
    static final int MCAST_PORT = 22349;
    /**
     * Number of IPv4 octets walked by getIP and getIPHex.
     */
    static final int IP_ARR_LEN = 4;
    // IPv4 first byte multicast range starting
    static final int MCAST_ADDR0 = 239;
    /**
     * Also used when setMaxDuration receives zero or a negative value.
     */
    public static final int MAX_DURATION_DEFAULT = 60000;// 一分钟
    static final String EASY_LINK_MULTI_CAST_IP = "224.0.0.251";
    static final int EASY_LINK_PORT = 5353;
    static final int EASYLINKDUR = 120;
    /**
     * Stored by beginSearch(Context, pass).
     */
    private Context context;
    // 从发送开始计，发了多长的时间
    private int duration;
    // 最大的超时时间
    private int maxDuration = MAX_DURATION_DEFAULT;
    // 是否正在快速配置
    private boolean isSearching = true;
    /**
     * Pause after each cycle; beginSearch(byte[]) rewrites it each sending cycle, and it is added
     * to duration only on cycles that do not send.
     */
    private int mCycleMillis = 400;
    /**
     * Sleep after each multicast packet; beginSearch(byte[]) forces 35 and a failed native start
     * resets it to 50, so setter values are overwritten.
     */
    private int mSendingMillis = 50;

    /**
     * Reads true before any search has run, because the field starts true.
     */
    public boolean isSearching() {
        return isSearching;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * For example, setMaxDuration(0) or setMaxDuration(-5) stores 60000.
     */
    public void setMaxDuration(int maxDuration) {
        if (maxDuration <= 0) {
            this.maxDuration = MAX_DURATION_DEFAULT;
        } else {
            this.maxDuration = maxDuration;
        }
    }

    /**
     * stopSearch resets this to 0 before onTimeout fires, so a listener reading it on timeout sees
     * 0.
     */
    public int getDuration() {
        return duration;
    }

    public int getCycleMillis() {
        return mCycleMillis;
    }

    /**
     * No range check; beginSearch(byte[]) overwrites it with 200 or 400 after every sending cycle.
     */
    public void setCycleMillis(int cycleMillis) {
        mCycleMillis = cycleMillis;
    }

    public int getSendingMillis() {
        return mSendingMillis;
    }

    public void setSendingMillis(int millis) {
        mSendingMillis = millis;
    }

    /**
     * Number of cycles that send the data; after that, cycles only wait and add mCycleMillis to
     * duration.
     */
    private int maxCycleCount = MAX_CYCLE_COUNT_DEFAULT;

    public int getMaxCycleCount() {
        return maxCycleCount;
    }

    /**
     * Values below 8 are raised, e.g. 3 becomes 8 while 12 is kept.
     */
    public void setMaxCycleCount(int maxCycleCount) {
        if (maxCycleCount < 8) {
            this.maxCycleCount = 8;
        } else {
            this.maxCycleCount = maxCycleCount;
        }
    }

    /**
     * Counts loop iterations of beginSearch(byte[]); compared with CYCLE_SEPARATOR and
     * maxCycleCount and reset at each start.
     */
    private int mCycleStep = 0;

    private native boolean test(final byte[] pass);

    public void test() {
    }

    private native void WithWifiInfoBeginSearch(final String netSsid, final String pass,
                                                final int secType);

    /**
     * Adds the first length bytes as signed values, folds carries into 16 bits and returns the
     * one's complement, e.g. {1, 2} gives sum 3 and result 0xFFFC (65532); length must not exceed
     * the array size.
     */
    private static int check_sum(byte[] byte_buf, int length) {
        long sum = UnsignedConverter.toUnsignedLong(0);
        for (int ii = 0; ii < length; ++ii) {
            sum += byte_buf[ii];
        }
        /* fold the carries into the low 16 bits */
        while ((sum >> 16) > 0) {
            // Example: 0x1FFFF folds to 0x1 + 0xFFFF = 0x10000, then to 0x1 + 0x0 = 1.
            sum = (sum >> 16) + (sum & 0xFFFF);
        }
        // The short cast keeps the low 16 bits of the complement and toUnsignedShort maps them to
        // 0..65535.
        return UnsignedConverter.toUnsignedShort((short) (~sum));
    }

    private void beginSearch(final String ssid, final String pass, final int secType) {
    }

    private native boolean withPassword2Search(final String pass);

    /**
     * Only a false native result changes state: searching stops, counters reset and onError is
     * sent; a true result leaves the fields untouched and sends no onStart.
     */
    public void beginSearch(String pass) {
        boolean flag = withPassword2Search(pass);
        if (!flag) {
            isSearching = false;
            duration = 0;
            // clean it
            mCycleStep = 0;
            mSendingMillis = 50;
            if (onLinkingListener != null) {
                onLinkingListener.onError(new Exception(" beginSearch called failed"));
            }
        }
    }

    /**
     * Two-digit lowercase hex for 0..255, e.g. 10 gives "0a" and 171 gives "ab".
     */
    private static String toHex2(int i) {
        String inStr = "00";
        if (i == 0) {
            return inStr;
        } else if (i <= 15) {
            return "0" + Integer.toHexString(i);
        } else {
            return Integer.toHexString(i);
        }
    }

    private static String getIP(int[] s) {
        String str = "";
        for (int ii = 0; ii < IP_ARR_LEN; ++ii) {
            if (ii < IP_ARR_LEN - 1) {
                str += s[ii] + ".";
            } else {
                str += s[ii];
            }
        }
        return str;
    }

    /**
     * Fixed FF02:: prefix plus indexes 12 to 15 as two groups, e.g. 0x80, 0xAA, 0x41, 0x42 gives
     * "FF02::80aa:4142"; indexes 0 to 11 are not read.
     */
    private static String getIP6(int[] s) {
        String str = "FF02::";
        str += toHex2(s[12]) + toHex2(s[13]) + ":" + toHex2(s[14]) + toHex2(s[15]);
        return str;
    }

    /**
     * Like getIP but each octet in unpadded hex, e.g. {239, 0, 170, 5} gives "ef.0.aa.5"; used
     * only in the log.
     */
    private static String getIPHex(int[] s) {
        String str = "";
        for (int ii = 0; ii < IP_ARR_LEN; ++ii) {
            if (ii < IP_ARR_LEN - 1) {
                str += Integer.toHexString(s[ii]) + ".";
            } else {
                str += Integer.toHexString(s[ii]);
            }
        }
        return str;
    }

    private void onTimeout() {
        if (onLinkingListener != null) {
            onLinkingListener.onTimeout();
        }
    }

    /**
     * Opens a new socket on MCAST_PORT for every packet. A send failure is only logged, while a
     * failure to open the socket or resolve the address goes to onError.
     */
    private void send(String ipaddr, byte[] bytes, int online) {
        try {
            Inet4Address.getLocalHost();
            DatagramSocket sendSocket = new DatagramSocket(MCAST_PORT);
            sendSocket.setReuseAddress(true);
            // Only the first online bytes of the array go out; online larger than the array length
            // throws and reaches onError.
            DatagramPacket sendPacket = new DatagramPacket(bytes, online);
            sendPacket.setAddress(InetAddress.getByName(ipaddr));
            // The multicast port; without it the send fails with port 0.
            sendPacket.setPort(MCAST_PORT);
            try {
                sendSocket.send(sendPacket);
                sendSocket.close();
            } catch (Exception e) {
                Log.e(TAG, "search err: " + e.getMessage());
                e.printStackTrace();
                try {
                    sendSocket.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (onLinkingListener != null) {
                onLinkingListener.onError(e);
            }
        }
    }

    /**
     * Same flow as send, but a send failure is logged and the socket closed after the inner try; a
     * setup failure goes to onError.
     */
    private void send6(String ipaddr, byte[] bytes, int online) {
        DatagramSocket sendSocket6;
        try {
            sendSocket6 = new DatagramSocket(MCAST_PORT);
            sendSocket6.setReuseAddress(true);
            DatagramPacket sendPacket = new DatagramPacket(bytes, online);
            sendPacket.setAddress(InetAddress.getByName(ipaddr));
            // The multicast port; without it the send fails with port 0.
            sendPacket.setPort(MCAST_PORT);
            try {
                sendSocket6.send(sendPacket);
                Log.i("send sock v6 = ", ipaddr);
                sendSocket6.close();
                return;
            } catch (Exception e) {
                Log.e(TAG, "search err: " + e.getMessage());
            }
        } catch (Exception e) {
            if (onLinkingListener != null) {
                onLinkingListener.onError(e);
            }
            return;
        }
        try {
            sendSocket6.close();
        } catch (Exception e) {
        }
    }

    // Sends the data one byte per IPv4 address and two bytes per IPv6 address
    private void send_with_mcast(byte[] bytes, int length) {
        Log.i("min", "send_with_mcast");
        int ip0[] = new int[IP_ARR_LEN];
        int ip6[] = new int[IP_ARR_LEN6];// ipv6
        int pattern = 0;
        // Every packet carries the same first two bytes; the data itself travels in the
        // destination addresses.
        int packetLength = 2;

        for (int ii = 0; ii < IP_ARR_LEN; ++ii) {
            if (ii == 0) {
                ip0[ii] = MCAST_ADDR0;// 239;
            } else {
                ip0[ii] = 0;
            }
        }
        for (int ii = 0; ii < IP_ARR_LEN6; ++ii) {
            if (ii == 0) {
                ip6[ii] = 255;
            } else if (ii == 1) {
                ip6[ii] = 2;
            } else {
                ip6[ii] = 0;
            }
        }

        if (AppConfig.IPV4_ENABLED)
            send(getIP(ip0), bytes, packetLength);
        if (AppConfig.IPV6_ENABLED)
            send6(getIP6(ip6), bytes, packetLength);

        // i: next byte for IPv4, i6: next byte for IPv6, ii: sequence counter
        int i = 0;
        int i6 = 0;
        // Ends when the IPv4 index has consumed all bytes or isSearching is cleared; IPv6 takes
        // two bytes per iteration, so its block is skipped once i6 reaches length.
        for (int ii = 0; i < length && isSearching; ++ii) {
            // Even steps use 0xAA and odd steps 0x55, e.g. ii 0 gives 170 and ii 1 gives 85.
            pattern = (ii % 2) > 0 ? PATTERN_55 : PATTERN_AA;
            // Sequence wraps at 128, e.g. ii 130 gives 2, leaving the top bit free.
            int seq = ii & 0x7f;
            ip0[1] = Math.abs(seq);
            ip0[2] = Math.abs(pattern);
            byte dataByte = bytes[i];
            i++;
            // Negative bytes map to 128..255, e.g. (byte) 0xC8, which is -56, becomes 200.
            if (dataByte < 0) {
                ip0[3] = UnsignedConverter.toUnsignedByte(dataByte);
            } else {
                ip0[3] = dataByte;
            }
            getIP(ip0);
            if (AppConfig.IPV4_ENABLED) {
                Log.i("send sock v4 = ", getIPHex(ip0));
                // Example: ii 0 with bytes[0] 0x41 goes to 239.0.170.65.
                send(getIP(ip0), bytes, packetLength);
                try {
                    // An interrupted sleep is logged and sending continues.
                    Thread.sleep(getSendingMillis());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Example: ii 0 with data "AB" gives ip6[12] 0x80, [13] 0xAA, [14] 0x41, [15] 0x42.
            if (i6 < length) {
                ip6[12] = Math.abs(seq);
                ip6[13] = Math.abs(pattern);
                byte dataByte6 = bytes[i6];
                i6++;
                if (dataByte6 < 0) {
                    ip6[14] = UnsignedConverter.toUnsignedByte(dataByte6);
                } else {
                    ip6[14] = dataByte6;
                }
                if (i6 < length) {
                    byte nextByte6 = bytes[i6];
                    i6++;
                    if (nextByte6 < 0) {
                        ip6[15] = UnsignedConverter.toUnsignedByte(nextByte6);
                    } else {
                        ip6[15] = nextByte6;
                    }
                    // high bit marks a second data byte
                    ip6[12] |= 0x80;
                } else {
                    // With an odd length the last address carries one byte, index 15 is 0 and the
                    // high bit stays clear.
                    ip6[15] = 0;
                }
                if (AppConfig.IPV6_ENABLED) {
                    send6(getIP6(ip6), bytes, packetLength);
                    try {
                        Thread.sleep(getSendingMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private final int NONE_FLEXIBLE_SIZE = 2;

    /**
     * Blocks the calling thread until stopped or timed out. duration is an estimate, not a
     * measured time: a sending cycle adds sendingMillis times length, for example 35 times 10
     * bytes gives 350, and a waiting cycle adds cycleMillis. The IPv6 sleeps and the pause after
     * each sending cycle are not counted.
     */
    private void beginSearch(final byte[] bytes) {
        isSearching = true;
        duration = 0;
        mCycleStep = 0;
        mSendingMillis = 35;
        // Listener sees onStart, then onProgress(0, max).
        if (onLinkingListener != null) {
            onLinkingListener.onStart();
            onLinkingListener.onProgress(duration, getMaxDuration());
        }
        final int length = bytes.length;
        // 默认 send_with_mcast(final byte[] bytes,int length)方法
        while (isSearching) {
            Log.v(TAG, "CycleStep is " + mCycleStep + " ,cycleMillis:" + getCycleMillis()
                    + " ,sendMillis:" + getSendingMillis() + " , duration=" + duration);
            // stopSearch fires onStop and zeroes duration before onTimeout, so the listener sees
            // onStop then onTimeout.
            if (duration >= getMaxDuration()) {
                stopSearch();
                onTimeout();
                break;
            }

            if (mCycleStep < getMaxCycleCount()) {
                send_with_mcast(bytes, length);
                duration += (getSendingMillis() * (length));
                // Set after sending, so cycle 0 already sleeps 200 ms below.
                if (mCycleStep < CYCLE_SEPARATOR)
                    setCycleMillis(200);
                else
                    setCycleMillis(400);

            } else {
                duration += getCycleMillis();
            }
            // Skips progress reports once the search has been stopped.
            if (onLinkingListener != null && isSearching) {
                onLinkingListener.onProgress(duration, getMaxDuration());
            }
            try {

                Thread.sleep(getCycleMillis());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCycleStep++;
        }
    }

    /**
     * Calls onStop on every call, even when no search is running.
     */
    public void stopSearch() {
        isSearching = false;
        duration = 0;
        if (onLinkingListener != null) {
            onLinkingListener.onStop();
        }
    }

    public void setOnLinkingListener(LinkingListener onLinkingListener) {
        this.onLinkingListener = onLinkingListener;
    }

    /**
     * May be null; every call site checks before use.
     */
    LinkingListener onLinkingListener;
    private String pass;

    /**
     * Throws IllegalArgumentException when Wi-Fi is not enabled; otherwise calls EZLink.setup
     * without touching isSearching or the listener.
     */
    public void beginSearch(final Context context, final String pass) {
        this.context = context;
        this.pass = pass;

        boolean bOK = true;
        WifiManager wfMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wfinfo;
        int ip_current;
        String ssid;

        if (wfMan.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            wfinfo = wfMan.getConnectionInfo();
            ip_current = wfinfo.getIpAddress();
            ssid = wfinfo.getSSID();
            // Strips one double quote from each end, e.g. "\"Home\"" becomes "Home"; an empty SSID
            // makes charAt(0) throw StringIndexOutOfBoundsException.
            StringBuffer sb = new StringBuffer(ssid);
            if (sb.charAt(0) == '\"') {
                sb.deleteCharAt(0);
            }
            if (sb.charAt(sb.length() - 1) == '\"') {
                sb.deleteCharAt(sb.length() - 1);
            }
            ssid = sb.toString();
        } else {
            bOK = false;
        }
        if (bOK) {
            EZLink.setup(context, pass);
        } else {
            throw new IllegalArgumentException(
                    "wfman.getWifiState()!=WifiManager.WIFI_STATE_ENABLED");
        }

    }

}
