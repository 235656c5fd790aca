/*
 * Stand-in for the platform's server, which is not rebuilt: the data it would hold, kept in
 * memory and filled by the host (the example and the tests). The SDK replacement computes every
 * answer from this data and the call's arguments.
 */
package net.talveren.asdk.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.Leaderboard;

public class Server {
    public static final Map<String, GreeUser> users = new LinkedHashMap<String, GreeUser>();
    public static final List<Achievement> achievements = new ArrayList<Achievement>();
    public static final List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
    public static int badgeCount;

    /**
     * The page of at most count entries from the 1-based startIndex.
     */
    public static <T> List<T> page(List<T> all, int startIndex, int count) {
        int from = Math.min(startIndex - 1, all.size());
        return all.subList(from, Math.min(all.size(), from + count));
    }
}
