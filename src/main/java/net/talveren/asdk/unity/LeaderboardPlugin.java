/*
 * Serves leaderboard lists, scores and thumbnails to Unity, answering each request asynchronously
 * through the success and failure senders inherited from UnityMessageSender. Loaded leaderboards
 * are cached by id in a static map. The score and thumbnail calls read that map and reload the
 * full list first when an id is missing. Thumbnails are not sent directly: each bitmap is stored
 * under a random UUID, Unity receives the UUID, and getIcon later returns the image as PNG bytes
 * and discards it.
 */
package net.talveren.asdk.unity;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.talveren.asdk.api.IconDownloadListener;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class LeaderboardPlugin extends UnityMessageSender{

    private static final String TAG = "LeaderboardPlugin";
    /**
     * Used as the count when a caller passes less than 1, so such a request asks for up to 65535
     * entries.
     */
    private static final int MAX_LEADERBOARD_COUNT = 65535;
    private static final int MAX_SCORE_COUNT = 65535;
    private static LeaderboardPlugin plugin = new LeaderboardPlugin();

    private LeaderboardPlugin(){}
    public static LeaderboardPlugin getInstance(){
        return plugin;
    }
    
    /**
     * Cache of leaderboards by id. loadLeaderboards and loadScores clear it and refill it on each
     * successful load, while loadThumbnail only adds to it.
     */
    private static HashMap<String, Leaderboard> loadedLeaderboards = new HashMap<String, Leaderboard>();
    /**
     * Bitmaps waiting for getIcon, keyed by the UUID sent to Unity; an entry stays until getIcon
     * takes it.
     */
    private static HashMap<String, Bitmap> loadedImage = new HashMap<String, Bitmap>();
     
    /**
     * A startIndex below 1 becomes 1 and a count below 1 becomes 65535, so arguments (0, 0)
     * request leaderboards 1 to 65535. A success replaces the cache with just the returned page,
     * so an id outside that page is absent until a later reload.
     */
    public void loadLeaderboards(final String gameObjectName, final String guid, int startIndex, int count){
        GLog.v(TAG, "loadLeaderboards"); 
        int tmpStartIndex = startIndex;
        int tmpCount = count;
        if(tmpStartIndex < 1) tmpStartIndex = 1;
        if(tmpCount < 1) tmpCount = MAX_LEADERBOARD_COUNT;
        Leaderboard.loadLeaderboards(tmpStartIndex,tmpCount,new Leaderboard.LeaderboardListener(){
            @Override
            public void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards) {
                // The cache is cleared before the new page is added, so it holds exactly the
                // leaderboards of the last successful load.
                loadedLeaderboards.clear();
                for(Leaderboard lb: leaderboards){
                    loadedLeaderboards.put(lb.getId(), lb);
                }
                List<HashMap<String,Object>> lists = toHashMaps(leaderboards);
                sendSuccessMessage(gameObjectName, guid, lists);
            }
            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    public void loadMyScores(final String gameObjectName, final String guid, final String leaderboardId){
        // Asks for scope 0, period 2 and up to 65535 scores from index 1; loadFriendsScores and
        // loadAllScores differ only in using scope 1 and 2.
        loadScores(gameObjectName, guid, leaderboardId,0,2,1,MAX_SCORE_COUNT);
    }

    public void loadFriendsScores(final String gameObjectName, final String guid, final String leaderboardId){
        loadScores(gameObjectName, guid, leaderboardId,1,2,1,MAX_SCORE_COUNT);
    }

    public void loadAllScores(final String gameObjectName, final String guid, final String leaderboardId){
        loadScores(gameObjectName, guid, leaderboardId,2,2,1,MAX_SCORE_COUNT);        
    }

    /**
     * Uses the cached leaderboard when present. Otherwise it reloads every leaderboard from 1 to
     * 65535, replaces the cache, and fails with "Leaderboard not found" if the id is still absent.
     * The Leaderboard object is needed so toHashMaps can format each score.
     */
    public void loadScores(final String gameObjectName, final String guid, final String leaderboardId, final int scope, final int period, final int startIndex, final int count){
        GLog.v(TAG, "loadScores");
        if (loadedLeaderboards.containsKey(leaderboardId)) {
            final Leaderboard lb = loadedLeaderboards.get(leaderboardId);
            _loadScores(gameObjectName, guid, leaderboardId, scope, period, startIndex, count, lb);
        } else {
            Leaderboard.loadLeaderboards(1,MAX_LEADERBOARD_COUNT,new Leaderboard.LeaderboardListener(){
                @Override
                public void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards) {
                    loadedLeaderboards.clear();
                    for (Leaderboard lb : leaderboards) {
                        loadedLeaderboards.put(lb.getId(), lb);
                    }
                    final Leaderboard lb = loadedLeaderboards.get(leaderboardId);
                    if (lb == null) {
                        sendFailureMessage(gameObjectName, guid, "Leaderboard not found");
                        return;
                    }
                    _loadScores(gameObjectName, guid, leaderboardId, scope, period, startIndex, count, lb);
                }
                @Override
                public void onFailure(int responseCode, HeaderIterator headers, String response) {
                    sendFailureMessage(gameObjectName, guid, response);
                }
            });
        }
    }

    /**
     * Clamps like loadLeaderboards: a count below 1 becomes MAX_LEADERBOARD_COUNT, which equals
     * MAX_SCORE_COUNT. getScore receives start minus one, so a start of 1 is sent as 0.
     */
    private void _loadScores(final String gameObjectName, final String guid, String leaderboardId, int scope, int period, int start, int count, final Leaderboard lb) {
        int tmpStartIndex = start;
        int tmpCount = count;
        if(tmpStartIndex < 1) tmpStartIndex = 1;
        if(tmpCount < 1) tmpCount = MAX_LEADERBOARD_COUNT;
        Leaderboard.getScore(leaderboardId, scope, period, tmpStartIndex - 1, tmpCount, new Leaderboard.ScoreListener() {
            @Override
            public void onSuccess(Leaderboard.Score[] entry) {
                List<HashMap<String, Object>> list = toHashMaps(lb, entry);
                sendSuccessMessage(gameObjectName, guid, list);                        
            }
            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);                        
            }
        });
    }

    /**
     * Logs the call, then passes everything to loadThumbnail.
     */
    public void loadIcon(final String gameObjectName, final String guid, final String leaderboardId){
        GLog.v(TAG, "loadIcon");
        loadThumbnail(gameObjectName, guid, leaderboardId);
    }

    /**
     * Both branches download the thumbnail and answer with the UUID under which the bitmap was
     * stored. When the id is not cached, the cache is first filled from a full reload without
     * being cleared.
     */
    public void loadThumbnail(final String gameObjectName, final String guid, final String leaderboardId){
        if (loadedLeaderboards.containsKey(leaderboardId)) {
            Leaderboard lb = loadedLeaderboards.get(leaderboardId);    
            lb.loadThumbnail(new IconDownloadListener() {
                @Override
                public void onSuccess(Bitmap image) {
                    // Random UUID
                    String uuid = UUID.randomUUID().toString();
                    // Unity gets the UUID, not the bitmap; the image waits in loadedImage for
                    // getIcon.
                    loadedImage.put(uuid, image);
                    sendSuccessMessage(gameObjectName, guid, uuid);
                }
                @Override
                public void onFailure(int responseCode, HeaderIterator headers, String response) {
                    sendFailureMessage(gameObjectName, guid, response);
                }
            });
        } else {
            Leaderboard.loadLeaderboards(1,MAX_LEADERBOARD_COUNT,new Leaderboard.LeaderboardListener(){
                @Override
                public void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards) {
                    for (Leaderboard lb : leaderboards) {
                        loadedLeaderboards.put(lb.getId(), lb);
                    }
                    Leaderboard lb = loadedLeaderboards.get(leaderboardId);
                    if (lb == null) {
                        sendFailureMessage(gameObjectName, guid, "Leaderboard not found");
                        return;
                    }
                    lb.loadThumbnail(new IconDownloadListener() {
                        @Override
                        public void onSuccess(Bitmap image) {
                            // Random UUID
                            String uuid = UUID.randomUUID().toString();
                            loadedImage.put(uuid, image);
                            sendSuccessMessage(gameObjectName, guid, uuid);
                        }
                        @Override
                        public void onFailure(int responseCode, HeaderIterator headers, String response) {
                            sendFailureMessage(gameObjectName, guid, response);
                        }
                    });
                }
                @Override
                public void onFailure(int responseCode, HeaderIterator headers, String response) {
                    sendFailureMessage(gameObjectName, guid, response);
                }
            });
        }
    }
    
    /**
     * Removes the bitmap while reading it, so each UUID yields bytes once and a second call
     * returns null. The image is encoded as PNG, a lossless format that ignores the quality value
     * of 100.
     */
    public byte[] getIcon(String uuid){
        if (loadedImage.containsKey(uuid)) {
            Bitmap bmp = loadedImage.remove(uuid);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        } else {
            GLog.e(TAG, "Not found bitmap specified by uuid");
        }
        return null;
    }


    /**
     * Success sends no payload (null); failure sends the response body.
     */
    public void createScore(final String gameObjectName, final String guid, String leaderboardId, long score) {
        GLog.v(TAG, "createScore");
        Leaderboard.createScore(leaderboardId, score, new Leaderboard.SuccessListener() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(gameObjectName, guid, null);
            }
            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }


    public void deleteScore(final String gameObjectName, final String guid, String leaderboardId) {
        GLog.v(TAG, "deleteScore");
        // Reports the result like createScore: null on success, the response body on failure.
        Leaderboard.deleteScore(leaderboardId, new Leaderboard.SuccessListener() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(gameObjectName, guid, null);
            }
            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }


    /**
     * Fields with no data here (userScope, range, timeScope, localUserScore, maxRange, scores) are
     * stored as explicit nulls and loading as false, so every map has the same key set.
     */
    private List<HashMap<String,Object>> toHashMaps(Leaderboard[] leaderboards) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for(Leaderboard info : leaderboards){
            HashMap<String,Object> map = new HashMap<String, Object>();
            map.put("loading", false);
            map.put("id", info.getId());
            map.put("userScope", null);
            map.put("range", null);
            map.put("timeScope", null);
            map.put("localUserScore", null);
            map.put("maxRange", null);
            map.put("scores", null);
            map.put("title", info.getName());
            map.put("format", info.getFormat());
            map.put("formatDecimal", info.getFormatDecimal());
            map.put("formatSuffix", info.getFormatSuffix());
            map.put("isSecret", info.isSecret());
            map.put("sortOrder", info.getSort());
            list.add(map);
        }
        return list;
    }

    /**
     * When the format is 0, formattedvalue is the raw score, a space and the suffix: a score of
     * 1200 with suffix "pts" gives "1200 pts". Any other format uses getScoreAsString.
     * leaderboardID is filled from the score's getId, and date is always null.
     */
    private List<HashMap<String,Object>> toHashMaps(Leaderboard lb, Leaderboard.Score[] scores) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for(Leaderboard.Score info : scores){
            HashMap<String,Object> map = new HashMap<String, Object>();
            map.put("leaderboardID", info.getId());
            map.put("value", info.getScore());
            map.put("date", null);
            if(lb.getFormat() == 0) {
                map.put("formattedvalue", Long.toString(info.getScore()) + " " + lb.getFormatSuffix());
            } else {
                map.put("formattedvalue", info.getScoreAsString());
            }
            map.put("nickname", info.getNickname());
            map.put("rank", info.getRank());
            map.put("avatarUrl", info.getThumbnailUrl());
            list.add(map);
        }
        return list;
    }

}
