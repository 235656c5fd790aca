/*
 * Tests the platform, authorizer and settings plugins through UnityHost's message record. Messages
 * get a guid wrapper, and any message missing an object name or guid is dropped. The tests also
 * cover initialize from arguments and from the app's configuration, the local user's JSON, the
 * badge count, settings, login, logout, upgrade, and signRequest against a local HttpServer. Each
 * test starts with Server's lists cleared and no user signed in.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import net.talveren.asdk.core.Server;

import org.junit.Test;

public class PlatformTest extends UnityHost {
    private final GreePlatformPlugin platform = GreePlatformPlugin.getInstance();
    private final AuthorizerPlugin auth = AuthorizerPlugin.getInstance();

    @Test
    public void messagesAreWrappedOnceMoreAndNeedAnObjectAndGuid() {
        // The payload becomes the text of the param field, so true arrives as the string "true"
        // next to its guid.
        UnityMessageSender.sendSuccessMessage("Go", "g1", true);
        assertEquals("{\"guid\":\"g1\",\"param\":\"true\"}", received.get(0)[2]);
        // A null payload is sent as an empty JSON object.
        UnityMessageSender.sendFailureMessage("Go", "g2", null);
        assertEquals("{}", last("OnFailure"));
        // An empty object name here and a null guid on the next line both send nothing, so only
        // the two messages above are recorded.
        UnityMessageSender.sendCancelMessage("", "g3", "x");
        UnityMessageSender.sendCancelMessage("Go", null, "x");
        assertEquals(2, received.size());
    }

    @Test
    public void initializeDecryptsAndGoesOnPastBadOptions() throws Exception {
        // Key and secret go in encrypted with the same key the command line uses. The options
        // argument is broken JSON, and initialize must still set the application id.
        platform.initialize("app1", GreeConsumerProtect.encrypt("key", "YOUR_KEY"),
                GreeConsumerProtect.encrypt("secret", "YOUR_KEY"), "{not json", false);
        assertEquals("app1", platform.getApplicationId());
    }

    @Test
    public void initializeReadsTheConfigurationResource() {
        // With no arguments, initialize takes its settings from the app's own configuration; the
        // test resources give application id 12345.
        platform.initialize();
        assertEquals("12345", platform.getApplicationId());
    }

    @Test
    public void localUserAndVersions() {
        assertEquals("{}", platform.getLocalUser());
        platform.initialize();
        // user("7") gives nickname "nick7", and signIn makes that user the local user.
        user("7");
        signIn("7");
        JsonObject me = JsonParser.parseString(platform.getLocalUser()).getAsJsonObject();
        assertEquals("7", me.get("id").getAsString());
        assertEquals("nick7", me.get("nickname").getAsString());
        assertEquals("1.0", platform.getAppVersion());
    }

    @Test
    public void badgeCountReachesGreeReceiver() {
        Server.badgeCount = 4;
        // The count goes to object GreeReceiver, method OnBadgeCountUpdated, as the bare number
        // with no guid wrapper, and is kept for getBadgeValue.
        platform.updateBadgeValue();
        assertEquals("[GreeReceiver, OnBadgeCountUpdated, 4]", java.util.Arrays.toString(received.get(0)));
        assertEquals(4, platform.getBadgeValue());
    }

    @Test
    public void signRequestSendsAnOAuthSignedForm() throws Exception {
        final String[] got = new String[2];
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            got[0] = exchange.getRequestHeaders().getFirst("Authorization");
            try (InputStream in = exchange.getRequestBody()) {
                got[1] = new String(in.readAllBytes());
            }
            byte[] body = "done".getBytes();
            exchange.getResponseHeaders().add("X-Test", "yes");
            // Only the /ok path gets 200; any other path gets 404, which drives the failure answer
            // below.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            platform.initialize("app1", GreeConsumerProtect.encrypt("ckey", "YOUR_KEY"),
                    GreeConsumerProtect.encrypt("csecret", "YOUR_KEY"), "{}", false);
            user("7");
            signIn("7");
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // The JSON params are sent as a form body in the order given. The non-ASCII value is
            // percent-encoded byte by byte in UTF-8, giving name=%E6%97%A5.
            platform.signRequest("Go", "g", url + "/ok", "POST", "{\"score\":\"10\",\"name\":\"\u65e5\"}");
            // The answer may come after signRequest returns, so the test polls for it.
            JsonObject answer = await("OnSuccess");
            assertEquals(200, answer.get("responseCode").getAsInt());
            assertEquals("done", answer.get("response").getAsString());
            // The JDK HttpServer writes header names with only the first letter capitalised, so
            // X-Test reaches the plugin as X-test.
            assertEquals("yes", answer.getAsJsonObject("headers").get("X-test").getAsString());
            assertEquals("score=10&name=%E6%97%A5", got[1]);
            // The header must be OAuth, carry the decrypted consumer key and HMAC-SHA1, and
            // include the signed-in user's token. The full header is the failure message.
            assertTrue(got[0], got[0].startsWith("OAuth ") && got[0].contains("oauth_consumer_key=\"ckey\"")
                    && got[0].contains("oauth_signature_method=\"HMAC-SHA1\"") && got[0].contains("oauth_token="));
            platform.signRequest("Go", "g", url + "/missing", "POST", "{}");
            assertEquals(404, await("OnFailure").get("responseCode").getAsInt());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Waits at most 100 polls of 50 ms, 5 seconds in all, for a new message, then reads the last
     * one anyway. A timeout therefore shows up as a wrong-method assertion on the old message.
     */
    private JsonObject await(String method) throws InterruptedException {
        int before = received.size();
        for (int i = 0; i < 100 && received.size() == before; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
        }
        // The plugin hands the response on as JSON text, so it is a string inside the payload.
        return JsonParser.parseString(lastJson(method).getAsString()).getAsJsonObject();
    }

    @Test
    public void settingsReadBackWhatWasSet() {
        GreePlatformSettingsPlugin settings = GreePlatformSettingsPlugin.getInstance();
        settings.setNotificationEnabled(false);
        settings.setLocalNotificationEnabled(true);
        settings.setNotificationsAtScreenBottom(true);
        assertFalse(settings.getNotificationEnabled());
        assertTrue(settings.getLocalNotificationEnabled());
        assertTrue(settings.isNotificationsAtScreenBottom());
    }

    @Test
    public void signInLogoutAndUpgrade() {
        // No user is signed in yet, so login fails with an empty-object payload.
        auth.login("Go", "g");
        assertEquals("{}", last("OnFailure"));
        user("7");
        signIn("7");
        last("OnSuccess");
        assertTrue(auth.isAuthorized());
        assertTrue(auth.getOAuthAccessToken().length() > 0 && auth.getOAuthAccessTokenSecret().length() > 0);
        // Clearing puts the two logout answers at indexes 0 and 1. The first goes to the first
        // object and guid, the second to the other.
        received.clear();
        auth.logout("Out", "In", "g1", "g2");
        assertEquals("Out OnSuccess", received.get(0)[0] + " " + received.get(0)[1]);
        assertEquals("In OnSuccess", received.get(1)[0] + " " + received.get(1)[1]);
        // Grade 3 is stored on the local user as userGrade, while grade 1 is refused with an error
        // message.
        auth.upgrade("Go", "g", 3);
        last("OnSuccess");
        assertTrue(platform.getLocalUser().contains("\"userGrade\":3"));
        auth.upgrade("Go", "g", 1);
        assertEquals("Invalid user grade: 1", lastJson("OnFailure").getAsString());
    }
}
