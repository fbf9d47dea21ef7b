/*
 * Runs each Alexa screen on its own under Robolectric: the intro pager and licence activity, then
 * the ready, splash, token-failure, success, far-field and language fragments. Every test starts
 * from setUp's AppHost with one speaker named "Den" and the app's DeviceItem for it; fragment
 * tests mount their page in a LinkDeviceAddActivity through linkWith, and then wait with shown
 * until that page fills the activity's frame. HTTP reads use AlexaSignInTest's get and redirectOf
 * helpers. The AppConfig flags set in setUp choose which Alexa paths run; one test turns
 * useNewAlexaCodeWay on partway through, and setUp sets it back to false before the next test.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import static com.galsaza.view.pagesmsccontent.amazon.AlexaSignInTest.checked;
import static com.galsaza.view.pagesmsccontent.amazon.AlexaSignInTest.get;
import static com.galsaza.view.pagesmsccontent.amazon.AlexaSignInTest.redirectOf;
import static com.galsaza.view.pagesmsccontent.amazon.AlexaSignInTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.app.data.AppStatus;
import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.AppHost;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.DeviceOptionMenuActivity;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.ProductInfoFragment;
import com.h.alexa.AlexaApi;
import config.AppConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import standin.StandInSpeaker;

/**
 * The Alexa pages one by one and the branches they rest on, against the stand-in
 * speaker and the sign-in stand-in. Pages that the Wi-Fi setup shows are put into LinkDeviceAddActivity with the
 * same setters its callers use.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaPagesTest {

    /**
     * Owns the running speaker and the sign-in service (host.signIn); tearDown stops it, so no
     * test sees another test's state.
     */
    private AppHost host;
    private StandInSpeaker speaker;
    /**
     * The app's record of the speaker, handed to each page through the same setters the setup flow
     * uses.
     */
    private DeviceItem device;

    @Before
    public void setUp() throws Exception {
        // With frames tied to the clock, a page's running animation does not keep the main looper
        // from ever reaching idle.
        ShadowChoreographer.setPaused(true);
        // False keeps the path where the app itself sends the code to the token endpoint; the
        // token test switches to the speaker-side exchange later.
        AppConfig.useNewAlexaCodeWay = false;
        AppConfig.useNewAlexaProfileApi = true;
        // Refusing a profile without client info is what lets the splash test's blanked accountId
        // close the page instead of loading one.
        AppConfig.allowProfileWithoutClientInfo = false;
        host = AppHost.start("Den");
        speaker = host.speakers.get(0);
        device = AppHost.registered(speaker);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private LinkDeviceAddActivity linkWith(androidx.fragment.app.Fragment page) {
        // The activity is fully set up before the page is swapped in, so the page's view exists
        // only after replaceFragment; tests then reach it through shown.
        LinkDeviceAddActivity link = Robolectric.buildActivity(LinkDeviceAddActivity.class,
                new Intent().putExtra("cannot_find_speaker", true)).setup().get();
        link.setDevice(device);
        link.replaceFragment(page, true);
        return link;
    }

    /**
     * Resolves against the app's resources, so expected text follows the string files rather than
     * a hard-coded copy.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void introPagesLeadToTheLicenceWhoseAgreeStartsTheSetup() throws Exception {
        // First start makes the intro show the first-start button label and the licence hint;
        // agreeing to the licence clears the flag again.
        AppStatus.setFirstStart(true);
        AmazonAlexaIntroActivity intro = Robolectric.buildActivity(AmazonAlexaIntroActivity.class).setup().get();
        TextView start = intro.findViewById(R.id.vbtn_prev);
        assertEquals(text(R.string.harman_alexa_intro_btn_first), start.getText().toString());
        // On the first page the button is hidden and the dot indicator shows; moving to page two
        // swaps the two.
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_point).getVisibility());
        ((ViewPager) intro.findViewById(R.id.intro_vp)).setCurrentItem(1);
        AppHost.waitFor(() -> true, 100);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.intro_point).getVisibility());

        // page 2's licence hint (first start only) opens the licence with its Agree button
        View hint = intro.findViewById(R.id.hint_first);
        assertTrue(hint.isShown());
        hint.performClick();
        // Type 1 opens the EULA with an Agree button; types 2 to 4 in the next test show no Agree.
        Intent licenceIntent = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(1, licenceIntent.getIntExtra("type", 0));
        LicenseOrPolicyActivity licence = Robolectric.buildActivity(LicenseOrPolicyActivity.class, licenceIntent).setup().get();
        assertEquals(text(R.string.harman_eula_act_title), ((TextView) licence.findViewById(R.id.vtxt_title)).getText().toString());
        licence.findViewById(R.id.vbtn_agree).performClick();
        // 12104 is the result the intro reads as agreement: receiving it below clears first start,
        // starts the setup activity and finishes the intro.
        assertEquals(12104, shadowOf(licence).getResultCode());
        assertTrue(licence.isFinishing());

        shadowOf(intro).receiveResult(licenceIntent, 12104, null);
        assertFalse(AppStatus.isFirstStart());
        Intent setup = shadowOf(intro).getNextStartedActivity();
        assertEquals(LinkDeviceAddActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // later visits: plain Continue, no hint; back returns to the speaker-type screen
        AmazonAlexaIntroActivity again = Robolectric.buildActivity(AmazonAlexaIntroActivity.class).setup().get();
        assertEquals(text(R.string.harman_alexa_intro_btn), ((TextView) again.findViewById(R.id.vbtn_prev)).getText().toString());
        // Calls onKeyDown directly, so only the activity's own BACK handling runs.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SelectDeviceActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licenceAndPolicyPagesShowTheirTextWithoutAgree() {
        // Each row holds the type extra, the expected title string and the expected body string;
        // every page must also close on its previous button.
        int[][] pages = {{2, R.string.harman_userlicense_act_title, R.string.harman_eula_hint},
                {3, R.string.harman_policy_act_title, R.string.harman_policy_hint},
                {4, R.string.harman_license_act_title, R.string.harman_license_hint}};
        for (int[] p : pages) {
            LicenseOrPolicyActivity a = Robolectric.buildActivity(LicenseOrPolicyActivity.class,
                    new Intent().putExtra("type", p[0])).setup().get();
            assertEquals(text(p[1]), ((TextView) a.findViewById(R.id.vtxt_title)).getText().toString());
            assertEquals(text(p[2]), ((TextView) a.findViewById(R.id.txt_main)).getText().toString());
            assertEquals(View.GONE, a.findViewById(R.id.vbtn_agree).getVisibility());
            a.findViewById(R.id.veasy_link_prev).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void readyPageSignInOpensTheSignInPageCancelReturnsAndAFailedFetchOffersSkip() throws Exception {
        AlexaReadyInfoFragment ready = new AlexaReadyInfoFragment();
        ready.setDevice(device);
        // Linked but logged out is the state in which the primary button leads to the login page;
        // Skip stays hidden until a fetch fails.
        ready.setLinked(true);
        ready.setLoggedIn(false);
        LinkDeviceAddActivity link = linkWith(ready);
        shown(link, AlexaReadyInfoFragment.class);
        TextView hint = ready.getView().findViewById(R.id.vtxt1);
        assertEquals(String.format(text(R.string.harman_alexa_readyinfo_hint1), "Den"), hint.getText().toString());
        assertEquals(View.GONE, ready.getView().findViewById(R.id.vbtn_skip).getVisibility());

        ready.getView().findViewById(R.id.vbtn_prev).performClick();
        AmazonLoginFragment login = shown(link, AmazonLoginFragment.class);
        WebView web = login.getView().findViewById(R.id.id_webView);
        assertTrue(AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        // The authorize URL must carry this speaker's client id and the scope alexa:all,
        // URL-encoded as alexa%3Aall.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("client_id=" + speaker.getAlexaClientId() + "&scope=alexa%3Aall"));
        login.getView().findViewById(R.id.veasy_link_prev).performClick();  // Cancel
        shown(link, AlexaReadyInfoFragment.class);

        // With the speaker stopped, the next Sign In cannot fetch what it needs; the timeout toast
        // can take up to 20 s, after which Skip appears and finishes the setup.
        speaker.stop();
        ready.getView().findViewById(R.id.vbtn_prev).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null && text(R.string.harman_alexa_readyinfo_timeout).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle)).getText().toString()), 20000));
        assertEquals(View.VISIBLE, ready.getView().findViewById(R.id.vbtn_skip).getVisibility());
        ready.getView().findViewById(R.id.vbtn_skip).performClick();
        assertTrue(link.isFinishing());
    }

    @Test
    public void splashSkipClosesTheSetupAndAProfileWithoutItsClientLoadsNoPage() throws Exception {
        // The profile comes from the speaker's own getAlexaProfile command, parsed the way the app
        // parses it.
        AppSettings profile = AlexaApi.parseProfile(new AppSettings(), get("http://" + speaker.getIp() + "/httpapi.asp?command=getAlexaProfile"));
        AlexaSplashFragment splash = new AlexaSplashFragment();
        splash.setSetupCallback(device);
        splash.setProfile(profile);
        LinkDeviceAddActivity link = linkWith(splash);
        shown(link, AlexaSplashFragment.class);
        WebView web = splash.getView().findViewById(R.id.id_webView);
        // Robolectric's WebView fetches nothing, so the test downloads the loaded URL itself to
        // check that the page has the Skip hook before calling the bridge.
        String page = get(shadowOf(web).getLastLoadedUrl());
        // the user taps the page's Skip button; its script calls the bridge
        assertTrue(page.contains("AlexaSplashScreen.skipAlexa("));
        ((AlexaSplashFragment.SplashJsBridge) shadowOf(web).getJavascriptInterface("AlexaSplashScreen")).skipAlexa("");
        AppHost.waitFor(() -> true, 100);
        assertTrue(link.isFinishing());

        // Blanking accountId leaves the profile without the info the flags require; the page then
        // finishes the activity and never loads a URL.
        profile.accountId = "";
        AlexaSplashFragment bare = new AlexaSplashFragment();
        bare.setProfile(profile);
        LinkDeviceAddActivity other = linkWith(bare);
        assertTrue(AppHost.waitFor(other::isFinishing, 5000));
        assertNull(shadowOf((WebView) bare.getView().findViewById(R.id.id_webView)).getLastLoadedUrl());
    }

    @Test
    public void tokenHandOverFailsWithoutSendingTokensThenRetryAndTheSpeakersOwnExchangeSucceed() throws Exception {
        AppSettings profile = AlexaApi.parseProfile(new AppSettings(), get("http://" + speaker.getIp() + "/httpapi.asp?command=getAlexaProfile"));
        AlexaLoginResult code = new AlexaLoginResult();
        // The page starts the hand-over as soon as it is shown; under the old path the token
        // endpoint refuses this code on each of its four tries.
        code.code = "a-code-the-sign-in-service-never-issued";
        AlexaLoginFailedFragment page = new AlexaLoginFailedFragment();
        page.setDevice(device);
        page.setTokenResult(code);
        page.setAuthInfo(profile);
        LinkDeviceAddActivity link = linkWith(page);
        shown(link, AlexaLoginFailedFragment.class);
        View retry = page.getView().findViewById(R.id.vbtn_next);
        View skip = page.getView().findViewById(R.id.vbtn_skip);
        // the token endpoint refuses the code (four tries): the failure hint, Retry and Skip; the speaker got nothing
        assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(text(R.string.harman_alexa_failed_hint), ((TextView) page.getView().findViewById(R.id.vtxt1)).getText().toString());
        assertNull(speaker.getAlexaAccessToken());
        assertFalse(speaker.isAlexaLoggedIn());

        // newer firmware takes the code itself (setTokenParams); while it cannot reach the sign-in service it fails
        AppConfig.useNewAlexaCodeWay = true;
        // Set on both the speaker and the DeviceItem, so the app's copy matches the speaker
        // without waiting for a status read.
        speaker.setFirmware("4.2.5730");
        device.status.firmware = "4.2.5730";  // as the next status read reports it
        // Without a token URL the speaker cannot reach the sign-in service, so the first Retry on
        // the new path fails.
        speaker.setSignInTokenUrl(null);
        // A real code: the authorize URL is requested without following redirects, and the code
        // query value is cut from Location, e.g. "cb?code=abc&state=x" gives "abc".
        code.code = redirectOf(AppConfig.alexaAuthorizeUrl + "?client_id=" + profile.token + "&scope=alexa%3Aall"
                + "&response_type=code&redirect_uri=" + profile.serverUrl).replaceAll(".*code=([^&]*).*", "$1");
        retry.performClick();
        // Retry is hidden, keeping its layout space, while the exchange runs, and comes back when
        // it fails.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        assertFalse(speaker.isAlexaLoggedIn());
        // With the token URL restored, the second Retry reaches the success page, and the access
        // token the speaker holds belongs to its own client id.
        speaker.setSignInTokenUrl(host.signIn.getTokenUrl());
        retry.performClick();
        shown(link, AmazonLoginSuccessFragment.class);
        assertTrue(speaker.isAlexaLoggedIn());
        assertEquals(speaker.getAlexaClientId(), host.signIn.clientOfAccessToken(speaker.getAlexaAccessToken()));
    }

    @Test
    public void successPageOpensTheAlexaAppOrItsStorePageAndFarFieldShowsTheModelsPicture() throws Exception {
        // Registers a market app, so the link has a store to open; the intent that follows is
        // expected to name that store's package.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET), store);
        AmazonLoginSuccessFragment success = new AmazonLoginSuccessFragment();
        success.setDeviceInfo(device);
        LinkDeviceAddActivity link = linkWith(success);
        shown(link, AmazonLoginSuccessFragment.class);
        TextView learnMore = success.getView().findViewById(R.id.tv_learnMore);
        assertTrue(learnMore.getText().toString().startsWith("You're all set. Download the Amazon Alexa app"));
        ((Spanned) learnMore.getText()).getSpans(0, learnMore.length(), ClickableSpan.class)[0].onClick(learnMore);
        AppHost.waitFor(() -> true, 100);
        Intent market = shadowOf(link).getNextStartedActivity();
        assertEquals("market://details?id=com.amazon.dee.app", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // the speaker's model is a portable one: the far-field page shows that model's picture; confirm closes
        success.getView().findViewById(R.id.vbtn1).performClick();
        AlexaFarFieldOptionFragment farField = shown(link, AlexaFarFieldOptionFragment.class);
        // Checks the background by the drawable resource it was created from, which must be the
        // picture for this speaker's model.
        assertEquals(R.drawable.alexa_far_002,
                shadowOf(farField.getView().findViewById(R.id.vimg1).getBackground()).getCreatedFromResId());
        farField.getView().findViewById(R.id.vbtn1).performClick();
        assertTrue(link.isFinishing());
    }

    @Test
    public void languageFromProductInfoShowsTheSpeakersLanguageAndJapaneseAlsoSetsItsEndpoint() throws Exception {
        get("http://" + speaker.getIp() + "/httpapi.asp?command=alexaSetLanguage:fr-CA");
        WAApplication.instance.selectedDevice = device;
        DeviceOptionMenuActivity menu = Robolectric.buildActivity(DeviceOptionMenuActivity.class,
                new Intent().putExtra("goto", "product_info")).setup().get();
        // the product info page's Alexa language row
        menu.showOption(DeviceOptionMenuActivity.MenuOption.OPTION_PRODUCT_CHOOSE_ALEXALANGUAGE, true);
        AlexaLanguageFragment language = shown(menu, AlexaLanguageFragment.class);
        ListView list = language.getView().findViewById(R.id.list_lan);
        // In the list's order, row 7 is fr-CA and row 11 is Japanese; choosing ja-JP must also
        // move the speaker's Alexa endpoint, and Done returns to product info.
        assertTrue(AppHost.waitFor(() -> checked(list) == 7, 5000));  // fr-CA
        assertEquals(text(R.string.harman_btn_done), ((TextView) language.getView().findViewById(R.id.vbtn)).getText().toString());
        shadowOf(list).performItemClick(11);  // Japanese
        language.getView().findViewById(R.id.vbtn).performClick();
        assertTrue(AppHost.waitFor(() -> "ja-JP".equals(speaker.getLanguage())
                && "latinum-us-west-2.amazon.com".equals(speaker.getAlexaEndpoint()), 5000));
        shown(menu, ProductInfoFragment.class);
    }
}
