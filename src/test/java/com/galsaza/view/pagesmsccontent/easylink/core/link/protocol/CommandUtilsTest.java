package com.galsaza.view.pagesmsccontent.easylink.core.link.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.Radios;
import com.galsaza.view.pagesmsccontent.easylink.core.link.model.ConnectResult;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.SpeakerWifi;

/** The BLE set-up frames. */
@RunWith(RobolectricTestRunner.class)
public class CommandUtilsTest {

    @Test
    public void theAdvertisedBrandIsTheFirstManufacturerData() {
        // The array is a run of length-prefixed records, and each length byte counts the type byte
        // and the data after it. Two records have type 0xFF, and only the first one's data,
        // "linkp", is returned.
        byte[] adv = {2, 1, 6, 4, 9, 'S', 'p', 'k', 6, (byte) 0xFF, 'l', 'i', 'n', 'k', 'p', 3, (byte) 0xFF, 'x', 'y'};
        assertEquals("linkp", CommandUtils.parseBrandName(adv));
        // With no 0xFF record before a zero length byte, the result is an empty string rather than
        // null.
        assertEquals("", CommandUtils.parseBrandName(new byte[] {2, 1, 6, 0, 0}));
    }

    @Test
    public void theNetFrameCarriesTheSsidInHexAndThePasswordAesEncrypted() {
        String frame = CommandUtils.buildConfigCommand("Home Net", "secret-42");
        assertFalse("one line", frame.contains("\n"));
        assertTrue(frame, frame.startsWith("LP0.1:NET:SSID:" + SpeakerWifi.hex("Home Net") + ":PASS:"));
        String pass = frame.substring(frame.indexOf(":PASS:") + 6);
        // The nine-byte password fills less than one 16-byte AES block, so the Base64 text decodes
        // to exactly 16 bytes.
        assertEquals(16, Base64.getDecoder().decode(pass).length);
        assertEquals("secret-42", SpeakerWifi.decrypt(pass));
        // a password of exactly one block gets a whole block of zeros after it
        String full = CommandUtils.buildConfigCommand("x", "0123456789abcdef");
        assertEquals(32, Base64.getDecoder().decode(full.substring(full.indexOf(":PASS:") + 6)).length);
        // the same cipher serves the Alexa profile (AesCipher.decrypt)
        assertEquals("secret-42", AesCipher.decrypt(pass, SpeakerWifi.AES_KEY).replace("\0", ""));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theInfoFrameCarriesLanguageAddressAndCountry() throws Exception {
        Radios.joinWifi("HomeNet", "a0:b1:c2:d3:e4:01", "192.168.1.23", "192.168.1.1");
        assertEquals("LP0.1:INFO:LANG:Ger_de:HOSTIP:192.168.1.23:CCD:DE", CommandUtils.buildInfoCommand());
    }

    @Test
    public void theSpeakersAnswersAreParsed() {
        // The uuid value itself contains a colon, so the parser must take everything after the
        // UUID key rather than only the next colon-separated field.
        ConnectResult ok = CommandUtils.parseResponse("LP0.1:NETRES:DHCPOK:IP:192.168.1.40:UUID:uuid:1234-abcd");
        assertEquals("192.168.1.40", ok.getIp());
        assertEquals("uuid:1234-abcd", ok.getUuid());
        assertNull(ok.getResponse());
        // A failure keeps the whole line as the response and sets no address.
        ConnectResult err = CommandUtils.parseResponse("LP0.1:NETRES:ERR:CODE:04");
        assertEquals("LP0.1:NETRES:ERR:CODE:04", err.getResponse());
        assertNull(err.getIp());
        // A frame of any other kind gives a null response.
        assertNull(CommandUtils.parseResponse("LP0.1:OTHER").getResponse());
    }
}
