package config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's build-time switches and settings, read as static fields all over the tree.
 * Each value is the product's choice; the launcher and the tests may set them before start-up.
 */
public class AppConfig {

    /* Logging, crash log and the floating window (read by WAApplication at start-up). */
    public static boolean logCatEnabled = false;
    public static boolean crashHandlerEnabled = false;
    public static boolean floatingWindowEnabled = true;

    /* Speaker features. */
    public static boolean alexaEnabled = true;
    public static boolean alexaLanguageEnabled = true;
    public static boolean alexaSoundEnabled = true;
    public static boolean showAmazon = true;
    public static boolean supportLightCtrl = true;
    public static boolean showAddMusicService = true;
    public static boolean volumeKeyEnabled = true;
    public static boolean directLinkEnabled = true;
    public static boolean isDeviceServiceEnabled = true;
    public static boolean hexNameSupported = false;
    public static boolean batteryDisabled = false;
    public static boolean playbackDisabled = false;
    public static boolean enableRowClick = true;
    public static boolean altListEnabled = false;
    public static boolean standbyHidden = false;

    /* Firmware upgrade and release notes. */
    public static boolean upgradeEnabled = true;
    public static boolean firmwareUpgradeEnabled = true;
    public static boolean upgradeIconEnabled = true;
    public static boolean showUpgradeHint = true;
    public static boolean showUpgradeFlow = true;
    public static boolean releaseNoteEnabled = true;
    public static boolean silentUpgradeEnabled = true;
    public static boolean silenceUpgradeSupported = true;
    public static boolean keepFullVersion = false;
    /** Folder of the firmware files the app downloads for speakers. */
    public static String FIRMWARE_DIR = System.getProperty("java.io.tmpdir") + "/firmware";

    /* Alexa sign-in: one switch for "check the login through AlexaPresenter". */
    public static boolean useAlexaProfileCheck = true;
    public static boolean useNewAlexaCodeWay = false;
    /** Newer firmware hands the Alexa profile out encrypted and time-limited. */
    public static boolean useNewAlexaProfileApi = true;
    /** Accept a profile without client id and secret. */
    public static boolean allowProfileWithoutClientInfo = false;

    /* Safety mode of the setup paths. */
    public static boolean useSafetyMode = false;
    public static boolean useSafetyModeForDevice = false;

    /* Restrictions of the option screens. */
    public static boolean passwordLocked = false;
    public static boolean optionsRestricted = false;
    public static boolean ssidEditable = true;
    public static boolean languageLocked = false;
    public static boolean languageHidden = false;
    public static boolean safeNameCheck = true;

    /* HTTP and setup transport. */
    public static boolean forceHttps = false;
    /** The AES form of wlanConnectApEx. */
    public static boolean aesConnectSupported = false;
    public static boolean ipScanDisabled = false;
    public static boolean IPV4_ENABLED = true;
    public static boolean IPV6_ENABLED = false;
    /** Passed to StorageHelper.init once the storage permission is granted. */
    public static boolean storagePermissionFlag = true;

    /* Source (input) menus. */
    public static boolean useCustomSources = false;
    public static boolean useAssetSources = true;
    public static boolean preferUserSources = true;
    public static boolean preferAssetSources = false;
    public static boolean useFixedSourceList = false;
    public static boolean hideInvisibleSources = true;
    public static boolean skipSourceFiltering = false;
    public static boolean closeSourcesOnFirstStart = false;
    public static boolean openAllSources = false;
    public static boolean hidePlmItems = false;
    public static boolean alwaysShowLineIn = true;
    public static boolean hideBluetooth = false;
    public static boolean hideSearch = false;
    public static boolean hideFavorite = false;
    public static boolean showWifiItem = true;

    /** Title last shown for each master speaker, by uuid (device list cover reloads). */
    public static Map<String, String> masterNameCache = new HashMap<String, String>();

    /** Address ServiceBrowser binds DNS-SD to when set (tests: "127.0.0.1"); null: Wi-Fi, else this host. */
    public static String mdnsAddress = null;

    /** The speaker's own access-point address in direct-link setup (tests: "127.0.0.1:<port>"). */
    public static String directLinkHost = "10.10.10.254";

    /** Alexa setup splash page server (AlexaSplashFragment; runs and tests: a loopback stand-in). */
    public static String alexaSplashServer = "https://alexa-voice-service-setup.amazon.com";
    /** Login with Amazon authorization page (AmazonLoginFragment). */
    public static String alexaAuthorizeUrl = "https://www.amazon.com/ap/oa";
    /** Login with Amazon token endpoint (AlexaApi.exchangeAuthCode). */
    public static String alexaTokenUrl = "https://api.amazon.com/auth/o2/token";
    /** Alexa profile server, the sign-in redirect URI (AlexaApi.applyProfileDefaults). */
    public static String alexaProfileServerUrl = "https://a000.vendor.example/alexa.php";
    /** Release-note (update) server placeholder (LightControlApi.fetchModelConfig). */
    public static String releaseNoteServer = "https://ota.vendor.example";
    /** "host[:port]" addresses each UPnP search is also sent to by unicast (runs and tests: the stand-in speakers). */
    public static final java.util.List<String> upnpSearchTargets = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** Address whose 20 neighbours on each side IPScanService probes instead of the Wi-Fi address's (runs and tests: "127.0.0.x"); null: Wi-Fi. */
    public static String ipScanAddress = null;
    /** Host NetworkUtils.pingHost pings before a firmware download to see that the internet answers (runs and tests: "127.0.0.1"). */
    public static String pingHost = "www.baidu.com";
    /** Group the UPnP searches are multicast to; null: none, only upnpSearchTargets (runs and tests stay on loopback). */
    public static String ssdpMulticastGroup = "239.255.255.250";
}
