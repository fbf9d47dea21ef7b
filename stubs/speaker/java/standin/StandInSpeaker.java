/*
 * Stand-in for a networked speaker (a device, not rebuilt): one speaker on its own loopback address
 * 127.0.0.N answering what the app sends to a real speaker, from state that the commands change.
 * - SSDP (UDP <ip>:1900): M-SEARCH answers; NOTIFY ssdp:alive / ssdp:byebye on request.
 * - HTTP (<ip>:80 by default): GET /description.xml (MediaRenderer with AVTransport,
 *   RenderingControl and PlayQueue), SOAP POST to /<Service>/control, GENA SUBSCRIBE/UNSUBSCRIBE
 *   on /<Service>/event (NOTIFY with LastChange back to each CALLBACK), and the command API
 *   GET /httpapi.asp?command=<name>[:<args>].
 * - TCP <ip>:8819: connect only (the app's IP scan probes it).
 * - DNS-SD on request (startDnsSd): _linkplay._tcp on 127.0.0.1, its SRV port a second HTTP server.
 * - TCP <ip>:<uart_pass_port>: the MCU pass-through, 20-byte little-endian header
 *   (magic 0x20189618, payload length, 0, zeros) then the text; answers MCU+USB/MMC/PAS commands.
 * - Firmware upgrade of an offered version (offerFirmware): getMvRemoteUpdateStart runs it on the clock,
 *   getMvRomDownloadV2Status reports download, install, done (status 1, 3, 6), then the speaker reboots:
 *   byebye, off the network for rebootMs, back (alive) with the new firmware and VersionUpdate 0.
 * Plain JDK code, no Android classes: started alone by StandInSpeakers.main or in-process by the
 * launcher and the tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInSpeaker {
    public static final int SSDP_PORT = 1900;
    public static final int SCAN_PORT = 8819;
    public static final int UART_MAGIC = 0x20189618;
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /** Verbose one-line log of every request (StandInSpeakers.main turns it on). */
    public static boolean verbose = false;

    /** name used in paths, serviceType, serviceId; the PlayQueue id is the one DlnaPlayerController looks up */
    private static final String[][] SERVICES = {
            {"AVTransport", "urn:schemas-upnp-org:service:AVTransport:1", "urn:upnp-org:serviceId:AVTransport"},
            {"RenderingControl", "urn:schemas-upnp-org:service:RenderingControl:1", "urn:upnp-org:serviceId:RenderingControl"},
            {"PlayQueue", "urn:schemas-upnp-org:service:PlayQueue:1", "urn:wiimu-com:serviceId:PlayQueue"},
    };

    private final String uuid;
    private final String ip;
    private final int httpPort;
    private int uartPort;

    // the speaker's state
    private String name;
    private String groupName;
    private String project = "Portable";
    private String firmware = "1.0.0";
    /** Firmware upgrade: the version on offer (null: none), when getMvRemoteUpdateStart began it (0: idle), a
     * cancel, the silent-upgrade window, and the older firmware whose download status leaves the sizes empty. */
    private String offeredFirmware = null;
    private long upgradeStartedAt = 0;
    private boolean upgradeCancelled = false;
    private boolean rebooting = false;
    private String silenceUpdateTime = "";
    private boolean legacyUpdateStatus = false;
    /** Phases of an upgrade in ms: download, install, done before the reboot, off the network while rebooting. */
    public long downloadMs = 2000, installMs = 2000, doneMs = 1500, rebootMs = 1000;
    private int volume = 30;
    private boolean muted = false;
    private int channel = 0;
    private String transportState = "STOPPED";
    private long positionMs = 0;
    private long playingSince = 0;
    private int durationSec = 200;
    private int loopMode = 0;
    private String title = "Stand-in Song";
    private String artist = "Stand-in Artist";
    private String album = "Stand-in Album";
    private String playMedium = "SONGLIST-NETWORK";
    private String trackSource = "";
    private boolean alexaLoggedIn = false;
    /** Alexa: firmware's Alexa version (20180604 and up hands the profile out encrypted), its access point's key
     * (psk, also that cipher's key), the tokens the app hands over, the endpoint, the request-sound switch. */
    private String alexaVersion = "1";
    private String psk = "";
    private String alexaAccessToken = null;
    private String alexaRefreshToken = null;
    private String alexaEndpoint = "";
    private boolean alexaPrompt = true;
    /** Token endpoint of the sign-in service: the speaker exchanges a code there itself (setTokenParams). */
    private String signInTokenUrl = null;
    private String language = "en-US";
    private int lightMode = 0;
    private String hideSsid = "0";
    private boolean usbPresent = false;
    private boolean sdCardPresent = false;
    private int treble = 0;
    private int bass = 0;
    /** Battery: charging flag and level (%), reported only by the GetInfoEx poll. */
    private int batteryCharging = 0;
    private int batteryLevel = 0;
    /** The group's slaves as GetInfoEx and GetControlDeviceInfo report them (JSON). */
    private String slaveList = "{\"slaves\":0,\"slave_list\":[]}";
    /** When this speaker was made: its event and poll TimeStamps are ms since then. */
    private final long createdAt = System.currentTimeMillis();
    /** DNS-SD: the responder on 127.0.0.1 and the HTTP server there that its SRV record points at. */
    private javax.jmdns.JmDNS dnsSd;
    private HttpServer dnsSdHttp;
    /** Feature masks (hex) and security of getStatusEx; null leaves the key out. */
    private String capability = null;
    private String plmSupport = null;
    private String streamsAll = null;
    private String security = null;
    /** When the sleep timer runs out (ms since the epoch), 0 for none. */
    private long shutdownAt = 0;
    /** The Wi-Fi networks it sees and the router it is on; wifi.enterSetupMode() makes it a speaker to set up. */
    public final SpeakerWifi wifi = new SpeakerWifi();

    /** The speakers up in this process by address: a command sent through one reaches another ("ip:<ip>"). */
    private static final Map<String, StandInSpeaker> ON_NETWORK = new java.util.concurrent.ConcurrentHashMap<>();

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<Socket> uartClients = new ArrayList<>();
    private HttpServer http;
    private ExecutorService httpExecutor;
    private ScheduledExecutorService events;
    private DatagramSocket ssdp;
    private ServerSocket scanListener;
    private ServerSocket uartListener;
    private volatile boolean running;

    private static class Subscription {
        String service;
        String sid;
        URI callback;
        long seq;
        long expiresAt;
    }

    /** HTTP on port 80, a uuid fixed by the address, a free UART port. */
    public StandInSpeaker(String name, String ip) {
        this(name, ip, 80);
    }

    public StandInSpeaker(String name, String ip, int httpPort) {
        this(UUID.nameUUIDFromBytes(("standin-" + ip).getBytes(StandardCharsets.UTF_8)).toString(), name, ip, httpPort, 0);
    }

    /** uartPort 0 picks a free port; the status JSON reports the one in use. */
    public StandInSpeaker(String uuid, String name, String ip, int httpPort, int uartPort) {
        this.uuid = uuid;
        this.name = name;
        this.groupName = name;
        this.ip = ip;
        this.httpPort = httpPort;
        this.uartPort = uartPort;
        this.psk = uuid.replace("-", "").substring(0, 20);
    }

    public synchronized void start() throws IOException {
        InetAddress addr = InetAddress.getByName(ip);
        events = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-events-" + ip));
        httpExecutor = Executors.newCachedThreadPool(r -> daemon(r, "standin-http-" + ip));
        try {
            http = HttpServer.create(new InetSocketAddress(addr, httpPort), 50);
            http.createContext("/", this::handle);
            http.setExecutor(httpExecutor);
            http.start();
            ssdp = new DatagramSocket(new InetSocketAddress(addr, SSDP_PORT));
            scanListener = new ServerSocket(SCAN_PORT, 50, addr);
            uartListener = new ServerSocket(uartPort, 50, addr);
        } catch (IOException e) {
            closeAll();
            throw e;
        }
        uartPort = uartListener.getLocalPort();
        running = true;
        ON_NETWORK.put(ip, this);
        daemon(this::ssdpLoop, "standin-ssdp-" + ip).start();
        daemon(() -> acceptLoop(scanListener, false), "standin-scan-" + ip).start();
        daemon(() -> acceptLoop(uartListener, true), "standin-uart-" + ip).start();
    }

    /** Leaves the network as a speaker does: NOTIFY ssdp:byebye to everyone that searched, then closes. */
    public void stop() {
        stop(new ArrayList<>(searchers));
    }

    /** Sends NOTIFY ssdp:byebye to each target (the app's SSDP socket), then closes everything. */
    public synchronized void stop(List<InetSocketAddress> byeByeTo) {
        rebooting = false;
        if (!running) {
            return;
        }
        ssdpNotify("ssdp:byebye", byeByeTo);
        running = false;
        ON_NETWORK.remove(ip, this);
        closeAll();
    }

    private void closeAll() {
        if (http != null) {
            http.stop(0);
        }
        httpExecutor.shutdownNow();
        events.shutdownNow();
        closeQuietly(ssdp);
        closeQuietly(scanListener);
        closeQuietly(uartListener);
        stopDnsSd();
        if (dnsSdHttp != null) {
            dnsSdHttp.stop(0);
            dnsSdHttp = null;
        }
        synchronized (uartClients) {
            for (Socket s : uartClients) {
                closeQuietly(s);
            }
            uartClients.clear();
        }
        synchronized (subscriptions) {
            subscriptions.clear();
        }
    }

    /** Sends NOTIFY ssdp:alive to each target. */
    public void announce(List<InetSocketAddress> to) {
        ssdpNotify("ssdp:alive", to);
    }

    /** Joins a network it sees (SpeakerWifi.join); once on the router it announces itself to those that searched. */
    public String joinNetwork(String ssid, String password) {
        String error = wifi.join(ssid, password);
        if (error == null) {
            announce(new ArrayList<>(searchers));
        }
        return error;
    }

    // ---- changes on the speaker's own side (each sends the matching event) ----

    public void setVolume(int v) {
        synchronized (this) {
            volume = Math.max(0, Math.min(100, v));
        }
        notifySubscribers("RenderingControl", rcEvent(volumeElements()));
    }

    public void setMute(boolean m) {
        synchronized (this) {
            muted = m;
        }
        notifySubscribers("RenderingControl", rcEvent(volumeElements()));
    }

    public void setChannel(int c) {
        synchronized (this) {
            channel = c;
        }
        notifySubscribers("RenderingControl", rcEvent("<Channel val=\"" + c + "\"/>"));
    }

    public void play() {
        setTransportState("PLAYING");
    }

    public void pause() {
        setTransportState("PAUSED_PLAYBACK");
    }

    /** The track the speaker holds: title, artist and the TrackSource it reports ("local": played from the phone). */
    public synchronized void setTrack(String title, String artist, String trackSource) {
        this.title = title;
        this.artist = artist;
        this.trackSource = trackSource;
    }

    public void setName(String newName) {
        synchronized (this) {
            name = newName;
            groupName = newName;
        }
        notifySubscribers("RenderingControl", rcEvent(nameElements()));
    }

    public synchronized void setAlexaLoggedIn(boolean loggedIn) {
        alexaLoggedIn = loggedIn;
    }

    public synchronized void setLightMode(int mode) {
        lightMode = mode;
    }

    public synchronized void setFirmware(String f) {
        firmware = f;
    }

    public synchronized void setAlexaVersion(String v) {
        alexaVersion = v;
    }

    /** Its access point's key (8 to 63 characters, as WPA takes); the status reports it and the profile cipher uses it. */
    public synchronized void setPsk(String psk) {
        this.psk = psk;
    }

    public synchronized void setSignInTokenUrl(String url) {
        signInTokenUrl = url;
    }

    public synchronized void setProject(String p) {
        project = p;
    }

    /** The capability, plm_support and streams_all masks getStatusEx reports (hex; null: not reported). */
    public synchronized void setMasks(String capability, String plmSupport, String streamsAll) {
        this.capability = capability;
        this.plmSupport = plmSupport;
        this.streamsAll = streamsAll;
    }

    /** The security getStatusEx reports ("https/2.0" for a speaker that takes HTTPS only; null: none). */
    public synchronized void setSecurity(String security) {
        this.security = security;
    }

    public void setUsbPresent(boolean present) {
        synchronized (this) {
            usbPresent = present;
        }
        uartBroadcast(present ? "AXX+USB+001&" : "AXX+USB+000&");
    }

    /** Battery state; no event carries it, the GetInfoEx poll reports it. */
    public synchronized void setBattery(int charging, int level) {
        batteryCharging = charging;
        batteryLevel = level;
    }

    /** The slaves reported from now on, e.g. {"slaves":1,"slave_list":[{"uuid":"...","ip":"...",...}]}. */
    public synchronized void setSlaveList(String json) {
        slaveList = json;
    }

    public synchronized String getSlaveList() { return slaveList; }

    /**
     * Announces this speaker over DNS-SD (type _linkplay._tcp, TXT uuid=the UDN) on 127.0.0.1, the
     * loopback address multicast runs on; the SRV port is a second HTTP server there serving the
     * same description and actions, so the announced address leads to this speaker.
     */
    public synchronized void startDnsSd() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        dnsSdHttp = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        dnsSdHttp.createContext("/", this::handle);
        dnsSdHttp.setExecutor(httpExecutor);
        dnsSdHttp.start();
        Map<String, String> txt = new LinkedHashMap<>();
        txt.put("uuid", getUdn());
        dnsSd = javax.jmdns.JmDNS.create(lo, "standin-" + ip.replace('.', '-'));
        dnsSd.registerService(javax.jmdns.ServiceInfo.create("_linkplay._tcp.local.", name, getDnsSdPort(), 0, 0, txt));
    }

    /** Withdraws the DNS-SD record (a goodbye); the HTTP server behind it stays until stop. */
    public synchronized void stopDnsSd() {
        if (dnsSd != null) {
            dnsSd.unregisterAllServices();
            closeQuietly(dnsSd);
            dnsSd = null;
        }
    }

    /** The SRV port of the DNS-SD record (the description on 127.0.0.1), 0 when not announced. */
    public synchronized int getDnsSdPort() {
        return dnsSdHttp == null ? 0 : dnsSdHttp.getAddress().getPort();
    }

    public void setSdCardPresent(boolean present) {
        synchronized (this) {
            sdCardPresent = present;
        }
        uartBroadcast(present ? "AXX+MMC+001&" : "AXX+MMC+000&");
    }

    // ---- getters for tests and the launcher ----

    public String getUuid() { return uuid; }
    public String getUdn() { return "uuid:" + uuid; }
    public String getIp() { return ip; }
    public int getHttpPort() { return httpPort; }
    public int getUartPort() { return uartPort; }
    public String getDescriptionUrl() { return "http://" + ip + ":" + httpPort + "/description.xml"; }
    public synchronized String getName() { return name; }
    public synchronized int getVolume() { return volume; }
    public synchronized boolean isMuted() { return muted; }
    public synchronized int getChannel() { return channel; }
    public synchronized String getTransportState() { return transportState; }
    public synchronized boolean isAlexaLoggedIn() { return alexaLoggedIn; }
    public synchronized String getAlexaAccessToken() { return alexaAccessToken; }
    public synchronized String getAlexaEndpoint() { return alexaEndpoint; }
    public synchronized boolean isAlexaPrompt() { return alexaPrompt; }
    /** The product's sign-in client, as getAlexaProfile reports it (register it with the SignInServer). */
    public String getAlexaClientId() { return "standin-client-" + uuid.substring(0, 8); }
    public String getAlexaClientSecret() { return "standin-secret-" + uuid.substring(24); }
    public synchronized String getLanguage() { return language; }
    public synchronized int getLightMode() { return lightMode; }
    public synchronized String getHideSsid() { return hideSsid; }
    public synchronized int getTreble() { return treble; }
    public synchronized int getBass() { return bass; }
    /** Seconds left on the sleep timer, 0 for none. */
    public synchronized int getShutdownSeconds() {
        return shutdownAt == 0 ? 0 : (int) Math.max(0, (shutdownAt - System.currentTimeMillis() + 999) / 1000);
    }

    public int getSubscriptionCount() {
        synchronized (subscriptions) {
            subscriptions.removeIf(s -> s.expiresAt < System.currentTimeMillis());
            return subscriptions.size();
        }
    }

    /** The SSID of its own access point (the "ssid" of getStatusEx). */
    public String getApSsid() {
        return "StandIn_" + getStatusUuid().substring(28);
    }

    /** Status uuid: hex of the UDN, never one of the prefixes DeviceCommands.hasKnownPrefix rejects. */
    public String getStatusUuid() {
        return ("A0" + uuid.replace("-", "")).toUpperCase().substring(0, 32);
    }

    /** The getStatusEx JSON, read by DeviceProperty.fromJson (compact: its name regex needs "DeviceName":"x","). */
    public synchronized String getStatusJson() {
        StringBuilder sb = new StringBuilder("{");
        json(sb, "DeviceName", name).append(',');
        json(sb, "GroupName", groupName).append(',');
        json(sb, "uuid", getStatusUuid()).append(',');
        json(sb, "upnp_uuid", getUdn()).append(',');
        json(sb, "upnp_version", "1000").append(',');
        json(sb, "project", project).append(',');
        json(sb, "hardware", "standin").append(',');
        json(sb, "firmware", firmware).append(',');
        json(sb, "Release", "20240101").append(',');
        json(sb, "build", "release").append(',');
        json(sb, "ssid", getApSsid()).append(',');
        json(sb, "hideSSID", hideSsid).append(',');
        json(sb, "MAC", mac()).append(',');
        json(sb, "apcli0", ip).append(',');
        json(sb, "eth2", "0.0.0.0").append(',');
        json(sb, "essid", SpeakerWifi.hex(wifi.getEssid())).append(',');
        json(sb, "RSSI", "-40").append(',');
        json(sb, "language", language).append(',');
        json(sb, "VersionUpdate", offeredFirmware == null ? "0" : "1").append(',');
        json(sb, "NewVer", offeredFirmware == null ? "0" : offeredFirmware).append(',');
        json(sb, "mcu_ver", "1").append(',');
        json(sb, "alexa_ver", alexaVersion).append(',');
        json(sb, "psk", psk).append(',');
        json(sb, "uart_pass_port", String.valueOf(uartPort)).append(',');
        String[][] optional = {{"capability", capability}, {"plm_support", plmSupport}, {"streams_all", streamsAll}, {"security", security}};
        for (String[] kv : optional) {
            if (kv[1] != null) json(sb, kv[0], kv[1]).append(',');
        }
        sb.append("\"internet\":1,\"netstat\":2,\"preset_key\":6}");
        return sb.toString();
    }

    // ---- HTTP: description, SOAP, GENA, command API ----

    private void handle(HttpExchange ex) throws IOException {
        Runnable after = null;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            log(method + " " + ex.getRequestURI());
            if (path.equals("/description.xml")) {
                reply(ex, 200, "text/xml; charset=\"utf-8\"", description());
                return;
            }
            if (path.equals("/httpapi.asp")) {
                reply(ex, 200, "text/html", command(commandOf(ex.getRequestURI().getRawQuery())));
                return;
            }
            String[] parts = path.split("/");
            String[] service = parts.length == 3 ? service(parts[1]) : null;
            if (service == null) {
                reply(ex, 404, "text/plain", "not found");
            } else if (parts[2].equals("scpd.xml")) {
                // The service description has no actionList and no serviceStateTable. A UPnP
                // device's SCPD lists every action with its arguments and every state variable, so
                // a control point that reads the SCPD to learn the actions finds none here.
                reply(ex, 200, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                        + "<specVersion><major>1</major><minor>0</minor></specVersion></scpd>");
            } else if (parts[2].equals("control") && method.equals("POST")) {
                soap(ex, service);
            } else if (parts[2].equals("event") && method.equals("SUBSCRIBE")) {
                after = subscribe(ex, service[0]);
            } else if (parts[2].equals("event") && method.equals("UNSUBSCRIBE")) {
                boolean removed;
                synchronized (subscriptions) {
                    removed = subscriptions.removeIf(s -> s.sid.equals(ex.getRequestHeaders().getFirst("SID")));
                }
                ex.sendResponseHeaders(removed ? 200 : 412, -1);
            } else {
                reply(ex, 405, "text/plain", "method not allowed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
            if (after != null) {
                after.run();
            }
        }
    }

    private synchronized String description() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>\n")
                .append("<device><deviceType>").append(DEVICE_TYPE).append("</deviceType>")
                .append("<friendlyName>").append(esc(name)).append("</friendlyName>")
                .append("<manufacturer>Stand-in</manufacturer><modelName>").append(esc(project)).append("</modelName>")
                .append("<UDN>").append(getUdn()).append("</UDN>\n<serviceList>\n");
        // Only the three entries of SERVICES are listed, with no ConnectionManager. The UPnP
        // MediaRenderer:1 device template makes ConnectionManager required, beside
        // RenderingControl.
        for (String[] s : SERVICES) {
            sb.append("<service><serviceType>").append(s[1]).append("</serviceType><serviceId>").append(s[2])
                    .append("</serviceId><SCPDURL>/").append(s[0]).append("/scpd.xml</SCPDURL><controlURL>/").append(s[0])
                    .append("/control</controlURL><eventSubURL>/").append(s[0]).append("/event</eventSubURL></service>\n");
        }
        return sb.append("</serviceList></device></root>\n").toString();
    }

    private void soap(HttpExchange ex, String[] service) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
        Node body = doc.getElementsByTagNameNS("*", "Body").item(0);
        Element action = firstElement(body.getFirstChild());
        String actionName = action.getLocalName();
        Map<String, String> in = new LinkedHashMap<>();
        for (Element e = firstElement(action.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
            in.put(e.getLocalName(), e.getTextContent());
        }
        log(service[0] + "#" + actionName + " " + in);
        Map<String, String> out;
        try {
            out = invoke(service[0], actionName, in);
        } catch (NumberFormatException e) {
            reply(ex, 500, "text/xml; charset=\"utf-8\"", fault(402, "Invalid Args"));
            return;
        }
        if (out == null) {
            reply(ex, 500, "text/xml; charset=\"utf-8\"", fault(401, "Invalid Action"));
            return;
        }
        StringBuilder sb = new StringBuilder("<u:").append(actionName).append("Response xmlns:u=\"").append(service[1]).append("\">");
        for (Map.Entry<String, String> e : out.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        sb.append("</u:").append(actionName).append("Response>");
        reply(ex, 200, "text/xml; charset=\"utf-8\"", envelope(sb.toString()));
    }

    /** Returns the action's outputs, or null for an unknown action. */
    private Map<String, String> invoke(String service, String action, Map<String, String> in) {
        Map<String, String> out = new LinkedHashMap<>();
        if (service.equals("PlayQueue")) {
            // any action carrying a command text (the client side chooses the action name)
            if (in.isEmpty()) {
                return null;
            }
            out.put("Result", isAlexaLoggedIn() ? "{\"msg\":\"login\"}" : "{\"msg\":\"not login\"}");
            return out;
        }
        // The InstanceID argument is read nowhere, so every instance id acts on the one state. A
        // UPnP AVTransport or RenderingControl service answers an id it does not know with an
        // Invalid InstanceID error.
        switch (service + "#" + action) {
            case "RenderingControl#GetControlDeviceInfo":
                out.put("MultiType", "1");
                out.put("SlaveMask", "0");
                out.put("Status", getStatusJson());
                out.put("SlaveList", getSlaveList());
                return out;
            case "RenderingControl#SetVolume":
                // An out-of-range volume is clamped into 0..100 by setVolume, and the reply is a
                // success; for example, DesiredVolume 150 sets 100. UPnP control answers a value
                // outside a variable's allowed range with error 601 Argument Value Out of Range.
                // The Channel argument is ignored, and the Master volume is set.
                setVolume(Integer.parseInt(in.get("DesiredVolume").trim()));
                return out;
            case "RenderingControl#SetMute":
                String m = in.get("DesiredMute").trim();
                // Only "1" and "true" mean muted, so "yes" unmutes. The UPnP boolean type accepts
                // 1, true and yes as true, and 0, false and no as false.
                setMute(m.equals("1") || m.equalsIgnoreCase("true"));
                return out;
            case "RenderingControl#SetChannel":
                setChannel(Integer.parseInt(in.get("DesiredChannel").trim()));
                return out;
            case "AVTransport#Play":
                play();
                return out;
            case "AVTransport#Pause":
                pause();
                return out;
            case "AVTransport#GetInfoEx":
                synchronized (this) {
                    out.put("CurrentTransportState", transportState);
                    out.put("LoopMode", String.valueOf(loopMode));
                    out.put("TrackDuration", time(durationSec));
                    out.put("TrackMetaData", didl());
                    out.put("TrackURI", trackUri());
                    out.put("RelTime", time((int) (position() / 1000)));
                    out.put("CurrentVolume", String.valueOf(volume));
                    out.put("CurrentChannel", String.valueOf(channel));
                    out.put("SlaveList", slaveList);
                    out.put("TrackSource", trackSource);
                    out.put("PlayMedium", playMedium);
                    out.put("InternetAccess", "1");
                    out.put("BatteryFlag", String.valueOf(batteryCharging));
                    out.put("BatteryPercent", String.valueOf(batteryLevel));
                    out.put("TimeStamp", timeStamp());
                    out.put("VerUpdateFlag", offeredFirmware == null ? "0" : "1");
                }
                out.put("SubNum", String.valueOf(getSubscriptionCount()));
                return out;
            // Only part of the UPnP GetMediaInfo outputs is returned, plus the extra TrackSource.
            // NrTracks, NextURI, NextURIMetaData, RecordMedium and WriteStatus, which
            // AVTransport:1 lists for this action, are left out.
            case "AVTransport#GetMediaInfo":
                synchronized (this) {
                    out.put("MediaDuration", time(durationSec));
                    out.put("CurrentURI", trackUri());
                    out.put("CurrentURIMetaData", didl());
                    out.put("TrackSource", trackSource);
                    out.put("PlayMedium", playMedium);
                }
                return out;
            // Any other action falls through to here and is answered with 401 Invalid Action. This
            // includes the actions AVTransport:1 requires, such as Stop, Seek, SetAVTransportURI,
            // GetTransportInfo and GetPositionInfo.
            default:
                return null;
        }
    }

    /** SUBSCRIBE (new or renewal); returns the initial event to send once the reply is out. */
    private Runnable subscribe(HttpExchange ex, String service) throws IOException {
        String sid = ex.getRequestHeaders().getFirst("SID");
        String callback = ex.getRequestHeaders().getFirst("CALLBACK");
        Subscription sub = null;
        synchronized (subscriptions) {
            if (sid != null) {
                for (Subscription s : subscriptions) {
                    if (s.sid.equals(sid)) {
                        sub = s;
                    }
                }
            } else if (callback != null && callback.startsWith("<") && "upnp:event".equals(ex.getRequestHeaders().getFirst("NT"))) {
                sub = new Subscription();
                sub.service = service;
                sub.sid = "uuid:" + UUID.randomUUID();
                sub.callback = URI.create(callback.substring(1, callback.indexOf('>')));
                subscriptions.add(sub);
            }
            if (sub != null) {
                sub.expiresAt = System.currentTimeMillis() + 1800 * 1000L;
            }
        }
        if (sub == null) {
            ex.sendResponseHeaders(412, -1);
            return null;
        }
        ex.getResponseHeaders().add("SID", sub.sid);
        ex.getResponseHeaders().add("TIMEOUT", "Second-1800");
        ex.sendResponseHeaders(200, -1);
        if (sid != null) {
            return null;
        }
        final Subscription initial = sub;
        // the initial event carries the whole state; sent shortly after the reply so the SID is known
        return () -> events.schedule(() -> sendNotify(initial, initialEvent(service)), 100, TimeUnit.MILLISECONDS);
    }

    private synchronized String initialEvent(String service) {
        if (service.equals("AVTransport")) {
            return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                    + "<TransportState val=\"" + transportState + "\"/>"
                    + "<CurrentTrackDuration val=\"" + time(durationSec) + "\"/>"
                    + "<CurrentTrackMetaData val=\"" + esc(didl()) + "\"/>"
                    + "<PlaybackStorageMedium val=\"" + esc(playMedium) + "\"/>"
                    + "<TrackSource val=\"" + esc(trackSource) + "\"/>"
                    + "<CurrentTrack val=\"1\"/></InstanceID></Event>";
        } else if (service.equals("RenderingControl")) {
            return rcEvent(volumeElements() + "<Channel val=\"" + channel + "\"/><SlaveMask val=\"0\"/>" + nameElements());
        }
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/PlayQueue/\"><InstanceID val=\"0\">"
                + "<LoopMpde val=\"" + loopMode + "\"/><CurrentIndex val=\"1\"/></InstanceID></Event>";
    }

    private synchronized String volumeElements() {
        return "<Volume channel=\"Master\" val=\"" + volume + "\"/><Mute channel=\"Master\" val=\"" + (muted ? 1 : 0) + "\"/>"
                + "<TimeStamp val=\"" + timeStamp() + "\"/>";
    }

    /** This speaker's clock for TimeStamp: ms since it was made. */
    private String timeStamp() {
        return String.valueOf((System.currentTimeMillis() - createdAt) % Integer.MAX_VALUE);
    }

    private synchronized String nameElements() {
        return "<DeviceName val=\"" + esc(name) + "\"/><GroupName val=\"" + esc(groupName) + "\"/>";
    }

    private static String rcEvent(String elements) {
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">" + elements + "</InstanceID></Event>";
    }

    private void setTransportState(String state) {
        synchronized (this) {
            positionMs = position();
            playingSince = System.currentTimeMillis();
            transportState = state;
        }
        notifySubscribers("AVTransport", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                + "<TransportState val=\"" + state + "\"/></InstanceID></Event>");
    }

    private void notifySubscribers(String service, String lastChange) {
        synchronized (subscriptions) {
            if (!running) {
                return;
            }
            for (Subscription s : subscriptions) {
                if (s.service.equals(service) && s.expiresAt > System.currentTimeMillis()) {
                    events.execute(() -> sendNotify(s, lastChange));
                }
            }
        }
    }

    /** GENA NOTIFY over a raw socket (HttpURLConnection refuses the method); runs on the event thread. */
    private void sendNotify(Subscription s, String lastChange) {
        byte[] body = ("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                + esc(lastChange) + "</LastChange></e:property></e:propertyset>").getBytes(StandardCharsets.UTF_8);
        URI u = s.callback;
        int port = u.getPort() > 0 ? u.getPort() : 80;
        String path = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
        try (Socket so = new Socket()) {
            so.connect(new InetSocketAddress(u.getHost(), port), 2000);
            so.setSoTimeout(5000);
            String head = "NOTIFY " + path + " HTTP/1.1\r\nHOST: " + u.getHost() + ":" + port
                    + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + s.sid
                    + "\r\nSEQ: " + (s.seq++) + "\r\nCONTENT-LENGTH: " + body.length + "\r\nCONNECTION: close\r\n\r\n";
            OutputStream out = so.getOutputStream();
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
            so.getInputStream().read();
            log("NOTIFY " + u + " " + s.service + " " + lastChange);
        } catch (IOException e) {
            log("NOTIFY " + u + " failed: " + e);
        }
    }

    private static String commandOf(String rawQuery) {
        if (rawQuery == null) {
            return "";
        }
        for (String p : rawQuery.split("&")) {
            if (p.startsWith("command=")) {
                return URLDecoder.decode(p.substring(8), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The HTTP command API: "<name>[:<args>]"; later work adds cases here. */
    private String command(String cmd) {
        int colon = cmd.indexOf(':');
        String name = colon < 0 ? cmd : cmd.substring(0, colon);
        String arg = colon < 0 ? "" : cmd.substring(colon + 1);
        switch (name) {
            case "getStatusEx":
                if (arg.startsWith("ip:")) {
                    StandInSpeaker peer = ON_NETWORK.get(arg.substring(3));
                    return peer == null ? "failed" : peer.getStatusJson();
                }
                return getStatusJson();
            case "setDeviceName":
                if (arg.startsWith("ip:")) {
                    // through this speaker to another: ip:<ip>:<name>
                    int c = arg.indexOf(':', 3);
                    StandInSpeaker peer = c < 0 ? null : ON_NETWORK.get(arg.substring(3, c));
                    if (peer == null) {
                        return "failed";
                    }
                    peer.setName(arg.substring(c + 1));
                    return "OK";
                }
                setName(arg);
                return "OK";
            case "multiroom":
                // multiroom:SlaveChannel:<ip>:<channel> and multiroom:SlaveVolume:<ip>:<volume>, through this speaker
                String[] mr = arg.split(":");
                StandInSpeaker slave = mr.length == 3 ? ON_NETWORK.get(mr[1]) : null;
                if (slave == null) {
                    return "failed";
                } else if (mr[0].equals("SlaveChannel")) {
                    slave.setChannel(Integer.parseInt(mr[2]));
                } else if (mr[0].equals("SlaveVolume")) {
                    slave.setVolume(Integer.parseInt(mr[2]));
                } else {
                    return "unknown command";
                }
                return "OK";
            case "setShutdown":
                synchronized (this) {
                    int seconds = Integer.parseInt(arg);
                    shutdownAt = seconds <= 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
                }
                return "OK";
            case "getShutdown":
                return String.valueOf(getShutdownSeconds());
            case "setHexDeviceName":
                byte[] b = new byte[arg.length() / 2];
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) Integer.parseInt(arg.substring(2 * i, 2 * i + 2), 16);
                }
                setName(new String(b, StandardCharsets.UTF_8));
                return "OK";
            case "HarmanLightCtrlGet":
                return String.valueOf(getLightMode());
            case "HarmanLightCtrlSet":
                synchronized (this) {
                    lightMode = Integer.parseInt(arg);
                }
                return "OK";
            case "alexaGetLanguage":
                return getLanguage();
            case "alexaSetLanguage":
                synchronized (this) {
                    language = arg;
                }
                return "OK";
            case "getAlexaProfile":
                return alexaProfile();
            case "getAvsDevInfo":
                return encryptProfile();
            case "setTokenParams":
                // code=<code>:redirect_uri=<uri>: the speaker exchanges the code at the sign-in service itself
                int r = arg.indexOf(":redirect_uri=");
                if (!arg.startsWith("code=") || r < 0) {
                    return "Failed";
                }
                String[] tokens = exchangeCode(arg.substring(5, r), arg.substring(r + 14));
                if (tokens == null) {
                    return "Failed";
                }
                setAlexaTokens(tokens[0], tokens[1]);
                return "OK";
            case "setAmazonAccessToken":
                // <access>:<refresh>
                int t = arg.indexOf(':');
                setAlexaTokens(t < 0 ? arg : arg.substring(0, t), t < 0 ? "" : arg.substring(t + 1));
                return "OK";
            case "alexaEndPoint":
                synchronized (this) {
                    alexaEndpoint = arg;
                }
                return "OK";
            case "talksetPrompt":
                synchronized (this) {
                    alexaPrompt = arg.equals("1");
                }
                return "OK";
            case "getAsrStatus":
                return "{\"hands_free\":1,\"have_prompt\":" + (isAlexaPrompt() ? 1 : 0) + "}";
            case "alexaLogOut":
                setAlexaTokens(null, null);
                return "OK";
            case "setHideSSID":
                synchronized (this) {
                    hideSsid = arg;
                }
                return "OK";
            case "wlanGetApListEx":
                return wifi.apListJson();
            case "wlanConnectApEx":
            case "wlanConnectApExAES":
            case "wlanConnectHiddenAp":
                // answers first, then leaves its access point for the router (a wrong password leaves it where it was)
                String[] credentials = SpeakerWifi.credentials(name, arg);
                events.schedule(() -> joinNetwork(credentials[0], credentials[1]), 500, TimeUnit.MILLISECONDS);
                return "OK";
            case "wlanGetConnectState":
                return wifi.isOnRouter() ? "OK" : "FAIL";
            case "getMvRemoteUpdateStart":
                return startUpgrade();
            case "getMvRomDownloadV2Status":
                return downloadStatusJson();
            case "getMvRemoteUpdateStatus":
                // the older firmware's plain codes: 10 downloading, 32 installing, 40 done
                int phase = upgradeState()[0];
                return phase == 1 ? "10" : phase == 3 ? "32" : phase == 6 ? "40" : "0";
            case "getMvRemoteUpdateCancel":
                return cancelUpgrade();
            case "setMvRemoteSilenceUpdateTime":
                synchronized (this) {
                    silenceUpdateTime = arg;
                }
                return "OK";
            case "getMvRemoteSilenceUpdateTime":
                return getSilenceUpdateTime();
            default:
                return "unknown command";
        }
    }

    // ---- firmware upgrade ----

    /** Offers a newer firmware (the status then reports VersionUpdate 1 and NewVer); null withdraws it. */
    public synchronized void offerFirmware(String version) {
        offeredFirmware = version;
    }

    /** The older firmware: its getMvRomDownloadV2Status leaves the sizes empty. */
    public synchronized void setLegacyUpdateStatus(boolean legacy) {
        legacyUpdateStatus = legacy;
    }

    public synchronized String getFirmware() { return firmware; }
    public synchronized String getSilenceUpdateTime() { return silenceUpdateTime; }

    /** Begins the offered upgrade (a running one goes on); its own thread reboots the speaker into it. */
    private synchronized String startUpgrade() {
        if (offeredFirmware == null) {
            return "Failed";
        }
        if (upgradeStartedAt == 0 || upgradeCancelled) {
            final long started = System.currentTimeMillis();
            upgradeStartedAt = started;
            upgradeCancelled = false;
            daemon(() -> rebootAfterUpgrade(started), "standin-upgrade-" + ip).start();
        }
        return "OK";
    }

    /** Only a download can be cancelled; {"result":0} when it was. */
    private synchronized String cancelUpgrade() {
        if (upgradeState()[0] != 1) {
            return "{\"result\":1}";
        }
        upgradeCancelled = true;
        return "{\"result\":0}";
    }

    /** {status, progress %}: status 0 idle, 1 downloading, 3 installing, 6 done, 8 cancelled. */
    private synchronized int[] upgradeState() {
        if (upgradeCancelled) {
            return new int[]{8, 0};
        }
        if (upgradeStartedAt == 0) {
            return new int[]{0, 0};
        }
        long t = System.currentTimeMillis() - upgradeStartedAt;
        if (t < downloadMs) {
            return new int[]{1, (int) (t * 100 / downloadMs)};
        }
        if (t < downloadMs + installMs) {
            return new int[]{3, (int) ((t - downloadMs) * 100 / installMs)};
        }
        return new int[]{6, 100};
    }

    private synchronized String downloadStatusJson() {
        int[] s = upgradeState();
        int total = 4 << 20;
        String tsize = legacyUpdateStatus ? "\"\"" : String.valueOf(total);
        String dsize = legacyUpdateStatus ? "\"\"" : String.valueOf(s[0] == 1 ? total / 100 * s[1] : s[0] == 0 || s[0] == 8 ? 0 : total);
        return "{\"status\":" + s[0] + ",\"count\":1,\"dcount\":" + (s[0] == 3 || s[0] == 6 ? 1 : 0) + ",\"tsize\":" + tsize
                + ",\"dsize\":" + dsize + ",\"progress\":" + s[1] + ",\"ver\":\"" + firmware + "\",\"new_ver\":\""
                + (offeredFirmware == null ? "" : offeredFirmware) + "\",\"result\":0}";
    }

    /** After the install and a moment at "done", leaves the network, and comes back with the new firmware. */
    private void rebootAfterUpgrade(long started) {
        pause(downloadMs + installMs + doneMs);
        synchronized (this) {
            if (!running || upgradeStartedAt != started || upgradeCancelled) {
                return;
            }
            stop();
            rebooting = true;
        }
        pause(rebootMs);
        synchronized (this) {
            if (!rebooting) {
                return;  // stopped for good meanwhile
            }
            rebooting = false;
            firmware = offeredFirmware;
            offeredFirmware = null;
            upgradeStartedAt = 0;
            try {
                start();
            } catch (IOException e) {
                log("reboot: " + e);
                return;
            }
        }
        announce(new ArrayList<>(searchers));
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- Alexa ----

    private synchronized void setAlexaTokens(String access, String refresh) {
        alexaAccessToken = access == null || access.isEmpty() ? null : access;
        alexaRefreshToken = refresh;
        alexaLoggedIn = alexaAccessToken != null;
    }

    /** The product's profile: its product id and sign-in client. */
    private String alexaProfile() {
        StringBuilder sb = new StringBuilder("{");
        json(sb, "name", "StandInSpeaker").append(',');
        json(sb, "client_id", getAlexaClientId()).append(',');
        return json(sb, "client_secret", getAlexaClientSecret()).append('}').toString();
    }

    /** The profile NUL-padded to 16 bytes, AES-128-CBC with a zero IV and the first 16 chars of psk (NUL-padded), Base64. */
    private synchronized String encryptProfile() {
        try {
            byte[] plain = alexaProfile().getBytes(StandardCharsets.UTF_8);
            byte[] padded = java.util.Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    java.util.Arrays.copyOf(psk.getBytes(StandardCharsets.UTF_8), 16), "AES"), new javax.crypto.spec.IvParameterSpec(new byte[16]));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal(padded));
        } catch (java.security.GeneralSecurityException e) {
            return "Failed";
        }
    }

    /** POSTs the code to the sign-in service's token endpoint; {access, refresh}, or null when refused or unreachable. */
    private String[] exchangeCode(String code, String redirectUri) {
        String url;
        synchronized (this) {
            url = signInTokenUrl;
        }
        if (url == null) {
            return null;
        }
        try {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            String form = "grant_type=authorization_code&code=" + enc(code) + "&client_id=" + enc(getAlexaClientId())
                    + "&client_secret=" + enc(getAlexaClientSecret()) + "&redirect_uri=" + enc(redirectUri);
            con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            if (con.getResponseCode() != 200) {
                return null;
            }
            String body = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            java.util.regex.Matcher a = java.util.regex.Pattern.compile("\"access_token\":\"([^\"]*)\"").matcher(body);
            java.util.regex.Matcher rf = java.util.regex.Pattern.compile("\"refresh_token\":\"([^\"]*)\"").matcher(body);
            return a.find() && rf.find() ? new String[]{a.group(1), rf.group(1)} : null;
        } catch (IOException e) {
            log("token exchange: " + e);
            return null;
        }
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- SSDP ----

    /** Where M-SEARCHes came from: a real speaker's byebye is multicast, this one's goes to these. */
    private final java.util.Set<InetSocketAddress> searchers = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private void ssdpLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH")) {
                    continue;
                }
                // The MAN header is not checked, and the MX header is ignored, so the reply goes
                // out at once. Under UPnP, a device ignores an M-SEARCH without MAN:
                // "ssdp:discover". It also delays its answer by a random time of up to MX seconds.
                String st = header(msg, "ST");
                String usn;
                // One reply is sent even for ssdp:all. A UPnP device answers ssdp:all with one
                // response each for upnp:rootdevice, its UDN, its device type and each service
                // type.
                if ("ssdp:all".equals(st) || DEVICE_TYPE.equals(st)) {
                    st = DEVICE_TYPE;
                    usn = getUdn() + "::" + DEVICE_TYPE;
                } else if ("upnp:rootdevice".equals(st)) {
                    usn = getUdn() + "::upnp:rootdevice";
                } else if (getUdn().equals(st)) {
                    usn = st;
                } else {
                    continue;
                }
                log("M-SEARCH from " + p.getSocketAddress() + " ST " + st);
                searchers.add((InetSocketAddress) p.getSocketAddress());
                if (!wifi.isOnRouter()) {
                    continue;  // in set-up mode it is on no router, so no search reaches it
                }
                String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + getDescriptionUrl()
                        + "\r\nSERVER: Linux UPnP/1.0 StandIn/1.0\r\nST: " + st + "\r\nUSN: " + usn + "\r\n\r\n";
                send(reply, p.getSocketAddress());
            } catch (IOException e) {
                if (running) {
                    log("ssdp: " + e);
                }
            }
        }
    }

    private void ssdpNotify(String nts, List<InetSocketAddress> to) {
        String msg = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + getDescriptionUrl()
                + "\r\nNT: " + DEVICE_TYPE + "\r\nNTS: " + nts + "\r\nSERVER: Linux UPnP/1.0 StandIn/1.0\r\nUSN: " + getUdn() + "::" + DEVICE_TYPE + "\r\n\r\n";
        for (InetSocketAddress a : to) {
            try {
                send(msg, a);
            } catch (IOException e) {
                log(nts + " to " + a + " failed: " + e);
            }
        }
    }

    private void send(String msg, SocketAddress to) throws IOException {
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        ssdp.send(new DatagramPacket(b, b.length, to));
    }

    // ---- TCP 8819 and the UART pass-through ----

    private void acceptLoop(ServerSocket server, boolean uart) {
        while (running) {
            try {
                Socket s = server.accept();
                if (!uart) {
                    s.close();
                    continue;
                }
                synchronized (uartClients) {
                    uartClients.add(s);
                }
                daemon(() -> uartSession(s), "standin-uart-client-" + ip).start();
            } catch (IOException e) {
                if (running) {
                    log("accept: " + e);
                }
            }
        }
    }

    private void uartSession(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[20];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int magic = h.getInt(0);
                int len = h.getInt(4);
                if (magic != UART_MAGIC || len < 0 || len > 65536) {
                    log("uart: bad header");
                    break;
                }
                byte[] payload = new byte[len];
                in.readFully(payload);
                List<String> answers = new ArrayList<>();
                for (String cmd : new String(payload, StandardCharsets.UTF_8).split("&")) {
                    if (!cmd.isEmpty()) {
                        log("uart " + cmd);
                        answers.addAll(mcu(cmd));
                    }
                }
                uartWrite(s, answers.toArray(new String[0]));
            }
        } catch (IOException e) {
            // peer closed
        } finally {
            synchronized (uartClients) {
                uartClients.remove(s);
            }
            closeQuietly(s);
        }
    }

    /** The MCU's answers to one command (without its trailing '&'). */
    private synchronized List<String> mcu(String cmd) {
        List<String> out = new ArrayList<>();
        if (cmd.equals("MCU+USB+GET")) {
            out.add(usbPresent ? "AXX+USB+001&" : "AXX+USB+000&");
        } else if (cmd.equals("MCU+MMC+GET")) {
            out.add(sdCardPresent ? "AXX+MMC+001&" : "AXX+MMC+000&");
        } else if (cmd.equals("MCU+PAS+GET")) {
            out.add(String.format("MCU+PAS+T%02d&", treble));
            out.add(String.format("MCU+PAS+B%02d&", bass));
        } else if (cmd.startsWith("MCU+PAS+T")) {
            treble = Integer.parseInt(cmd.substring(9));
            out.add(String.format("MCU+PAS+T%02d&", treble));
        } else if (cmd.startsWith("MCU+PAS+B")) {
            bass = Integer.parseInt(cmd.substring(9));
            out.add(String.format("MCU+PAS+B%02d&", bass));
        }
        return out;
    }

    private void uartBroadcast(String text) {
        List<Socket> all;
        synchronized (uartClients) {
            all = new ArrayList<>(uartClients);
        }
        for (Socket s : all) {
            try {
                uartWrite(s, text);
            } catch (IOException e) {
                log("uart: " + e);
            }
        }
    }

    /** One frame per text, all in one write, as the MCU answers a packet of commands. */
    private static void uartWrite(Socket s, String... texts) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (String text : texts) {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            ByteBuffer b = ByteBuffer.allocate(20 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(UART_MAGIC).putInt(payload.length).putInt(0).putLong(0).put(payload);
            frames.write(b.array());
        }
        synchronized (s) {
            s.getOutputStream().write(frames.toByteArray());
            s.getOutputStream().flush();
        }
    }

    // ---- helpers ----

    private synchronized long position() {
        long p = positionMs;
        if (transportState.equals("PLAYING")) {
            p += System.currentTimeMillis() - playingSince;
        }
        return Math.min(p, durationSec * 1000L);
    }

    private String trackUri() {
        return "http://" + ip + ":" + httpPort + "/track1.mp3";
    }

    private String didl() {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + esc(title) + "</dc:title><upnp:artist>" + esc(artist) + "</upnp:artist><upnp:album>" + esc(album)
                + "</upnp:album><upnp:class>object.item.audioItem.musicTrack</upnp:class><res duration=\"" + time(durationSec)
                + "\">" + esc(trackUri()) + "</res></item></DIDL-Lite>";
    }

    private static String time(int sec) {
        return String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    private String mac() {
        return uuid.replace("-", "").substring(0, 12).replaceAll("(..)(?!$)", "$1:");
    }

    private static StringBuilder json(StringBuilder sb, String key, String value) {
        return sb.append('"').append(key).append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String fault(int code, String text) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>"
                + text + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static String[] service(String name) {
        for (String[] s : SERVICES) {
            if (s[0].equals(name)) {
                return s;
            }
        }
        return null;
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String header(String msg, String name) {
        for (String line : msg.split("\r?\n")) {
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) {
                return line.substring(c + 1).trim();
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void log(String s) {
        if (verbose) {
            System.out.println("[standin " + ip + "] " + s);
        }
    }
}
