package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.Radios;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import com.galsaza.view.pagesmsccontent.easylink.SetupFlow;
import com.galsaza.view.pagesmsccontent.easylink.ble.fragment.BlePasswordFragment;
import config.AppConfig;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInBleSpeaker;
import standin.StandInSpeaker;

/**
 * The Alexa sign-in as the user runs it: from the dashboard's option menu, and from the
 * speaker-type screen through the BLE set-up, on through the splash page, the authorization
 * page and the token hand-over, against the stand-in speaker and the sign-in stand-in. Robolectric's WebView loads no page and runs no script, so the tests
 * do the WebView's part and no more: they fetch the page the fragment loaded from the stand-in, and for the button
 * the user taps they call the page's JS bridge object (splash) or hand the server's redirect to the WebViewClient
 * (authorization page).
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaSignInTest {

    private AppHost host;
    private StandInSpeaker speaker;
    private DeviceItem device;

    @Before
    public void setUp() throws Exception {
        // frames come with the clock, as on a device: a page's endless spinner does not hold the looper's idle
        ShadowChoreographer.setPaused(true);
        AppConfig.useAlexaProfileCheck = true;
        AppConfig.useNewAlexaCodeWay = false;
        AppConfig.useNewAlexaProfileApi = true;
        AppConfig.allowProfileWithoutClientInfo = false;
        AppConfig.alexaEnabled = true;
        AppConfig.useSafetyModeForDevice = false;
        host = AppHost.start("Den");
        speaker = host.speakers.get(0);
        device = AppHost.registered(speaker);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void dashboardLogInSignsTheSpeakerInAndLogOutSignsItOut() throws Exception {
        MusicContentPagersActivity dash = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        // the dashboard shows a page per speaker; Edit opens the options menu for the page shown
        assertTrue(AppHost.waitFor(() -> dash.findViewById(R.id.device_list) != null
                && ((ViewPager) dash.findViewById(R.id.device_list)).getAdapter() != null
                && ((ViewPager) dash.findViewById(R.id.device_list)).getAdapter().getCount() > 0, 15000));
        View edit = dash.findViewById(R.id.vback);
        TextView logIn = dash.findViewById(R.id.menu_item04);
        edit.performClick();
        // the options menu asked the speaker (not logged in) and fetched its profile for the Log In entry
        assertTrue(AppHost.waitFor(() -> dash.getPlayerController() != null, 10000));
        assertEquals("Log In", logIn.getText().toString());
        logIn.performClick();

        Intent intent = shadowOf(dash).getNextStartedActivity();
        assertEquals(LinkDeviceAddActivity.class.getName(), intent.getComponent().getClassName());
        LinkDeviceAddActivity link = Robolectric.buildActivity(LinkDeviceAddActivity.class, intent).setup().get();
        signIn(link, speaker);
        assertTrue(AppHost.waitFor(speaker::isAlexaLoggedIn, 10000));
        assertEquals(speaker.getAlexaClientId(), host.signIn.clientOfAccessToken(speaker.getAlexaAccessToken()));

        // outside the setup path: the success page, then the far-field page, whose confirm closes the flow
        AmazonLoginSuccessFragment success = shown(link, AmazonLoginSuccessFragment.class);
        success.getView().findViewById(R.id.vbtn1).performClick();
        AlexaFarFieldOptionFragment farField = shown(link, AlexaFarFieldOptionFragment.class);
        farField.getView().findViewById(R.id.vbtn1).performClick();
        assertTrue(link.isFinishing());

        // the menu now reads the speaker's login state and offers Log Out; its Sign Out button logs the speaker out
        dash.findViewById(R.id.vreview).performClick();
        edit.performClick();
        assertTrue(AppHost.waitFor(() -> "Log Out".equals(logIn.getText().toString()), 10000));
        logIn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vcancel).performClick();
        assertTrue(AppHost.waitFor(() -> !speaker.isAlexaLoggedIn(), 10000));
        assertTrue(AppHost.waitFor(() -> "Log In".equals(logIn.getText().toString()), 5000));
        assertNull(speaker.getAlexaAccessToken());

        // Log In again, and the user denies on the Amazon page (the stand-in has no Deny button, so this is Login with
        // Amazon's redirect for it, the error first in the query): back on the splash page, still signed out
        logIn.performClick();
        link = Robolectric.buildActivity(LinkDeviceAddActivity.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        WebView loginView = authorizePage(link, speaker).getView().findViewById(R.id.id_webView);
        assertTrue("denial handled", shadowOf(loginView).getWebViewClient().shouldOverrideUrlLoading(loginView,
                AppConfig.alexaProfileServerUrl + "?error=access_denied&error_description=The+user+denied+the+request"));
        shown(link, AlexaSplashFragment.class);
        assertFalse(speaker.isAlexaLoggedIn());
    }

    @Test
    public void setupFromTheSpeakerTypeScreenSignsInSetsTheLanguageAndEndsOnTheFinalPage() throws Exception {
        // a new speaker set up over BLE onto the home network
        StandInSpeaker patio = SetupFlow.newSpeaker(host, "Patio");
        host.signIn.registerClient(patio.getAlexaClientId(), patio.getAlexaClientSecret());
        patio.setSignInTokenUrl(host.signIn.getTokenUrl());
        StandInBleSpeaker ble = new StandInBleSpeaker(patio);
        SetupFlow.phoneAtHome();
        Radios.enableBluetooth();

        SelectDeviceActivity select = SetupFlow.start(SelectDeviceActivity.class);
        SetupFlow.tapRow(select.findViewById(R.id.device_type_list), 1);
        assertEquals(1, LinkDeviceAddActivity.timeout);
        AmazonAlexaIntroActivity intro = SetupFlow.start(AmazonAlexaIntroActivity.class, SetupFlow.started(select));
        ((ViewPager) intro.findViewById(R.id.intro_vp)).setCurrentItem(1);
        intro.findViewById(R.id.vbtn_prev).performClick();
        LinkDeviceAddActivity link = SetupFlow.start(LinkDeviceAddActivity.class, SetupFlow.started(intro));
        SetupFlow.click(link, R.id.btn_next);
        assertTrue(AppHost.waitFor(() -> Radios.advertise(ble, Radios.bleDevice(ble)), 10000));
        SetupFlow.tapRow(SetupFlow.step(link).getView().findViewById(R.id.list_view), 0);
        assertTrue(SetupFlow.waitForStep(link, BlePasswordFragment.class, 2000));
        SetupFlow.type(link, R.id.edit_router_pwd, SetupFlow.HOME_PASSWORD);
        SetupFlow.click(link, R.id.vtxt_connect);

        // on the network, not signed in: the setup path shows the splash page with the speaker's profile
        signIn(link, patio);
        assertTrue(AppHost.waitFor(patio::isAlexaLoggedIn, 10000));

        // on the setup path the language comes next: the speaker's language is checked, German is chosen
        AlexaLanguageFragment language = shown(link, AlexaLanguageFragment.class);
        ListView list = language.getView().findViewById(R.id.list_lan);
        assertTrue(AppHost.waitFor(() -> checked(list) == 0, 5000));  // en-US
        shadowOf(list).performItemClick(5);
        language.getView().findViewById(R.id.vbtn).performClick();
        assertTrue(AppHost.waitFor(() -> "de-DE".equals(patio.getLanguage()), 5000));

        shown(link, AmazonLoginSuccessFragment.class).getView().findViewById(R.id.vbtn1).performClick();
        shown(link, AlexaFarFieldOptionFragment.class).getView().findViewById(R.id.vbtn1).performClick();
        AlexaFinalFragment fin = shown(link, AlexaFinalFragment.class);
        fin.getView().findViewById(R.id.vbtn_continue).performClick();
        assertTrue(link.isFinishing());
        assertTrue(patio.isAlexaLoggedIn());
    }

    /** Splash page → Set up Alexa → authorization page → code → AlexaLoginFailedFragment hands the tokens over. */
    private void signIn(LinkDeviceAddActivity link, StandInSpeaker speaker) throws Exception {
        AmazonLoginFragment login = authorizePage(link, speaker);
        WebView loginView = login.getView().findViewById(R.id.id_webView);
        String authorizeUrl = shadowOf(loginView).getLastLoadedUrl();
        // the sign-in page answers with a redirect to the redirect URI; the WebView asks its client first
        String redirect = redirectOf(authorizeUrl);
        assertTrue(redirect, redirect.startsWith(AppConfig.alexaProfileServerUrl + "?code="));
        assertTrue(shadowOf(loginView).getWebViewClient().shouldOverrideUrlLoading(loginView, redirect));
        shown(link, AlexaLoginFailedFragment.class);
    }

    /** Splash page → Set up Alexa → the authorization page loaded. */
    private AmazonLoginFragment authorizePage(LinkDeviceAddActivity link, StandInSpeaker speaker) throws Exception {
        AlexaSplashFragment splash = shown(link, AlexaSplashFragment.class, 40000);
        WebView splashView = splash.getView().findViewById(R.id.id_webView);
        assertTrue(AppHost.waitFor(() -> shadowOf(splashView).getLastLoadedUrl() != null, 10000));
        String splashUrl = shadowOf(splashView).getLastLoadedUrl();
        assertTrue(splashUrl, splashUrl.startsWith(AppConfig.alexaSplashServer + "/splash-screen?client_id="
                + speaker.getAlexaClientId()));
        // the user taps the page's "Set up Alexa" button; its script calls the bridge object the fragment registered
        assertTrue(get(splashUrl).contains("AlexaSplashScreen.setUpAlexa("));
        ((AlexaSplashFragment.SplashJsBridge) shadowOf(splashView).getJavascriptInterface("AlexaSplashScreen")).setUpAlexa("");

        AmazonLoginFragment login = shown(link, AmazonLoginFragment.class);
        WebView loginView = login.getView().findViewById(R.id.id_webView);
        assertTrue(AppHost.waitFor(() -> shadowOf(loginView).getLastLoadedUrl() != null, 10000));
        String authorizeUrl = shadowOf(loginView).getLastLoadedUrl();
        assertTrue(authorizeUrl, authorizeUrl.startsWith(AppConfig.alexaAuthorizeUrl + "?client_id="));
        return login;
    }

    static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls) throws InterruptedException {
        return shown(a, cls, 10000);
    }

    static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls, long ms) throws InterruptedException {
        assertTrue(cls.getSimpleName() + " shown", AppHost.waitFor(() -> cls.isInstance(
                a.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame)), ms));
        T f = cls.cast(a.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame));
        assertNotNull(f.getView());
        return f;
    }

    /** The row whose check mark shows, or -1. */
    static int checked(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.checked).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    public static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    public static String redirectOf(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, c.getResponseCode());
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }
}
