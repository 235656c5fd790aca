/*
 * Tests the achievement and leaderboard plugins against Server data rebuilt before each test.
 * There are three achievements, a1 to a3, with 4x4 icons, and one leaderboard, "time". User 1 is
 * signed in, user 2 is user 1's friend, and user 3 is a stranger. The tests cover paging, unlock
 * and lock, icon bytes that can be fetched once, leaderboard fields, score ranking and scopes, and
 * creating and deleting the local user's score.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.core.Server;

import org.junit.Before;
import org.junit.Test;

public class ScoreTest extends UnityHost {
    private final AchievementPlugin achievements = AchievementPlugin.getInstance();
    private final LeaderboardPlugin leaderboards = LeaderboardPlugin.getInstance();
    private Leaderboard board;

    @Before
    public void fill() {
        for (String id : new String[] {"a1", "a2", "a3"}) {
            Achievement achievement = new Achievement(id, "name " + id);
            achievement.icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            Server.achievements.add(achievement);
        }
        board = new Leaderboard("time", "Best time");
        // With format 1, two decimals and suffix "s", a value of 300 is shown as 300 / 100 = "3.00
        // s", as the ranking test checks.
        board.format = 1;
        board.formatDecimal = 2;
        board.formatSuffix = "s";
        // Sort 1 ranks lower values first. User 3's 100 is rank 1 and user 1's 300 is rank 3; the
        // JSON reports this as sortOrder.
        board.sort = 1;
        Server.leaderboards.add(board);
        GreeUser me = user("1");
        me.friends.add(user("2"));
        user("3");
        board.scores.put("1", 300L);
        board.scores.put("2", 150L);
        board.scores.put("3", 100L);
        // Sign-in comes last so that login finds user 1 already in Server.
        signIn("1");
    }

    @Test
    public void achievementsPage() {
        // Start 2 with count 1 returns only a2, so the start index counts from 1.
        achievements.loadAchievements("Go", "g", 2, 1);
        JsonArray page = lastJson("OnSuccess").getAsJsonArray();
        assertEquals(1, page.size());
        assertEquals("a2", page.get(0).getAsJsonObject().get("id").getAsString());
        // Start 0 with count 0 returns all three, and each name is reported as title.
        achievements.loadAchievementDescriptions("Go", "g", 0, 0);
        assertEquals("name a3", lastJson("OnSuccess").getAsJsonArray().get(2).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void unlockAndLock() {
        // Unlock marks a2 completed and lock clears it again; loadAchievementDescriptions reports
        // completed as well. An unknown id fails with a JSON string message.
        achievements.unlock("Go", "g", "a2");
        last("OnSuccess");
        achievements.loadAchievements("Go", "g", 2, 1);
        assertTrue(lastJson("OnSuccess").getAsJsonArray().get(0).getAsJsonObject().get("completed").getAsBoolean());
        achievements.lock("Go", "g", "a2");
        achievements.loadAchievementDescriptions("Go", "g", 2, 1);
        assertEquals("false", lastJson("OnSuccess").getAsJsonArray().get(0).getAsJsonObject().get("completed").getAsString());
        achievements.unlock("Go", "g", "zz");
        assertEquals("\"Achievement not found\"", last("OnFailure"));
    }

    @Test
    public void iconsAreGivenOnce() {
        // loadIcon answers with a uuid. getIcon gives the PNG bytes for it once, and 'P' is the
        // signature's second byte; a second call gives null.
        achievements.loadIcon("Go", "g", "a1", false);
        String uuid = lastJson("OnSuccess").getAsString();
        assertEquals('P', achievements.getIcon(uuid)[1]);
        assertNull(achievements.getIcon(uuid));
        Leaderboard other = new Leaderboard("fresh", "Not loaded before");
        other.thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Server.leaderboards.add(other);
        // A leaderboard added late is still found by id, and the uuid from loadThumbnail is also
        // served by getIcon.
        leaderboards.loadThumbnail("Go", "g", "fresh");
        assertEquals('P', leaderboards.getIcon(lastJson("OnSuccess").getAsString())[1]);
        leaderboards.loadIcon("Go", "g", "nope");
        assertEquals("\"Leaderboard not found\"", last("OnFailure"));
    }

    @Test
    public void leaderboardList() {
        leaderboards.loadLeaderboards("Go", "g", 0, 0);
        JsonObject lb = lastJson("OnSuccess").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Best time", lb.get("title").getAsString());
        assertEquals(2, lb.get("formatDecimal").getAsInt());
        assertEquals(1, lb.get("sortOrder").getAsInt());
    }

    @Test
    public void scoresAreRankedAndScoped() {
        // Results come in rank order: nick3 with 100 first, and user 1 third with rank 3.
        leaderboards.loadAllScores("Go", "g", "time");
        JsonArray all = lastJson("OnSuccess").getAsJsonArray();
        assertEquals("nick3", all.get(0).getAsJsonObject().get("nickname").getAsString());
        JsonObject mine = all.get(2).getAsJsonObject();
        assertEquals(3, mine.get("rank").getAsInt());
        assertEquals("3.00 s", mine.get("formattedvalue").getAsString());
        // The friends scope holds only the signed-in user and friend 2, hence two entries.
        leaderboards.loadFriendsScores("Go", "g", "time");
        assertEquals(2, lastJson("OnSuccess").getAsJsonArray().size());
        // With these arguments the first entry returned is nick2, whose score is 150.
        leaderboards.loadScores("Go", "g", "time", 2, 2, 2, 1);
        assertEquals("nick2", lastJson("OnSuccess").getAsJsonArray().get(0).getAsJsonObject().get("nickname").getAsString());
        leaderboards.loadMyScores("Go", "g", "nope");
        last("OnFailure");
    }

    @Test
    public void createAndDeleteScore() {
        // 50 is below user 3's 100, so with sort 1 the local user's score becomes rank 1.
        leaderboards.createScore("Go", "g", "time", 50);
        last("OnSuccess");
        leaderboards.loadMyScores("Go", "g", "time");
        JsonObject mine = lastJson("OnSuccess").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, mine.get("rank").getAsInt());
        assertEquals(50, mine.get("value").getAsLong());
        // After the delete, the local user has no score and loadMyScores answers an empty array.
        leaderboards.deleteScore("Go", "g", "time");
        last("OnSuccess");
        leaderboards.loadMyScores("Go", "g", "time");
        assertEquals("[]", last("OnSuccess"));
    }
}
