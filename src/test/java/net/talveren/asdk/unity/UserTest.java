/*
 * Tests the user plugin's lookups, friend paging, ignore lists and one-time images, plus the
 * friend-code plugin's whole code cycle. All of it runs over users created in Server inside each
 * test.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import net.talveren.asdk.api.GreeUser;

import org.junit.Test;

public class UserTest extends UnityHost {
    private final UserPlugin users = UserPlugin.getInstance();
    private final FriendCodePlugin codes = FriendCodePlugin.getInstance();

    @Test
    public void loadUserWithIdAndUsers() {
        user("1");
        user("2");
        users.loadUserWithId("Go", "g", "1");
        assertEquals("nick1", lastJson("OnSuccess").getAsJsonObject().get("nickname").getAsString());
        users.loadUserWithId("Go", "g", "9");
        assertEquals("\"user not found\"", last("OnFailure"));
        received.clear();
        // loadUsers answers the whole id list with one message, and fails as a whole if any id is
        // unknown.
        users.loadUsers("Go", "g", new String[] {"1", "2"});
        assertEquals(1, received.size());
        assertEquals(2, lastJson("OnSuccess").getAsJsonArray().size());
        users.loadUsers("Go", "g", new String[] {"1", "9"});
        assertEquals("\"user not found\"", last("OnFailure"));
    }

    @Test
    public void loadFriendsPages() {
        GreeUser me = user("1");
        me.friends.add(user("2"));
        me.friends.add(user("3"));
        me.friends.add(user("4"));
        // Start 2 with count 1 returns the second friend, "3", so the start counts from 1; start 0
        // with count 0 returns all three.
        users.loadFriends("Go", "g", "1", 2, 1);
        assertEquals("3", lastJson("OnSuccess").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(1, lastJson("OnSuccess").getAsJsonArray().size());
        users.loadFriends("Go", "g", "1", 0, 0);
        assertEquals(3, lastJson("OnSuccess").getAsJsonArray().size());
    }

    @Test
    public void ignoredUsers() {
        user("1").ignoredIds.add("5");
        users.loadIgnoredUserIds("Go", "g", "1");
        assertEquals("[\"5\"]", last("OnSuccess"));
        // The answer is the bare text true or false.
        users.isIgnoringUser("Go", "g", "1", "5");
        assertEquals("true", last("OnSuccess"));
        users.isIgnoringUser("Go", "g", "1", "6");
        assertEquals("false", last("OnSuccess"));
    }

    @Test
    public void imageIsGivenOncePerUuid() {
        user("1").thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // loadImage answers with a uuid. getImage returns bytes starting with the PNG signature
        // for it once, and null on the second call.
        users.loadImage("Go", "g", "1", 16);
        String uuid = lastJson("OnSuccess").getAsString();
        byte[] png = users.getImage(uuid);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        assertNull(users.getImage(uuid));
    }

    @Test
    public void friendCodes() {
        user("1");
        user("2");
        signIn("2");
        // User 2 requests a code, and user 2 cannot verify their own code.
        codes.requestCode("Go", "g", "2027-01-01");
        String code = lastJson("OnSuccess").getAsJsonObject().get("code").getAsString();
        codes.verifyCode("Go", "g", code);
        assertEquals("\"invalid code\"", last("OnFailure"));
        // User 1 has no code, so loadCode fails and garbage fails to verify. User 2's code
        // succeeds, and loadOwner then names "2".
        signIn("1");
        codes.loadCode("Go", "g");
        last("OnFailure");
        codes.verifyCode("Go", "g", "nonsense");
        last("OnFailure");
        codes.verifyCode("Go", "g", code);
        last("OnSuccess");
        codes.loadOwner("Go", "g");
        assertEquals("\"2\"", last("OnSuccess"));
        signIn("2");
        // Verifying linked both users: user 2's friend-code list is ["1"], and the user plugin now
        // finds one friend for user 2.
        codes.loadFriends("Go", "g", 0, 0);
        assertEquals("[\"1\"]", last("OnSuccess"));
        users.loadFriends("Go", "g", "2", 1, 10);
        assertEquals(1, lastJson("OnSuccess").getAsJsonArray().size());
        // loadCode returns the expiry given to requestCode as expireTime; after deleteCode,
        // loadCode fails.
        codes.loadCode("Go", "g");
        assertEquals("2027-01-01", lastJson("OnSuccess").getAsJsonObject().get("expireTime").getAsString());
        codes.deleteCode("Go", "g");
        last("OnSuccess");
        codes.loadCode("Go", "g");
        last("OnFailure");
    }
}
