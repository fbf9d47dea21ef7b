/*
 * Builds and parses the text commands of an LP0.1 exchange used to configure a device's network.
 * Outgoing commands carry either the SSID with an AES-encrypted password, or the phone's language,
 * Wi-Fi IP and country, read from the app's locale and current Wi-Fi info. Incoming replies are
 * split into a ConnectResult. All methods are static and keep no state.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.link.protocol;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.core.link.model.ConnectResult;

import java.util.Arrays;

public class CommandUtils {

    /**
     * Walks length-type records: each starts with a length byte that counts the type byte plus the
     * data, and the walk stops at a zero length or a zero type. Returns the data of the first
     * type-255 record as text, else "". Example: 02 01 06 04 FF 41 42 43 skips a one-byte type-1
     * record, then returns "ABC".
     */
    public static String parseBrandName(byte[] value) {
        int i = 0;
        while (i < value.length) {
            int i2 = i + 1;
            byte length = value[i];
            if (length == (byte) 0) {
                break;
            }
            byte type = value[i2];
            int unsignedType = ByteUtils.toUnsigned(type);
            if (unsignedType == 0) {
                break;
            }
            i = i2 + length;
            byte[] data = Arrays.copyOfRange(value, i2 + 1, i);
            Log.i("MUZO-UI", "BRANDNAME-index: " + i2 + " type: " + unsignedType + " length: " + length);
            if (unsignedType == 255) {
                return new String(data);
            }
        }

        return "";
    }

    /**
     * Matches lowercase substrings in a fixed order: IT, FR and ES map to GB, the other listed
     * countries map to themselves, and an empty or unlisted country such as BR maps to US.
     */
    private static String getCountryCode() {
        Resources resources = WAApplication.instance.getResources();
        Configuration config = resources.getConfiguration();
        String identifier = config.locale.getCountry();
        if (StringUtils.isEmpty(identifier)) {
            return "US";
        }
        if (identifier.toLowerCase().contains("us") || identifier.toLowerCase().contains("um")) {
            return "US";
        } else if (identifier.toLowerCase().contains("de")) {
            return "DE";
        } else if (identifier.toLowerCase().contains("gb")) {
            return "GB";
        } else if (identifier.toLowerCase().contains("jp")) {
            return "JP";
        } else if (identifier.toLowerCase().contains("kr")) {
            return "KR";
        } else if (identifier.toLowerCase().contains("in")) {
            return "IN";
        } else if (identifier.toLowerCase().contains("nz")) {
            return "NZ";
        } else if (identifier.toLowerCase().contains("ca")) {
            return "CA";
        } else if (identifier.toLowerCase().contains("it")) {
            return "GB";
        } else if (identifier.toLowerCase().contains("fr")) {
            return "GB";
        } else if (identifier.toLowerCase().contains("es")) {
            return "GB";
        } else {
            return "US";
        }
    }

    /**
     * German gives Ger_de whatever the country, and English in GB or UK gives en_uk. Every other
     * case, e.g. French in France, gives en_us.
     */
    private static String getLanguageCode() {
        Resources resources = WAApplication.instance.getResources();
        Configuration config = resources.getConfiguration();
        String countrycode = config.locale.getCountry();
        String language = config.locale.getLanguage();
        if (StringUtils.isEmpty(language)) {
            return "en_us";
        }
        if (language.toLowerCase().contains("de")) {
            return "Ger_de";
        } else if (countrycode.toLowerCase().contains("uk") || countrycode.toLowerCase().contains("gb")) {
            if (language.toLowerCase().contains("en")) {
                return "en_uk";
            } else {
                return "en_us";
            }
        } else {
            return "en_us";
        }
    }

    private static String getLocalIp() {
        WifiInfo wifiinfo = WifiUtils.currentWifiInfo();
        int ipAddress = wifiinfo.getIpAddress();
        // getIpAddress holds the first octet in its low byte, so 0x0101A8C0 is printed as
        // 192.168.1.1.
        return (ipAddress & 255) + "." + (ipAddress >> 8 & 255) + "." + (ipAddress >> 16 & 255) + "." + (ipAddress >> 24 & 255);
    }


    public static ConnectResult parseResponse(String response) {
        ConnectResult result = new ConnectResult();
        if (response.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
            String ip = response.substring(response.indexOf("IP:") + 3, response.indexOf("UUID:") - 1);
            String uuid = response.substring(response.indexOf("UUID:") + 5);
            result.setIp(ip);
            result.setUuid(uuid);
        } else if (response.startsWith("LP0.1:NETRES:ERR:CODE:")) {
            String codeStr = response.substring(response.indexOf("CODE:") + 5);
            // A non-numeric code throws NumberFormatException to the caller.
            int errorCode = Integer.parseInt(codeStr);
            result.setResponse(response);
            result.setErrorCode(errorCode);
        }
        return result;
    }

    public static String buildConfigCommand(String ssid, String pwd) {
        try {
            String password = AesCipher.getInstance().encrypt(pwd, "ascii", "YOUR_AES_KEY_16B", "0000000000000000");
            String cmd = String.format("LP0.1:NET:SSID:%s:PASS:%s", ByteCodec.bytesToHex(ssid.getBytes()), password);
            // The Base64 from encrypt contains line breaks, which would split the command.
            return cmd.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String buildInfoCommand() {
        String hostIp = getLocalIp();
        String language = getLanguageCode();
        String countryCode = getCountryCode();
        try {
            return String.format("LP0.1:INFO:LANG:%s:HOSTIP:%s:CCD:%s", language, hostIp, countryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
