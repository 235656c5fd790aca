package net.talveren.asdk.unity;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.GreeUser.GreeIgnoredUserListener;
import net.talveren.asdk.api.GreeUser.GreeUserListener;
import net.talveren.asdk.api.IconDownloadListener;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

/**
 * Plugin for Unity to access UserInfo. 
 * This plugin works as bridge interface between Unity and SDK.
 */ 
public class UserPlugin extends UnityMessageSender {

    private static final String TAG = "UserPlugin";

    /**
     * Created once at class load; the private constructor keeps this the only instance.
     */
    private static UserPlugin plugin = new UserPlugin();
    /**
     * Images waiting to be fetched by Unity, keyed by a random UUID and shared by all requests.
     * Entries stay until getImage takes them.
     */
    private static HashMap<String, Bitmap> loadedImages = new HashMap<String, Bitmap>();
   
    /**
     * Constructor
     */
    private UserPlugin() {
    }

    /**
     * Singleton method for UserPlugin
     *  
     * @return Instance of UserPlugin
     */
    public static UserPlugin getInstance() {
        return plugin;
    }

    /**
     * Load user.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param id User ID
     */
    public void loadUserWithId(final String gameObjectName,
                               final String guid,
                               final String id) {
        GLog.v(TAG, "loadUserWithId");
        GreeUser.loadUserWithId(id, new GreeUserListener() {
            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String body) {
                sendFailureMessage(gameObjectName, guid, body);
            }

            @Override
            public void onSuccess(int startIndex, int totalResults,
                    GreeUser[] users) {
                // Exactly one user must come back; zero or several are reported as "user not
                // found".
                if (users != null && users.length == 1) {
                    HashMap<String, Object> resultMap = toHashMap(users[0]);
                    sendSuccessMessage(gameObjectName, guid, resultMap);
                } else {
                    sendFailureMessage(gameObjectName, guid, "user not found");
                }
            }
        });
    }

    /**
     * Load users.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param ids Array of User IDs
     */
    public void loadUsers(final String gameObjectName,
                          final String guid,
                          final String[] ids) {
        GLog.v(TAG, "loadUsers");
        // With an empty ids array no load starts and Unity receives no message at all.
        for (String id: ids) {
        	GLog.v(TAG, id);
        }
        // One listener is shared by every load so that all users are gathered into a single reply.
        GetPersonsListener listener = new GetPersonsListener(gameObjectName, guid, ids);
        for (String id: ids) {
            GreeUser.loadUserWithId(id, listener);
        }
    }

    
    /**
     * Class for getting multiple GreeUser objects using listener provided by native SDK. 
     * 
     */
    class GetPersonsListener implements GreeUserListener {
        /**
         * Counts users received, not responses. Success is sent once received reaches ids.length,
         * and results appear in arrival order, not in ids order.
         */
        private int received;
        private int idCount;
        private String gameObjectName;
        private String guid;
        private List<HashMap<String, Object>> result;
        
        public GetPersonsListener(String gameObjectName, String guid, String[] ids) {
            this.gameObjectName = gameObjectName;
            this.guid = guid;
            result = new ArrayList<HashMap<String,Object>>();
            received = 0;
            idCount = ids.length;
        }
        
        @Override
        public void onFailure(int responseCode, HeaderIterator headers, String body) {
            // Each failed load sends its own failure message. The failed id adds no user, so
            // received cannot reach idCount and no success follows.
            UserPlugin.sendFailureMessage(gameObjectName, guid, body);
        }

        @Override
        public void onSuccess(int startIndex, int totalResults,
                GreeUser[] users) {
            // A load that finds no user fails like a failed load.
            if (users == null || users.length == 0) {
                UserPlugin.sendFailureMessage(gameObjectName, guid, "user not found");
                return;
            }
            for (GreeUser user : users) {
                result.add(toHashMap(user));
                received++;
            }
            // Equality means success is sent only once, when the last expected user arrives.
            if (received == idCount) {
                UserPlugin.sendSuccessMessage(gameObjectName, guid, result);
            }
        }
        
    }

    /**
     * Retrieves friends of a user which is specified with 'id' parameter.
     * 'startIndex' and 'count' parameters can specify the index and count of entry to retrieve.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param id User ID
     * @param startIndex Start index of information to get.
     * @param count Count of information to get.
     */
    public void loadFriends(final String gameObjectName,
                            final String guid,
                            final String id,
                            final int startIndex,
                            final int count) {
        GLog.v(TAG, "loadFriends");
        GreeUser.loadUserWithId(id, new GreeUserListener() {
            @Override
            public void onSuccess(int index, int total, GreeUser[] users) {
                // Only the first returned user is used, and its friends are loaded in a second
                // request.
                if (users == null || users.length == 0) {
                    sendFailureMessage(gameObjectName, guid, "user not found.");
                    return;
                }
                GreeUser user = users[0];
                // A startIndex below 1 is raised to 1, so the first friend is index 1; for
                // example, startIndex 0 requests from 1.
                int start = startIndex;
                int itemCount = count;
                if (start < 1) {
                    start = 1;
                }
                // A count below 1 is replaced with 0xffff rather than passed through, so 0 does
                // not ask for an empty page.
                if (count < 1) {
                    itemCount = 0xffff;
                }
                user.loadFriends(start, itemCount, new GreeUserListener() {

                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers,
                            String body) {
                        sendFailureMessage(gameObjectName, guid, body);
                    }

                    @Override
                    public void onSuccess(int index, int total, GreeUser[] users) {
                        List<HashMap<String, Object>> friends = new ArrayList<HashMap<String,Object>>();
                        // Each friend becomes a map, so Unity receives a JSON array of objects
                        // with the keys set in toHashMap.
                        for (GreeUser friend : users) {
                            HashMap<String, Object> map = toHashMap(friend);
                            friends.add(map);
                        }
                        sendSuccessMessage(gameObjectName, guid, friends);
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String body) {
                sendFailureMessage(gameObjectName, guid, body);
            }
        });
    }

    /**
     * Retrieves ignored users via a user specified with 'id' parameter.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param id User ID
     */
    public void loadIgnoredUserIds(final String gameObjectName,
                                   final String guid,
                                   final String id) {
        GLog.v(TAG, "loadIgnoreUserIds");
        GreeUser.loadUserWithId(id, new GreeUserListener() {
            @Override
            public void onSuccess(int index, int total, GreeUser[] users) {
                if (users == null || users.length == 0) {
                    sendFailureMessage(gameObjectName, guid, "user not found.");
                    return;
                }
                GreeUser user = users[0];
                // The range is fixed from 1 to 0xffff; this call takes no paging arguments from
                // Unity.
                user.loadIgnoredUserIds(1, 0xffff, new GreeIgnoredUserListener() {
                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers, String body) {
                        sendFailureMessage(gameObjectName, guid, body);
                    }

                    @Override
                    public void onSuccess(int index, int total, String[] users) {
                        // The ids go out as a JSON array of strings.
                        sendSuccessMessage(gameObjectName, guid, users);
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String body) {
                sendFailureMessage(gameObjectName, guid, body);
            }
        });
    }

    /**
     * Judge whether the user specified with 'ignoredId' parameter is ignored by a user
     * who is specified with 'myId' parameter.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param myId User ID
     * @param ignoredId The user id to get relation state between 'myId' user.
     */
    public void isIgnoringUser(final String gameObjectName,
                               final String guid,
                               final String myId,
                               final String ignoredId) {
        GLog.v(TAG, "isIgnoreingUser");
        GreeUser.loadUserWithId(myId, new GreeUserListener() {
            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String body) {
                sendFailureMessage(gameObjectName, guid, body);
            }

            @Override
            public void onSuccess(int index, int total, GreeUser[] users) {
                // Any count other than one is a failure. The null message reaches Unity as "{}"
                // after sendMessage substitutes it.
                if (users == null || users.length != 1) {
                    sendFailureMessage(gameObjectName, guid, null);
                    return;
                }
                GreeUser user = users[0];
                user.isIgnoringUserWithId(ignoredId, new GreeIgnoredUserListener() {
                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers, String body) {
                        sendFailureMessage(gameObjectName, guid, body);
                    }

                    @Override
                    public void onSuccess(int index, int total, String[] users) {
                        // Any non-empty result means the user is ignored. Unity receives the
                        // boolean, encoded as "true" or "false".
                        if (users == null || users.length == 0) {
                            sendSuccessMessage(gameObjectName, guid, false);
                        } else {
                            sendSuccessMessage(gameObjectName, guid, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Load user image.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param id User ID
     * @param size Image size to load.
     */
    public void loadImage(final String gameObjectName,
                          final String guid,
                          final String id,
                          final int size) {
        GLog.v(TAG, "loadImage");
        GreeUser.loadUserWithId(id, new GreeUserListener() {
            @Override
            public void onSuccess(int index, int total, GreeUser[] users) {
                if (users == null || users.length == 0) {
                    sendFailureMessage(gameObjectName, guid, "user not found.");
                    return;
                }
                GreeUser user = users[0];
                user.loadThumbnail(size, new IconDownloadListener() {
                    @Override
                    public void onSuccess(Bitmap image) {
                        // The bitmap itself is not sent. Unity receives this UUID and passes it to
                        // getImage to fetch the bytes.
                        String tmpId = UUID.randomUUID().toString();
                        loadedImages.put(tmpId, image);
                        sendSuccessMessage(gameObjectName, guid, tmpId);
                    }

                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers, String body) {
                        sendFailureMessage(gameObjectName, guid, body);
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String body) {
                sendFailureMessage(gameObjectName, guid, body);
            }
        });
    }

    /**
     * Get loaded image from temporal storage
     * 
     * @param uuid Unique identifier to identify target image 
     * @return bytes of the image
     */
    public byte[] getImage(String uuid) {
        // An entry is removed on its first fetch, so each UUID yields the image only once. An
        // unknown or already fetched UUID returns null.
        if (loadedImages.containsKey(uuid)) {
            Bitmap bmp = loadedImages.remove(uuid);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        GLog.e(TAG, "UUID is not found.");
        return null;
    }

    public static HashMap<String, Object> toHashMap(GreeUser user) {
        GLog.v(TAG, "toHashMap");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A null user yields an empty map, which Unity receives as "{}". The key strings become
        // the JSON field names.
        if (user != null) {
            map.put("aboutMe", user.getAboutMe());
            map.put("age", user.getAge());
            map.put("birthday", user.getBirthday());
            map.put("bloodType", user.getBloodType());
            map.put("displayName", user.getDisplayName());
            map.put("gender", user.getGender());
            map.put("hasApp", user.getHasApp());
            map.put("id", user.getId());
            map.put("language", user.getLanguage());
            map.put("nickname", user.getNickname());
            map.put("profileUrl", user.getProfileUrl());
            map.put("region", user.getRegion());
            map.put("subregion", user.getSubregion());
            map.put("timezone", user.getTimezone());
            map.put("userGrade", user.getUserGrade());
            map.put("userHash", user.getUserHash());
            map.put("userType", user.getUserType());
        }
        return map;
    }       
}
