/*
 * Feeds hand-built LastChange XML to the three ResponseParser methods and checks the maps they
 * return. The event helper puts the text into a b_2 under the key "LastChange", and instance wraps
 * elements in an Event with InstanceID 0, so each case lists only the elements under test. Each
 * element's val comes back keyed by the element's name. Slave elements and missing input are the
 * special cases.
 */
package com.galsaza.service.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.c.n.b_2;
import org.teleal.cling.c.r.a_2;

/** The LastChange parsers behind the three event subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Built with null and given only a LastChange entry, so the parser sees nothing but the text
     * passed in.
     */
    private static b_2 event(String lastChange) {
        b_2 subscription = new b_2(null);
        subscription.e().put("LastChange", new a_2("LastChange", lastChange));
        return subscription;
    }

    private static String instance(String elements) {
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">" + elements + "</InstanceID></Event>";
    }

    @Test
    public void renderingControlEventsGiveVolumeWithItsTimestampAndSlaveChanges() {
        Map<String, String> v = ResponseParser.parseRenderingState(event(instance(
                "<Volume channel=\"Master\" val=\"30\"/><Mute channel=\"Master\" val=\"0\"/><TimeStamp val=\"1234\"/>")));
        assertEquals("30", v.get("Volume"));
        assertEquals("0", v.get("Mute"));
        assertEquals("1234", v.get("TimeStamp"));

        // The Slave val carries its own quoted UUID, SlaveVolume and TimeStamp. They come back as
        // slaveUUID, under the action name (volumechange gives "40"), and under the action name
        // plus TimeStamp.
        Map<String, String> s = ResponseParser.parseRenderingState(event(instance(
                "<Slave action=\"volumechange\" val=\"\"u1\" SlaveVolume=\"40\" TimeStamp=\"99\"\"/>")));
        assertEquals("u1", s.get("slaveUUID"));
        assertEquals("40", s.get("volumechange"));
        assertEquals("99", s.get("volumechangeTimeStamp"));

        assertNull("a Slave without action drops the event",
                ResponseParser.parseRenderingState(event(instance("<Slave val=\"u1\"/>"))));
        // A b_2 with no LastChange entry also gives null rather than an empty map.
        assertNull(ResponseParser.parseRenderingState(new b_2(null)));
    }

    @Test
    public void playQueueAndAvTransportEventsGiveTheirValues() {
        Map<String, String> q = ResponseParser.parsePlayListInfo(event(instance(
                "<CurretPlayListName val=\"Mix\"/><LoopMpde val=\"2\"/><CurrentIndex val=\"3\"/><online val=\"1\"/>")));
        assertEquals("Mix", q.get("CurretPlayListName"));
        assertEquals("2", q.get("LoopMpde"));
        assertEquals("3", q.get("CurrentIndex"));
        assertEquals("1", q.get("online"));

        // The metadata arrives entity-escaped inside its val attribute and is expected back as
        // plain DIDL-Lite markup.
        Map<String, String> t = ResponseParser.parseXmlPayload(event(instance(
                "<TransportState val=\"PLAYING\"/><CurrentTrackMetaData val=\"&lt;DIDL-Lite&gt;&lt;/DIDL-Lite&gt;\"/>"
                        + "<CurrentTrackDuration val=\"0:03:20\"/>")));
        assertEquals("PLAYING", t.get("TransportState"));
        assertEquals("<DIDL-Lite></DIDL-Lite>", t.get("CurrentTrackMetaData"));
        assertEquals("0:03:20", t.get("CurrentTrackDuration"));
    }
}
