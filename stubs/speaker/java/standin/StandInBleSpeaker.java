/*
 * Stand-in for the BLE set-up side of a speaker (a device, not rebuilt): what it advertises and how it
 * answers the text frames the app writes to its one characteristic (service 0x180A, characteristic
 * 0x2A37, notifications on the same characteristic):
 *   LP0.1:INFO:LANG:<l>:HOSTIP:<ip>:CCD:<c>   the phone's details: kept, no answer
 *   LP0.1:NET:SSID:<hex>:PASS:<Base64 AES>     joins that network (SpeakerWifi) and answers
 *       LP0.1:NETRES:DHCPOK:IP:<its ip>:UUID:<its UDN>   on success (it is then on the router),
 *       LP0.1:NETRES:ERR:CODE:<nn>                        else (01 network not seen, 04 wrong password).
 * Plain JDK code: the host carries the bytes (under Robolectric, com.galsaza.app.Radios through the
 * Bluetooth shadows).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInBleSpeaker {
    public static final String SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /** Marker the app looks for in the manufacturer data of the advertisement. */
    private static final String MARKER = "linkp";

    private final StandInSpeaker speaker;
    private String phoneInfo;

    public StandInBleSpeaker(StandInSpeaker speaker) {
        this.speaker = speaker;
    }

    public StandInSpeaker getSpeaker() {
        return speaker;
    }

    /** Its Bluetooth address, fixed by the speaker's uuid. */
    public String getAddress() {
        String hex = speaker.getUuid().replace("-", "").toUpperCase();
        return hex.substring(20, 32).replaceAll("(..)(?!$)", "$1:");
    }

    /** The last phone-info frame (null before one came). */
    public synchronized String getPhoneInfo() {
        return phoneInfo;
    }

    /** Advertisement data: flags, the complete local name, manufacturer data holding the marker. */
    public byte[] advertisement() {
        byte[] name = speaker.getName().getBytes(StandardCharsets.UTF_8);
        byte[] maker = (MARKER + " standin").getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[3 + 2 + name.length + 4 + maker.length];
        int i = 0;
        adv[i++] = 2;
        adv[i++] = 0x01;
        adv[i++] = 0x06;
        adv[i++] = (byte) (name.length + 1);
        adv[i++] = 0x09;
        System.arraycopy(name, 0, adv, i, name.length);
        i += name.length;
        adv[i++] = (byte) (maker.length + 3);
        adv[i++] = (byte) 0xFF;
        adv[i++] = (byte) 0xFF;
        adv[i++] = (byte) 0xFF;
        System.arraycopy(maker, 0, adv, i, maker.length);
        return adv;
    }

    /** Handles one frame written to the characteristic; returns the notifications it answers with. */
    public List<String> write(byte[] frame) {
        String text = new String(frame, StandardCharsets.UTF_8);
        List<String> out = new ArrayList<>();
        if (text.startsWith("LP0.1:INFO:")) {
            synchronized (this) {
                phoneInfo = text;
            }
        } else if (text.startsWith("LP0.1:NET:SSID:") && text.contains(":PASS:")) {
            int pass = text.indexOf(":PASS:");
            String ssid = SpeakerWifi.unhex(text.substring("LP0.1:NET:SSID:".length(), pass));
            String password = SpeakerWifi.decrypt(text.substring(pass + ":PASS:".length()));
            String error = speaker.joinNetwork(ssid, password);
            out.add(error == null ? "LP0.1:NETRES:DHCPOK:IP:" + speaker.getIp() + ":UUID:" + speaker.getUdn()
                    : "LP0.1:NETRES:ERR:CODE:" + error);
        }
        return out;
    }
}
