/*
 * Replacement for the platform SDK's user. Users are the stand-in server's (Server.users); each
 * keeps its profile, its friends, the ids it ignores and its thumbnail, from which every answer
 * is computed. Answers come at once.
 */
package net.talveren.asdk.api;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.core.Server;

import org.apache.http.HeaderIterator;

public class GreeUser {

    public interface GreeUserListener {
        void onSuccess(int startIndex, int totalResults, GreeUser[] users);

        void onFailure(int responseCode, HeaderIterator headers, String body);
    }

    public interface GreeIgnoredUserListener {
        void onSuccess(int startIndex, int totalResults, String[] users);

        void onFailure(int responseCode, HeaderIterator headers, String body);
    }

    public String id;
    public String nickname;
    public String displayName;
    public String aboutMe;
    public String age;
    public String birthday;
    public String bloodType;
    public String gender;
    public boolean hasApp = true;
    public String language;
    public String profileUrl;
    public String thumbnailUrl;
    public String region;
    public String subregion;
    public String timezone;
    public int userGrade = 1;
    public String userHash;
    public String userType;
    public final List<GreeUser> friends = new ArrayList<GreeUser>();
    public final List<String> ignoredIds = new ArrayList<String>();
    public Bitmap thumbnail;

    public GreeUser(String id, String nickname) {
        this.id = id;
        this.nickname = nickname;
        this.displayName = nickname;
    }

    /**
     * Answers with the user, or with no user when the id is unknown.
     */
    public static void loadUserWithId(String id, GreeUserListener listener) {
        GreeUser user = Server.users.get(id);
        GreeUser[] users = (user == null) ? new GreeUser[0] : new GreeUser[] {user};
        listener.onSuccess(1, users.length, users);
    }

    public void loadFriends(int startIndex, int count, GreeUserListener listener) {
        listener.onSuccess(startIndex, friends.size(), Server.page(friends, startIndex, count).toArray(new GreeUser[0]));
    }

    public void loadIgnoredUserIds(int startIndex, int count, GreeIgnoredUserListener listener) {
        listener.onSuccess(startIndex, ignoredIds.size(), Server.page(ignoredIds, startIndex, count).toArray(new String[0]));
    }

    /**
     * Answers with [id] when this user ignores it, else with no id.
     */
    public void isIgnoringUserWithId(String id, GreeIgnoredUserListener listener) {
        String[] ids = ignoredIds.contains(id) ? new String[] {id} : new String[0];
        listener.onSuccess(1, ids.length, ids);
    }

    /**
     * The thumbnail scaled to size by size pixels.
     */
    public void loadThumbnail(int size, IconDownloadListener listener) {
        if (thumbnail == null) {
            listener.onFailure(404, null, "thumbnail not found");
            return;
        }
        listener.onSuccess(Bitmap.createScaledBitmap(thumbnail, size, size, true));
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBloodType() {
        return bloodType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGender() {
        return gender;
    }

    public boolean getHasApp() {
        return hasApp;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getRegion() {
        return region;
    }

    public String getSubregion() {
        return subregion;
    }

    public String getTimezone() {
        return timezone;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public String getUserHash() {
        return userHash;
    }

    public String getUserType() {
        return userType;
    }
}
