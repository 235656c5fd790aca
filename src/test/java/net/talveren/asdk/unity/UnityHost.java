/*
 * Base class for the plugin tests. Before each test it builds a new Robolectric activity and makes
 * it UnityPlayer's current activity. It records each UnitySendMessage as {object, method,
 * message}, clears Server's users, achievements and leaderboards, and signs everyone out. Helpers
 * create users, sign one in, and unwrap the last message's param.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.Server;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity's part for the tests: an activity, a record of what UnitySendMessage received, and an
 * empty stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHost {
    /**
     * Copy-on-write because messages can be added from threads other than the test's, as the
     * polling in PlatformTest expects.
     */
    protected final List<String[]> received = new CopyOnWriteArrayList<String[]>();
    protected Activity activity;

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.receiver = (gameObject, method, message) -> received.add(new String[] {gameObject, method, message});
        Server.users.clear();
        Server.achievements.clear();
        Server.leaderboards.clear();
        Authorizer.userId = null;
    }

    protected static GreeUser user(String id) {
        GreeUser user = new GreeUser(id, "nick" + id);
        Server.users.put(id, user);
        return user;
    }

    protected void signIn(String id) {
        Authorizer.userId = id;
        // Login answers object "Login" with guid "in", and that answer stays in received, so
        // last() right after signIn reads it.
        AuthorizerPlugin.getInstance().login("Login", "in");
    }

    /** The payload of the last message, after checking that it went to method. */
    protected String last(String method) {
        String[] message = received.get(received.size() - 1);
        assertEquals(method, message[1]);
        // Unwraps the {"guid","param"} wrapper and returns param as text. It fails on messages
        // that are not wrapped, such as the badge count.
        return JsonParser.parseString(message[2]).getAsJsonObject().get("param").getAsString();
    }

    protected JsonElement lastJson(String method) {
        return JsonParser.parseString(last(method));
    }
}
