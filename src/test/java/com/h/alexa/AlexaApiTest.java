/*
 * Calls AlexaApi, AlexaPresenter and AlexaLinkHelper directly against StandInSpeaker devices and
 * the host's sign-in service, then checks what reaches each callback. Every callback helper writes
 * its outcome into a single AtomicReference, and await() polls that reference for up to 10 seconds
 * and then clears it, so one reference serves a chain of calls made in turn. setUp sets static
 * AppConfig flags and starts a host with one speaker, Den. Two tests add a second speaker, Attic,
 * with a newer Alexa version, and register its address as a search target so that discovery finds
 * it.
 */
package com.h.alexa;

import static com.galsaza.view.pagesmsccontent.amazon.AlexaSignInTest.redirectOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.data.settings.AlexaLoginResult;
import com.app.data.settings.AppSettings;
import com.data.model.DeviceItem;
import com.galsaza.app.AppHost;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.amazon.alexasetup.AlexaLinkHelper;
import com.h.alexa2.AlexaCallback;
import com.h.alexa2.AlexaPresenter;
import config.AppConfig;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInSpeaker;
import standin.StandInSpeakers;

/**
 * The Alexa calls other parts rely on: the login state over UPnP, the profile plain and
 * encrypted, linking, the code exchange and the speaker's Alexa commands, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaApiTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The static flags are set before the host starts, so every test begins with the same
        // Alexa configuration.
        AppConfig.alexaEnabled = true;
        AppConfig.useNewAlexaProfileApi = true;
        AppConfig.allowProfileWithoutClientInfo = false;
        host = AppHost.start("Den");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static DeviceItem found(StandInSpeaker s) throws InterruptedException {
        // Blocks until the app has registered the speaker, then returns its DeviceItem.
        return AppHost.registered(s);
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        assertTrue(AppHost.waitFor(() -> ref.get() != null, 10000));
        // Clearing the reference after reading it makes the next await wait for a fresh result
        // instead of returning the old one.
        return ref.getAndSet(null);
    }

    /**
     * Stores a string for a login, the settings for a loaded profile and the exception for an
     * error, so tests tell the outcomes apart by their type.
     */
    private static AlexaCallback presenterCallback(AtomicReference<Object> out) {
        return new AlexaCallback() {
            public void onLoggedIn() { out.set("logged in"); }
            public void onProfileLoaded(AppSettings settings) { out.set(settings); }
            public void onError(Exception e) { out.set(e); }
        };
    }

    private static AlexaApi.LoginCallback loginCallback(AtomicReference<Object> out) {
        return new AlexaApi.LoginCallback() {
            public void onSuccess(AlexaLoginResult result) { out.set(result); }
            // Only the int code is kept, and tests compare it with values such as -300 and -1002.
            public void onError(int code, Exception e) { out.set(code); }
        };
    }

    private static HttpClient.ResponseCallback responseCallback(AtomicReference<Object> out) {
        // Extends NoOpCallback so the result can be cast and passed where a NoOpCallback is
        // required, as the fetchDeviceInfo and fetchAsrStatus calls do.
        return new NoOpCallback() {
            public void onSuccess(Object o) { out.set(o); }
            public void onFailure(Exception e) { out.set(e); }
        };
    }

    @Test
    public void loginStateIsTheSpeakersAnswerOverUpnp() throws Exception {
        StandInSpeaker den = host.speakers.get(0);
        DeviceItem device = found(den);
        AtomicReference<Object> out = new AtomicReference<>();
        AlexaApi.fetchUserInfo(device, "ALEXA", loginCallback(out));
        // While signed out, fetchUserInfo reports "not login" and checkUserInfo loads the profile
        // instead, whose token is the speaker's client id.
        assertEquals("not login", ((AlexaLoginResult) await(out)).status);
        AlexaPresenter.checkUserInfo(device, presenterCallback(out));
        assertEquals(den.getAlexaClientId(), ((AppSettings) await(out)).token);

        den.setAlexaLoggedIn(true);
        AlexaApi.fetchUserInfo(device, "ALEXA", loginCallback(out));
        assertEquals("login", ((AlexaLoginResult) await(out)).status);
        AlexaPresenter.checkUserInfo(device, presenterCallback(out));
        // Once the speaker is signed in, checkUserInfo reports the login instead of a profile.
        assertEquals("logged in", await(out));

        // a speaker the app holds no controller for
        DeviceItem gone = new DeviceItem();
        gone.uuid = "uuid:00000000-0000-0000-0000-000000000000";
        AlexaApi.fetchUserInfo(gone, "ALEXA", loginCallback(out));
        // For a device the app holds no controller for, fetchUserInfo gives code -300 and the
        // presenter passes an exception.
        assertEquals(-300, await(out));
        AlexaPresenter.checkUserInfo(gone, presenterCallback(out));
        assertTrue(await(out) instanceof Exception);
    }

    @Test
    public void newerFirmwareHandsTheProfileOutEncryptedAndLinkingLeavesTheLoginAlone() throws Exception {
        // Attic takes the host number after the first one, so its address differs from Den's.
        StandInSpeaker attic = new StandInSpeaker("Attic", "127.0.0." + (StandInSpeakers.FIRST_HOST + 1));
        attic.setAlexaVersion("20180604");
        attic.start();
        host.speakers.add(attic);
        // The added SSDP target lets discovery reach Attic, which found() then waits for.
        AppConfig.upnpSearchTargets.add(attic.getIp() + ":" + StandInSpeaker.SSDP_PORT);
        DeviceItem device = found(attic);
        assertTrue(AlexaLinkHelper.isNewFirmware(device));

        AtomicReference<Object> out = new AtomicReference<>();
        AlexaPresenter.checkUserInfo(device, presenterCallback(out));
        AppSettings profile = (AppSettings) await(out);
        // The profile carries the client id in token, the client secret in accountId and the Wi-Fi
        // key in password, so every field came through decryption intact.
        assertEquals("StandInSpeaker", profile.userName);
        assertEquals(attic.getAlexaClientId(), profile.token);
        assertEquals(attic.getAlexaClientSecret(), profile.accountId);
        assertEquals(device.status.psk, profile.password);
        assertEquals(AppConfig.alexaProfileServerUrl, profile.serverUrl);
        // fetchDeviceInfo returns the same client secret through its response callback.
        AlexaApi.fetchDeviceInfo(device, (NoOpCallback) responseCallback(out));
        assertEquals(attic.getAlexaClientSecret(), ((AppSettings) await(out)).accountId);

        // linking a signed-in speaker reads its profile and leaves it signed in
        attic.setAlexaLoggedIn(true);
        AlexaLinkHelper.linkDevice(device, new AlexaLinkHelper.ResultCallback() {
            public void onSuccess(AppSettings result) { out.set(result); }
            public void onError(Exception error) { out.set(error); }
        });
        assertEquals(attic.getAlexaClientId(), ((AppSettings) await(out)).token);
        assertTrue(attic.isAlexaLoggedIn());
    }

    @Test
    public void aWifiKeyShorterThanTheCipherKeyFailsTheEncryptedProfileInsteadOfCrashing() throws Exception {
        StandInSpeaker attic = new StandInSpeaker("Attic", "127.0.0." + (StandInSpeakers.FIRST_HOST + 1));
        attic.setAlexaVersion("20180604");
        attic.setPsk("attic-key");  // a valid WPA key, 9 characters
        attic.start();
        host.speakers.add(attic);
        AppConfig.upnpSearchTargets.add(attic.getIp() + ":" + StandInSpeaker.SSDP_PORT);
        DeviceItem device = found(attic);
        assertEquals("attic-key", device.status.psk);

        AtomicReference<Object> out = new AtomicReference<>();
        AlexaApi.fetchDeviceInfo(device, (NoOpCallback) responseCallback(out));
        // Both calls report the failure as an Exception, and await returning at all shows that the
        // callback was still reached.
        assertTrue(await(out) instanceof Exception);
        AlexaPresenter.checkUserInfo(device, presenterCallback(out));
        assertTrue(await(out) instanceof Exception);
    }

    @Test
    public void theCodeIsExchangedOnceAndTheSpeakerTakesTheTokensAndItsAlexaCommands() throws Exception {
        StandInSpeaker den = host.speakers.get(0);
        DeviceItem device = found(den);
        AtomicReference<Object> out = new AtomicReference<>();
        AlexaApi.fetchProfile(device, responseCallback(out));
        AppSettings profile = (AppSettings) await(out);
        // redirectOf returns the redirect target, and the regex keeps the value after code= up to
        // the next &, so ?code=abc&state=x gives abc.
        String code = redirectOf(AppConfig.alexaAuthorizeUrl + "?client_id=" + profile.token + "&scope=alexa%3Aall"
                + "&response_type=code&redirect_uri=" + profile.serverUrl).replaceAll(".*code=([^&]*).*", "$1");

        // A wrong code fails with -1002, and so does the right code once it has been exchanged, so
        // each code works only once.
        AlexaApi.exchangeAuthCode(device, profile, "not-" + code, loginCallback(out));
        assertEquals(-1002, await(out));
        AlexaApi.exchangeAuthCode(device, profile, code, loginCallback(out));
        AlexaLoginResult tokens = (AlexaLoginResult) await(out);
        // The sign-in service maps the access token back to the client it was issued for, which
        // must be the speaker's client.
        assertEquals(den.getAlexaClientId(), host.signIn.clientOfAccessToken(tokens.accessToken));
        assertFalse(tokens.refreshToken.isEmpty());
        AlexaApi.exchangeAuthCode(device, profile, code, loginCallback(out));
        assertEquals(-1002, await(out));

        // Handing over the tokens stores the access token on the speaker and signs it in.
        AlexaApi.setAccessToken(device, tokens.accessToken, tokens.refreshToken, responseCallback(out));
        assertNotNull(await(out));
        assertEquals(tokens.accessToken, den.getAlexaAccessToken());
        assertTrue(den.isAlexaLoggedIn());

        AlexaApi.setPrompt(device, 0, responseCallback(out));
        await(out);
        AlexaApi.fetchAsrStatus(device, (NoOpCallback) responseCallback(out));
        // A prompt setting of 0 reads back as have_prompt 0 in the JSON that fetchAsrStatus
        // returns.
        assertEquals(0, new org.json.JSONObject(((HttpResponse) await(out)).text).getInt("have_prompt"));

        // logOut signs the speaker out.
        AlexaApi.logOut(device, responseCallback(out));
        await(out);
        assertFalse(den.isAlexaLoggedIn());
    }
}
