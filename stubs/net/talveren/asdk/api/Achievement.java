/*
 * Replacement for the platform SDK's achievements. They are the stand-in server's
 * (Server.achievements), and lock and unlock change them there. Answers come at once.
 */
package net.talveren.asdk.api;

import android.graphics.Bitmap;

import net.talveren.asdk.core.Server;

import org.apache.http.HeaderIterator;

public class Achievement {

    public interface AchievementListUpdateListener {
        void onSuccess(int startIndex, int totalResults, Achievement[] elements);

        void onFailure(int statusCode, HeaderIterator headers, String errorMessage);
    }

    public interface AchievementChangeListener {
        void onSuccess();

        void onFailure(int statusCode, HeaderIterator headers, String errorMessage);
    }

    public String id;
    public String name;
    public String description;
    public boolean secret;
    public int score;
    public boolean unlocked;
    public Bitmap icon;

    public Achievement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void loadAchievements(int startIndex, int count, AchievementListUpdateListener listener) {
        listener.onSuccess(startIndex, Server.achievements.size(),
                Server.page(Server.achievements, startIndex, count).toArray(new Achievement[0]));
    }

    public void loadIcon(IconDownloadListener listener) {
        if (icon == null) {
            listener.onFailure(404, null, "icon not found");
        } else {
            listener.onSuccess(icon);
        }
    }

    public void lock(AchievementChangeListener listener) {
        unlocked = false;
        listener.onSuccess();
    }

    public void unlock(AchievementChangeListener listener) {
        unlocked = true;
        listener.onSuccess();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSecret() {
        return secret;
    }

    public int getScore() {
        return score;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
