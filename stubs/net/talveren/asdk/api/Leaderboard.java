/*
 * Replacement for the platform SDK's leaderboards. They and their scores, one per user id, are
 * the stand-in server's (Server.leaderboards). It keeps no dates, so every period counts as all
 * time. Answers come at once.
 */
package net.talveren.asdk.api;

import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.core.Server;

import org.apache.http.HeaderIterator;

public class Leaderboard {

    public interface Listener {
        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface LeaderboardListener extends Listener {
        void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards);
    }

    public interface ScoreListener extends Listener {
        void onSuccess(Score[] entry);
    }

    public interface SuccessListener extends Listener {
        void onSuccess();
    }

    public static final int FORMAT_TIME = 2;
    public static final int SORT_DESCENDING = 0;
    public static final int SCOPE_FRIENDS = 1;

    public String id;
    public String name;
    /** 0 for a plain value, 1 for a decimal value, or FORMAT_TIME for seconds shown as h:mm:ss. */
    public int format;
    /** Decimal places of a decimal value: 150 with 2 is 1.50. */
    public int formatDecimal;
    public String formatSuffix = "";
    public boolean secret;
    /** SORT_DESCENDING ranks the highest score first; any other value the lowest. */
    public int sort;
    public Bitmap thumbnail;
    public final Map<String, Long> scores = new LinkedHashMap<String, Long>();

    public Leaderboard(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public class Score {
        private GreeUser user;
        private long score;
        private int rank;

        Score(GreeUser user, long score, int rank) {
            this.user = user;
            this.score = score;
            this.rank = rank;
        }

        public String getId() {
            return user.getId();
        }

        public long getScore() {
            return score;
        }

        public String getScoreAsString() {
            if (format == FORMAT_TIME) {
                return String.format("%d:%02d:%02d", score / 3600, score / 60 % 60, score % 60);
            }
            return BigDecimal.valueOf(score, formatDecimal).toPlainString() + " " + formatSuffix;
        }

        public String getNickname() {
            return user.getNickname();
        }

        public int getRank() {
            return rank;
        }

        public String getThumbnailUrl() {
            return user.thumbnailUrl;
        }
    }

    private static Leaderboard find(String id, Listener listener) {
        for (Leaderboard lb : Server.leaderboards) {
            if (lb.id.equals(id)) {
                return lb;
            }
        }
        listener.onFailure(404, null, "leaderboard not found");
        return null;
    }

    public static void loadLeaderboards(int startIndex, int count, LeaderboardListener listener) {
        listener.onSuccess(startIndex, Server.leaderboards.size(),
                Server.page(Server.leaderboards, startIndex, count).toArray(new Leaderboard[0]));
    }

    /**
     * Scores ranked by the leaderboard's sort order, of the signed-in user (scope 0), the user and
     * friends (SCOPE_FRIENDS) or everyone (2), from the 0-based offset.
     */
    public static void getScore(String id, int scope, int period, int offset, int count, ScoreListener listener) {
        final Leaderboard lb = find(id, listener);
        if (lb == null) {
            return;
        }
        List<String> ranked = new ArrayList<String>(lb.scores.keySet());
        Collections.sort(ranked, new Comparator<String>() {
            public int compare(String a, String b) {
                int order = lb.scores.get(a).compareTo(lb.scores.get(b));
                return (lb.sort == SORT_DESCENDING) ? -order : order;
            }
        });
        GreeUser me = GreePlatform.getLocalUser();
        List<Score> entries = new ArrayList<Score>();
        for (int i = 0; i < ranked.size(); i++) {
            GreeUser user = Server.users.get(ranked.get(i));
            boolean friend = me != null && scope == SCOPE_FRIENDS && me.friends.contains(user);
            if (scope > SCOPE_FRIENDS || user == me || friend) {
                entries.add(lb.new Score(user, lb.scores.get(ranked.get(i)), i + 1));
            }
        }
        listener.onSuccess(Server.page(entries, offset + 1, count).toArray(new Score[0]));
    }

    public static void createScore(String id, long score, SuccessListener listener) {
        Leaderboard lb = find(id, listener);
        if (lb == null) {
            return;
        }
        GreeUser me = GreePlatform.getLocalUser();
        if (me == null) {
            listener.onFailure(401, null, "not signed in");
        } else {
            lb.scores.put(me.getId(), score);
            listener.onSuccess();
        }
    }

    public static void deleteScore(String id, SuccessListener listener) {
        Leaderboard lb = find(id, listener);
        if (lb == null) {
            return;
        }
        GreeUser me = GreePlatform.getLocalUser();
        if (me == null || lb.scores.remove(me.getId()) == null) {
            listener.onFailure(404, null, "score not found");
        } else {
            listener.onSuccess();
        }
    }

    public void loadThumbnail(IconDownloadListener listener) {
        if (thumbnail == null) {
            listener.onFailure(404, null, "thumbnail not found");
        } else {
            listener.onSuccess(thumbnail);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFormat() {
        return format;
    }

    public int getFormatDecimal() {
        return formatDecimal;
    }

    public String getFormatSuffix() {
        return formatSuffix;
    }

    public boolean isSecret() {
        return secret;
    }

    public int getSort() {
        return sort;
    }
}
