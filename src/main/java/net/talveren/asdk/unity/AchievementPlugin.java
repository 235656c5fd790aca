/*
 * Bridges Unity calls to the achievement API. Each public method starts an asynchronous
 * Achievement.loadAchievements request and answers through sendSuccessMessage or
 * sendFailureMessage, tagged with the caller's gameObjectName and guid so the Unity side can match
 * each reply to its request. The listing methods turn each Achievement into a HashMap with string
 * keys, while lock, unlock and loadIcon fetch the whole list and search it for a matching id.
 * Icons are handed over in two steps: loadIcon stores the Bitmap in the static loadedImage map
 * under a fresh UUID, and getIcon later removes it and encodes it as PNG, so each UUID can be read
 * only once.
 */
package net.talveren.asdk.unity;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.IconDownloadListener;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class AchievementPlugin extends UnityMessageSender {
    private static final String TAG = "AchievementPlugin";
    /**
     * Used as the count whenever a caller passes zero or less. The id lookups also request this
     * many entries from index 1, so they can search the whole list in one call.
     */
    private static final int MAX_ACHIEVEMENT_COUNT = 65535;

    /**
     * Single shared instance, created eagerly when the class loads; the private constructor keeps
     * callers on getInstance.
     */
    private static AchievementPlugin plugin = new AchievementPlugin();
    /**
     * Holds icons between loadIcon and getIcon, keyed by random UUID strings. Entries leave only
     * when getIcon removes them, so an icon that is never fetched stays here for the life of the
     * process.
     */
    private static HashMap<String, Bitmap> loadedImage = new HashMap<String, Bitmap>();

    /**
     * Flattened view of one Achievement in the shape the description listing returns. A null
     * Achievement leaves every field at its default: null, false or 0.
     */
    public class AchievementDescription {
        public String id;
        public String title;
        public Bitmap image;
        public String achievedDescription;
        public String unachievedDescription;
        public boolean hidden;
        public int points;
        public boolean completed;

        /**
         * Both description fields take the same getDescription value. The image stays null because
         * icons come only through loadIcon.
         */
        public AchievementDescription(Achievement achi) {
            if (achi != null) {
                this.id = achi.getId();
                this.title = achi.getName();
                this.achievedDescription = achi.getDescription();
                this.unachievedDescription = achi.getDescription();
                this.hidden = achi.isSecret();
                this.points = achi.getScore();
                this.image = null;
                if (achi.isUnlocked()) {
                    this.completed = true;
                } else {
                    this.completed = false;
                }
            }
        }
    }

    private AchievementPlugin() {
    }

    public static AchievementPlugin getInstance() {
        return plugin;
    }

    /**
     * Loads a page of achievements with their progress fields. Indexes start at 1, so a startIndex
     * of 0 or less becomes 1 and a count of 0 or less becomes MAX_ACHIEVEMENT_COUNT; for example,
     * (0, -5) requests startIndex 1 with count 65535.
     */
    public void loadAchievements(final String gameObjectName, final String guid, int startIndex, int count) {
        GLog.v(TAG, "loadAchievements");

        int tmpStartIndex = startIndex;
        int tmpCount = count;

        if (tmpStartIndex <= 0) {
            tmpStartIndex = 1;
        }
        if (tmpCount <= 0) {
            tmpCount = MAX_ACHIEVEMENT_COUNT;
        }

        Achievement.loadAchievements(tmpStartIndex, tmpCount, new Achievement.AchievementListUpdateListener() {

            @Override
            public void onSuccess(int startIndex, int totalResults, Achievement[] elements) {
                List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
                for (Achievement achi : elements) {
                    hashMapList.add(toHashMap(achi));
                }
                // Replies with one list holding a map per achievement, in the order the API
                // returned them.
                sendSuccessMessage(gameObjectName, guid, hashMapList);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }
        });
    }

    /**
     * Uses the same paging rules as loadAchievements, but each entry first becomes an
     * AchievementDescription. The resulting maps carry "completed" but no percentCompleted or
     * lastReportedDate.
     */
    public void loadAchievementDescriptions(final String gameObjectName, final String guid, int startIndex, int count) {
        GLog.v(TAG, "loadAchievementDescriptions");

        int tmpStartIndex = startIndex;
        int tmpCount = count;

        if (tmpStartIndex <= 0) {
            tmpStartIndex = 1;
        }
        if (tmpCount <= 0) {
            tmpCount = MAX_ACHIEVEMENT_COUNT;
        }

        Achievement.loadAchievements(tmpStartIndex, tmpCount, new Achievement.AchievementListUpdateListener() {

            @Override
            public void onSuccess(int startIndex, int totalResults, Achievement[] elements) {
                List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
                for (Achievement achi : elements) {
                    AchievementDescription ad = new AchievementDescription(achi);
                    hashMapList.add(toHashMap(ad));
                }
                sendSuccessMessage(gameObjectName, guid, hashMapList);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }
        });
    }

    public void loadIcon(final String gameObjectName, final String guid, final String achievementId, boolean completed) {
        GLog.v(TAG, "loadIcon id=" + achievementId + " completed=" + completed);

        Achievement.loadAchievements(1, MAX_ACHIEVEMENT_COUNT, new Achievement.AchievementListUpdateListener() {

            @Override
            public void onSuccess(int startIndex, int totalResults, Achievement[] elements) {
                // Only the first element whose id matches is used. The return after starting the
                // download stops the "Achievement not found" reply from also being sent.
                for (Achievement achi : elements) {
                    if (achi.getId().equals(achievementId)) {
                        // The bitmap is kept here and only a uuid is passed to Unity,
                        // which then fetches the image bytes through getIcon.
                        achi.loadIcon(new IconDownloadListener() {

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                // A random UUID names this icon so the Unity side can pass it back
                                // to getIcon.
                                String uuid = UUID.randomUUID().toString();
                                loadedImage.put(uuid, bitmap);
                                sendSuccessMessage(gameObjectName, guid, uuid);
                            }

                            @Override
                            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                                sendFailureMessage(gameObjectName, guid, errorMessage);
                            }

                        });
                        return;
                    }
                }
                // Reached only when no element's id equals achievementId, which includes an empty
                // list.
                sendFailureMessage(gameObjectName, guid, "Achievement not found");
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }
        });
    }

    /**
     * Returns the stored icon as PNG bytes and drops it from loadedImage. A second call with the
     * same uuid, or a call with an unknown uuid, logs an error and returns null.
     */
    public byte[] getIcon(String uuid) {
        if (loadedImage.containsKey(uuid)) {
            Bitmap bmp = loadedImage.remove(uuid);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return outputStream.toByteArray();
        } else {
            GLog.e(TAG, "Not found bitmap specified by uuid");
            return null;
        }
    }

    /**
     * Finds the achievement by id the same way loadIcon does, then asks it to lock. Success is
     * reported with a null payload.
     */
    public void lock(final String gameObjectName, final String guid, final String achievementId) {
        GLog.v(TAG, "lock");

        Achievement.loadAchievements(1, MAX_ACHIEVEMENT_COUNT, new Achievement.AchievementListUpdateListener() {

            @Override
            public void onSuccess(int startIndex, int totalResults, Achievement[] elements) {
                for (Achievement achi : elements) {
                    if (achi.getId().equals(achievementId)) {
                        achi.lock(new Achievement.AchievementChangeListener() {

                            @Override
                            public void onSuccess() {
                                sendSuccessMessage(gameObjectName, guid, null);
                            }

                            @Override
                            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                                sendFailureMessage(gameObjectName, guid, errorMessage);
                            }

                        });
                        return;
                    }
                }
                sendFailureMessage(gameObjectName, guid, "Achievement not found");
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }
        });
    }

    /**
     * Mirrors lock but calls unlock instead; it logs through android.util.Log rather than GLog.
     */
    public void unlock(final String gameObjectName, final String guid, final String achievementId) {
        Log.v(TAG, "unlock id=" + achievementId);

        Achievement.loadAchievements(1, MAX_ACHIEVEMENT_COUNT, new Achievement.AchievementListUpdateListener() {

            @Override
            public void onSuccess(int startIndex, int totalResults, Achievement[] elements) {
                for (Achievement achi : elements) {
                    if (achi.getId().equals(achievementId)) {
                        achi.unlock(new Achievement.AchievementChangeListener() {

                            @Override
                            public void onSuccess() {
                                sendSuccessMessage(gameObjectName, guid, null);
                            }

                            @Override
                            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                                sendFailureMessage(gameObjectName, guid, errorMessage);
                            }
                        });
                        return;
                    }
                }
                sendFailureMessage(gameObjectName, guid, "Achievement not found");
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }
        });

    }

    /**
     * Builds the progress-style map for one Achievement. Completion is all-or-nothing:
     * percentCompleted is 100.0 when the achievement is unlocked and 0.0 otherwise, and
     * lastReportedDate is present with a null value. Description fields are copied from an
     * AchievementDescription built from the same object. A null Achievement yields an empty map.
     */
    private HashMap<String, Object> toHashMap(Achievement achi) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (achi != null) {
            hashMap.put("lastReportedDate", null);
            hashMap.put("hidden", achi.isSecret());
            if (achi.isUnlocked()) {
                hashMap.put("completed", true);
                hashMap.put("percentCompleted", 100.0);
            } else {
                hashMap.put("completed", false);
                hashMap.put("percentCompleted", 0.0);
            }
            hashMap.put("id", achi.getId());

            AchievementDescription ad = new AchievementDescription(achi);
            hashMap.put("title", ad.title);
            hashMap.put("image", ad.image);
            hashMap.put("achievedDescription", ad.achievedDescription);
            hashMap.put("unachievedDescription", ad.unachievedDescription);
            hashMap.put("hidden", ad.hidden);
            hashMap.put("points", ad.points);
        }

        return hashMap;
    }

    /**
     * Builds the description-style map, which has no percentCompleted or lastReportedDate. A null
     * argument yields an empty map.
     */
    private HashMap<String, Object> toHashMap(AchievementDescription ad) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (ad != null) {
            hashMap.put("id", ad.id);
            hashMap.put("title", ad.title);
            hashMap.put("image", ad.image);
            hashMap.put("achievedDescription", ad.achievedDescription);
            hashMap.put("unachievedDescription", ad.unachievedDescription);
            hashMap.put("hidden", ad.hidden);
            hashMap.put("points", ad.points);
            hashMap.put("completed", ad.completed);
        }

        return hashMap;
    }
}
