package localserver.http.settings;

/**
 * Settings of the phone's local media HTTP server, through which speakers fetch the phone's own
 * tracks and covers. URLs of phone-local items are rewritten to the phone's address and this port.
 */
public class ServerSettings {

    /** TCP port of the local media server. */
    public static int port = 8090;
}
