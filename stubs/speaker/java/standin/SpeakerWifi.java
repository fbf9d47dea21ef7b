/*
 * Stand-in for the Wi-Fi side of a speaker (a device, not rebuilt): the networks it sees, each with
 * its password, and the one it is on. A speaker fresh out of the box is in set-up mode: on no router,
 * only reachable on its own access point (or over BLE) until a join with the right password. Also the
 * credential forms the set-up commands carry: SSIDs and passwords in hex, and the password encrypted
 * with AES/CBC, a zero IV and the placeholder key the app's code names (the real key is not in the code).
 * Plain JDK code, used by StandInSpeaker (HTTP commands) and StandInBleSpeaker (BLE frames).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SpeakerWifi {
    /** The AES key the app encrypts set-up passwords with (a placeholder in the app's code). */
    public static final String AES_KEY = "YOUR_AES_KEY_16B";
    /** Set-up error codes as the BLE reply carries them: network not seen, wrong password. */
    public static final String ERR_NO_NETWORK = "01";
    public static final String ERR_PASSWORD = "04";

    private static class Network {
        String ssid;
        String password;
        String bssid;
        int rssi;
        boolean hidden;
    }

    private final List<Network> networks = new ArrayList<>();
    private String essid = "StandInNet";
    private boolean onRouter = true;

    /** A network the speaker sees; password "" is an open network; a hidden one is left out of the scan list. */
    public synchronized void addNetwork(String ssid, String password, int rssi, boolean hidden) {
        Network n = new Network();
        n.ssid = ssid;
        n.password = password;
        n.rssi = rssi;
        n.hidden = hidden;
        n.bssid = String.format("a0:b1:c2:d3:e4:%02x", networks.size() + 1);
        networks.add(n);
    }

    /** Back to set-up mode: on no router until the next successful join. */
    public synchronized void enterSetupMode() {
        onRouter = false;
        essid = "";
    }

    public synchronized boolean isOnRouter() {
        return onRouter;
    }

    /** The router network the speaker is on ("" in set-up mode). */
    public synchronized String getEssid() {
        return essid;
    }

    /** Joins a network it sees: null on success, else ERR_NO_NETWORK or ERR_PASSWORD (it then stays as it was). */
    public synchronized String join(String ssid, String password) {
        for (Network n : networks) {
            if (n.ssid.equals(ssid)) {
                if (!n.password.isEmpty() && !n.password.equals(password)) {
                    return ERR_PASSWORD;
                }
                essid = ssid;
                onRouter = true;
                return null;
            }
        }
        return ERR_NO_NETWORK;
    }

    /** wlanGetApListEx: the networks it sees (not the hidden ones), SSIDs in hex. */
    public synchronized String apListJson() {
        StringBuilder sb = new StringBuilder("{\"aplist\":[");
        for (Network n : networks) {
            if (n.hidden) {
                continue;
            }
            if (sb.charAt(sb.length() - 1) != '[') {
                sb.append(',');
            }
            boolean open = n.password.isEmpty();
            sb.append("{\"ssid\":\"").append(hex(n.ssid)).append("\",\"bssid\":\"").append(n.bssid)
                    .append("\",\"rssi\":").append(n.rssi).append(",\"channel\":6,\"auth\":\"")
                    .append(open ? "OPEN" : "WPA2PSK").append("\",\"encry\":\"").append(open ? "NONE" : "AES")
                    .append("\",\"extch\":0}");
        }
        return sb.append("]}").toString();
    }

    /**
     * SSID and password of a connect command: wlanConnectApEx / wlanConnectApExAES
     * "ssid=<hex>:ch=..:auth=..:encry=..:pwd=<hex>:chext=1" (AES: the hex holds the Base64 of the
     * encrypted password), or wlanConnectHiddenAp "<hex ssid>[:<hex password>]".
     */
    public static String[] credentials(String command, String arg) {
        if (command.equals("wlanConnectHiddenAp")) {
            String[] parts = arg.split(":");
            return new String[] {unhex(parts[0]), parts.length > 1 ? unhex(parts[1]) : ""};
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : arg.split(":")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        String password = unhex(fields.getOrDefault("pwd", ""));
        if (command.equals("wlanConnectApExAES") && !password.isEmpty()) {
            password = decrypt(password);
        }
        return new String[] {unhex(fields.getOrDefault("ssid", "")), password};
    }

    /** Base64 of AES/CBC/NoPadding (zero IV, zero padding) back to the text. */
    public static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(new byte[16]));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
            int len = plain.length;
            while (len > 0 && plain[len - 1] == 0) {
                len--;
            }
            return new String(plain, 0, len, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, StandardCharsets.UTF_8);
    }
}
